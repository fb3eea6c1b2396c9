/*
 * Gates the calendar push on the event-details screen behind the read and write calendar
 * permissions. When both are already held, the check method runs pushEventToCalendar at once;
 * otherwise it asks the system for them. The result callback, matched by request code, runs the
 * push when they are granted or shows the never-ask notice.
 */
package sa.zalravex.inroster.ui.eventdetails;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class EventDetailsActivityPermissionsDispatcher {

    private static final int REQUEST_PUSHEVENTTOCALENDAR = 3;

    private static final String[] PERMISSION_PUSHEVENTTOCALENDAR = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    private EventDetailsActivityPermissionsDispatcher() {
    }

    static void pushEventToCalendarWithPermissionCheck(EventDetailsActivity eventDetailsActivity) {
        if (PermissionUtils.hasSelfPermissions(eventDetailsActivity, PERMISSION_PUSHEVENTTOCALENDAR)) {
            eventDetailsActivity.pushEventToCalendar();
        } else {
            ActivityCompat.requestPermissions(eventDetailsActivity, PERMISSION_PUSHEVENTTOCALENDAR, REQUEST_PUSHEVENTTOCALENDAR);
        }
    }

    static void onRequestPermissionsResult(EventDetailsActivity eventDetailsActivity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PUSHEVENTTOCALENDAR:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    eventDetailsActivity.pushEventToCalendar();
                }  else if (!PermissionUtils.shouldShowRequestPermissionRationale(eventDetailsActivity, PERMISSION_PUSHEVENTTOCALENDAR)) {
                    eventDetailsActivity.showNeverAskForCalendar();
                }  break;  default:
                break;
        }
    }


}
