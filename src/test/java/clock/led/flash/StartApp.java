/*
 * Registers a back camera with a flash, sets up the Flashlight activity, feeds it a battery
 * broadcast and drains the main looper, then prints what its views and fields show and draws the
 * whole window into a PNG.
 */
package clock.led.flash;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does (run with -Dtest=StartApp): a device with a back camera that has
 * a flash, FlashlightApp and then Flashlight from the manifest; prints the screen and writes
 * target/flashlight.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Added before setup(), which runs the activity through create and resume, so the camera
        // is there when the activity starts.
        Device.addBackCameraWithFlash();
        Flashlight app = Robolectric.buildActivity(Flashlight.class).setup().get();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        // Runs what is queued on the main looper, such as the broadcast delivery and the AdView
        // stub's loaded callback, before any view is read.
        shadowOf(app.getMainLooper()).idle();

        System.out.println("date      " + text(app, R.id.date) + "  " + text(app, R.id.weekday) + "  " + text(app, R.id.ampm));
        System.out.println("time      " + text(app, R.id.timehour) + ":" + text(app, R.id.timemin));
        System.out.println("battery   icon level " + app.batteryLevel);
        System.out.println("light     " + (app.findViewById(R.id.btn_led).isSelected() ? "LED" : "screen")
                + ", torch " + (Device.torchOn() ? "on" : "off"));
        System.out.println("error     " + (app.errorMessage.getVisibility() == View.VISIBLE ? "shown" : "not shown"));

        View window = app.getWindow().getDecorView();
        // Needs the window laid out by setup(); a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/flashlight.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture   target/flashlight.png");
    }

    private static String text(Flashlight app, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) app.findViewById(id)).getText().toString();
    }
}
