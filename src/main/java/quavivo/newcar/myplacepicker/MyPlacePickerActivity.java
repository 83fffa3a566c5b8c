/*
 * Shows a map and returns the first tapped point to the caller. The tap listener is attached only
 * after getMapAsync reports the map ready, so taps before that do nothing. The first tap sets
 * RESULT_OK with the coordinates and finishes, so one tap always ends the screen. Leaving by Back
 * returns the platform default, RESULT_CANCELED, with no extras.
 */
package quavivo.newcar.myplacepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import quavivo.newcar.MyDefaultsActivity;
import quavivo.newcar.R;

/**
 * Picks a place on the map: the tapped point comes back as the "LAT" and "LNG" (double) result
 * extras.
 */
public class MyPlacePickerActivity extends MyDefaultsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_place_picker);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // The extras are doubles, so the caller reads them with getDoubleExtra.
                        setResult(Activity.RESULT_OK, new Intent().putExtra("LAT", latLng.latitude).putExtra("LNG", latLng.longitude));
                        finish();
                    }
                });
            }
        });
    }
}
