package com.belritra.base.camera;

import android.content.Context;

/**
 * Dedicated profile for the Galaxy S5 models: torch, continuous focus and macro all enabled.
 */
public class SbGalaxySxProfile extends SbStandardProfile {

    SbGalaxySxProfile(Context context) {
        super(context, false, false, false);
    }
}
