// Stand-in for the place picker's screen (play-services-places <= 16), which answers PlacePicker's
// PICK_PLACE intent. There is no map to pick on: the screen shows the latitude and longitude of the
// centre of the EXTRA_BOUNDS it was given, the user may change them, and "Select" returns them as
// EXTRA_LATITUDE and EXTRA_LONGITUDE. Its screen is built in code.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class PlacePickerActivity extends Activity {

    private EditText latitudeEditText;
    private EditText longitudeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        latitudeEditText = coordinateField(layout, "Latitude");
        longitudeEditText = coordinateField(layout, "Longitude");

        // bounds are {south, west, north, east}
        double[] bounds = getIntent().getDoubleArrayExtra(PlacePicker.EXTRA_BOUNDS);
        if (bounds != null) {
            latitudeEditText.setText(String.valueOf((bounds[0] + bounds[2]) / 2));
            longitudeEditText.setText(String.valueOf((bounds[1] + bounds[3]) / 2));
        }

        Button selectButton = new Button(this);
        selectButton.setText("Select");
        selectButton.setOnClickListener(this::onSelect);
        layout.addView(selectButton);

        setContentView(layout);
    }

    private EditText coordinateField(LinearLayout layout, String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        layout.addView(field);
        return field;
    }

    private void onSelect(View view) {
        try {
            double latitude = Double.parseDouble(latitudeEditText.getText().toString());
            double longitude = Double.parseDouble(longitudeEditText.getText().toString());
            setResult(RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, latitude).putExtra(PlacePicker.EXTRA_LONGITUDE, longitude));
            finish();
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Latitude and longitude must be numbers", Toast.LENGTH_SHORT).show();
        }
    }
}
