/*
 * Drives one full app start under Robolectric: the splash screen runs, three seconds of
 * main-looper time pass, and the activity it started is then launched from that same intent. The
 * landing screen's class, title and all its visible texts are printed, showing where a fresh start
 * ends up.
 */
package belvatia.simpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app here: the stand-in server, then the launcher AwalSplashScreen under Robolectric,
 * and prints the screen it lands on with its texts. Run with `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

    @Test
    public void run() throws ClassNotFoundException {
        System.out.println("Server: " + System.getProperty("simpro.server"));
        start(AwalSplashScreen.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app()).getNextStartedActivity();
        // The class is taken from the intent's component, so this follows whichever screen the
        // splash chose without naming it.
        Activity screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        System.out.println("Landed on: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        System.out.print(textOf(screen.getWindow().getDecorView()));
    }
}
