package tr.com.beldelin.meteoroloji.util;

public class ExceptionUtil {

    /**
     *      Prints the stack trace of the exception, except for the
     *      FragmentHostCallback.getHandler() error, which is ignored.
     */
    public static void handleException(Exception e) {
        // Exceptions whose message is null are not printed either.
        if (e != null && e.getLocalizedMessage() != null &&
                !e.getLocalizedMessage().contains("android.os.Handler android.support.v4.app.FragmentHostCallback.getHandler()")) {
            e.printStackTrace();
        }
    }
}
