/*
 * Drives the Flashlight activity under Robolectric against the faked back camera from Device,
 * which @Before adds before each test. The tests cover start-up mode and torch state, the power
 * and mode buttons, clock and battery broadcasts, the colour and brightness pickers, camera
 * preview mode, control dimming, the back key and rating prompt, saved preferences, configuration
 * changes, torch error reporting and the banner countdown. The helpers build activities and
 * advance the paused main looper, so posted and delayed work runs only when a test idles.
 */
package clock.led.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {
    /**
     * The L keeps the arithmetic in long: 40 * DAY is 3,456,000,000, which would overflow an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Tests that need no camera remove id "0" after this has run.
     */
    @Before
    public void device() throws Exception {
        Device.addBackCameraWithFlash();
    }

    /**
     * setup() runs the whole create, start and resume sequence and makes the activity visible.
     */
    private static Flashlight start() {
        return Robolectric.buildActivity(Flashlight.class).setup().get();
    }

    /**
     * Moves the main looper clock forward, running every post that falls due within millis.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int textColor(Flashlight app, int id) {
        return ((TextView) app.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Assumes the view's background is a ColorDrawable; any other drawable makes the cast throw.
     */
    private static int background(Flashlight app, int id) {
        return ((ColorDrawable) app.findViewById(id).getBackground()).getColor();
    }

    /**
     * The 10 ms idle lets work posted by the click handler run before the test asserts.
     */
    private static void click(Flashlight app, int id) {
        app.findViewById(id).performClick();
        idle(10);
    }

    /**
     * Both the down and the up event are sent, because the activity treats back as pressed only
     * when the key goes up after a tracked down.
     */
    private static void pressBack(Flashlight app) {
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(10);
    }

    /** Touches the picker of the dialog on screen at x, after the dialog is laid out. */
    private static void pick(float x) {
        idle(100);
        View picker = ShadowDialog.getLatestDialog().findViewById(R.id.snmlib_colorpicker);
        // Touches at height 10 and horizontal position x. Position 0 picks red in the colour
        // picker and the lowest brightness; 1000 lies past the picker's width and gives the
        // highest.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
    }

    /**
     * The preview surface is taken as the first child of preview_frame; the cast fails if
     * something else is there.
     */
    private static PreviewSurface previewSurface(Flashlight app) {
        return (PreviewSurface) ((ViewGroup) app.findViewById(R.id.preview_frame)).getChildAt(0);
    }

    /**
     * The torch is on at start because auto start defaults to true. A successful camera probe is
     * cached as KEY_CAMERA_AVAILABLE in the activity's private preferences.
     */
    @Test
    public void startsInLedModeWithTheTorchOnAndCachesTheProbe() {
        Flashlight app = start();

        assertTrue(Device.torchOn());
        assertTrue(app.findViewById(R.id.btn_led).isSelected());
        assertTrue(app.findViewById(R.id.btn_turnon).isSelected());
        assertEquals(View.GONE, app.findViewById(R.id.btn_brightness).getVisibility());
        assertEquals(View.GONE, app.errorMessage.getVisibility());
        assertTrue(app.getPreferences(0).getBoolean("KEY_CAMERA_AVAILABLE", false));
    }

    @Test
    public void startsWithTheTorchOffWhenAutoStartIsSwitchedOff() {
        // commit writes synchronously, so the activity reads false when it starts on the next
        // line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Settings.KEY_AUTO_START, false).commit();
        Flashlight app = start();

        assertFalse(Device.torchOn());
        assertFalse(app.findViewById(R.id.btn_turnon).isSelected());
    }

    @Test
    public void startsInWhiteScreenModeWithoutABackCamera() {
        // Without camera "0" there is no back camera, so LED mode is disabled and the white screen
        // is used instead.
        shadowOf(Device.cameraManager()).removeCamera("0");
        Flashlight app = start();

        assertFalse(app.findViewById(R.id.btn_led).isEnabled());
        assertTrue(app.findViewById(R.id.btn_screen).isSelected());
        assertEquals(View.GONE, app.findViewById(R.id.layout_bottom).getVisibility());
        assertEquals(Color.WHITE, background(app, R.id.layout_screen));
        // A failed probe writes no key at all, unlike the cached true in the first test.
        assertFalse(app.getPreferences(0).contains("KEY_CAMERA_AVAILABLE"));
    }

    @Test
    public void clockAndBatteryFollowTheBroadcasts() {
        Flashlight app = start();
        for (String action : new String[] { Intent.ACTION_TIME_TICK, Intent.ACTION_TIMEZONE_CHANGED }) {
            ((TextView) app.findViewById(R.id.timehour)).setText("--");
            app.sendBroadcast(new Intent(action));
            idle(10);
            assertEquals(DateFormat.format("hh", Calendar.getInstance()).toString(),
                    ((TextView) app.findViewById(R.id.timehour)).getText().toString());
        }
        assertEquals(DateFormat.format("E", Calendar.getInstance()).toString().toUpperCase(),
                ((TextView) app.findViewById(R.id.weekday)).getText().toString());

        ImageView battery = app.findViewById(R.id.battery);
        // Pairs of level and expected icon. The levels are sent in an order where each one changes
        // the icon from the one before.
        int[][] levelToIcon = { { 57, R.drawable.batterylevel2 }, { 19, R.drawable.batterylevel0 },
                { 100, R.drawable.batterylevel4 } };
        for (int[] expected : levelToIcon) {
            // "level" is the BatteryManager.EXTRA_LEVEL key that StatusReceiver reads.
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", expected[0]));
            idle(10);
            assertEquals(expected[1], shadowOf(battery.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * In LED mode power switches the torch. In screen mode it swaps the lit cyan background for
     * the background_screen view and back again.
     */
    @Test
    public void powerButtonSwitchesTheTorchAndTheScreen() {
        Flashlight app = start();
        click(app, R.id.btn_turnon);
        assertFalse(Device.torchOn());
        assertFalse(app.findViewById(R.id.btn_turnon).isSelected());
        click(app, R.id.btn_turnon);
        assertTrue(Device.torchOn());

        click(app, R.id.btn_screen);
        click(app, R.id.btn_turnon);
        // Off in screen mode: the coloured layer turns transparent and background_screen shows
        // through.
        assertEquals(Color.TRANSPARENT, background(app, R.id.layout_screen));
        assertEquals(View.VISIBLE, app.findViewById(R.id.background_screen).getVisibility());
        click(app, R.id.btn_turnon);
        assertEquals(Color.CYAN, background(app, R.id.layout_screen));
        assertEquals(View.INVISIBLE, app.findViewById(R.id.background_screen).getVisibility());
    }

    @Test
    public void modeButtonsSwitchTheLightSource() {
        Flashlight app = start();
        click(app, R.id.btn_screen);

        assertFalse(Device.torchOn());
        assertTrue(app.findViewById(R.id.btn_screen).isSelected());
        assertEquals(View.VISIBLE, app.findViewById(R.id.btn_brightness).getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.btn_camera).getVisibility());
        assertEquals(Color.CYAN, background(app, R.id.layout_screen));

        click(app, R.id.btn_led);
        assertTrue(Device.torchOn());
        assertEquals(View.VISIBLE, app.findViewById(R.id.btn_camera).getVisibility());
    }

    @Test
    public void cameraButtonAsksForThePermissionAndAGrantTurnsCameraModeOn() throws Exception {
        Flashlight app = start();
        click(app, R.id.btn_camera);

        // No camera permission is granted by default, so the click asks for it with request code
        // 1000, and the torch stays on while it waits.
        assertEquals(1000, shadowOf(app).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(Device.torchOn());
        assertFalse(CameraPermission.hasCameraPermission(app));

        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(CameraPermission.hasCameraPermission(app));
        // The old controller is kept to check its state after the switch.
        FlashController torch = app.flashBackend;
        // The shadow does not call back on a grant, so the result is delivered by hand.
        app.onRequestPermissionsResult(1000, new String[] { Manifest.permission.CAMERA },
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(app.flashBackend instanceof CameraFlash);
        assertTrue(previewSurface(app) != null);
        assertEquals(R.drawable.btn_nocamera, shadowOf(((ImageView) app.findViewById(R.id.btn_camera)).getDrawable()).getCreatedFromResId());
        Device.cameraManager().setTorchMode("0", true);
        // With the device torch now switched on from outside, the old controller still reports
        // off.
        assertFalse(torch.isFlashOn());
    }

    @Test
    public void cameraModeLightsThePreviewFlashAndReleasesTheCamera() {
        // The permission is granted up front, so the click goes straight to camera mode.
        // overrideExecutor runs AsyncTask work inline on the calling thread.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Flashlight app = start();
        click(app, R.id.btn_camera);
        // In camera mode the torch is off; the flash is lit through the camera preview instead.
        assertFalse(Device.torchOn());

        PreviewSurface surface = previewSurface(app);
        // No real surface exists in the test, so the surface callbacks are called by hand.
        surface.surfaceCreated(surface.getHolder());
        idle(10);
        Camera camera = ((CameraFlash) app.flashBackend).camera;
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
        // 90 is the orientation that Device gives the legacy back camera.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertTrue(app.flashBackend.isFlashOn());

        // After a resize to 480 by 800 the preview keeps running, with a size taken from the
        // camera's supported list.
        surface.surfaceChanged(surface.getHolder(), 0, 480, 800);
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Parameters parameters = camera.getParameters();
        assertTrue(parameters.getSupportedPreviewSizes().contains(parameters.getPreviewSize()));

        // Destroying the surface releases the camera. Creating it again opens a new Camera, so the
        // field is read again.
        surface.surfaceDestroyed(surface.getHolder());
        assertTrue(shadowOf(camera).isReleased());
        surface.surfaceCreated(surface.getHolder());
        idle(10);
        camera = ((CameraFlash) app.flashBackend).camera;
        assertTrue(shadowOf(camera).isPreviewing());

        // Power in camera mode releases the camera, turns the flash off and hides the surface.
        click(app, R.id.btn_turnon);
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(app.flashBackend.isFlashOn());
        assertEquals(View.GONE, surface.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourPickerTintsTheClockAndTheLitScreen() {
        Flashlight app = start();
        click(app, R.id.btn_screen);
        click(app, R.id.btn_color);
        pick(0);

        assertEquals(Color.RED, textColor(app, R.id.timehour));
        // The whole window is drawn into a bitmap to check the screen's lit colour, not just the
        // clock's text colour.
        View window = app.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(10, 10));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void animatedBackgroundsDrawTheirArt() {
        // A fresh activity is started for each mode value. The animation runnable is run once
        // directly, without waiting for a post, and the frame it leaves must not be black at (10,
        // 10).
        for (int mode : new int[] { 10, 12, 13 }) {
            Flashlight app = start();
            app.mode = mode;
            app.animRunnable.run();
            Bitmap frame = ((BitmapDrawable) app.backgroundImage.getDrawable()).getBitmap();
            assertNotEquals(Color.BLACK, frame.getPixel(10, 10));
        }
    }

    /**
     * Screen brightness is clamped: the lowest picker position gives 0.1 and a touch past the end
     * gives 1.0.
     */
    @Test
    public void brightnessPickerSetsTheWindowBrightnessWithinItsBounds() {
        Flashlight app = start();
        click(app, R.id.btn_screen);
        click(app, R.id.btn_brightness);

        pick(0);
        assertEquals(0.1f, app.getWindow().getAttributes().screenBrightness, 0.001f);
        pick(1000);
        assertEquals(1.0f, app.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    /**
     * The controls dim between 4.9 and 5.1 seconds after the last interaction in screen mode, as
     * the two idles show. A touch restores them at once, without idling.
     */
    @Test
    public void controlsDimAfterFiveSecondsAndATouchBringsThemBack() {
        Flashlight app = start();
        click(app, R.id.btn_screen);
        idle(4900);
        assertEquals(Color.CYAN, textColor(app, R.id.timehour));
        idle(200);
        assertEquals(Color.TRANSPARENT, textColor(app, R.id.timehour));

        app.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(Color.CYAN, textColor(app, R.id.timehour));
    }

    @Test
    public void backStopsTheLightAndFinishes() throws Exception {
        ActivityController<Flashlight> controller = Robolectric.buildActivity(Flashlight.class).setup();
        Flashlight app = controller.get();
        pressBack(app);

        assertFalse(Device.torchOn());
        assertEquals(View.VISIBLE, app.findViewById(R.id.finish).getVisibility());
        assertTrue(app.isFinishing());
        controller.pause().stop().destroy();
        Device.cameraManager().setTorchMode("0", true);
        assertFalse(app.flashBackend.isFlashOn());
    }

    /**
     * Stores INSTALL_TIME as now minus the given days; for example, 4 days gives now minus
     * 345,600,000 ms.
     */
    private static SharedPreferences ratingPrefs(long installedDaysAgo) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("RATING_PREF", Context.MODE_PRIVATE);
        prefs.edit().putLong("INSTALL_TIME", System.currentTimeMillis() - installedDaysAgo * DAY).commit();
        return prefs;
    }

    @Test
    public void backShowsTheRatingPromptWhenDueAndYesRatesForGood() {
        SharedPreferences prefs = ratingPrefs(4);
        Flashlight app = start();
        pressBack(app);
        // Checks that no dialog is showing, not just the latest one, since dialogs from earlier
        // activities stay in the list.
        assertFalse(ShadowAlertDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
        assertTrue(app.isFinishing());

        prefs = ratingPrefs(6);
        app = start();
        pressBack(app);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertFalse(app.isFinishing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(1L, prefs.getLong("RATING_TIME", 0));
        assertEquals("market://details?id=clock.led.flash", shadowOf(app).getNextStartedActivity().getDataString());

        app = start();
        pressBack(app);
        assertTrue(app.isFinishing());
    }

    @Test
    public void ratingPromptLaterAndCancelPostponeIt() {
        SharedPreferences prefs = ratingPrefs(6);
        Flashlight app = start();
        pressBack(app);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals(System.currentTimeMillis() + 40 * DAY, prefs.getLong("RATING_TIME", 0), 60000);

        prefs.edit().putLong("RATING_TIME", System.currentTimeMillis() - 1).commit();
        app = start();
        pressBack(app);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle(10);
        assertEquals(System.currentTimeMillis() + 15 * DAY, prefs.getLong("RATING_TIME", 0), 60000);
    }

    /**
     * On stop the defaults are saved: cyan for KEY_COLOR and "HELLO" for KEY_TEXT1. A new activity
     * then reads the edited values back.
     */
    @Test
    public void preferencesAreSavedOnStopAndReadOnCreate() {
        ActivityController<Flashlight> controller = Robolectric.buildActivity(Flashlight.class).setup();
        controller.pause().stop();
        SharedPreferences prefs = controller.get().getPreferences(0);
        assertEquals(Color.CYAN, prefs.getInt("KEY_COLOR", 0));
        assertEquals("HELLO", prefs.getString("KEY_TEXT1", null));

        prefs.edit().putInt("KEY_COLOR", Color.RED).putInt("KEY_BACKLIGHT", 128).commit();
        Flashlight app = start();
        assertEquals(Color.RED, textColor(app, R.id.timehour));
        assertTrue(Device.torchOn());
        click(app, R.id.btn_screen);
        // The stored backlight of 128 out of 255 becomes a window brightness of about 0.502 once
        // screen mode is on.
        assertEquals(128 / 255f, app.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void configurationChangeRebindsTheViewsAndKeepsThePreview() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<Flashlight> controller = Robolectric.buildActivity(Flashlight.class).setup();
        Flashlight app = controller.get();
        click(app, R.id.btn_camera);
        PreviewSurface surface = previewSurface(app);
        View hour = app.findViewById(R.id.timehour);

        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.screenWidthDp += 40;
        controller.configurationChange(config);

        assertSame(app, controller.get());
        assertNotSame(hour, app.findViewById(R.id.timehour));
        assertEquals(DateFormat.format("mm", Calendar.getInstance()).toString(),
                ((TextView) app.findViewById(R.id.timemin)).getText().toString());
        assertSame(surface, previewSurface(app));
        assertTrue(app.findViewById(R.id.btn_led).isSelected());
    }

    @Test
    public void refusedTorchShowsTheErrorAndATorchReportHidesIt() throws Exception {
        // Only create runs before the camera is removed, so the later start and resume find no
        // torch. The 1100 ms idle gives the error message time to appear.
        ActivityController<Flashlight> controller = Robolectric.buildActivity(Flashlight.class).create();
        shadowOf(Device.cameraManager()).removeCamera("0");
        Flashlight app = controller.start().resume().get();
        idle(1100);
        assertEquals(View.VISIBLE, app.errorMessage.getVisibility());

        // The torch switched on from outside reaches the activity through the camera manager,
        // which hides the error and marks the backend on.
        Device.addBackCameraWithFlash();
        Device.cameraManager().setTorchMode("0", true);
        idle(10);
        assertEquals(View.GONE, app.errorMessage.getVisibility());
        assertTrue(app.flashBackend.isFlashOn());
    }

    /**
     * Repeated failed attempts report only one NeverOpened error. Two power clicks, first off and
     * then on, bring the torch back, and the events are read up to the recovery log, which names
     * the switch as its source.
     */
    @Test
    public void torchFailureIsReportedOncePerKindAndRecoveryIsLogged() throws Exception {
        try (Reports reports = new Reports()) {
            ActivityController<Flashlight> controller = Robolectric.buildActivity(Flashlight.class).create();
            shadowOf(Device.cameraManager()).removeCamera("0");
            Flashlight app = controller.start().resume().get();
            idle(1100);
            Device.addBackCameraWithFlash();
            click(app, R.id.btn_turnon);
            click(app, R.id.btn_turnon);
            assertTrue(Device.torchOn());

            int neverOpened = 0;
            JSONObject event = reports.take();
            for (; !"MarshMallow setFlashlight recovered".equals(event.optString("subject")); event = reports.take()) {
                if (event.getString("tag").startsWith("MarshMallow setFlashlight error : NeverOpened")) neverOpened++;
            }
            assertEquals(1, neverOpened);
            assertEquals("from:switch", event.getString("message"));
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void tallScreensShowTheBannerAndItsLoadStartsTheStrobeCountdown() {
        ActivityController<Flashlight> controller = Robolectric.buildActivity(Flashlight.class).create();
        idle(10);
        Flashlight app = controller.get();
        assertEquals(7, app.countdown);
        controller.start().resume();
        ViewGroup place = app.findViewById(R.id.bottom_ad_place);

        assertTrue(place.getChildAt(0) instanceof AdView);
        // The banner slot's height is 50 dp converted to pixels with the display density.
        assertEquals((int) (50 * app.getResources().getDisplayMetrics().density), place.getLayoutParams().height);
        idle(10000);
        assertEquals(-1, app.countdown);

        Flashlight again = start();
        assertEquals(0, again.countdown);
    }
}
