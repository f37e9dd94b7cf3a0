// Stand-in for the camera factory: a target and zoom, or the centre of bounds with the largest zoom
// (256 px world at zoom 0, at most 21) that fits them in width x height less the padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double scale = Math.min((width - 2 * padding) * 360 / (256 * lngSpan),
                (height - 2 * padding) * 180 / (256 * latSpan));
        LatLng centre = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
        return new CameraUpdate(centre, (float) Math.min(21, Math.log(scale) / Math.log(2)));
    }
}
