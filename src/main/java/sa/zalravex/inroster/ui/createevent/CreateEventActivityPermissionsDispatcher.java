/*
 * Runs the create-event screen's location and photo pickers only once their runtime permissions
 * are held. Each WithPermissionCheck method either calls the activity's action at once or asks the
 * system for the permissions under its own request code. The activity must then pass the result to
 * onRequestPermissionsResult, which runs the action if everything was granted. If anything was
 * denied and the system will no longer show a rationale, it shows the matching settings prompt
 * instead.
 */
package sa.zalravex.inroster.ui.createevent;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CreateEventActivityPermissionsDispatcher {
  /**
   * Request codes 0 and 1 tell the two pending requests apart when their results come back through
   * onRequestPermissionsResult.
   */
  private static final int REQUEST_PICKLOCATION = 0;

  private static final String[] PERMISSION_PICKLOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

  private static final int REQUEST_PICKPHOTOPREVIEW = 1;
  /**
   * The photo picker needs storage and camera permissions, and all three must be granted before it
   * runs.
   */
  private static final String[] PERMISSION_PICKPHOTOPREVIEW = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

  private CreateEventActivityPermissionsDispatcher() {
  }

  static void pickPhotoPreviewWithPermissionCheck(CreateEventActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PICKPHOTOPREVIEW)) {
      target.pickPhotoPreview();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_PICKPHOTOPREVIEW, REQUEST_PICKPHOTOPREVIEW);
    }
  }

  static void pickLocationWithPermissionCheck(CreateEventActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PICKLOCATION)) {
      target.pickLocation();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_PICKLOCATION, REQUEST_PICKLOCATION);
    }
  }

  /**
   * Request codes other than 0 and 1 are ignored. A denial while a rationale can still be shown
   * does nothing, so the user can simply try the action again.
   */
  static void onRequestPermissionsResult(CreateEventActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PICKLOCATION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.pickLocation();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PICKLOCATION)) {
            target.showNeverAskForLocation();
          }
        }
        break;
      case REQUEST_PICKPHOTOPREVIEW:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.pickPhotoPreview();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PICKPHOTOPREVIEW)) {
            target.showNeverAskForStorage();
          }
        }
        break;
      default:
        break;
    }
  }
}
