package com.renmetra.placepicker.map;

import android.content.Context;
import android.content.Intent;

/**
 * Place picker api to pick place by using google map.
 * After putting all the configuration data to {@link PlacePicker.Builder}, put value of
 * {@link PlacePicker.Builder#build(Context)} in {@link android.app.Activity#startActivityForResult(Intent, int)}.
 * Example:
 * <pre>
 *     {@code
 *         Intent intent = new PlacePicker.Builder().build(MainActivity.this);
 *         startActivityForResult(intent, 10);
 *         }
 *  </pre>
 */

public class PlacePicker {

    /**
     * This class is not instantiated; intents are built through Builder.
     */
    private PlacePicker() {

    }

    /**
     * Any setting not called keeps its Java default: false, 0.0 or 0f.
     */
    public static class Builder {

        private boolean needMapThumbImage;
        private double searchRadius;
        private float zoom;

        /**
         * @param needMapThumbImage , true if a static google map image of the location should be
         *                          downloaded, else {@code false}.
         * @return {@link PlacePicker.Builder}
         */
        public Builder setNeedMapThumbImage(boolean needMapThumbImage) {
            this.needMapThumbImage = needMapThumbImage;
            return this;
        }

        /**
         * @param searchRadius , Distance in meter to get near by places of current location.
         *                     Only passed on when greater than zero.
         * @return {@link PlacePicker.Builder}
         */
        public Builder setSearchRadius(double searchRadius) {
            this.searchRadius = searchRadius;
            return this;
        }

        public Builder setZoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /**
         * Builds the intent that starts {@link PlacePickerActivity} with this configuration.
         *
         * @param context used to create the intent
         * @return {@link Intent} which is used to start the place picker.
         */
        public Intent build(Context context) {
            // The extra keys are the ones PlacePickerActivity reads.
            Intent intent = new Intent(context, PlacePickerActivity.class);
            intent.putExtra(PlacePickerActivity.KEY_DOWNLOAD_MAP_IMAGE, needMapThumbImage);
            // Zoom is always put, and is 0f when setZoom was never called.
            intent.putExtra(PlacePickerActivity.KEY_ZOOM, zoom);
            // A zero or negative radius leaves the extra absent rather than sending it.
            if (searchRadius > 0)
                intent.putExtra(PlacePickerActivity.KEY_SEARCH_RADIUS, searchRadius);
            return intent;
        }
    }

}
