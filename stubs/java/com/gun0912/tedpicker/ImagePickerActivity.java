// Stand-in for TedPicker's ImagePickerActivity: lists the image files under the device's Pictures
// folder, lets the user tick between the Config's minimum and limit of them, and returns them as
// file Uris in the EXTRA_IMAGE_URIS extra. Its screen is built in code.
package com.gun0912.tedpicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ImagePickerActivity extends Activity {

    public static final String EXTRA_IMAGE_URIS = "image_uris";

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    private static Config config = new Config();

    private final List<File> images = new ArrayList<>();
    private ListView listView;

    public static void setConfig(Config config) {
        ImagePickerActivity.config = config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Walks only the public Pictures folder on disk, unlike TedPicker, which reads its images
        // through the MediaStore and also offers a camera for new shots.
        collectImages(pictures, images);
        List<String> names = new ArrayList<>();
        for (File image : images) {
            names.add(pictures.toURI().relativize(image.toURI()).getPath());
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView emptyView = new TextView(this);
        emptyView.setText("No pictures in " + pictures.getPath());
        emptyView.setPadding(32, 32, 32, 32);
        layout.addView(emptyView);

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listView.getCheckedItemCount() > config.getSelectionLimit()) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "You can pick at most " + config.getSelectionLimit(), Toast.LENGTH_SHORT).show();
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(this::onDone);
        layout.addView(doneButton);

        setContentView(layout);
    }

    private void onDone(View view) {
        ArrayList<Uri> uris = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked.get(i)) {
                uris.add(Uri.fromFile(images.get(i)));
            }
        }
        if (uris.size() < config.getSelectionMin()) {
            Toast.makeText(this, "Pick at least " + config.getSelectionMin(), Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_IMAGE_URIS, uris));
        finish();
    }

    private static void collectImages(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                collectImages(file, out);
            } else if (IMAGE_EXTENSIONS.contains(extension)) {
                out.add(file);
            }
        }
    }
}
