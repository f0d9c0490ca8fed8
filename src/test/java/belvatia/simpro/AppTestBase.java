/*
 * Gives every screen test the same world: a server process serving stubs/data, reached through the
 * simpro.server property that RetroServer reads, plus mounted storage and granted storage
 * permissions. Tests seed state with session and uploadFile, open screens with start, wait for
 * network replies with waitUntil and check navigation with started. textOf, rowWith and clickRow
 * find and tap list rows by their visible text rather than by ids.
 */
package belvatia.simpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import belvatia.simpro.adapter.FilePicker;
import belvatia.simpro.adapter.SQLiteHelper;
import belvatia.simpro.adapter.uploader;
import belvatia.simpro.api.RetroServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared set-up of the screen tests: the stand-in server from stubs/ (one per JVM, its address
 * in the property simpro.server), mounted external storage with its permissions granted, and
 * helpers that drive screens the way a user does.
 */
public abstract class AppTestBase {

    @Before
    public void setUpEnvironment() throws IOException {
        // The property is set once per JVM, so only the first test starts the server and later
        // ones reuse it.
        if (System.getProperty("simpro.server") == null) {
            System.setProperty("simpro.server", startStub("stubs/data"));
        }
        // FilePicker and storageFile use Environment's external storage directory, which must be
        // mounted under Robolectric.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts `java stubs/StubServer.java 0 dataDir`; it lives until the JVM ends. */
    public static String startStub(String dataDir) throws IOException {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/StubServer.java", "0", dataDir)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Destroying the process in a shutdown hook ties its lifetime to the JVM's.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.contains("http://")) {
            throw new IOException("stand-in server did not start: " + line);
        }
        return line.substring(line.indexOf("http://"));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Appends a session row to the app's database; screens that read the last session row will use
     * it.
     */
    public static void session(String kode, String nama, String tipe, String pj) {
        new SQLiteHelper(app()).tambah_session(kode, nama, tipe, pj);
    }

    /** Runs the main looper until the condition holds; network replies arrive on other threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 seconds; idling the looper each time runs the Retrofit
        // callbacks that RetroServer's executor posts to the main thread.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so any request made in
        // onCreate is already sent when this returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    /** The activity most recently started, checked against the class expected. */
    public static Intent started(Class<?> expected) {
        // Takes one started intent and clears the rest, so the next call sees only activities
        // started after this one; when nothing was started, null is compared with the expected
        // name and the test fails.
        Intent last = shadowOf(app()).getNextStartedActivity();
        shadowOf(app()).clearNextStartedActivities();
        assertEquals(expected.getName(), last == null ? null : last.getComponent().getClassName());
        return last;
    }

    /** Presses a button of the latest androidx dialog. */
    public static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs whatever the button's handler posted to the main thread before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File storageFile(String name, byte[] data) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** Sends a file to one of the server's receivers the way the forms do, as set-up data. */
    public static void uploadFile(String receiverAndQuery, String name) throws IOException {
        uploader upload = new uploader();
        // The receiver path and query are appended to the same base address the app uses; the
        // file's content is its own name in UTF-8.
        upload.setUrlAndFile(RetroServer.getBaseUrl() + receiverAndQuery,
                storageFile(name, name.getBytes("UTF-8")).getPath(), "set-up");
        upload.execute();
    }

    /** Presses Browse, picks the named file in FilePicker and hands its result back to the form. */
    public static void pickFile(Activity form, String name) {
        // The form must start FilePicker for a result when Browse is pressed; that request intent
        // is reused below so the result is matched to it.
        form.findViewById(R.id.browse).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        FilePicker picker = start(FilePicker.class, request);
        ListView list = picker.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Row texts are compared whole, so a folder needs its trailing "/", and every matching
            // row is clicked.
            if (name.equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        // Fails when no row matched, since the picker then never set RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** All the text of a view and its children. */
    public static String textOf(View view) {
        // A TextView ends the walk, so a Button, being a TextView, counts too; each text gets its
        // own line.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The position of the first row whose text holds the given text, or -1. */
    public static int rowWith(AdapterView<?> grid, String text) {
        if (grid.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each row is built fresh with getView(i, null, grid), so the check sees what the
            // adapter would show, whatever is on screen.
            if (textOf(grid.getAdapter().getView(i, null, grid)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    public static void clickRow(AdapterView<?> grid, int position) {
        // The click goes through performItemClick with a freshly built row view, reaching the
        // grid's OnItemClickListener even when the row is not laid out; idling then runs the work
        // it posted.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
