package com.belritra.base.camera;

import android.content.Context;

/**
 * Dedicated profile for Glass: torch, continuous focus and macro all enabled.
 */
public class SbGlassProfile extends SbStandardProfile {

    SbGlassProfile(Context context) {
        super(context, false, false, false);
    }
}
