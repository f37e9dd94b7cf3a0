package com.belritra.base.camera.resolution;

/**
 * The default strategy of every SbDeviceProfile.
 */
public class SbLegacyResolutionStrategy implements SbResolutionStrategy {
}
