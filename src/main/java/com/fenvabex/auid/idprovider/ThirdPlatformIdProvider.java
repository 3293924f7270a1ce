package com.fenvabex.auid.idprovider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A device id source that answers later (OAID, Google ids): the answer comes to a Callback on the
 * main thread, code 200 with the id on success, any other code with null on failure.
 */
public abstract class ThirdPlatformIdProvider implements UniqueIdProvider {

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_FAILED = -1;

    /**
     * Bound to the main looper at class load, so answer works from any thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void getUniqueId(Context context, Callback callback);

    /** Hands the answer to the callback on the main thread. */
    static void answer(final Callback callback, final int code, final String id) {
        // Posted even from the main thread, so the callback never runs inside the provider's own
        // call.
        MAIN.post(() -> callback.onIdFinish(code, id));
    }

    public abstract static class Callback {
        public abstract void onIdFinish(int code, String param);
    }
}
