// Stand-in for the Play services availability check: services always count as available
// (status 0), so there is never an error to resolve.
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class PlayServicesChecker {

    private static final PlayServicesChecker instance = new PlayServicesChecker();

    public static PlayServicesChecker getInstance() {
        return instance;
    }

    public int getStatusCode(Context context) {
        return 0;
    }

    public boolean isResolvableError(int statusCode) {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int statusCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Play services error " + statusCode).create();
    }
}
