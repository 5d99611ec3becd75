package com.renmetra.placepicker.map;

import android.content.DialogInterface;

/**
 * Finishes the wrapped activity when a dialog button is clicked.
 */
final class FinishOnClickListener implements DialogInterface.OnClickListener {

    private final PlacePickerActivity activity;

    FinishOnClickListener(PlacePickerActivity activity) {
        this.activity = activity;
    }

    /**
     * The button index is ignored, so every button on the dialog finishes the activity.
     */
    public void onClick(DialogInterface dialogInterface, int which) {
        activity.finish();
    }

}
