/*
 * Carries one runtime-permission request through its steps. request checks what is already held,
 * then shows the rationale dialog or asks the system. onRequestPermissionsResult turns the
 * system's answer into a grant, the settings dialog or a denial, and checkAccess later notices a
 * revoked grant. Every outcome reaches the builder's callback with the builder's request code, and
 * the granted flag links a grant to later checkAccess calls.
 */
package com.renmetra.placepicker.map;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renmetra.placepicker.R;

/**
 * A runtime-permission request: granted at once when already held, else an optional rationale
 * dialog, then the system request, then an optional settings dialog when it is denied for good.
 */
public class Permission {

    /**
     * Tells the outcome of a request by its request code.
     */
    public interface PermissionCallback {

        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);

        /**
         * A permission granted earlier is found revoked when the screen comes back.
         */
        void onPermissionAccessRemoved(int requestCode);
    }

    private final PermissionBuilder builder;
    /**
     * Set on each grant and cleared once a revocation is reported, so onPermissionAccessRemoved
     * fires at most once per grant.
     */
    private boolean granted;

    private Permission(PermissionBuilder builder) {
        this.builder = builder;
    }

    void request(final Activity activity) {
        // If every permission is already held, the request is granted at once, with no dialog and
        // no system request.
        if (isGranted(activity)) {
            onGranted();
        } else if (builder.rationalTitle != null && shouldShowRationale(activity)) {
            // Shown only when a rationale title was set and the system wants a rationale for at
            // least one permission; its proceed button makes the system request.
            showDialog(activity, builder.rationalTitle, builder.rationalMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, builder.permissions, builder.requestCode);
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, builder.permissions, builder.requestCode);
        }
    }

    void onRequestPermissionsResult(final Activity activity, int requestCode, int[] grantResults) {
        // Results carrying another request code are ignored.
        if (requestCode != builder.requestCode) {
            return;
        }
        // An empty result array counts as not granted; otherwise every entry must be granted.
        // Example: results {GRANTED, DENIED} end with allGranted false.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            onGranted();
        } else if (builder.settingTitle != null && !shouldShowRationale(activity)) {
            // Denied for good: only the app's settings screen can grant it now.
            showDialog(activity, builder.settingTitle, builder.settingMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens this app's details screen in system settings; this button reports no
                    // outcome to the callback.
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                }
            });
        } else {
            // A plain denial. A settings title alone does not matter while the system still wants
            // a rationale, as after a first refusal.
            builder.callback.onPermissionDenied(builder.requestCode);
        }
    }

    /**
     * Reports access removed when a permission granted earlier is no longer held.
     */
    void checkAccess(Activity activity) {
        // Runs from the activity's onStart; a permission that was never granted through this
        // object is not reported, even if it is missing.
        if (granted && !isGranted(activity)) {
            granted = false;
            builder.callback.onPermissionAccessRemoved(builder.requestCode);
        }
    }

    private void onGranted() {
        granted = true;
        builder.callback.onPermissionGranted(builder.requestCode);
    }

    /**
     * True only if every permission is held; an empty array counts as held.
     */
    private boolean isGranted(Activity activity) {
        for (String permission : builder.permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if any single permission wants a rationale; an empty array gives false.
     */
    private boolean shouldShowRationale(Activity activity) {
        for (String permission : builder.permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A dialog whose positive button proceeds and whose negative button denies the permission.
     */
    private void showDialog(Activity activity, String title, String message, DialogInterface.OnClickListener proceed) {
        // The dialog is not cancelable, so back or an outside tap cannot close it; only one of its
        // buttons can.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.picker_rational_permission_proceed, proceed)
                .setNegativeButton(R.string.picker_rational_permission_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.callback.onPermissionDenied(builder.requestCode);
                    }
                })
                .show();
    }

    /**
     * Collects the permissions, request code and callback, plus two optional dialogs; a dialog
     * whose title is left null is skipped.
     */
    public static class PermissionBuilder {

        private final String[] permissions;
        private final int requestCode;
        private final PermissionCallback callback;
        private String rationalTitle;
        private String rationalMessage;
        private String settingTitle;
        private String settingMessage;

        /**
         * The permissions and callback are used later without null checks.
         */
        public PermissionBuilder(String[] permissions, int requestCode, PermissionCallback callback) {
            this.permissions = permissions;
            this.requestCode = requestCode;
            this.callback = callback;
        }

        /**
         * Shows a dialog with this title and message before the system request when the system
         * says a rationale should be shown.
         */
        public PermissionBuilder enableDefaultRationalDialog(String title, String message) {
            rationalTitle = title;
            rationalMessage = message;
            return this;
        }

        /**
         * Shows a dialog with this title and message that leads to the app's settings when the
         * permission is denied for good.
         */
        public PermissionBuilder enableDefaultSettingDialog(String title, String message) {
            settingTitle = title;
            settingMessage = message;
            return this;
        }

        public Permission build() {
            // The Permission keeps this builder rather than its values, so calling an enable
            // method after build still changes that Permission's dialogs.
            return new Permission(this);
        }
    }
}
