/*
 * Lets the user pick a place on a map and returns it to the calling activity as a result Intent.
 * onCreate reads the extras and builds the bottom sheet list, and the map loads asynchronously.
 * Once the map is ready, location permission is requested. When permission and GPS are both on,
 * updateLocationUI wires the map listeners, gets the device location and loads nearby places
 * through MapViewModel. The bottom sheet state decides what the header shows: collapsed follows
 * the camera centre with a pinned marker, and expanded shows the device location. Choosing the
 * header or a list row builds a SelectedLocation, optionally attaches a static map image, and
 * finishes with RESULT_OK.
 */
package com.renmetra.placepicker.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.renmetra.placepicker.R;
import com.renmetra.placepicker.api.Resource;
import com.renmetra.placepicker.api.Status;
import com.renmetra.placepicker.databinding.ActivityMapsBinding;
import com.renmetra.placepicker.model.Location;
import com.renmetra.placepicker.model.Place;
import com.renmetra.placepicker.model.SelectedLocation;
import com.renmetra.placepicker.utils.Applog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

/**
 * The activity registers itself as the listener for map readiness, clicks, camera idle and move
 * start, marker clicks, list selection and permission results. These callbacks coordinate through
 * the fields below, so the order in which they fire matters.
 */
public class PlacePickerActivity extends BaseActivity
        implements OnMapReadyCallback,
        View.OnClickListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener,
        IItemSelected<Place>,
        Permission.PermissionCallback, GoogleMap.OnCameraMoveStartedListener

{
    private String TAG = "MapsActivity";
    /**
     * Extra key under which sendResultToRequestedActivity puts the chosen SelectedLocation on the
     * result Intent. Callers read the pick from it.
     */
    public static final String KEY_PICKED_LOCATION = "pickedLocation";
    /**
     * Input extras read once in onCreate. Each falls back to its default when the caller omits it.
     */
    static final String KEY_DOWNLOAD_MAP_IMAGE = "downloadMapImage";
    static final String KEY_SEARCH_RADIUS = "searchRadius";
    static final String KEY_ZOOM = "keyZoom";
    /**
     * Request code passed to the permission builder and matched again in the three permission
     * callbacks.
     */
    private final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private final int ENABLE_GPS_REQ_CODE = 2;
    private final double DEFAULT_RADIUS = 400d;
    private final float DEFAULT_ZOOM = 10.0f;
    /**
     * Read from manifest metadata in onCreate. Sent with every nearby-place search and
     * static-image download.
     */
    private String GOOGLE_PLACE_API_KEY;
    private GoogleMap mMap;
    /**
     * Set only in onPermissionGranted, once GPS is also enabled. Until then, onStart keeps
     * re-prompting.
     */
    private boolean mLocationPermissionGranted = false;
    private boolean downloadMapImage = false;
    private MenuItem searchMenu;
    private double radius;
    private float zoom;
    private ActivityMapsBinding binding;
    private BottomSheetBehavior bottomSheetBehavior;
    private float bottomSheetHeight;
    private float bottomSheetPeekHeight;
    /**
     * Stays null until the first location fix, which is why the expanded-state header update
     * checks it.
     */
    private LatLng deviceCurrentLocation;
    private MapViewModel mapViewModel;
    private NearByPlaceAdapter adapter;
    private Geocoder geocoder;
    /**
     * Marker drawn at the camera target while the sheet is collapsed. It is kept so removeMarker
     * can drop it before a new one is added, which leaves at most one on the map.
     */
    private Marker mapCenterMarker;
    /**
     * Used by onMarkerClick. The snap preference overridden below makes the tapped place's row
     * land at the top of the list.
     */
    private RecyclerView.SmoothScroller smoothScroller;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must be set before any binding field is read further down.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_maps);

        // Fails fast with a RuntimeException when the key metadata is absent or empty, because
        // every search and image request needs it.
        GOOGLE_PLACE_API_KEY = getMetadata(this, "com.google.android.geo.API_KEY");
        if (TextUtils.isEmpty(GOOGLE_PLACE_API_KEY)) {
            throw new RuntimeException("Add com.google.android.geo.API_KEY meta in AndroidManifest.xml");
        }

        // With no connection, the activity finishes without calling setResult, so the caller
        // receives RESULT_CANCELED. The return skips the rest of setup on a finishing activity.
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Please check internet connectivity.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Intent intent = getIntent();
        // For example, with no KEY_ZOOM extra, zoom becomes 10.0f, which is the camera zoom later
        // used when framing the first nearby place.
        downloadMapImage = intent.getBooleanExtra(KEY_DOWNLOAD_MAP_IMAGE, false);
        radius = intent.getDoubleExtra(KEY_SEARCH_RADIUS, DEFAULT_RADIUS);
        zoom = intent.getFloatExtra(KEY_ZOOM, DEFAULT_ZOOM);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Reverse geocoding uses the device locale, so address lines come back in the user's
        // language.
        geocoder = new Geocoder(this, Locale.getDefault());

        Resources resources = getResources();
        bottomSheetHeight = resources.getDimension(R.dimen.picker_bottom_sheet_height);
        bottomSheetPeekHeight = resources.getDimension(R.dimen.picker_bottom_sheet_peek_height);
        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheetContainer);

        layoutManager = new LinearLayoutManager(this);
        binding.placesList.setLayoutManager(layoutManager);
        adapter = new NearByPlaceAdapter(this);
        binding.placesList.setAdapter(adapter);

        // SNAP_TO_START aligns the target row with the top of the RecyclerView instead of
        // scrolling the minimum distance.
        smoothScroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };


        // Obtain the SupportMapFragment and get notified when the google_map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Setup continues in onMapReady once the map is available.
        mapFragment.getMapAsync(this);

    }

    /**
     * Manipulates the google_map once available.
     * This callback is triggered when the google_map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, and now that mMap is
        // non-null it reveals search and refresh.
        mMap = googleMap;
        // Search and refresh show once the map is ready.
        invalidateOptionsMenu();
        // Prompt the user for permission.
        getLocationPermission();
        // Raises the pin image by half its intrinsic height. For example, a 48 px tall drawable
        // gets a 24 px bottom margin.
        int margin = binding.imgMarker.getDrawable().getIntrinsicHeight() / 2;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.imgMarker.getLayoutParams();
        params.bottomMargin = margin;
        binding.imgMarker.setLayoutParams(params);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // mMap is still null on the first onStart, so the first prompt comes from onMapReady.
        // Later starts, such as returning from the location settings screen, ask again while the
        // permission flow is unfinished.
        if (mMap != null && !mLocationPermissionGranted) {
            // Prompt the user for permission.
            getLocationPermission();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.map, menu);

        // Kept in a field so the submit handler and the refresh action can collapse the search
        // view.
        searchMenu = menu.findItem(R.id.action_search);
        if (searchMenu != null) {

            SearchView searchView = (SearchView) searchMenu.getActionView();

            SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Applog.v(TAG, "onQueryTextSubmit : " + query);

                    // Blank or whitespace-only queries are ignored. A real query searches around
                    // the camera target, using a radius derived from the visible map area rather
                    // than the configured radius.
                    if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(query.trim())) {
                        searchMenu.collapseActionView();
                        mapViewModel.getNearByPlaces(mMap.getCameraPosition().target, query, getMapVisibleRadius(), GOOGLE_PLACE_API_KEY);
                    }
                    // Returning true tells SearchView that the submit was handled, so it does not
                    // launch its own search intent.
                    return true;

                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves text-change handling to the SearchView's default
                    // behaviour.
                    return false;
                }
            };

            // Listening to search query text change
            searchView.setOnQueryTextListener(onQueryTextListener);
            // Attach the searchable configuration to the SearchView.
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Attaches the searchable configuration registered for this component to the search
            // view.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem search = menu.findItem(R.id.action_search);
        MenuItem refresh = menu.findItem(R.id.action_refresh);

        // Both menu actions read mMap's camera position, so they stay hidden until the map exists.
        if (mMap == null) {
            search.setVisible(false);
            refresh.setVisible(false);
        } else {
            search.setVisible(true);
            refresh.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {

            // The search view is collapsed first so it does not show a query that no longer
            // matches the list. Refresh then searches around the camera target with the configured
            // radius.
            if (searchMenu.isActionViewExpanded()) {
                searchMenu.collapseActionView();
            }
            getNearByPlaces(mMap.getCameraPosition().target, radius);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Update the map UI
     */
    @SuppressLint("MissingPermission")
    private void updateLocationUI() {
        // Called from the permission callback, which may run before the map is ready. In that case
        // nothing happens here.
        if (mMap == null) {
            return;
        }
        try {
            if (mLocationPermissionGranted) {
                // ViewModelProviders returns the same MapViewModel for this activity. It is
                // assigned here, before getDeviceLocation and the listeners that use it are set
                // up.
                mapViewModel = ViewModelProviders.of(this).get(MapViewModel.class);
                mMap.setMyLocationEnabled(true);
                // The built-in my-location button is hidden. btnCurrentLocation, wired below,
                // takes its place.
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                getDeviceLocation();
                mMap.setOnCameraIdleListener(this);
                mMap.setOnMarkerClickListener(this);
                mMap.setOnCameraMoveStartedListener(this);
                binding.btnCurrentLocation.setOnClickListener(this);
                // The header sends whatever location it currently shows, reverse-geocoded for a
                // name and address. If the geocoder finds nothing, only the coordinates are set.
                // On IOException no result is sent.
                binding.bottomSheetHeader.itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Address address = getAddressFromLatLong(bottomSheetHeaderLocation);
                            SelectedLocation location = new SelectedLocation();
                            location.setLat(bottomSheetHeaderLocation.latitude);
                            location.setLng(bottomSheetHeaderLocation.longitude);
                            if (address != null) {
                                location.setName(address.getFeatureName());
                                location.setAddress(address.getAddressLine(0));
                            }
                            onLocationSelected(location);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Also moves the sheet to half-expanded, which triggers the first state callback.
                setBottomSheetListener();

            } else {
                // Without permission, the my-location layer is turned off and the permission flow
                // starts again.
                mMap.setMyLocationEnabled(false);
                getLocationPermission();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            Applog.e("Exception: %s", e.getMessage());
        }
    }

    private void setBottomSheetListener() {
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // Collapsed: the header follows the camera centre. Any other state removes the
                // centre marker. Expanded also resets the header to the device location once one
                // is known.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    LatLng latLng = mMap.getCameraPosition().target;
                    updateBottomSheetHeader(getString(R.string.picker_send_this_location), latLng);
                } else {
                    removeMarker();
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        if (deviceCurrentLocation != null) {
                            updateBottomSheetHeader(getString(R.string.picker_send_you_current_location), deviceCurrentLocation);
                        }
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View view, float slideOffset) {
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                }
            }
        });

        // Starting half-expanded runs onStateChanged, which removes any centre marker and leaves
        // the header as it was.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
    }

    /**
     * Prompt the user for permission.
     */
    private void getLocationPermission() {

        // Results for this request come back through onPermissionGranted and onPermissionDenied
        // with the same request code. The rationale and settings dialogs are enabled on the
        // builder before it is built.
        Permission.PermissionBuilder permissionBuilder = new Permission.PermissionBuilder(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, this);
        permissionBuilder.enableDefaultRationalDialog(
                getString(R.string.picker_location_permission_title),
                getString(R.string.picker_location_permission_message));

        permissionBuilder.enableDefaultSettingDialog(
                getString(R.string.picker_location_permission_setting_dialog_title),
                getString(R.string.picker_location_permission_setting_dialog_message)
        );
        requestAppPermissions(permissionBuilder.build());
    }

    /**
     * Get current location
     */
    private void getDeviceLocation() {
        // The whole window stops taking touches until a non-null location arrives, and null
        // updates keep it locked. Each non-null update resets the header, reloads nearby places
        // and re-enables touch.
        disableUIClicks();
        mapViewModel.getCurrentLocation().observe(this, new Observer<LatLng>() {
            @Override
            public void onChanged(LatLng latLng) {
                if (latLng != null) {
                    deviceCurrentLocation = latLng;
                    updateBottomSheetHeader("Send your current location", latLng);
                    getNearByPlaces(latLng, radius);
                    enableUIClicks();
                }
            }
        });
    }

    /**
     * Get near by places
     *
     * @param latLng
     * @param radius
     */
    private void getNearByPlaces(LatLng latLng, double radius) {
        // LOADING clears the list and markers and expands the sheet. SUCCESS with a null or empty
        // list shows the empty message; otherwise it fills the list and markers. Any other status
        // shows the resource's message.
        mapViewModel.getNearByPlaces(latLng, radius, GOOGLE_PLACE_API_KEY).observe(this, new Observer<Resource<List<Place>>>() {
            @Override
            public void onChanged(Resource<List<Place>> listResource) {
                if (listResource.status == Status.LOADING) {
                    showLoadingBar();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (listResource.status == Status.SUCCESS) {
                    hideLoadingBar();
                    if (listResource.data == null || listResource.data.isEmpty()) {
                        showEmptyMessage(getString(R.string.picker_place_list_empty_message));
                    } else {
                        // The adapter must be filled before the markers are added, because
                        // addMarkersForNearByPlaces reads its places from the adapter.
                        adapter.setPlaces(listResource.data);
                        addMarkersForNearByPlaces();
                    }
                } else {
                    hideLoadingBar();
                    showEmptyMessage(listResource.message);
                }
            }
        });
    }

    private void showEmptyMessage(String message) {
        binding.txtErrorMessage.setVisibility(View.VISIBLE);
        binding.txtErrorMessage.setText(message);
    }

    private void addMarkersForNearByPlaces() {
        // Each marker's tag is its place's index in the adapter list, which lets onMarkerClick map
        // the marker back to a row. For example, the third place gets tag 2.
        int i = 0;
        for (Place place : adapter.getPlaces()) {
            MarkerOptions markerOptions = new MarkerOptions();
            Location location = place.getGeometry().getLocation();
            LatLng latLng = new LatLng(location.getLat(), location.getLng());
            markerOptions.position(latLng);
            mMap.addMarker(markerOptions).setTag(i++);
        }

        // The camera frames the first place at the configured zoom. Because this move is
        // app-driven, onCameraMoveStarted does not bring back the floating pin.
        if (!adapter.getPlaces().isEmpty()) {
            Location location = adapter.getPlaces().get(0).getGeometry().getLocation();
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLat(), location.getLng())
                    , zoom));
        }
    }


    @Override
    public void onClick(View v) {
        // btnCurrentLocation is the only view this listener is attached to in this class.
        int id = v.getId();
        if (id == R.id.btnCurrentLocation) {
            getDeviceLocation();
        }
    }

    private void updateBottomSheetHeader(String title, LatLng latLng) {
        try {

            Address address = getAddressFromLatLong(latLng);
            // Falls back to the "unknown place" string when the geocoder returns no address.
            String addressInfo = address == null ? getString(R.string.picker_unknown_place) : address.getAddressLine(0);
            binding.bottomSheetHeader.txtPlaceName.setText(title);
            binding.bottomSheetHeader.txtPlaceAddress.setText(addressInfo);
            // Stored so a header click sends exactly the coordinates the header is showing.
            bottomSheetHeaderLocation = latLng;
            // Only in the collapsed state is the floating pin image swapped for a real marker with
            // an info window. removeMarker runs first so at most one centre marker exists.
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                binding.imgMarker.setVisibility(View.GONE);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(bottomSheetHeaderLocation);
                markerOptions.title(getString(R.string.picker_send_this_location));
                markerOptions.snippet(addressInfo);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_picker_center_location_marker));
                removeMarker();
                mapCenterMarker = mMap.addMarker(markerOptions);
                mapCenterMarker.showInfoWindow();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Address getAddressFromLatLong(LatLng latLng) throws IOException {
        // Asks for at most one result. An empty list makes this method return null.
        List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        if (!addresses.isEmpty()) {
            return addresses.get(0);
        }
        return null;
    }

    /**
     * Written only by updateBottomSheetHeader and read by the header click handler.
     */
    private LatLng bottomSheetHeaderLocation;

    private void showLoadingBar() {
        binding.txtErrorMessage.setVisibility(View.GONE);
        binding.placesList.setVisibility(View.INVISIBLE);
        binding.progressBar.show();
        adapter.resetAdapter();
        // Clearing the map removes every marker, including the centre marker, before the new
        // results are drawn.
        mMap.clear();
    }

    private void hideLoadingBar() {
        binding.progressBar.hide();
        binding.placesList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCameraIdle() {
        // When the camera stops while the sheet is collapsed, the header and centre marker move to
        // where the map came to rest.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            LatLng latLng = mMap.getCameraPosition().target;
            updateBottomSheetHeader(getString(R.string.picker_send_this_location), latLng);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Tapping the centre marker only re-shows its info window. Any other marker is a place
        // marker whose Integer tag holds its list index.
        if (mapCenterMarker != null && marker.getId().equals(mapCenterMarker.getId())) {
            mapCenterMarker.showInfoWindow();
            return true;
        }

        // Highlights the matching row and scrolls it to the top of the list.
        int pos = (int) marker.getTag();
        adapter.setHighLiteItemPosition(pos);
        smoothScroller.setTargetPosition(pos);
        layoutManager.startSmoothScroll(smoothScroller);

        return true;
    }

    /**
     * distanceBetween writes metres into result[0]. The diagonal runs from the far-left to the
     * near-right corner of the visible region, and half of it is used. For example, a 3000 m
     * diagonal gives a 1500 m radius.
     */
    private double getMapVisibleRadius() {
        //Radius is half the distance of the visible range
        VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
        float[] diagonalDistance = new float[1];
        LatLng farLeft = visibleRegion.farLeft;
        LatLng nearRight = visibleRegion.nearRight;
        android.location.Location.distanceBetween(farLeft.latitude, farLeft.longitude,
                nearRight.latitude, nearRight.longitude, diagonalDistance);
        double radius = diagonalDistance[0] / 2F;
        Applog.v(TAG, "Radius : " + radius);
        return radius;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sheet. Only otherwise does it leave the activity.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A list row already carries coordinates, name and address, so no geocoding is needed here.
     */
    @Override
    public void onItemSelected(int pos, View view, Place entity) {
        SelectedLocation location = new SelectedLocation();
        location.setLat(entity.getGeometry().getLocation().getLat());
        location.setLng(entity.getGeometry().getLocation().getLng());
        location.setName(entity.getName());
        location.setAddress(entity.getAddress());
        onLocationSelected(location);

    }

    private void onLocationSelected(SelectedLocation selectedLocation) {
        if (downloadMapImage) {

            // The label is the name's first letter in upper case, or "U" when the name is empty.
            // For example, "harbour cafe" gives "H".
            String label = TextUtils.isEmpty(selectedLocation.getName()) ? "U" : selectedLocation.getName().substring(0, 1).toUpperCase();
            try {
                mapViewModel.downloadMapStaticImage(new LatLng(selectedLocation.getLat(), selectedLocation.getLng()),
                        label, GOOGLE_PLACE_API_KEY).observe(this, new Observer<Resource<byte[]>>() {
                    @Override
                    public void onChanged(Resource<byte[]> resource) {
                        // While the image downloads, touches are blocked behind a progress bar. On
                        // ERROR or UnsupportedEncodingException the location is still returned,
                        // just without image data.
                        if (resource.status == Status.LOADING) {
                            showImageDownloadProgressDialog();
                        } else if (resource.status == Status.SUCCESS) {
                            hideImageDownloadProgressDialog();
                            selectedLocation.setImageData(resource.data);
                            sendResultToRequestedActivity(selectedLocation);
                        } else if (resource.status == Status.ERROR) {
                            hideImageDownloadProgressDialog();
                            sendResultToRequestedActivity(selectedLocation);
                        }
                    }
                });

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sendResultToRequestedActivity(selectedLocation);
            }
        } else {
            sendResultToRequestedActivity(selectedLocation);
        }
    }

    private void sendResultToRequestedActivity(SelectedLocation selectedLocation) {
        // The picked location travels back under KEY_PICKED_LOCATION, and finish hands control to
        // the caller.
        Intent intent = new Intent();
        intent.putExtra(KEY_PICKED_LOCATION, selectedLocation);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                // If GPS is off, mLocationPermissionGranted stays false, so onStart asks again
                // after the user comes back from settings.
                if (isGPSEnabled()) {
                    mLocationPermissionGranted = true;
                    updateLocationUI();
                } else {
                    showGPSEnableDialog();
                }
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                // Denial ends the activity without a result.
                finish();
                break;
        }
    }

    @Override
    public void onPermissionAccessRemoved(int requestCode) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:

                break;
        }
    }


    @Override
    public void onCameraMoveStarted(int reason) {
        // Any camera move clears the list highlight.
        if (adapter.getHighLiteItemPosition() != RecyclerView.NO_POSITION) {
            adapter.setHighLiteItemPosition(RecyclerView.NO_POSITION);
        }
        // A user drag while collapsed drops the real marker and shows the floating pin.
        // onCameraIdle swaps them back once the map settles.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            Applog.v(TAG, "The user gestured on the map.");
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                removeMarker();
                binding.imgMarker.setVisibility(View.VISIBLE);
            }
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            Applog.v(TAG, "The user tapped something on the map.");
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            Applog.v(TAG, "The app moved the camera.");
        }
    }

    private void removeMarker() {
        if (mapCenterMarker != null) {
            mapCenterMarker.remove();
        }
    }

    /**
     * Returns null when the app has no metadata bundle or the package lookup fails. onCreate
     * treats null the same as an empty key.
     */
    private String getMetadata(Context context, String name) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                return null;
            }

            return appInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void showImageDownloadProgressDialog() {
        disableUIClicks();
        binding.imageProgressbar.show();
    }

    private void hideImageDownloadProgressDialog() {
        binding.imageProgressbar.hide();
        enableUIClicks();
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches until enableUIClicks clears it.
     */
    private void disableUIClicks() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void enableUIClicks() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-only location counts as disabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The dialog cannot be dismissed without a choice. The positive button opens location
     * settings, and the negative button is handed a FinishOnClickListener bound to this activity.
     */
    private void showGPSEnableDialog() {
        DialogInterface.OnClickListener openSettingsListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {

                // Open the location settings screen so the user can turn on GPS.
                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(callGPSSettingIntent);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.picker_gps_dialog_title));
        builder.setMessage(getString(R.string.picker_gps_dialog_message));
        builder.setPositiveButton(getString(R.string.picker_rational_permission_proceed), openSettingsListener);
        builder.setNegativeButton(getString(R.string.picker_rational_permission_cancel), new FinishOnClickListener(this));
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Any exception, or having no active network, yields false, and onCreate then finishes the
     * activity.
     */
    private boolean isNetworkAvailable() {
        boolean connection = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo net_info = cm.getActiveNetworkInfo();
                if (net_info != null && net_info.isConnected()) {
                    connection = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connection;
    }


}
