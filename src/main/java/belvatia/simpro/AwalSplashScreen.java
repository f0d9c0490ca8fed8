/*
 * Waits on the main thread for a fixed delay, then reads the stored session table to pick the
 * first real screen. It then closes itself, so back does not return to the logo.
 */
package belvatia.simpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import belvatia.simpro.adapter.SQLiteHelper;

/**
 * The launcher. It shows the logo for a moment, then opens Menu when a session is stored and the
 * login screen otherwise.
 */
public class AwalSplashScreen extends Activity {
    /**
     * Delay in milliseconds handed to postDelayed.
     */
    private static final int LAMA_SPLASH = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.awal_splash_screen);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SQLiteHelper dbcenter = new SQLiteHelper(getApplicationContext());
                // Any stored session row counts as signed in; the row's contents are not checked
                // here.
                Class<?> tujuan = dbcenter.get_session().size() > 0 ? Menu.class : Login.class;
                startActivity(new Intent(getApplicationContext(), tujuan));
                // Removes the splash from the back stack once the next screen has been started.
                finish();
            }
        }, LAMA_SPLASH);
    }
}
