// Stand-in for a marker icon: a default pin of a hue, or a drawable resource.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    final float hue;
    final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }
}
