/*
 * Gives DataBindingUtil a binding for a single inflated view by its layout id, building
 * ActivityMapsBinding or ListItemNearByPlacesBinding around that view. Every other lookup answers
 * null or 0, so other layouts, multi-root views and tag lookups get no binding.
 */
package androidx.databinding;

import android.view.View;

import com.renmetra.placepicker.R;
import com.renmetra.placepicker.databinding.ActivityMapsBinding;
import com.renmetra.placepicker.databinding.ListItemNearByPlacesBinding;

/**
 * Written by hand in place of the data-binding compiler's output (no Android Gradle plugin runs
 * here): maps this library's two bound layouts to their binding classes for DataBindingUtil.
 */
class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_maps) {
            return new ActivityMapsBinding(component, view);
        }
        if (layoutId == R.layout.list_item_near_by_places) {
            return new ListItemNearByPlacesBinding(component, view);
        }
        // Any other layout id gets null, meaning no binding exists for it.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Views inflated from a merge root are never bound.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
