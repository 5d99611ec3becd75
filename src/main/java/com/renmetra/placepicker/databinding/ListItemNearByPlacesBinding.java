/*
 * Binds one Place's name and address to a row's two text views. setPlace stores the place and
 * marks the binding dirty. ViewDataBinding later calls executeBindings, which writes both texts
 * and clears the flag. A null place blanks both texts.
 */
package com.renmetra.placepicker.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renmetra.placepicker.R;
import com.renmetra.placepicker.model.Place;

/**
 * Written by hand in place of the data-binding compiler's output (no Android Gradle plugin runs
 * here): binds a place's name and address to layout list_item_near_by_places.
 */
public class ListItemNearByPlacesBinding extends ViewDataBinding {

    /**
     * The layout's root, whatever id an include gives it.
     */
    public final View itemRoot;
    public final TextView txtPlaceName;
    public final TextView txtPlaceAddress;
    /**
     * The place written on the next executeBindings; may be null.
     */
    private Place place;
    /**
     * True from invalidateAll until executeBindings runs; hasPendingBindings reports it.
     */
    private boolean dirty;

    public ListItemNearByPlacesBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        itemRoot = root;
        txtPlaceName = root.findViewById(R.id.txtPlaceName);
        txtPlaceAddress = root.findViewById(R.id.txtPlaceAddress);
        setRootTag(root);
    }

    public void setPlace(Place place) {
        this.place = place;
        // The texts change only when the rebind runs, so code that reads them right after this
        // call must first run executePendingBindings.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        txtPlaceName.setText(place == null ? null : place.getName());
        txtPlaceAddress.setText(place == null ? null : place.getAddress());
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        // Asks ViewDataBinding to schedule the rebind that ends in executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
