/*
 * Checks whether the device has an active network through the platform ConnectivityManager and,
 * when it has none, shows an alert dialog asking the user to check the connection. It also holds a
 * public int table with a membership test. All methods are static and share no state beyond that
 * table.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ContextThemeWrapper;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class NetworkUtils {

    /**
     * Read by isKnownHash; because the field is public and not final, other code can replace or
     * change it.
     */
    public static int[] keyHashes = new int[]{
            2553630,
            189259077,
            1573366645,
            -988182818,
            -1480175261,
            -1167008895,
            10544,
            10584
    };

    /**
     * Returns the same value as isOnline so callers can branch on it. The dialog is only a side
     * effect shown when that value is false, and a null context returns false with no dialog.
     */
    public static boolean showDialogIfOffline(final Context context) {
        if (context == null) return false;

        boolean isOnline = isOnline(context);

        if (!isOnline) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.PrimaryColorProgressBarTheme));
            alertDialog.setTitle(context.getResources().getString(R.string.connection_error));
            alertDialog.setMessage(context.getResources().getString(R.string.check_internet_connection));

            // Negative "close" button
            alertDialog.setNegativeButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            // Showing Alert Message
            alertDialog.show();

        }

        return isOnline;
    }

    public static boolean isKnownHash(int keyHash) {
        for (int i = 0; i < 6; i++) {
            if (keyHashes[i] == keyHash) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOnline(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network, as reported by getActiveNetworkInfo, counts as online; a null
        // context counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null);
    }
}
