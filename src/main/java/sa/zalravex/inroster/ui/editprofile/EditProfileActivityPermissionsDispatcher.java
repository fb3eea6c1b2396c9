/*
 * Lets the edit-profile screen open its photo picker only once the storage and camera permissions
 * are held. Otherwise it asks for them under request code 2 and, through
 * onRequestPermissionsResult, either runs the picker or, when further prompts are blocked, shows
 * the settings dialog.
 */
package sa.zalravex.inroster.ui.editprofile;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class EditProfileActivityPermissionsDispatcher {
  /**
   * Code 2 differs from the create-event codes 0 and 1.
   */
  private static final int REQUEST_PICKPHOTOPREVIEW = 2;

  private static final String[] PERMISSION_PICKPHOTOPREVIEW = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

  private EditProfileActivityPermissionsDispatcher() {
  }

  static void pickPhotoPreviewWithPermissionCheck(EditProfileActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PICKPHOTOPREVIEW)) {
      target.pickPhotoPreview();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_PICKPHOTOPREVIEW, REQUEST_PICKPHOTOPREVIEW);
    }
  }

  /**
   * A denial while a rationale can still be shown does nothing, and any other request code is
   * ignored.
   */
  static void onRequestPermissionsResult(EditProfileActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PICKPHOTOPREVIEW:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.pickPhotoPreview();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PICKPHOTOPREVIEW)) {
            target.showNeverAskForCamera();
          }
        }
        break;
      default:
        break;
    }
  }
}
