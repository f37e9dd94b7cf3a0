package com.belritra.base.camera.resolution;

/**
 * How a camera resolution is chosen for a device; SbDeviceProfile creates one per profile.
 */
public interface SbResolutionStrategy {
}
