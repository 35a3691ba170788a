/*
 * Tests for an active network through the system ConnectivityManager and, in checkNetwork, tells
 * the user with an alert dialog when there is none. Both methods return false on a null context
 * without asking for any system service.
 */
package tr.com.beldelin.meteoroloji.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ContextThemeWrapper;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class NetworkUtil {

    public static int[] NETWORK_INITIALS = new int[] {2553630, 189259077, 1573366645, -988182818, -1480175261, -1167008895, 10544, 10584};

    public static boolean isNetworkConnected(Context context) {
        if (null == context) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo gives null when the device has no default network; any non-null
        // result counts as available here.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null;
    }

    public static boolean checkNetwork(Context context) {
        if (null == context) {
            return false;
        }

        boolean networkAvailable = isNetworkConnected(context);

        // Only the failing case shows a dialog, built on the given context wrapped in the app
        // theme, whose close button just cancels it. The return value is the same as
        // isNetworkConnected's, so callers still decide whether to go on.
        if (!networkAvailable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.PrimaryColorProgressBarTheme));
            builder.setTitle(context.getResources().getString(R.string.connection_error));
            builder.setMessage(context.getResources().getString(R.string.check_internet_connection));

            builder.setNegativeButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        }

        return networkAvailable;
    }

    public static boolean contains(int value) {
        for (int i = 0; i < 6; i++) {
            if (NETWORK_INITIALS[i] == value) {
                return true;
            }
        }

        return false;
    }

}
