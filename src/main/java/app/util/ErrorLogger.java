/*
 * Prints an exception's stack trace unless the exception is null, has no message, or its message
 * contains one fixed Handler-lookup text that is skipped.
 */
package app.util;

public class ErrorLogger {

    public static void logException(Exception ex) {
        String skipThis = "android.os.Handler android.support.v4.app.FragmentHostCallback.getHandler()";
        if (ex != null && ex.getLocalizedMessage() != null
                && !ex.getLocalizedMessage().contains(skipThis)) {
            ex.printStackTrace();
        }
    }
}
