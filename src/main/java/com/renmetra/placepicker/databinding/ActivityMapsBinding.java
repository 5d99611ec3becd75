/*
 * Holds the views of the map screen's layout, each found by id once when the binding is made. The
 * binding has no variables, so every binding hook does nothing. The bottom sheet header is wrapped
 * in its own ListItemNearByPlacesBinding, so a place can be bound to it just like a list row.
 */
package com.renmetra.placepicker.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renmetra.placepicker.R;

/**
 * Written by hand in place of the data-binding compiler's output (no Android Gradle plugin runs
 * here): the views of layout activity_maps, which binds no variables.
 */
public class ActivityMapsBinding extends ViewDataBinding {

    public final ImageView imgMarker;
    public final Button btnCurrentLocation;
    public final LinearLayout bottomSheetContainer;
    public final ListItemNearByPlacesBinding bottomSheetHeader;
    public final TextView txtErrorMessage;
    public final ContentLoadingProgressBar progressBar;
    public final ContentLoadingProgressBar imageProgressbar;
    public final RecyclerView placesList;

    public ActivityMapsBinding(DataBindingComponent component, View root) {
        // Zero local observable fields, so onFieldChange is never needed.
        super(component, root, 0);
        imgMarker = root.findViewById(R.id.imgMarker);
        btnCurrentLocation = root.findViewById(R.id.btnCurrentLocation);
        bottomSheetContainer = root.findViewById(R.id.bottomSheetContainer);
        // The included header row is found by the id the include gives it; the row binding keeps
        // that view as itemRoot whatever its id.
        bottomSheetHeader = new ListItemNearByPlacesBinding(component, root.findViewById(R.id.bottomSheetHeader));
        txtErrorMessage = root.findViewById(R.id.txtErrorMessage);
        progressBar = root.findViewById(R.id.progressBar);
        imageProgressbar = root.findViewById(R.id.imageProgressbar);
        placesList = root.findViewById(R.id.placesList);
        // Tags the root with this binding so DataBindingUtil can return it for that view later.
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Never pending, so executePendingBindings has nothing to run for this layout.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so every set is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
