package com.zenronor.qyjp.CustomerViews;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Time picker that reports a time only when the user confirms it. Cancelling or going back leaves
 * the caller's own cancel handling alone (some platform versions call the time-set callback from
 * onStop).
 */
public class XNXTimePickDialog extends TimePickerDialog {

    public XNXTimePickDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                             boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }

    @Override
    protected void onStop() {
    }
}
