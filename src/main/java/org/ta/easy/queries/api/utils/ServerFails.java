package org.ta.easy.queries.api.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.ta.easy.R;

/**
 * Why a request failed: no usable answer, no answer in time, or the error code of the server's
 * answer.
 */
public enum ServerFails {
    SERVER_ERROR(0, R.string.fail_server),
    HTTP_TIMEOUT(-1, R.string.fail_timeout),
    WRONG_AUTH(1, R.string.fail_auth),
    UNKNOWN_COMMAND(2, R.string.fail_command),
    WRONG_DATA(3, R.string.fail_data),
    DISTANCE(4, R.string.fail_distance),
    NO_ROUTE(5, R.string.fail_route),
    NO_TARIFF(6, R.string.fail_tariff);

    private final int mCode;
    private final int mText;

    ServerFails(int code, int text) {
        mCode = code;
        mText = text;
    }

    /**
     * The fail of a server's error code; an unknown code is SERVER_ERROR.
     */
    public static ServerFails getWhichOne(int code) {
        for (ServerFails fail : values()) {
            if (fail.mCode == code) {
                return fail;
            }
        }
        return SERVER_ERROR;
    }

    /**
     * Tells the user, on the main thread.
     */
    public void getWhichOne(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, mText, Toast.LENGTH_LONG).show());
    }
}
