// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (no map tiles on this machine):
// keeps the camera and the markers, draws the markers on the map view, and turns a tap on the map
// view into the LatLng under it for the click listener (equirectangular: at zoom z one dp spans
// 360 / (256 * 2^z) degrees).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private final List<Marker> markers = new ArrayList<>();
    private OnMapClickListener clickListener;
    private View view;

    /**
     * A MarkerOptions without a position is accepted here, whereas the Maps library throws
     * IllegalArgumentException for it.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        // The zoom is kept as given here, while the real map clamps it to its minimum and maximum
        // zoom levels.
        camera = update.position;
        invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    private void invalidate() {
        if (view != null) view.invalidate();
    }

    private double degreesPerPixel() {
        return 360.0 / (256 * Math.pow(2, camera.zoom)) / view.getResources().getDisplayMetrics().density;
    }

    /** The map-coloured view of a SupportMapFragment, bound to this map. */
    View createView(Context context) {
        view = new View(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            private float tapX = -1, tapY = -1;

            {
                setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
                paint.setColor(Color.rgb(0xEA, 0x43, 0x35));
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener == null) return;
                        // A click without a touch (performClick) taps the centre.
                        float x = tapX < 0 ? getWidth() / 2f : tapX, y = tapY < 0 ? getHeight() / 2f : tapY;
                        tapX = tapY = -1;
                        double dpp = degreesPerPixel();
                        // Latitude maps linearly to pixels here rather than through the real map's
                        // Mercator projection, and the camera's tilt and bearing are ignored.
                        clickListener.onMapClick(new LatLng(camera.target.latitude - (y - getHeight() / 2f) * dpp,
                                camera.target.longitude + (x - getWidth() / 2f) * dpp));
                    }
                });
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                tapX = event.getX();
                tapY = event.getY();
                return super.onTouchEvent(event);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                double dpp = degreesPerPixel();
                float r = 6 * getResources().getDisplayMetrics().density;
                for (Marker m : markers) {
                    canvas.drawCircle((float) (getWidth() / 2f + (m.getPosition().longitude - camera.target.longitude) / dpp),
                            (float) (getHeight() / 2f - (m.getPosition().latitude - camera.target.latitude) / dpp), r, paint);
                }
            }
        };
        return view;
    }
}
