/*
 * Opens the place picker as soon as the screen is created and, when the picker returns success,
 * prints the picked place's name, address, coordinates and map image size. The picker's intent
 * asks for a map thumbnail, a search radius of 400 and zoom 16.
 */
package com.renmetra.placepicker.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renmetra.placepicker.map.PlacePicker;
import com.renmetra.placepicker.map.PlacePickerActivity;
import com.renmetra.placepicker.model.SelectedLocation;

/**
 * An app's screen that asks the place picker for a place and prints the one it gets back.
 */
public class ExampleActivity extends Activity {

    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult, so
     * results of other requests are ignored.
     */
    private static final int PICK_PLACE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new PlacePicker.Builder()
                .setNeedMapThumbImage(true)
                .setSearchRadius(400)
                .setZoom(16)
                .build(this);
        startActivityForResult(intent, PICK_PLACE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of this request is read; a cancelled pick is skipped.
        if (requestCode == PICK_PLACE && resultCode == RESULT_OK) {
            SelectedLocation place = (SelectedLocation) data.getSerializableExtra(PlacePickerActivity.KEY_PICKED_LOCATION);
            // The image size prints as 0 when getImageData is null, for example when no image came
            // back.
            System.out.println("Picked: " + place.getName() + ", " + place.getAddress() + " at "
                    + place.getLat() + "," + place.getLng() + " with a "
                    + (place.getImageData() == null ? 0 : place.getImageData().length) + "-byte map image");
        }
    }
}
