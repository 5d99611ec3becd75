/*
 * Drives the picker's location permission and GPS dialogs. Robolectric shadows grant, deny and set
 * the rationale flag, and the system's answer is simulated by calling onRequestPermissionsResult
 * directly with request code 1. The test is itself a PermissionCallback, so a request it makes
 * through requestAppPermissions reports removed access to it.
 */
package com.renmetra.placepicker.map;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Location permission and GPS, asked through Permission and BaseActivity.
 */
public class PermissionTest extends PickerTest implements Permission.PermissionCallback {

    private static final String[] LOCATION = {ACCESS_FINE_LOCATION};
    /**
     * Request code from the last onPermissionAccessRemoved; 0 means no report yet.
     */
    private int accessRemoved;

    private void rationale(boolean show) {
        // Sets what shouldShowRequestPermissionRationale answers, which decides between the
        // rationale dialog, the settings dialog and a plain denial.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, show);
    }

    private void userAnswers(int result) {
        // Answers with code 1, which the screen's location request must carry for Permission to
        // accept the answer.
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{result});
        idle();
    }

    private void click(androidx.appcompat.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void askedThenGrantedReachesTheDeviceLocationOrDeniedCloses() throws Exception {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        start();
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Granting in the shadow before answering makes later checks of held permissions agree
        // with the answer.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        userAnswers(PackageManager.PERMISSION_GRANTED);
        waitFor(() -> list().getAdapter().getItemCount() == 3);

        // Denied once, so the system would explain next time: no settings dialog, the screen closes.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        start();
        // The rationale flag is read inside onRequestPermissionsResult, so setting it just before
        // the answer is enough.
        rationale(true);
        userAnswers(PackageManager.PERMISSION_DENIED);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gpsOffShowsItsDialog() throws Exception {
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        AlertDialog gpsDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Turn on location to find the places near you.", shadowOf(gpsDialog).getMessage());
        gpsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the location source settings; the negative one then closes the
        // screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        gpsDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rationaleThenSettingsDialogs() throws Exception {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        rationale(true);
        start();
        // While a rationale is wanted, no system request is made until the dialog's proceed button
        // is pressed.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Denied for good: the settings dialog opens this app's settings, or its cancel closes the screen.
        rationale(false);
        userAnswers(PackageManager.PERMISSION_DENIED);
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Opening settings leaves the screen running, so a later answer can still arrive.
        assertFalse(activity.isFinishing());
        // A second denial shows the settings dialog again; its negative button reports the denial
        // and the screen finishes.
        userAnswers(PackageManager.PERMISSION_DENIED);
        click((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void revokedAccessIsReportedWhenTheScreenComesBack() throws Exception {
        startWithPlaces();
        // This request with code 7 replaces the screen's own in BaseActivity; it is granted at
        // once because the permission is still held, which sets the flag that checkAccess needs.
        activity.requestAppPermissions(new Permission.PermissionBuilder(LOCATION, 7, this).build());
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        controller.pause().stop();
        // Revoking while the screen is stopped reports nothing; only the next onStart runs
        // checkAccess.
        assertEquals(0, accessRemoved);
        controller.start();
        assertEquals(7, accessRemoved);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }

    @Override
    public void onPermissionAccessRemoved(int requestCode) {
        accessRemoved = requestCode;
    }
}
