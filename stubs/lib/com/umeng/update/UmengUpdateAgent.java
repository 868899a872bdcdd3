// Stand-in for Umeng update's UmengUpdateAgent: every check answers, on the main thread, that no
// newer version exists (status 1) to the listener set at the time of the answer.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;
    private static UmengUpdateListener sListener;

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context) {
        check();
    }

    public static void forceUpdate(Context context) {
        check();
    }

    private static void check() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) sListener.onUpdateReturned(STATUS_NO_UPDATE, null);
            }
        });
    }
}
