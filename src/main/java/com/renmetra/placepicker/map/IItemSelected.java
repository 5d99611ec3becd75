/*
 * Callback for a tapped list row: its position, view and item.
 */
package com.renmetra.placepicker.map;

import android.view.View;

public interface IItemSelected<T> {

    void onItemSelected(int position, View view, T item);
}
