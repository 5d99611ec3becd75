/*
 * Lists places in a RecyclerView with at most one highlighted row and reports row taps through an
 * IItemSelected callback. setPlaces supplies the list and clears the highlight.
 * setHighLiteItemPosition moves the highlight, and onBindViewHolder draws it as the row root's
 * selected state.
 */
package com.renmetra.placepicker.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.renmetra.placepicker.R;
import com.renmetra.placepicker.databinding.ListItemNearByPlacesBinding;
import com.renmetra.placepicker.model.Place;

import java.util.List;

public class NearByPlaceAdapter extends RecyclerView.Adapter<NearByPlaceAdapter.NearByPlaceViewHolder> {

    /**
     * Null until setPlaces is called. The adapter keeps the caller's own list rather than a copy.
     */
    private List<Place> places;
    private IItemSelected<Place> itemSelectCallback;
    /**
     * NO_POSITION means no row is highlighted.
     */
    private int highLiteItemPosition = RecyclerView.NO_POSITION;

    public NearByPlaceAdapter(IItemSelected<Place> itemSelectCallback) {
        this.itemSelectCallback = itemSelectCallback;
    }

    @NonNull
    @Override
    public NearByPlaceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        ListItemNearByPlacesBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.list_item_near_by_places, viewGroup, false);
        return new NearByPlaceViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull NearByPlaceViewHolder nearByPlaceViewHolder, int position) {
        Place place = places.get(position);
        nearByPlaceViewHolder.binding.setPlace(place);
        // Set on every bind, true or false, because a recycled view keeps the selected state of
        // the row it showed before.
        nearByPlaceViewHolder.binding.itemRoot.setSelected(highLiteItemPosition == position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return places == null ? 0 : places.size();
    }

    class NearByPlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ListItemNearByPlacesBinding binding;

        public NearByPlaceViewHolder(@NonNull ListItemNearByPlacesBinding listItemNearByPlacesBinding) {
            super(listItemNearByPlacesBinding.getRoot());
            binding = listItemNearByPlacesBinding;
            // Only the row root gets the listener, which is why onClick checks its id.
            binding.itemRoot.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION while a row is being removed or the data is
            // reloading, and such taps are dropped. A tap does not move the highlight here.
            if (view.getId() == R.id.itemRoot && itemSelectCallback != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                int pos = getAdapterPosition();
                itemSelectCallback.onItemSelected(pos, view, places.get(pos));
            }
        }
    }

    void setPlaces(List<Place> places) {
        this.places = places;
        // An old index could point at a different place in the new list, so the highlight is
        // dropped.
        highLiteItemPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public List<Place> getPlaces() {
        return places;
    }

    public int getHighLiteItemPosition() {
        return highLiteItemPosition;
    }

    /**
     * Only the previously and newly highlighted rows are redrawn, and NO_POSITION on either side
     * is skipped. Passing NO_POSITION clears the highlight.
     */
    void setHighLiteItemPosition(int highLiteItemPosition) {
        int previousPosition = this.highLiteItemPosition;
        this.highLiteItemPosition = highLiteItemPosition;
        if (previousPosition != RecyclerView.NO_POSITION)
            notifyItemChanged(previousPosition);
        if (this.highLiteItemPosition != RecyclerView.NO_POSITION)
            notifyItemChanged(this.highLiteItemPosition);
    }

    public void resetAdapter() {
        if (places != null) {
            // Empties the list object passed to setPlaces, so the caller's list is cleared too. A
            // null list is left alone.
            places.clear();
            notifyDataSetChanged();
        }
    }
}
