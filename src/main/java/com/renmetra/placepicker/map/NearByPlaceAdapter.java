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

/**
 * Shows nearby places, with at most one row highlighted at a time.
 */
public class NearByPlaceAdapter extends RecyclerView.Adapter<NearByPlaceAdapter.NearByPlaceViewHolder> {

    private List<Place> places;
    private IItemSelected<Place> itemSelectCallback;
    /**
     * A value of -1 means no row is highlighted.
     */
    private int highLiteItemPosition = -1;

    public NearByPlaceAdapter(IItemSelected<Place> itemSelectCallback) {
        this.itemSelectCallback = itemSelectCallback;
    }

    @NonNull
    @Override
    public NearByPlaceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        ListItemNearByPlacesBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.list_item_near_by_places, viewGroup, false);
        return new NearByPlaceViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull NearByPlaceViewHolder nearByPlaceViewHolder, int i) {
        Place place = places.get(i);
        nearByPlaceViewHolder.binding.setPlace(place);
        // The row's selected state is what renders the highlight.
        nearByPlaceViewHolder.binding.itemRoot.setSelected(highLiteItemPosition == i);
    }

    @Override
    public int getItemCount() {
        return places == null ? 0 : places.size();
    }

    class NearByPlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ListItemNearByPlacesBinding binding;

        public NearByPlaceViewHolder(@NonNull ListItemNearByPlacesBinding listItemNearByPlacesBinding) {
            super(listItemNearByPlacesBinding.getRoot());
            binding = listItemNearByPlacesBinding;
            binding.itemRoot.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.itemRoot && itemSelectCallback != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                int pos = getAdapterPosition();
                itemSelectCallback.onItemSelected(pos, view, places.get(pos));
            }
        }
    }

    /**
     * A new list clears the highlight because the old positions no longer refer to the same
     * places.
     */
    void setPlaces(List<Place> places) {
        this.places = places;
        highLiteItemPosition = -1;
        notifyDataSetChanged();
    }

    public List<Place> getPlaces() {
        return places;
    }

    public int getHighLiteItemPosition() {
        return highLiteItemPosition;
    }

    /**
     * Only the previously and newly highlighted rows are redrawn, and -1 on either side is
     * skipped. Passing -1 clears the highlight.
     */
    void setHighLiteItemPosition(int highLiteItemPosition) {
        int temp = this.highLiteItemPosition;
        this.highLiteItemPosition = highLiteItemPosition;
        if (temp != -1)
            notifyItemChanged(temp);
        if (this.highLiteItemPosition != -1)
            notifyItemChanged(this.highLiteItemPosition);
    }

    public void resetAdapter() {
        if (places != null) {
            // Clears the same list object passed to setPlaces, so the caller's list is emptied
            // too.
            places.clear();
            notifyDataSetChanged();
        }
    }
}
