package clock.led.flash;

/**
 * States of the camera that CameraFlash holds.
 */
final class CameraState {
    static final int RELEASED = 0;
    static final int OPENED = 1;
    static final int PREVIEWING = 2;
    static final int STOPPED = 3;
}
