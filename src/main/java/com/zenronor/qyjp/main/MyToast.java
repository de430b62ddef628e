package com.zenronor.qyjp.main;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast helpers. A null context (a fragment already detached) shows nothing.
 */
public class MyToast {

    public static void showToastShort(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG.
     */
    public static void showCenterToast(Context context, String text, int duration) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
