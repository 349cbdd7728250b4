/*
 * Sets up process-wide state as the application starts. It stores the Application instance and
 * creates the shared ErrorReporter once.
 */
package clock.led.flash;

import android.app.Application;

public class FlashlightApp extends Application {
    static FlashlightApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        FlashlightApp.instance = this;
        // The null check keeps a single reporter even if onCreate runs again.
        if (ErrorReporter.instance == null) {
            ErrorReporter.instance = new ErrorReporter(this);
        }
        
        try {
            // Preload the AsyncTask class
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
        
    }

}
