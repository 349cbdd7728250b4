/*
 * Turns either the camera LED or the screen itself into a light. The screen also shows a clock, a
 * battery icon, an optional ad banner and several drawn, text or sound effects. onCreate reads
 * saved settings, probes the flash backend once and caches whether a camera light exists, then
 * chooses LED or screen mode. onResume reapplies brightness and color and calls setMode, which
 * always tears down the previous effect through stopEffects before setting up the next one.
 * Listener, receiver and runnable objects are built with this activity, and the static helpers
 * taking a Flashlight expose its private methods to them. Settings are written back in onPause or
 * onStop depending on API level, and a configuration change rebuilds the whole layout and
 * re-enters the current mode.
 */
package clock.led.flash;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import clock.led.flash.utils.ColorPickerDialog;
import clock.led.flash.utils.RatingDialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

/**
 * Most state lives in package-private fields because the helper objects created below with this
 * activity share it, so a field's value can change outside the methods shown here.
 */
public class Flashlight extends Activity {

	// --- Constants ---
	static final int EFFECT_INTRO = 0;
	/**
	 * Effect codes and the two light modes share the single mode field. 0 is also what stopEffects
	 * leaves behind, and setMode reads a request for 0 as the LED or screen light, chosen by
	 * ledMode, not as an effect.
	 */
	static final int EFFECT_TAP_TO_LIGHT = 1;
	static final int EFFECT_SIREN = 2;
	static final int EFFECT_SOS = 3;
	static final int EFFECT_STOPWATCH = 4;
	static final int EFFECT_COUNTDOWN = 5;
	static final int EFFECT_STROBE = 6;
	static final int EFFECT_LIQUID_BG = 7;
	static final int EFFECT_SWIRL_BG = 8;
	static final int EFFECT_TEXT_BG = 9;
	static final int EFFECT_TENDER_BG = 10;
	static final int EFFECT_SPOTLIGHT_BG = 11;
	static final int EFFECT_FLOAT_BG = 12;
	static final int EFFECT_BOUNCE_BG = 13;
	/**
	 * The two steady-light modes sit apart from the effect codes; setMode runs animRunnable for
	 * every mode except these two and EFFECT_STOPWATCH.
	 */
	static final int MODE_SCREEN_LIGHT = 20;
	static final int MODE_LED_LIGHT = 21;

	// --- Background drawing metrics ---
	private static int strokeBase = 52;
	private static int ringBase = 117;
	private static int spotBase = 117;
	private static int bounceBase = 36;
	private static int floatBase = 64;
	/**
	 * scrollDelays, scrollSteps, strobeDelays and fadeSteps hold 15 entries each, so any index
	 * into them must stay within 0 to 14.
	 */
	static int[] scrollDelays = { 140, 120, 100, 80, 60, 40, 40, 30, 30,
			30, 30, 30, 30, 30, 30 };
	static int[] scrollSteps = { 1, 1, 1, 1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 10,
			12 };
	static int[] strobeDelays = { 1200, 1000, 800, 700, 600, 500, 400, 300,
			200, 150, 100, 90, 80, 70, 60 };
	static int[] fadeSteps = { 2, 4, 6, 8, 10, 15, 20, 25, 30, 35, 40,
			45, 50, 60, 70 };
	/**
	 * Packed ARGB ints as Color returns them; negative values are normal because a full alpha byte
	 * sets the sign bit.
	 */
	static int[] strobeColors = { Color.RED, -23296, Color.YELLOW, -16744448,
			Color.BLUE, -8388480 };

	// --- Display scale fields ---
	private int bitmapDensity;
	/**
	 * densityClass, strokeScale, ringScale and bitmapDensity are set together by ensureBitmap when
	 * canvasBitmap is first created. Class 1 is for a long screen side up to 500 px and class 2 is
	 * for anything larger; the draw methods branch on it for sizes and offsets.
	 */
	private int densityClass;
	private float strokeScale;
	private float ringScale;

	private String brightnessModeKey = "screen_brightness_mode";
	private int defaultMode = -100;
	private int zeroCounter = 0;
	private int savedBrightnessMode = defaultMode;
	/**
	 * Set only by a Back key press and checked in onKeyUp, so a Back release whose press this
	 * activity never saw is ignored.
	 */
	private boolean backPressed = false;

	// --- Controls ---
	private ImageButton colorButton;
	private View backgroundScreen;
	private ImageButton cameraButton;
	private ImageButton brightnessButton;
	private ImageButton turnOnButton;
	private ImageButton ledButton;
	private ImageButton screenButton;
	private LinearLayout buttonsLayout;
	private FrameLayout previewFrame;
	private FrameLayout screenLayout;
	TextSwitcher textSwitcher;
	ImageView backgroundImage;
	private MediaPlayer sirenPlayer;
	/**
	 * Controls whether the preview frame is drawn in front. On API 23 and up it also decides
	 * whether createFlashBackend builds a preview-bound CameraFlash or a CameraTorch.
	 */
	private boolean cameraMode = false;
	/**
	 * Whether the light, LED or screen color, is meant to be on. togglePower flips it, and
	 * showControls schedules auto-hide only while it is true.
	 */
	boolean screenOn = true;
	private boolean ledMode;
	/**
	 * Frame counter for the bounce and float drawings; setMode resets it to 0 and each draw call
	 * adds one.
	 */
	private int animOffset;
	private boolean soundEnabled;
	/**
	 * Last alpha given to setAlphaLevel. applyColor reuses it so that recoloring keeps the current
	 * fade of the clock text.
	 */
	private int alpha = 255;

	// --- Flash backend ---
	FlashController flashBackend;

	/**
	 * Created while the activity is constructed on the main thread, so every runnable posted to it
	 * runs on the UI thread.
	 */
	Handler uiHandler = new Handler();

	// --- Views ---
	ImageView batteryIcon;
	private TextView dateText;
	private TextView amPmText;
	private TextView weekdayText;
	private TextView hourText;
	private TextView separatorText;
	private TextView minuteText;
	/**
	 * Filled from sep1 to sep4 in initViews; setAlphaLevel and applyColor loop over all four, so
	 * they must not run before initViews.
	 */
	private TextView[] separatorViews = new TextView[4];
	private GestureDetector gestureDetector;

	// --- Matrix / scaling ---
	Matrix matrix;
	int centerX;
	int centerY;

	// --- Ad banner ---
	private RelativeLayout bottomAdPlace;

	// --- Generated textures ---
	Bitmap canvasBitmap;
	/**
	 * The decoded background of the active drawn effect. The draw methods decode only while it is
	 * null, and stopEffects recycles and clears it, so each new effect decodes its own images.
	 */
	Bitmap sourceBitmap;
	float scale;
	/**
	 * Short screen side in dp divided by 320, from updateScale; for example, 360 dp gives 1.125.
	 */
	float scaleFactor;
	/**
	 * Starting at -1 matches no 20 percent bucket, so the first battery update always sets an
	 * icon.
	 */
	int batteryLevel = -1;

	// --- Preferences / config ---
	int color;
	/**
	 * A single 0 to 255 level, shown as a gray in the backlight picker; setBrightness maps it to
	 * window brightness.
	 */
	int backlight;
	private String helpText;
	private String adConfig;
	String[] texts = new String[4];
	/**
	 * Base text sizes for four length bands, set in onCreate and read by calcTextSize.
	 */
	int[] textSizeOffsets;
	int strobeSpeed = 5;
	/**
	 * Number of size increments added to each base size; calcTextSize multiplies it by a step that
	 * grows with screen size.
	 */
	int textSizeStep = 0;
	/**
	 * Decides whether entering LED light switches the LED on. onCreate sets it to true, and
	 * leaving an effect with Back clears it.
	 */
	private boolean showIntro;

	// --- Rendering state ---
	Bitmap[] frameBitmaps = new Bitmap[10];
	int[] frameXs = new int[10];
	int[] frameYs = new int[10];
	/**
	 * The text helpers recolor, resize and set scrolling on every view in this list; initViews
	 * empties it whenever the layout is rebuilt.
	 */
	ArrayList<TextView> textViews = new ArrayList<TextView>();
	View leftView;
	View rightView;
	Random random = new Random();
	private View adLayoutView;

	// --- Animation state ---
	int lineWidth;
	int counter = 0;
	int mode;
	boolean reversed;
	/**
	 * frameCount, reversed, stepCount and phase are reset by setMode unless skipAnim is true,
	 * which lets an animation continue across a configuration change.
	 */
	int frameCount;
	int stepCount;
	int phase;

	AdView adView;
	/**
	 * startStrobe sets countdown to 8 and posts this runnable.
	 */
	Runnable strobeRunnable = new CountdownTask(this);
	/**
	 * Registered in initViews for battery changes, minute ticks and time zone changes, and
	 * unregistered in onDestroy.
	 */
	BroadcastReceiver timeReceiver = new StatusReceiver(this);
	GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener(this);
	/**
	 * showControls posts this runnable with a 5 second delay and cancels any earlier one first.
	 */
	Runnable hideRunnable = new HideControlsRunnable(this);
	AdListener adListener = new AdLoadListener(this);

	/**
	 * setMode runs this once, directly, for drawn and timed effects; stopEffects removes any
	 * pending posts of it.
	 */
	Runnable animRunnable = new AnimationRunnable(this);
	TextView errorMessage;
	/**
	 * Set when camera permission is requested, and cleared only when a grant toggles camera mode.
	 */
	boolean pendingCameraPermission = false;
	int countdown;
	private boolean cameraAvailable = false;

	// --- Helpers for the listener and receiver classes ---

	// Shows one of five battery icons, one per 20 percent of charge.
	static void updateBatteryLevel(Flashlight flashlight, int level) {
		// Integer division buckets the level: 0 to 19 gives 0 and 45 gives 2, while 80 and above
		// (100 gives 5) fall to the default, fullest icon. The drawable is replaced only when the
		// bucket changes, not on every broadcast.
		int step = level / 20;
		if (step != flashlight.batteryLevel) {
			flashlight.batteryLevel = step;
			int drawableId;
			switch (step) {
			case 0:
				drawableId = R.drawable.batterylevel0;
				break;
			case 1:
				drawableId = R.drawable.batterylevel1;
				break;
			case 2:
				drawableId = R.drawable.batterylevel2;
				break;
			case 3:
				drawableId = R.drawable.batterylevel3;
				break;
			default:
				drawableId = R.drawable.batterylevel4;
				break;
			}
			flashlight.batteryIcon.setImageDrawable(flashlight.getResources()
					.getDrawable(drawableId));
			flashlight.batteryIcon.invalidate();
		}
	}

	/**
	 * Static pass-through to the private showText so that package classes holding a Flashlight can
	 * call it; drawBackground, applyTextColor and hideControls below work the same way.
	 */
	static void displayText(Flashlight flashlight, String text) {
		flashlight.showText(text);
	}

	static Bitmap drawBackground(Flashlight flashlight, float factor) {
		return flashlight.renderBackground(factor);
	}

	static void showColorPicker(Flashlight flashlight) {
		// Opens the picker at the current color, with the nine colors passed to setColorPath; the
		// choice comes back through a ColorSelectedListener built with this activity.
		ColorPickerDialog dialog = new ColorPickerDialog(flashlight,
				flashlight.color);
		dialog.setColorPath(new int[] { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
				Color.BLUE, Color.MAGENTA, Color.RED, Color.WHITE, Color.WHITE });
		dialog.setOnColorChangeListener(new ColorSelectedListener(flashlight));
		dialog.show();
	}

	static void applyTextColor(Flashlight flashlight, int color) {
		flashlight.setTextColors(color);
	}

	static void requestCameraPermission(Flashlight flashlight) {
		// The flag is set before asking, so onRequestPermissionsResult acts only on a request
		// started here. Request code 1000 must match the check there. Below API 23 no request is
		// made and the flag stays set.
		flashlight.pendingCameraPermission = true;
		if (Build.VERSION.SDK_INT >= 23) {
			ActivityCompat.requestPermissions(flashlight,
					new String[] { Manifest.permission.CAMERA }, 1000);
		}
	}

	static void showBacklightPicker(Flashlight flashlight) {
		// backlight is a single level, so the picker opens at the gray with that value in all
		// three channels.
		ColorPickerDialog dialog = new ColorPickerDialog(flashlight,
				Color.argb(255, flashlight.backlight, flashlight.backlight,
						flashlight.backlight));
		dialog.setColorPath(new int[] { Color.BLACK, -12566464, -8355712,
				-4144960, -2039584, Color.WHITE, Color.WHITE });
		dialog.setOnColorChangeListener(new BacklightSelectedListener(flashlight));
		dialog.show();
	}

	static void hideControls(Flashlight flashlight) {
		flashlight.setControlsVisible(false);
	}

	/**
	 * Always leaves phase at 0 and returns 0.
	 */
	static int resetPhase(Flashlight flashlight) {
		flashlight.phase = 0;
		return 0;
	}

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Full screen hides the status bar, and keep-screen-on stops the display from sleeping
		// while the activity is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);
		showIntro = true;
		initViews();

		// Base sizes fall as text grows longer; see calcTextSize for the length bands.
		textSizeOffsets = new int[] { 240, 190, 135, 100 };
		texts[0] = "";
		texts[1] = "";
		texts[2] = "";
		texts[3] = "";

		// getPreferences uses a file belonging to this activity alone.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// getPreferences uses a file belonging to this activity alone, so these keys are separate
		// from any other preferences of the app.
		color = prefs.getInt("KEY_COLOR", Color.CYAN);
		backlight = prefs.getInt("KEY_BACKLIGHT", 255);
		strobeSpeed = prefs.getInt("KEY_STROBESPEED", 5);

		helpText = prefs.getString("KEY_TEXT", getResources()
				.getText(R.string.help).toString());
		texts[0] = prefs.getString("KEY_TEXT1", getResources()
				.getText(R.string.text1).toString());
		texts[1] = prefs.getString("KEY_TEXT2", getResources()
				.getText(R.string.text2).toString());
		texts[2] = prefs.getString("KEY_TEXT3", getResources()
				.getText(R.string.text3).toString());
		texts[3] = prefs.getString("KEY_TEXT4", getResources()
				.getText(R.string.text4).toString());
		soundEnabled = prefs.getBoolean("KEY_SOUND", false);
		textSizeStep = prefs.getInt("KEY_TEXT_SIZE", 0);

		// The camera probe runs until a result is stored. A state of 3 stores nothing, and neither
		// does an exception, so in both cases the probe repeats on the next launch; any other
		// nonzero state means a camera light exists.
		if (!prefs.contains("KEY_CAMERA_AVAILABLE")) {
			flashBackend = createFlashBackend();
			try {
				int status = flashBackend.getFlashState();
				if (status == 3) {
					cameraAvailable = false;
				} else {
					cameraAvailable = status != 0;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("KEY_CAMERA_AVAILABLE", cameraAvailable);
					editor.commit();
				}
			} catch (Exception e) {
				cameraAvailable = false;
			}

			// Without a camera light a saved color is still used, but an unsaved one now defaults
			// to white instead of cyan.
			if (!cameraAvailable) {
				color = prefs.getInt("KEY_COLOR", Color.WHITE);
			}
		} else {
			cameraAvailable = prefs.getBoolean("KEY_CAMERA_AVAILABLE", false);
		}

		// Screen-only devices get the LED button disabled and the bottom layout hidden, and enter
		// screen mode through the same handler a button tap uses.
		if (!cameraAvailable) {
			ledMode = false;
			ledButton.setEnabled(false);
			screenButton.setSelected(true);
			onModeButtonClicked(screenButton);
			findViewById(R.id.layout_bottom).setVisibility(View.GONE);
		} else {
			ledMode = true;
			// cameraMode is set to true only so that toggleCamera flips it back to false, which
			// puts the background screen in front. When availability came from preferences no
			// backend exists yet, so shouldReopenCamera returns true and toggleCamera creates one.
			cameraMode = true;
			toggleCamera();
			if (ledMode) {
				cameraButton.setVisibility(View.VISIBLE);
				brightnessButton.setVisibility(View.GONE);
				ledButton.setSelected(true);
				screenButton.setSelected(false);
			} else {
				cameraButton.setVisibility(View.GONE);
				brightnessButton.setVisibility(View.VISIBLE);
				ledButton.setSelected(false);
				screenButton.setSelected(true);
			}
		}

		// The same listener also receives double-tap events.
		gestureDetector = new GestureDetector(this, gestureListener);
		gestureDetector.setOnDoubleTapListener(gestureListener);
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Re-enters the default light through setMode(0), so an effect running before the pause does
	 * not come back on resume.
	 */
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		setBrightness(backlight);
		applyColor(color);
		updateClock();
		setMode(0, false);
		showControls();
	}

	protected void onPause() {
		// Before Honeycomb an activity could be killed after onPause, so settings are saved there;
		// later versions save in onStop. savePreferences also calls stopEffects, so leaving the
		// foreground stops the light and any siren.
		if (isPreHoneycomb()) {
			savePreferences();
		}
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	protected void onStop() {
		if (!isPreHoneycomb()) {
			savePreferences();
		}
		super.onStop();
	}

	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	// --- Camera/permission helpers ---

	private boolean shouldReopenCamera() {
		// Returns true when there is no backend yet. An existing backend is always kept below API
		// 23. On 23 and up it is replaced only when camera mode is on and the current backend is
		// not a CameraFlash.
		if (flashBackend != null) {
			if (Build.VERSION.SDK_INT < 23) {
				return false;
			}
			if (flashBackend instanceof CameraFlash) {
				return false;
			}
			if (!cameraMode) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns a new backend without storing it; callers assign flashBackend. Because the current
	 * backend is stopped and released first, the field must not be used between this call and that
	 * assignment.
	 */
	private FlashController createFlashBackend() {
		// The old backend is stopped before it is replaced, so the light is not left on by an
		// orphaned instance, and an old CameraTorch lets go of its callback and thread.
		if (flashBackend != null) {
			flashBackend.stopFlash();
		}
		if (flashBackend instanceof CameraTorch) {
			((CameraTorch) flashBackend).release();
		}

		// On API 23+, camera mode with camera permission gets a CameraFlash bound to the
		// preview frame, and everything else gets a CameraTorch. Below 23 it is always a
		// CameraFlash.
		if (Build.VERSION.SDK_INT >= 23) {
			if (cameraMode && CameraPermission.hasCameraPermission(this)) {
				return new CameraFlash(this, previewFrame);
			}
			return new CameraTorch(this);
		}

		return new CameraFlash(this, previewFrame);
	}

	public final void showErrorMessage() {
		// Can be called from any thread; the work is posted with runOnUiThread.
		runOnUiThread(new ShowErrorRunnable(this));
	}

	private void initViews() {
		// Runs first: the matrix below needs canvasBitmap, and ensureBitmap calls updateScale,
		// which sets the scaleFactor used for the matrix.
		ensureBitmap();
		errorMessage = findViewById(R.id.error_message);
		backgroundScreen = findViewById(R.id.background_screen);
		colorButton = findViewById(R.id.btn_color);
		turnOnButton = findViewById(R.id.btn_turnon);
		previewFrame = findViewById(R.id.preview_frame);
		textSwitcher = findViewById(R.id.textswitch);
		backgroundImage = findViewById(R.id.background);
		screenLayout = findViewById(R.id.layout_screen);
		buttonsLayout = findViewById(R.id.layout_buttons);
		bottomAdPlace = findViewById(R.id.bottom_ad_place);

		// The banner is shown only when the screen is taller than 520 dp and the API level is at
		// least 9. For example, 1920 px at density 3 is 640 dp and gets a banner, while 480 px at
		// density 1 does not.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int dpHeight = (int) (dm.heightPixels / dm.density);
		boolean showAd = true;
		if (dpHeight <= 520) {
			showAd = false;
		}
		if (Build.VERSION.SDK_INT < 9) {
			showAd = false;
		}
		if (showAd) {
			try {
				AdView view;
				// Landscape uses the fixed-size banner and portrait uses the smart banner, which
				// sizes itself to the screen width.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					view = new AdView(this);
					view.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					view.setAdSize(AdSize.BANNER);
				} else {
					view = new AdView(this);
					view.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					view.setAdSize(AdSize.SMART_BANNER);
				}
				view.setAdListener(adListener);
				view.loadAd(new AdRequest.Builder().build());
				// A banner from an earlier initViews, as on rotation, is destroyed before it is
				// replaced.
				if (adView != null) {
					adView.destroy();
				}
				adView = view;
				adLayoutView = view;
			} catch (Exception e) {
				// the banner is optional; setup failures are ignored
			}
		}

		// Moves the banner, if one exists, into bottom_ad_place of the current layout.
		layoutAd();
		matrix = new Matrix();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// canvasBitmap is always square, so its scaled height also stands in for its width when
		// centering it horizontally.
		matrix.postTranslate(
				(wm.getDefaultDisplay().getWidth() - canvasBitmap
						.getScaledHeight(getResources().getDisplayMetrics()))
						/ 2,
				(wm.getDefaultDisplay().getHeight() - canvasBitmap
						.getScaledHeight(getResources().getDisplayMetrics()))
						/ 2);

		centerX = wm.getDefaultDisplay().getWidth() / 2;
		centerY = wm.getDefaultDisplay().getHeight() / 2;
		matrix.postScale(scaleFactor, scaleFactor, centerX, centerY);

		leftView = findViewById(R.id.left);
		rightView = findViewById(R.id.right);

		// Listeners are attached again on every layout rebuild, because setContentView creates new
		// view objects.
		turnOnButton.setOnClickListener(new PowerClickListener(this));
		textViews.clear();
		textSwitcher.setFactory(new TextViewFactory(this));
		colorButton.setOnClickListener(new ColorClickListener(this));
		cameraButton = findViewById(R.id.btn_camera);
		brightnessButton = findViewById(R.id.btn_brightness);
		ledButton = findViewById(R.id.btn_led);
		screenButton = findViewById(R.id.btn_screen);

		// Default selection only; onCreate then sets the real one from camera availability.
		ledButton.setSelected(true);
		cameraButton.setOnClickListener(new CameraClickListener(this));
		brightnessButton.setOnClickListener(new BrightnessClickListener(this));
		batteryIcon = findViewById(R.id.battery);
		separatorViews[0] = findViewById(R.id.sep1);
		separatorViews[1] = findViewById(R.id.sep2);
		separatorViews[2] = findViewById(R.id.sep3);
		separatorViews[3] = findViewById(R.id.sep4);
		dateText = findViewById(R.id.date);
		amPmText = findViewById(R.id.ampm);
		weekdayText = findViewById(R.id.weekday);
		hourText = findViewById(R.id.timehour);
		separatorText = findViewById(R.id.timesep);
		minuteText = findViewById(R.id.timemin);
		// The receiver is registered with all three actions in one filter; a battery change is a
		// sticky broadcast, so the current level arrives right after registration.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(timeReceiver, filter);
		updateClock();
	}

	protected void onDestroy() {
		// Releases the banner, a CameraTorch backend and the receiver from initViews; a backend of
		// any other type is not released here.
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
		if (flashBackend instanceof CameraTorch) {
			((CameraTorch) flashBackend).release();
		}
		unregisterReceiver(timeReceiver);
	}

	private void savePreferences() {
		// Runs stopEffects first, so saving also turns off the light, the siren and any drawn
		// effect, and resets mode to 0.
		stopEffects();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("KEY_COLOR", color);
		editor.putInt("KEY_BACKLIGHT", backlight);
		editor.putString("KEY_TEXT", helpText);
		editor.putString("KEY_TEXT1", texts[0]);
		editor.putString("KEY_TEXT2", texts[1]);
		editor.putString("KEY_TEXT3", texts[2]);
		editor.putString("KEY_TEXT4", texts[3]);
		editor.putInt("KEY_STROBESPEED", strobeSpeed);
		editor.putBoolean("KEY_SOUND", soundEnabled);
		editor.putInt("KEY_TEXT_SIZE", textSizeStep);
		editor.putString("KEY_AD_CONFIG", adConfig);
		editor.commit();
	}

	public boolean onCreateOptionsMenu(Menu paramMenu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		return false;
	}

	final void updateClock() {
		// Uses the 12-hour "hh" format, with AM or PM in its own view; date, weekday and the AM/PM
		// marker are upper-cased.
		Calendar cal = Calendar.getInstance();
		dateText.setText(DateFormat.format("MMM dd", cal).toString()
				.toUpperCase());
		dateText.invalidate();
		weekdayText.setText(DateFormat.format("E", cal).toString()
				.toUpperCase());
		weekdayText.invalidate();
		amPmText.setText(DateFormat.format("AA", cal).toString().toUpperCase());
		amPmText.invalidate();
		hourText.setText(DateFormat.format("hh", cal));
		hourText.invalidate();
		minuteText.setText(DateFormat.format("mm", cal));
		minuteText.invalidate();
	}

	public void onModeButtonClicked(View btn) {
		// Both mode buttons are cleared before the clicked one is selected. An id that matches
		// neither case changes only the selection and nothing else.
		ledButton.setSelected(false);
		screenButton.setSelected(false);
		btn.setSelected(true);

		switch (btn.getId()) {
		case R.id.btn_led:
			brightnessButton.setVisibility(View.GONE);
			cameraButton.setVisibility(View.VISIBLE);
			ledMode = true;
			setMode(0, false);
			showControls();
			break;
		case R.id.btn_screen:
			brightnessButton.setVisibility(View.VISIBLE);
			cameraButton.setVisibility(View.GONE);
			ledMode = false;
			setMode(0, false);
			showControls();
			break;
		}
	}

	final void toggleCamera() {
		// The preview frame stays visible in both states; only the z order changes. A new backend
		// is made only when shouldReopenCamera asks for one, and the light is re-entered through
		// setMode(0) only if it was on.
		cameraMode = !cameraMode;
		previewFrame.setVisibility(View.VISIBLE);
		if (cameraMode) {
			cameraButton.setImageResource(R.drawable.btn_nocamera);
			previewFrame.bringToFront();
		} else {
			cameraButton.setImageResource(R.drawable.btn_camera);
			backgroundScreen.bringToFront();
		}
		previewFrame.invalidate();
		showControls();
		if (shouldReopenCamera()) {
			flashBackend = createFlashBackend();
			if (screenOn) {
				setMode(0, false);
			}
		}
	}

	final void togglePower() {
		// In LED mode nothing changes without a backend, not even screenOn, but showControls still
		// runs at the end. The return value of requestStart is not checked here.
		if (screenOn) {
			if (ledMode) {
				if (flashBackend != null) {
					screenOn = false;
					setControlsSelected(false);
					flashBackend.stopFlash();
					errorMessage.setVisibility(View.GONE);
				}
			} else {
				screenOn = false;
				setControlsSelected(false);
				setScreenColors(false);
			}
		} else if (ledMode) {
			if (flashBackend != null) {
				screenOn = true;
				setControlsSelected(true);
				flashBackend.requestStart("switch");
				errorMessage.setVisibility(View.GONE);
			}
		} else {
			screenOn = true;
			setControlsSelected(true);
			applyColor(color);
			setScreenColors(true);
		}
		showControls();
	}

	private void setControlsSelected(boolean selected) {
		turnOnButton.setSelected(selected);
		cameraButton.setSelected(selected);
		brightnessButton.setSelected(selected);
		colorButton.setSelected(selected);
	}

	private void setScreenColors(boolean lit) {
		// When lit, the whole screen layout takes the chosen color and the battery icon is
		// multiplied to black so it stays visible. When off, the layout is transparent, the
		// background screen shows and the icon takes the color.
		if (lit) {
			screenLayout.setBackgroundColor(color);
			backgroundScreen.setVisibility(View.INVISIBLE);
			batteryIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
		} else {
			screenLayout.setBackgroundColor(Color.TRANSPARENT);
			backgroundScreen.setVisibility(View.VISIBLE);
			batteryIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
	}

	private void setAlphaLevel(int alpha) {
		// Below 48 the clock text becomes fully transparent rather than faint. From 48 up it uses
		// the color at that alpha, quartered while camera mode and the light are both on, so 255
		// becomes 63. Buttons get the raw alpha either way.
		if (alpha < 48) {
			dateText.setTextColor(Color.TRANSPARENT);
			amPmText.setTextColor(Color.TRANSPARENT);
			weekdayText.setTextColor(Color.TRANSPARENT);
			hourText.setTextColor(Color.TRANSPARENT);
			minuteText.setTextColor(Color.TRANSPARENT);
			separatorText.setTextColor(Color.TRANSPARENT);
			for (TextView view : separatorViews) {
				view.setTextColor(Color.TRANSPARENT);
			}
		} else {
			int color;
			if (cameraMode && screenOn) {
				color = Color.argb(alpha / 4, Color.red(this.color),
						Color.green(this.color), Color.blue(this.color));
			} else {
				color = Color.argb(alpha, Color.red(this.color),
						Color.green(this.color), Color.blue(this.color));
			}

			dateText.setTextColor(color);
			amPmText.setTextColor(color);
			weekdayText.setTextColor(color);
			hourText.setTextColor(color);
			minuteText.setTextColor(color);
			separatorText.setTextColor(color);
			for (TextView view : separatorViews) {
				view.setTextColor(color);
			}
		}

		cameraButton.setAlpha(alpha);
		cameraButton.getBackground().setAlpha(alpha);
		brightnessButton.setAlpha(alpha);
		brightnessButton.getBackground().setAlpha(alpha);
		turnOnButton.setAlpha(alpha);
		turnOnButton.getBackground().setAlpha(alpha);
		colorButton.setAlpha(alpha);
		colorButton.getBackground().setAlpha(alpha);
		ledButton.setAlpha(alpha);
		ledButton.getBackground().setAlpha(alpha);
		screenButton.setAlpha(alpha);
		screenButton.getBackground().setAlpha(alpha);
		this.alpha = alpha;
	}

	private void setControlsVisible(boolean visible) {
		// Hiding fades the controls to alpha 5 rather than removing them, so they still take
		// touches; the banner becomes invisible but keeps its layout space.
		if (!visible) {
			setAlphaLevel(5);
			if (adLayoutView != null) {
				adLayoutView.setVisibility(View.INVISIBLE);
			}
		} else {
			setAlphaLevel(255);
			if (adLayoutView != null) {
				adLayoutView.setVisibility(View.VISIBLE);
			}
		}
	}

	static void noOpFirst() {
	}

	static void noOpSecond() {
	}

	final void startStrobe() {
		// Callbacks are removed before posting, so at most one strobe chain runs. A delay of 0
		// still posts, so the first step runs on a later pass of the message loop, not inside this
		// call.
		countdown = 8;
		uiHandler.removeCallbacks(strobeRunnable);
		uiHandler.postDelayed(strobeRunnable, 0L);
	}

	final void showControls() {
		// Auto-hide after 5 seconds is scheduled only while the light is on and either screen
		// light or LED with camera mode is in use; otherwise the controls stay at full alpha. Any
		// pending hide is cancelled first, so each touch restarts the 5 seconds.
		setControlsVisible(true);
		uiHandler.removeCallbacks(hideRunnable);
		if (screenOn && (ledMode && cameraMode || !ledMode)) {
			uiHandler.postDelayed(hideRunnable, 5000L);
		}
	}

	private void setTextColors(int color) {
		Iterator<TextView> iter = textViews.iterator();
		while (iter.hasNext()) {
			TextView tv = iter.next();
			tv.setTextColor(color);
		}
	}

	private void setTextSize(int size) {
		Iterator<TextView> iter = textViews.iterator();
		while (iter.hasNext()) {
			TextView tv = iter.next();
			tv.setTextSize(size);
		}
	}

	private int calcTextSize(int textLen) {
		// The size is a base chosen by text length plus textSizeStep increments, and the increment
		// grows with the screen's short side in dp. For example, at 360 dp the step is 12, and
		// "HELLO" (5 characters) gets 135 + 12 × textSizeStep, which is 159 at step 2. The value
		// is in sp, since TextView.setTextSize takes sp.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int dpW = (int) (dm.widthPixels / dm.density);
		int dpH = (int) (dm.heightPixels / dm.density);
		int short_ = Math.min(dpW, dpH);
		int step;
		if (short_ < 400) step = 12;
		else if (short_ < 600) step = 20;
		else if (short_ < 720) step = 30;
		else step = 40;
		if (textLen < 3)
			return textSizeOffsets[0] + step * textSizeStep;
		if (textLen < 5)
			return textSizeOffsets[1] + step * textSizeStep;
		if (textLen < 15)
			return textSizeOffsets[2] + step * textSizeStep;

		return textSizeOffsets[3] + step * textSizeStep;
	}

	private void setHorizontalScroll(boolean scroll) {
		Iterator<TextView> iter = textViews.iterator();
		while (iter.hasNext()) {
			TextView tv = iter.next();
			tv.setHorizontallyScrolling(scroll);
		}
	}

	private void showText(String text) {
		// In the text effect the line scrolls horizontally, so it gets the largest base size, the
		// same as text under 3 characters. Otherwise it wraps and is sized by its length.
		lineWidth = 0;
		textSwitcher.setText(text);
		if (mode == EFFECT_TEXT_BG) {
			setHorizontalScroll(true);
			setTextSize(calcTextSize(0));
		} else {
			setHorizontalScroll(false);
			setTextSize(calcTextSize(text.length()));
		}
	}

	private void setMode(int newMode, boolean skipAnim) {
		// stopEffects sets mode to 0, so mode has to be assigned after it. The argument is read
		// first, which is why setMode(mode, true) keeps the current mode.
		stopEffects();
		if (newMode == 0) {
			if (ledMode)
				mode = MODE_LED_LIGHT;
			else
				mode = MODE_SCREEN_LIGHT;
		} else {
			mode = newMode;
		}
		// Only when LED light is entered with showIntro still true does Settings decide whether
		// the LED turns on; once cleared it stays cleared until the next onCreate.
		if (mode == MODE_LED_LIGHT && showIntro)
			showIntro = Settings.isAutoStartEnabled(this);
		animOffset = 0;
		// Recomputed before any branch below uses scaleFactor, because the screen may have rotated
		// since the last call.
		updateScale();
		Matrix tempMatrix = new Matrix();

		switch (mode) {
		case EFFECT_SIREN:
			colorButton.setVisibility(View.GONE);
			// MediaPlayer.create can return null; the rest of the effect still runs, only without
			// sound. The siren loops even with sound disabled, just at volume zero.
			sirenPlayer = MediaPlayer.create(this, R.raw.siren1);
			if (sirenPlayer != null) {
				if (soundEnabled) {
					sirenPlayer.setVolume(1F, 1F);
				} else {
					sirenPlayer.setVolume(0.0F, 0.0F);
				}
				sirenPlayer.setLooping(true);
				sirenPlayer.start();
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case EFFECT_SOS:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case EFFECT_STOPWATCH:
		case EFFECT_COUNTDOWN:
		case EFFECT_TEXT_BG:
			showText(helpText);
			setTextColors(color);
			textSwitcher.setBackgroundColor(Color.BLACK);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;

		case EFFECT_STROBE:
			colorButton.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case EFFECT_LIQUID_BG:
			setTextColors(color);
			textSwitcher.setBackgroundColor(Color.BLACK);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;

		case EFFECT_SWIRL_BG:
			backgroundImage.setImageBitmap(drawSwirl());
			backgroundImage.setScaleType(ImageView.ScaleType.MATRIX);
			applyColor(color);
			backgroundImage.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case EFFECT_TENDER_BG:
			colorButton.setVisibility(View.GONE);
			// With scale 1.0 the stretched band in renderBackground matches the plain draw, so the
			// first frame shows the image unchanged.
			scale = 1.0F;
			backgroundImage.setScaleType(ImageView.ScaleType.MATRIX);
			backgroundImage.setColorFilter(null);
			tempMatrix.reset();
			tempMatrix.setScale(scaleFactor, scaleFactor, 0.0F, 0.0F);
			backgroundImage.setImageMatrix(tempMatrix);
			backgroundImage.setImageBitmap(renderBackground(scale));
			backgroundImage.setVisibility(View.VISIBLE);
			backgroundImage.setBackgroundColor(Color.BLACK);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case EFFECT_SPOTLIGHT_BG:
			colorButton.setVisibility(View.GONE);
			backgroundImage.setImageBitmap(drawSpotlight());
			applyColor(color);
			backgroundImage.setVisibility(View.VISIBLE);
			backgroundImage.setScaleType(ImageView.ScaleType.MATRIX);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case EFFECT_FLOAT_BG:
			colorButton.setVisibility(View.GONE);
			scale = 1.0F;
			backgroundImage.setScaleType(ImageView.ScaleType.MATRIX);
			backgroundImage.setColorFilter(null);
			tempMatrix.reset();
			tempMatrix.setScale(scaleFactor, scaleFactor, 0.0F, 0.0F);
			backgroundImage.setImageMatrix(tempMatrix);
			backgroundImage.setImageBitmap(drawFloatingIcons());
			backgroundImage.setVisibility(View.VISIBLE);
			backgroundImage.setBackgroundColor(Color.BLACK);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case EFFECT_BOUNCE_BG:
			colorButton.setVisibility(View.GONE);
			scale = 1.0F;
			backgroundImage.setScaleType(ImageView.ScaleType.MATRIX);
			backgroundImage.setColorFilter(null);
			tempMatrix.reset();
			tempMatrix.setScale(scaleFactor, scaleFactor, 0.0F, 0.0F);
			backgroundImage.setImageMatrix(tempMatrix);
			backgroundImage.setImageBitmap(drawBouncingIcons());
			backgroundImage.setVisibility(View.VISIBLE);
			backgroundImage.setBackgroundColor(Color.BLACK);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case MODE_SCREEN_LIGHT:
			setBrightness(backlight);
			ledMode = false;
			screenOn = true;
			applyColor(color);
			setScreenColors(true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (showIntro) {
				setControlsSelected(true);
			} else {
				setControlsSelected(false);
			}
			break;

		case MODE_LED_LIGHT:
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Removing the brightness override hands screen brightness back to the system while
			// the LED provides the light.
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			getWindow().setAttributes(lp);
			ledMode = true;
			screenOn = true;
			applyColor(color);
			setScreenColors(false);
			// The backend is started or stopped only when the orientation is already portrait;
			// otherwise only the portrait request below takes effect.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (shouldReopenCamera()) {
					flashBackend = createFlashBackend();
				}
				if (showIntro) {
					screenOn = true;
					setControlsSelected(true);
					if (!flashBackend.requestStart("starteffect")) {
						// If the backend reports that it could not start, a RetryRunnable is
						// posted to try again one second later.
						uiHandler.postDelayed(new RetryRunnable(this), 1000L);
					}
					errorMessage.setVisibility(View.GONE);
				} else {
					screenOn = false;
					setControlsSelected(false);
					flashBackend.stopFlash();
					errorMessage.setVisibility(View.GONE);
				}
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}

		// Only the two steady-light modes move the banner into its slot again.
		if (mode == MODE_LED_LIGHT) {
			layoutAd();
		} else if (mode == MODE_SCREEN_LIGHT) {
			layoutAd();
		}

		if (mode != MODE_SCREEN_LIGHT && mode != MODE_LED_LIGHT
				&& mode != EFFECT_STOPWATCH) {
			if (!skipAnim) {
				frameCount = 0;
				reversed = false;
				stepCount = 0;
				phase = 0;
			}
			animRunnable.run();
		}
	}

	private void stopEffects() {
		// Resets mode to 0 before anything else. The LED is stopped only when a camera light
		// exists, and the control selection is cleared with it.
		mode = 0;
		if (cameraAvailable && flashBackend != null) {
			flashBackend.stopFlash();
			errorMessage.setVisibility(View.GONE);
			setControlsSelected(false);
		}
		// Decoded images are recycled and their slots set to null, so the next draw method decodes
		// fresh ones instead of drawing recycled bitmaps.
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		for (int i = 0; i < frameBitmaps.length; ++i) {
			if (frameBitmaps[i] != null) {
				frameBitmaps[i].recycle();
				frameBitmaps[i] = null;
			}
		}
		uiHandler.removeCallbacks(animRunnable);
		if (sirenPlayer != null) {
			sirenPlayer.stop();
			sirenPlayer.release();
			sirenPlayer = null;
		}
		// Restores the window brightness from backlight, undoing the override that LED mode
		// removed.
		setBrightness(backlight);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		rightView.setBackgroundColor(Color.TRANSPARENT);
		setTextColors(Color.TRANSPARENT);
	}

	private void layoutAd() {
		// A view can have only one parent, so the banner is detached before it is added. After a
		// layout rebuild this moves it from the old layout into the new bottom_ad_place. Its
		// height is fixed at 50 dp, which is 150 px at density 3.
		if (adLayoutView != null) {
			ViewGroup parent = (ViewGroup) adLayoutView.getParent();
			if (parent != null) {
				parent.removeView(adLayoutView);
			}
			bottomAdPlace.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			bottomAdPlace.addView(adLayoutView, params);

			View bottomView = findViewById(R.id.bottom_ad_place);
			ViewGroup.LayoutParams bottomLp = bottomView
					.getLayoutParams();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			bottomLp.height = (int) (50F * dm.density);
			bottomView.setLayoutParams(bottomLp);
		}
	}

	final void setBrightness(int level) {
		// Maps 0 to 255 to window brightness, with a 0.1 floor so the screen never goes fully dark
		// and values above 0.95 snapped to full. For example, 20 gives 0.078 and then 0.1, 128
		// gives 0.502, and 245 gives 0.961 and then 1.0.
		backlight = level;
		float brightness = 1.0F * backlight / 255.0F;
		if (brightness < 0.1F) {
			brightness = 0.1F;
		}
		if (brightness > 0.95F) {
			brightness = 1.0F;
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);
	}

	public final void setColor(int newColor) {
		// Only stores the value; nothing on screen changes until applyColor or a mode switch uses
		// it.
		color = newColor;
	}

	public final void applyColor(int color) {
		// Buttons and the battery icon get the color as a multiply filter, and the clock text gets
		// it at the current alpha.
		int alphaColor = Color.argb(alpha, Color.red(color), Color.green(color),
				Color.blue(color));
		turnOnButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		ledButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		screenButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		batteryIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		dateText.setTextColor(alphaColor);
		amPmText.setTextColor(alphaColor);
		weekdayText.setTextColor(alphaColor);
		for (TextView view : separatorViews) {
			view.setTextColor(alphaColor);
		}
		hourText.setTextColor(alphaColor);
		separatorText.setTextColor(alphaColor);
		minuteText.setTextColor(alphaColor);
		cameraButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		brightnessButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		colorButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		// mode decides where else the color goes. stopEffects leaves mode at 0, which is
		// EFFECT_INTRO, so between effects the text switcher background takes the color.
		switch (mode) {
		case MODE_SCREEN_LIGHT:
			if (screenOn) {
				screenLayout.setBackgroundColor(color);
				batteryIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
				break;
			}
			// screen light switched off: tint the text background instead
		case EFFECT_INTRO:
		case EFFECT_TAP_TO_LIGHT:
		case EFFECT_STROBE:
		case EFFECT_SWIRL_BG:
		case EFFECT_SPOTLIGHT_BG:
			textSwitcher.setBackgroundColor(color);
			break;

		case EFFECT_STOPWATCH:
		case EFFECT_COUNTDOWN:
		case EFFECT_LIQUID_BG:
		case EFFECT_TEXT_BG:
			setTextColors(color);
			break;

		default:
			break;
		}
	}

	private void updateScale() {
		// Short side in dp divided by 320; for example, 1080 px at density 3 is 360 dp, which
		// gives 1.125.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int short_ = dm.widthPixels > dm.heightPixels ? dm.heightPixels
				: dm.widthPixels;
		scaleFactor = short_ / dm.density / 320.0F;
	}

	private void ensureBitmap() {
		// Creates the shared square canvas once per activity instance. A long side up to 500 px
		// gives 680 px at density 160; anything larger gives 1024 px at density 240. RGB_565 has
		// no alpha. Every draw method repaints this same bitmap and returns it, so one drawing
		// overwrites the last.
		if (canvasBitmap == null) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int size = dm.widthPixels > dm.heightPixels ? dm.widthPixels
					: dm.heightPixels;
			updateScale();
			if (size <= 500) {
				densityClass = 1;
				canvasBitmap = Bitmap.createBitmap(680, 680,
						Bitmap.Config.RGB_565);
				strokeScale = 0.0007F;
				ringScale = 1.0F;
				bitmapDensity = 160;
			} else {
				densityClass = 2;
				canvasBitmap = Bitmap.createBitmap(1024, 1024,
					Bitmap.Config.RGB_565);
				strokeScale = 0.00066F;
				ringScale = 1.3F;
				bitmapDensity = 240;
			}
			canvasBitmap.setDensity(bitmapDensity);
		}
	}

	private Bitmap renderBackground(float present) {
		// Draws tender_bg unscaled, then draws it again with only its top band (480×405 in class
		// 2, 320×270 in class 1) stretched vertically by present, pivoting on the band's bottom
		// edge. With present at 1.0 the second draw lands exactly on the first.
		ensureBitmap();
		if (sourceBitmap == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = true;
			opts.inTargetDensity = bitmapDensity;
			sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tender_bg, opts);
		}
		float sw;
		float sr;
		sw = (1.0F * canvasBitmap.getWidth());
		sr = (1.0F * canvasBitmap.getHeight());
		Canvas canvas = new Canvas(canvasBitmap);
		canvas.setDensity(canvasBitmap.getDensity());
		canvas.clipRect(0.0F, 0.0F, sw, sr);
		canvas.drawColor(Color.BLACK);
		Matrix tempMatrix = new Matrix();
		canvas.drawBitmap(sourceBitmap, tempMatrix, null);
		tempMatrix = new Matrix();
		if (densityClass == 2) {
			tempMatrix.setScale(1.0F, present, 0.0F, 405F);
			canvas.clipRect(0.0F, 0.0F, 480F, 405F);
		} else {
			tempMatrix.setScale(1.0F, present, 0.0F, 270F);
			canvas.clipRect(0.0F, 0.0F, 320F, 270F);
		}
		canvas.drawBitmap(sourceBitmap, tempMatrix, null);
		return canvasBitmap;
	}

	// --- Swirl / spotlight rendering ---

	private Bitmap drawSwirl() {
		// Draws 30 arms starting just below the center. pt is shared across arms, so each arm
		// starts where the last one ended. Each of its 18 steps rotates by −10° and scales by f
		// about the center. f starts at 1.02 and drops by strokeScale per arm; arm 29 in class 1
		// gets 1.02 − 0.0203 ≈ 0.9997. Stroke width grows as (arm + 2) × ringScale.
		ensureBitmap();
		float sw = canvasBitmap.getWidth() * 1F;
		float sr = canvasBitmap.getHeight() * 1F;
		Canvas canvas = new Canvas(canvasBitmap);
		canvas.clipRect(0.0F, 0.0F, sw, sr);
		canvas.drawColor(Color.BLACK);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setDither(true);
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeWidth(1F);
		Matrix mat = new Matrix();
		float[] pt = { sw / 2.0F, sr / 2.0F + 2.0F };
		mat.setRotate(-10F, sw / 2.0F, sr / 2.0F);
		for (int arm = 0; arm < 30; ++arm) {
			Path path = new Path();
			path.moveTo(pt[0], pt[1]);
			float f = 1.02F - arm * strokeScale;
			mat.reset();
			mat.setRotate(-10F, sw / 2.0F, sr / 2.0F);
			mat.postScale(f, f, sw / 2.0F, sr / 2.0F);
			p.setStrokeWidth((arm + 2) * ringScale);
			for (int i = 0; i < 18; ++i) {
				float ox = pt[0];
				float oy = pt[1];
				mat.mapPoints(pt);
				path.quadTo(ox, oy, pt[0], pt[1]);
			}
			canvas.drawPath(path, p);
		}
		return canvasBitmap;
	}

	private Bitmap drawSpotlight() {
		ensureBitmap();
		float sw = canvasBitmap.getWidth() * 1F;
		float sr = canvasBitmap.getHeight() * 1F;
		Canvas canvas = new Canvas(canvasBitmap);
		canvas.clipRect(0.0F, 0.0F, sw, sr);
		canvas.drawColor(Color.BLACK);
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0.0F, 0.0F, sw, sr, paint);
		// Thirty-six 10° wedges alternate between a white-to-dark-gray and a gray-to-black radial
		// gradient; useCenter true in drawArc makes them pie slices that meet at the center.
		for (int i = 0; i < 36; ++i) {
			if (i % 2 == 0) {
				paint.setShader(new RadialGradient(sw / 2.0F, sr / 2.0F,
						sw / 2.0F, Color.WHITE, Color.DKGRAY,
						Shader.TileMode.CLAMP));
			} else {
				paint.setShader(new RadialGradient(sw / 2.0F, sr / 2.0F,
						sw / 2.0F, Color.GRAY, Color.BLACK,
						Shader.TileMode.CLAMP));
			}
			canvas.drawArc(new RectF(0.0F, 0.0F, sw, sr), i * 10, 10F, true,
					paint);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = true;
		opts.inTargetDensity = bitmapDensity;
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.spotlight, opts);
		// The spotlight image is drawn centered at its size scaled to the canvas density.
		canvas.drawBitmap(
				icon,
				new Rect(0, 0, icon.getScaledWidth(canvas),
						icon.getScaledHeight(canvas)),
				new RectF(sw / 2.0F
						- icon.getScaledWidth(canvas) / 2, sr
						/ 2.0F
						- icon.getScaledHeight(canvas) / 2, sw
						/ 2.0F + icon.getScaledWidth(canvas) / 2,
						sr / 2.0F + icon.getScaledHeight(canvas)
								/ 2), null);
		return canvasBitmap;
	}

	final Bitmap drawBouncingIcons() {
		// Each call draws one frame and advances animOffset by one. The three images are decoded
		// only while sourceBitmap is null, that is, on the first call after stopEffects.
		ensureBitmap();
		if (sourceBitmap == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = true;
			opts.inTargetDensity = bitmapDensity;
			sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bounce_bg, opts);
			frameBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.bounce_center, opts);
			frameBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.bounce_rising, opts);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenH = dm.heightPixels;
		float sw;
		float sr;
		sw = canvasBitmap.getWidth() * 1F;
		sr = canvasBitmap.getHeight() * 1F;
		Canvas canvas = new Canvas(canvasBitmap);
		canvas.setDensity(canvasBitmap.getDensity());
		canvas.clipRect(0.0F, 0.0F, sw, sr);
		canvas.drawColor(Color.BLACK);
		Matrix tempMatrix = new Matrix();
		canvas.drawBitmap(sourceBitmap, tempMatrix, null);
		++animOffset;
		// The center icon is placed at half the screen height, converted to dp and divided by
		// scaleFactor (times 1.5 in class 2), minus half its own height.
		if (densityClass == 2) {
			frameXs[0] = (480 - frameBitmaps[0]
					.getScaledWidth(canvasBitmap.getDensity())) / 2;
			frameYs[0] = ((int) (1F * screenH
					/ getResources().getDisplayMetrics().density / scaleFactor * 1.5F) - frameBitmaps[0]
					.getScaledHeight(canvasBitmap.getDensity())) / 2;
		} else {
			frameXs[0] = (320 - frameBitmaps[0]
					.getScaledWidth(canvasBitmap.getDensity())) / 2;
			frameYs[0] = ((int) (1F * screenH
					/ getResources().getDisplayMetrics().density / scaleFactor) - frameBitmaps[0]
					.getScaledHeight(canvasBitmap.getDensity())) / 2;
		}
		// Base positions of the three rising icons are set again on every call, scaled by 1.5 in
		// class 2, and then moved up by the offset.
		frameXs[1] = 166;
		frameYs[1] = 32;
		frameXs[2] = -40;
		frameYs[2] = 100;
		frameXs[3] = 214;
		frameYs[3] = 368;
		int h1;
		h1 = frameBitmaps[1].getScaledHeight(canvasBitmap.getDensity());
		int totalHeight = (int) sr + h1;
		if (densityClass == 2) {
			frameXs[1] = (int) (frameXs[1] * 1.5F);
			frameYs[1] = (int) (frameYs[1] * 1.5F);
			frameXs[2] = (int) (frameXs[2] * 1.5F);
			frameYs[2] = (int) (frameYs[2] * 1.5F);
			frameXs[3] = (int) (frameXs[3] * 1.5F);
			frameYs[3] = (int) (frameYs[3] * 1.5F);
		}
		// animOffset is kept below canvas height plus icon height. With a 680 canvas and a 60 px
		// icon the total is 740, so at offset 200 the first icon goes to 32 − 200 = −168, which is
		// above −60, and wraps to 572. The second icon moves twice as fast, and each icon wraps at
		// most once per call.
		animOffset %= totalHeight;
		frameYs[1] -= animOffset;
		frameYs[2] -= animOffset * 2;
		frameYs[3] -= animOffset;
		if (frameYs[1] < -h1)
			frameYs[1] += totalHeight;
		if (frameYs[2] < -h1)
			frameYs[2] += totalHeight;
		if (frameYs[3] < -h1)
			frameYs[3] += totalHeight;
		canvas.drawBitmap(frameBitmaps[0], frameXs[0], frameYs[0], null);
		if (animOffset % 50 < 25)
			canvas.drawBitmap(frameBitmaps[0], frameXs[0], frameYs[0], null);
		canvas.drawBitmap(frameBitmaps[1], frameXs[1], frameYs[1], null);
		canvas.drawBitmap(frameBitmaps[1], frameXs[2], frameYs[2], null);
		canvas.drawBitmap(frameBitmaps[1], frameXs[3], frameYs[3], null);
		return canvasBitmap;
	}

	final Bitmap drawFloatingIcons() {
		// Each call draws one frame. float_icon is decoded seven times into slots 0 to 6. Only
		// icons 0, 1 and 2 move, downward, with icon 1 at double speed; the rest stay at fixed
		// positions.
		ensureBitmap();
		if (sourceBitmap == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = true;
			opts.inTargetDensity = bitmapDensity;
			sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_bg, opts);
			for (int i = 0; i <= 6; ++i) {
				frameBitmaps[i] = BitmapFactory.decodeResource(getResources(), R.drawable.float_icon, opts);
			}
		}
		float sw;
		float sr;
		sw = canvasBitmap.getWidth() * 1F;
		sr = canvasBitmap.getHeight() * 1F;
		Canvas canvas = new Canvas(canvasBitmap);
		canvas.clipRect(0.0F, 0.0F, sw, sr);
		canvas.drawColor(Color.BLACK);
		Matrix tempMatrix = new Matrix();
		canvas.drawBitmap(sourceBitmap, tempMatrix, null);
		++animOffset;
		frameXs[0] = 183;
		frameYs[0] = 382;
		frameXs[1] = 200;
		frameYs[1] = 86;
		frameXs[2] = 17;
		frameYs[2] = 44;
		frameXs[3] = -40;
		frameYs[3] = 315;
		frameXs[4] = -40;
		frameYs[4] = 138;
		frameXs[5] = 135;
		frameYs[5] = -40;
		frameXs[6] = 193;
		frameYs[6] = 135;
		// Here the wrap uses the screen's pixel height rather than the canvas height.
		int screenH = getResources().getDisplayMetrics().heightPixels;
		int h1;
		h1 = frameBitmaps[0].getScaledHeight(getResources()
					.getDisplayMetrics());
		int totalHeight = screenH + h1;
		if (densityClass == 2) {
			for (int i = 0; i <= 6; ++i) {
				frameXs[i] = (int) (frameXs[i] * 1.5F);
				frameYs[i] = (int) (frameYs[i] * 1.5F);
			}
		}
		frameYs[0] += animOffset;
		frameYs[1] += animOffset * 2;
		frameYs[2] += animOffset;
		// The modulo wraps an icon, and subtracting h1 lets it re-enter from just above the top.
		// For example, with an 800 px screen and a 64 px icon the total is 864: 382 + 500 = 882
		// wraps to 18, which becomes −46.
		frameYs[0] = frameYs[0] % totalHeight - h1;
		frameYs[1] = frameYs[1] % totalHeight - h1;
		frameYs[2] = frameYs[2] % totalHeight - h1;
		canvas.drawBitmap(frameBitmaps[4], frameXs[4], frameYs[4], null);
		canvas.drawBitmap(frameBitmaps[6], frameXs[6], frameYs[6], null);
		canvas.drawBitmap(frameBitmaps[0], frameXs[0], frameYs[0], null);
		canvas.drawBitmap(frameBitmaps[2], frameXs[2], frameYs[2], null);
		canvas.drawBitmap(frameBitmaps[3], frameXs[3], frameYs[3], null);
		canvas.drawBitmap(frameBitmaps[5], frameXs[5], frameYs[5], null);
		canvas.drawBitmap(frameBitmaps[1], frameXs[1], frameYs[1], null);
		return canvasBitmap;
	}

	public void onConfigurationChanged(Configuration paramConfiguration) {
		// Android calls this only for changes the activity handles itself. The whole layout is
		// rebuilt, so initViews recreates every view reference and the banner. The current mode is
		// then re-entered with its animation counters kept. The backend gets the new preview frame
		// because the old one left with the old layout.
		setContentView(R.layout.main);
		initViews();
		setMode(mode, true);
		if (flashBackend != null) {
			flashBackend.attachPreview(previewFrame);
		}
		super.onConfigurationChanged(paramConfiguration);
	}

	public boolean onPrepareOptionsMenu(Menu paramMenu) {
		return super.onPrepareOptionsMenu(paramMenu);
	}

	public void onOptionsMenuClosed(Menu paramMenu) {
		super.onOptionsMenuClosed(paramMenu);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to the gesture detector first; only those it does not consume reach the
		// default handler.
		boolean result = true;
		if (!gestureDetector.onTouchEvent(event)) {
			switch (event.getAction()) {
			// A touch the gesture detector did not consume reveals the controls.
			case MotionEvent.ACTION_DOWN:
				showControls();
				break;
			}
			result = super.onTouchEvent(event);
		}

		return result;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// Back is consumed on press and acted on in onKeyUp; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPressed = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// From an effect, Back returns to the plain light with showIntro cleared, so LED mode
		// comes up with the LED off. From a light mode it stops everything, then shows the finish
		// view and posts a FinishRunnable, unless the rating prompt is shown instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
			if (mode != MODE_SCREEN_LIGHT && mode != MODE_LED_LIGHT) {
				backPressed = false;
				showIntro = false;
				setMode(0, false);
			} else {
				stopEffects();
				if (!RatingDialogHelper.showRatingPromptIfNeeded(this)) {
					findViewById(R.id.finish).setVisibility(View.VISIBLE);
					uiHandler.post(new FinishRunnable(this));
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1000) {
			// An empty result array counts as not granted. Camera mode is toggled only on a full
			// grant while a request from requestCameraPermission is pending, and then the flag is
			// cleared; on denial it stays set.
			boolean allGranted = grantResults.length > 0;
			if (allGranted) {
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
			}
			if (allGranted && pendingCameraPermission) {
				toggleCamera();
				pendingCameraPermission = false;
			}
		}
	}

	private static boolean isPreHoneycomb() {
		// API 11, the level from which the save moves from onPause to onStop.
		return Build.VERSION.SDK_INT < 11;
	}

	static boolean isMarshmallow() {
		// API 23, the first level with runtime permissions, which is where camera permission must
		// be requested.
		return Build.VERSION.SDK_INT >= 23;
	}
}
