/*
 * Keeps the last requested Permission and routes the activity's callbacks to it. Each onStart
 * rechecks access, and every permission result is handed over; Permission then filters results by
 * its own request code. A newer request replaces the older one, whose results are no longer seen.
 */
package com.renmetra.placepicker.map;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Runs runtime-permission requests for its screens and takes the action bar's up arrow back the
 * way the back key goes.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null until the first request; only the latest request is kept.
     */
    private Permission permission;

    /**
     * Asks for the permission; its callback tells the outcome.
     */
    void requestAppPermissions(Permission permission) {
        this.permission = permission;
        permission.request(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // checkAccess reports only when a grant it saw earlier has since been revoked.
        if (permission != null) {
            permission.checkAccess(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permission != null) {
            permission.onRequestPermissionsResult(this, requestCode, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's up arrow has the platform id android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
