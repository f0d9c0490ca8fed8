/*
 * Drives the app's entry activities under Robolectric and checks their screens, the activity each
 * one starts next and the rows they leave in SQLiteHelper. Each test first seeds a session with
 * the base class's session helper, or clears it. It then starts an activity and clicks its views
 * or dialog buttons, and checks toasts, view visibility, started activities or stored rows. A step
 * that depends on a network reply is followed by waitUntil with a condition instead of an
 * immediate assert. The test that repoints the simpro.server system property restores it in a
 * finally block, so later tests see the original address.
 */
package belvatia.simpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import belvatia.simpro.adapter.BackgroundService;
import belvatia.simpro.adapter.SQLiteHelper;
import belvatia.simpro.api.RestApiPengumuman;
import belvatia.simpro.api.RetroServer;
import belvatia.simpro.model.DataModelPengumuman;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The entry screens: splash, login, Menu, announcements, budget revisions and the upload menu.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryTest extends AppTestBase {

    /**
     * Returns the last row of a SQLiteHelper result, for example index 1 of a two-row list. An
     * empty list gives null, so a following get fails with a NullPointerException rather than an
     * assertion message.
     */
    private static HashMap<String, String> stored(List<HashMap<String, String>> rows) {
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    @Test
    public void splashOpensLoginWithoutSessionAndMenuWithOne() {
        start(AwalSplashScreen.class);
        // The splash starts its next screen only after time passes on the main looper, so the
        // looper is idled three seconds before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(Login.class);

        // With a stored session the same splash goes to Menu instead of Login.
        session("1", "Admin Balai", "admin", "n");
        start(AwalSplashScreen.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(Menu.class);
    }

    /**
     * Fills both fields of a fresh Login and clicks the button. It returns without waiting, so
     * each caller waits for the outcome it expects.
     */
    private Login login(String user, String pass) {
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.edUser)).setText(user);
        ((EditText) login.findViewById(R.id.edPass)).setText(pass);
        login.findViewById(R.id.btLogin).performClick();
        return login;
    }

    @Test
    public void loginStoresSessionWithUploadRightAndOpensMenu() {
        // The helper is opened before the login so the rows written by the login can be read
        // afterwards.
        SQLiteHelper db = new SQLiteHelper(app());
        login("andi", "andi123");
        // peekNextStartedActivity leaves the intent queued, so started can still check it on the
        // next line.
        waitUntil("Menu", () -> shadowOf(app()).peekNextStartedActivity() != null);
        started(Menu.class);
        assertEquals("n", stored(db.get_pj()).get("pj"));

        // Clears the first login's session rows before the second login, whose stored values are
        // checked below.
        db.hapus_session();
        login("budi", "budi123");
        waitUntil("Menu", () -> shadowOf(app()).peekNextStartedActivity() != null);
        started(Menu.class);
        assertEquals("2", stored(db.get_session()).get("kode"));
        assertEquals("Budi Santoso", stored(db.get_session()).get("nama"));
        assertEquals("Staf Peneliti", stored(db.get_session()).get("tipe"));
        assertEquals("y", stored(db.get_pj()).get("pj"));
    }

    @Test
    public void refusedLoginShowsServerMessageAndEmptyFieldIsNotSent() {
        // Asserted at once, with no wait, because an empty password is refused before any request
        // is made.
        login("budi", "");
        assertEquals("Username dan password harus diisi", ShadowToast.getTextOfLatestToast());

        login("budi", "salah");
        // The wrong password is refused with the server's own message, and after it no activity
        // was started and no session row exists.
        waitUntil("the refusal", () -> "Username atau password salah".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(new SQLiteHelper(app()).get_session().isEmpty());
    }

    @Test
    public void menuShowsNameRoleAndCardsByRightsAndStartsService() {
        // An admin session with pj "n" shows the monitoring card but hides the upload card.
        session("1", "Admin Balai", "admin", "n");
        Menu menu = start(Menu.class);
        assertTrue(textOf(menu.findViewById(R.id.tvnama)).contains("Admin Balai"));
        assertTrue(textOf(menu.findViewById(R.id.tvrule)).contains("admin"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cvPemantauan).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.cvUploadFile).getVisibility());
        // Menu also starts BackgroundService; getNextStartedService takes the first queued service
        // start, so it is read before the next Menu is started.
        assertEquals(BackgroundService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // Across these three sessions the upload card follows pj, since "y" shows it, while the
        // monitoring card follows the role and is hidden for "Staf Peneliti".
        session("3", "Sari Wulandari", "Koordinator Program", "y");
        menu = start(Menu.class);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cvPemantauan).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cvUploadFile).getVisibility());

        session("2", "Budi Santoso", "Staf Peneliti", "y");
        menu = start(Menu.class);
        assertEquals(View.GONE, menu.findViewById(R.id.cvPemantauan).getVisibility());
    }

    @Test
    public void menuBackAsksAndLogOutClearsSession() {
        session("2", "Budi Santoso", "Staf Peneliti", "y");
        Menu menu = start(Menu.class);
        // Back asks for confirmation; the negative answer leaves Menu running.
        menu.onBackPressed();
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Anda ingin keluar Aplikasi ?"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!menu.isFinishing());

        // The exit icon asks the same way, but its positive answer clears the session and returns
        // to the splash.
        menu.findViewById(R.id.imgExit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        started(AwalSplashScreen.class);
        assertTrue(new SQLiteHelper(app()).get_session().isEmpty());

        // Without a session, Menu starts the splash itself and finishes.
        Menu withoutSession = start(Menu.class);
        started(AwalSplashScreen.class);
        assertTrue(withoutSession.isFinishing());
    }

    /**
     * Fetches the whole announcement list synchronously on the test thread and returns the first
     * item whose text equals isi, or null. Texts carry a nanoTime suffix, so a match can only be
     * this run's post.
     */
    private DataModelPengumuman announcement(String isi) throws Exception {
        List<DataModelPengumuman> list = RetroServer.getClient().create(RestApiPengumuman.class)
                .getPengumuman().execute().body().getResult();
        for (DataModelPengumuman item : list) {
            if (isi.equals(item.getPengumuman())) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void announcementsPostedWithAndWithoutFileAreListedAndBadgeClears() throws Exception {
        session("1", "Admin Balai", "admin", "n");
        SQLiteHelper db = new SQLiteHelper(app());
        // Raises the announcement badge flag, which opening Pengumuman must reset to "0".
        db.tambah_beritabaruPengumuman();

        Pengumuman list = start(Pengumuman.class);
        assertEquals("0", stored(db.get_beritabaru()).get("pengumuman"));
        list.findViewById(R.id.iadd).performClick();
        // The click only queues an intent; passing started(...) to start launches the form with
        // that exact intent.
        PengumumanAdd form = start(PengumumanAdd.class, started(PengumumanAdd.class));
        String teks = "Rapat evaluasi " + System.nanoTime();
        ((EditText) form.findViewById(R.id.edKeterangan)).setText(teks);
        // Sends without an attachment; the positive press confirms, and the form then starts the
        // list again.
        form.octanpalampiran(null);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the list", () -> shadowOf(app()).peekNextStartedActivity() != null);
        list = start(Pengumuman.class, started(Pengumuman.class));
        GridView grid = list.findViewById(R.id.grdData);
        waitUntil("the text-only announcement", () -> rowWith(grid, teks) >= 0);

        form = start(PengumumanAdd.class);
        String teksFile = "Jadwal seminar " + System.nanoTime();
        // A .txt file is not accepted, so the no-attachment button stays visible; once jadwal.pdf
        // is picked it is hidden.
        storageFile("catatan.txt", new byte[]{1});
        pickFile(form, "catatan.txt");
        assertEquals(View.VISIBLE, form.findViewById(R.id.btanpalampiran).getVisibility());
        storageFile("jadwal.pdf", new byte[]{7, 7});
        pickFile(form, "jadwal.pdf");
        assertEquals(View.GONE, form.findViewById(R.id.btanpalampiran).getVisibility());
        ((EditText) form.findViewById(R.id.edKeterangan)).setText(teksFile);
        form.ocKirim(null);
        press(DialogInterface.BUTTON_POSITIVE);
        // The checked exception from the network call is rethrown as AssertionError because the
        // wait condition cannot throw it.
        waitUntil("the upload", () -> {
            try {
                return announcement(teksFile) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Closes the result dialog, which starts the list again.
        press(DialogInterface.BUTTON_POSITIVE);
        list = start(Pengumuman.class, started(Pengumuman.class));
        GridView grid2 = list.findViewById(R.id.grdData);
        waitUntil("the announcement with its file", () -> rowWith(grid2, teksFile) >= 0);
        // The server's URL ends in the picked file's name, and the grid row shows it after "File :
        // ".
        String url = announcement(teksFile).getUrl_1();
        assertTrue(url.endsWith("jadwal.pdf"));
        assertTrue(textOf(grid2.getAdapter().getView(rowWith(grid2, teksFile), null, grid2)).contains("File : " + url));
    }

    @Test
    public void revisionsAreListedAndBadgeClears() {
        session("1", "Admin Balai", "admin", "n");
        SQLiteHelper db = new SQLiteHelper(app());
        // Raises the revisi anggaran badge flag, which opening RevisiAnggaran resets to "0".
        db.tambah_beritabaruAnggaran();
        RevisiAnggaran list = start(RevisiAnggaran.class);
        assertEquals("0", stored(db.get_beritabaru()).get("revisianggaran"));
        GridView grid = list.findViewById(R.id.grdData);
        // Waits for a known row so the adapter is filled, then checks the file line of row 0.
        waitUntil("the revisions", () -> rowWith(grid, "Revisi anggaran tahap II khusus kegiatan diseminasi") >= 0);
        assertTrue(textOf(grid.getAdapter().getView(0, null, grid)).contains("File : revisi-tahap-1.pdf"));
    }

    @Test
    public void uploadMenuFillsTheSixDeadlinesAndClearsBadge() {
        session("2", "Budi Santoso", "Staf Peneliti", "y");
        SQLiteHelper db = new SQLiteHelper(app());
        // Raises the upload badge flag, which opening UploadMenu resets to "0".
        db.tambah_beritabaruUpload();
        UploadMenu menu = start(UploadMenu.class);
        assertEquals("0", stored(db.get_beritabaru()).get("upload"));
        // eAkhir is waited on, then all six fields are read together. Each text ends in a newline,
        // so joined they give six lines in the order proposal, bulanan, strategis, triwulan,
        // tengah tahun and akhir.
        waitUntil("the deadlines", () -> textOf(menu.findViewById(R.id.eAkhir)).contains("2026-12-15"));
        assertEquals("2026-02-15\n2026-03-05\n2026-04-10\n2026-04-15\n2026-07-15\n2026-12-15\n",
                textOf(menu.findViewById(R.id.eProposal)) + textOf(menu.findViewById(R.id.eBulanan))
                        + textOf(menu.findViewById(R.id.eStrategis)) + textOf(menu.findViewById(R.id.eTriwulan))
                        + textOf(menu.findViewById(R.id.eTengahtahun)) + textOf(menu.findViewById(R.id.eAkhir)));
    }

    @Test
    public void uploadMenuHidesDeadlinesWhenServerHasNoneAnswersWithAnErrorOrFails() throws Exception {
        session("2", "Budi Santoso", "Staf Peneliti", "y");
        // Saved so the finally block can restore the address for later tests.
        String server = System.getProperty("simpro.server");
        try {
            // With the startStub server the reply carries no deadlines, so the deadline layout is
            // hidden and a toast says so.
            System.setProperty("simpro.server", startStub("target/no-data"));
            UploadMenu menu = start(UploadMenu.class);
            waitUntil("the deadline reply", () -> menu.findViewById(R.id.lydeathline).getVisibility() == View.GONE);
            assertEquals("Belum ada batas akhir laporan", ShadowToast.getTextOfLatestToast());

            // An unknown path under the real server returns an error status, whose message "not
            // found" is shown as the toast.
            System.setProperty("simpro.server", server + "hilang/");
            UploadMenu notFound = start(UploadMenu.class);
            waitUntil("the error status", () -> notFound.findViewById(R.id.lydeathline).getVisibility() == View.GONE);
            assertEquals("not found", ShadowToast.getTextOfLatestToast());

            // Nothing answers on port 1 of the loopback address, so the call fails; only the
            // hidden layout is checked here, not a toast.
            System.setProperty("simpro.server", "http://127.0.0.1:1/androx/");
            UploadMenu unreachable = start(UploadMenu.class);
            waitUntil("the failure", () -> unreachable.findViewById(R.id.lydeathline).getVisibility() == View.GONE);
        } finally {
            System.setProperty("simpro.server", server);
        }
    }
}
