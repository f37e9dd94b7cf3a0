package com.belritra.base.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.belritra.base.camera.resolution.SbLegacyResolutionStrategy;
import com.belritra.base.camera.resolution.SbResolutionStrategy;

import java.util.List;

/**
 * Supplies meta information about specific devices, such as camera availability and camera quirks.
 */
public abstract class SbDeviceProfile {

    private boolean mIsTablet = false;
    private boolean mDisableTorch = false;
    private boolean mDisableContinuous = false;
    private boolean mDisableMacro = false;
    /**
     * Set in the field initializer, before any constructor body runs. Unlike the other flags it is
     * never passed in, so every profile gets the same view choice from the API level and the OS
     * check.
     */
    private boolean mUseTextureView = (Build.VERSION.SDK_INT >= 16) && !isCyanogenMod();
    /**
     * Protected so that subclass constructors can turn it off. It stays true unless a subclass
     * does.
     */
    protected boolean mSupportsFocusOnAreaDuringContinuous = true;

    private int mFrontCamera;
    private int mBackCamera;

    /**
     * Torch, continuous focus and macro all stay enabled.
     */
    SbDeviceProfile(Context context) {
        this(context, false, false, false);
    }

    SbDeviceProfile(Context context, boolean disableTorch, boolean disableContinuous, boolean disableMacro) {
        // Cameras are looked up once, at construction. An id of -1 means no camera with that
        // facing was found.
        mFrontCamera = getFirstFrontCamera();
        mBackCamera = getFirstBackCamera();
        mIsTablet = isTabletDevice(context);
        mDisableTorch = disableTorch;
        mDisableContinuous = disableContinuous;
        mDisableMacro = disableMacro;
    }

    /**
     * Check if the device should use the TextureView (API level >= 16, not on CyanogenMod) or the
     * SurfaceView
     *
     * @return true if the device should use the TextureView, false otherwise
     */
    final boolean shouldUseTextureView() {
        return mUseTextureView;
    }

    /**
     * Creates the resolution strategy used for this device. Subclasses can override this function to
     * supply a different strategy.
     *
     * @return by default, the legacy resolution strategy.
     */
    public SbResolutionStrategy createDefaultResolutionStrategy() {
        return new SbLegacyResolutionStrategy();
    }

    /**
     * Detects whether or not the device uses CyanogenMod. Devices using CyanogenMod
     * use the SurfaceView instead of the TextureView.
     *
     * @return true if CyanogenMod is detected, false otherwise
     */
    private boolean isCyanogenMod() {
        // Case-sensitive substring match on the kernel version string and on the build host. A
        // match in either one selects SurfaceView.
        return (System.getProperty("os.version").contains("cyanogenmod") || Build.HOST.contains("cyanogenmod"));
    }

    /**
     * Find out if focus areas can be set while the camera is in continuous focus mode.
     *
     * @return true if setting a focus area during continuous focus is supported.
     */
    public boolean supportsFocusOnAreaDuringContinuous() {
        return mSupportsFocusOnAreaDuringContinuous;
    }

    /**
     * The two dedicated profiles are checked first and return early, so the flag rules below never
     * apply to them. model must be non-null, because string methods are called on it directly.
     */
    public static SbDeviceProfile create(Context context, String model) {

        if (isGalaxyS5(model)) {
            return new SbGalaxySxProfile(context);
        }
        if (isGlass(model)) {
            return new SbGlassProfile(context);
        }

        boolean disableTorch = model.equals("GT-P1000") || model.equals("HTC One X");
        // Continuous focus is disabled only for the one model named here. For example, a model
        // that appears only in the macro list ends up with macro disabled and torch and
        // continuous enabled.
        boolean disableContinuous = model.equals("HTC One X");
        // The brand test reads Build.BRAND and ignores case, so it applies whatever model string
        // is passed in.
        boolean disableMacro = model.equals("M100") || model.equals("HTC One X")
                || Build.BRAND.equalsIgnoreCase("kyocera")
                || model.equals("LG-P880");

        return new SbStandardProfile(context, disableTorch, disableContinuous, disableMacro);
    }

    /**
     * Returns the flash mode to use for the torch, depending on the support for torch by the device.
     *
     * @param params current camera parameters, which we use to get the supported flash-modes of the device.
     * @return "off" if the torch is disabled or no proper torch mode is supported,
     * "torch" if this is supported, otherwise "on".
     */
    public String getFlashModeForTorch(Camera.Parameters params) {
        if (mDisableTorch) {
            return Camera.Parameters.FLASH_MODE_OFF;
        }

        List<String> supportedFlashModes = params.getSupportedFlashModes();
        // A null list, which means the device reports no flash, is treated like an empty list.
        // When both modes are listed, torch wins over "on".
        if (supportedFlashModes == null || (!supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) && !supportedFlashModes
                .contains(Camera.Parameters.FLASH_MODE_ON))) {
            return Camera.Parameters.FLASH_MODE_OFF;
        } else {
            if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return Camera.Parameters.FLASH_MODE_TORCH;
            } else {
                return Camera.Parameters.FLASH_MODE_ON;
            }
        }
    }

    /**
     * Override to setup device specific camera parameters.
     *
     * @param continuousFocus currently configured continuous mode.
     * @param parameters      the parameters
     */
    public abstract void setupCameraParameters(boolean continuousFocus, Camera.Parameters parameters);

    public static boolean isGalaxyNoteOne(String model) {
        // Mixes prefix, suffix and exact matches, all case-sensitive, unlike isGalaxyS4, which
        // ignores case.
        return model.startsWith("GT-N7000") || model.startsWith("GT-N7005") || model
                .startsWith("SHV-E160") || model
                .endsWith("SGH-I717") || model.equals("SC-05D") || model
                .endsWith("SGH-T879") || model.equals("GT-I9220") || model.equals("GT-I9228") || model.equals("SCH-I889");
    }

    /**
     * Checks whether the model name is one of the known Galaxy S4 models.
     */
    public static boolean isGalaxyS4(String model) {
        return model.equalsIgnoreCase("GT-I9500")
                || model.equalsIgnoreCase("GT-I9502")
                || model.equalsIgnoreCase("GT-I9505")
                || model.equalsIgnoreCase("SC-04E")
                || model.equalsIgnoreCase("SCH-I545")
                || model.equalsIgnoreCase("SCH-I959")
                || model.equalsIgnoreCase("SCH-R970")
                || model.equalsIgnoreCase("SGH-I337")
                || model.equalsIgnoreCase("SGH-M919")
                || model.equalsIgnoreCase("SHV-E300K")
                || model.equalsIgnoreCase("SHV-E300S")
                || model.equalsIgnoreCase("SPH-L720")
                ;
    }

    public static boolean isGalaxyS5(String model) {
        // Prefix match, so any model string that starts with either prefix counts, including ones
        // with trailing variant letters.
        return model.startsWith("SM-G900") || model.startsWith("GT-I9600");
    }

    public static boolean isGlass(String model) {
        return android.os.Build.MODEL.startsWith("Glass");
    }

    public boolean hasFrontCamera() {
        // Valid camera ids are never negative; -1 is the not-found value from the lookups below.
        return mFrontCamera >= 0;
    }

    public int getFrontCamera() {
        return mFrontCamera;
    }

    public int getBackCamera() {
        return mBackCamera;
    }

    public boolean hasBackCamera() {
        return mBackCamera >= 0;
    }

    /**
     * @param facing Camera.CameraInfo.CAMERA_FACING_FRONT or Camera.CameraInfo.CAMERA_FACING_BACK
     * @return whether the device has a camera facing that way
     */
    public boolean hasCamera(int facing) {
        // Any value other than the back-facing constant, invalid values included, is treated as
        // front.
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            return hasBackCamera();
        }
        else  {
            return hasFrontCamera();
        }
    }

    /**
     * @return The id in Android of the device's first found front camera.
     */
    private static int getFirstFrontCamera() {
        // Camera.getNumberOfCameras and getCameraInfo exist only from API 9, so older devices
        // report -1. If reading one id throws, the error is logged and the scan moves on. The
        // lowest matching id is returned.
        if (Build.VERSION.SDK_INT >= 9) {
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                try {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        return i;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return -1;
    }

    /**
     * @return The id in Android of the device's first found back camera.
     */
    private static int getFirstBackCamera() {
        if (Build.VERSION.SDK_INT >= 9) {
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                try {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        return i;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return -1;
    }

    /**
     * Detects if a device is a tablet or not: an xlarge screen with one of the listed densities.
     */
    private static boolean isTabletDevice(Context context) {
        boolean xlarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        if (xlarge) {
            DisplayMetrics metrics = new DisplayMetrics();
            // Only reached for xlarge screens. The context must then be an Activity, or the cast
            // throws ClassCastException.
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Any density not listed here, such as DENSITY_XXHIGH, gives false even on an xlarge
            // screen.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH ||
                    metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM ||
                    metrics.densityDpi == DisplayMetrics.DENSITY_TV ||
                    metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
                return true;
            }
        }
        return false;
    }

    /**
     * Size in pixels of the default display. The suppression covers the deprecated getWidth and
     * getHeight.
     */
    @SuppressWarnings("deprecation")
    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return new Point(display.getWidth(), display.getHeight());
    }

    /**
     * @return true if device is a tablet, false otherwise
     */
    public boolean isTablet() {
        return mIsTablet;
    }

    /**
     * This profile might disable the camera Continuous Mode.
     *
     * @return true if continuous mode is disabled, false otherwise
     */
    public boolean isContinuousDisabled() {
        return mDisableContinuous;
    }

    /**
     * This profile might disable the camera Macro Mode for the device.
     *
     * @return true if Macro Mode is disabled, false otherwise
     */
    public boolean isMacroDisabled() {
        return mDisableMacro;
    }
}
