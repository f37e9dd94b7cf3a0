package com.belritra.base.camera;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

/**
 * Profile for any device without a dedicated one; the flags come from SbDeviceProfile.create.
 */
public class SbStandardProfile extends SbDeviceProfile {

    SbStandardProfile(Context context, boolean disableTorch, boolean disableContinuous, boolean disableMacro) {
        super(context, disableTorch, disableContinuous, disableMacro);
    }

    /**
     * Continuous focus when asked for and allowed, else macro when allowed, else auto; each only
     * if the parameters list it.
     */
    @Override
    public void setupCameraParameters(boolean continuousFocus, Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes == null) {
            return;
        }
        if (continuousFocus && !isContinuousDisabled() && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (!isMacroDisabled() && focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }
}
