/*
 * Stand-in for the Tencent map SDK's com.tencent.tencentmap.mapsdk.maps.TencentMap
 * (the SDK is not served here). Nothing is drawn: it keeps the camera position and the markers,
 * and moveCamera sets the position and tells the camera listener at once (onCameraChange, then
 * onCameraChangeFinished), which is how a test stands in for the user panning the map.
 */
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinished(CameraPosition position);
    }

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(), 10f, 0f, 0f);
    private final List<Marker> markers = new ArrayList<>();
    private OnCameraChangeListener cameraChangeListener;
    private boolean myLocationEnabled;

    TencentMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
            cameraChangeListener.onCameraChangeFinished(cameraPosition);
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** The markers added since the last clearAllOverlays. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void clearAllOverlays() {
        markers.clear();
    }
}
