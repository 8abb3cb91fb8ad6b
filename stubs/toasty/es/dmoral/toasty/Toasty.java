package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library, which no registry here serves: the one call the app makes,
 * Toasty.info, shows a plain Toast.
 */
public final class Toasty {
    private Toasty() {
    }

    public static Toast info(Context context, int message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
