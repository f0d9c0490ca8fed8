/*
 * Runs one parameterized test class over nine report and seminar kinds. Each row gives the kind,
 * the UploadMenu view that opens a chooser dialog, and the item to pick in it. The kind string is
 * also the prefix of the activity class names, so screen() loads the list, Add and Detail screens
 * by reflection, and daftar() picks the matching server list call. The form is held only as an
 * Activity, so its ocKirim handler is found and invoked reflectively.
 */
package belvatia.simpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import belvatia.simpro.api.RestApiLaporan;
import belvatia.simpro.api.RestApiSeminar;
import belvatia.simpro.api.RetroServer;
import belvatia.simpro.model.DataModelLaporan;
import belvatia.simpro.model.ResponseModelLaporan;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;

/**
 * Each report and seminar kind, as a user reaches it from UploadMenu: its list, its add form
 * (refusals, then an upload of a picked file), the new item in the list, and its detail
 * (download of the file with the same bytes, then delete).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ReportTest extends AppTestBase {
    /**
     * Used both as the session's code and as the argument of the server list calls, so uploads
     * made from the forms are found under this user.
     */
    private static final String USER = "2";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> kinds() {
        // Reports use lykegiatan with items 0 to 5 and seminars use lyBerkasSeminar with items 0
        // to 2; the name pattern {0} labels each run by its kind.
        return Arrays.asList(new Object[][]{
                {"Proposal", R.id.lykegiatan, 0}, {"LapBulanan", R.id.lykegiatan, 1},
                {"LapStrategis", R.id.lykegiatan, 2}, {"LapTriwulan", R.id.lykegiatan, 3},
                {"LapTengahTahun", R.id.lykegiatan, 4}, {"LapAkhir", R.id.lykegiatan, 5},
                {"SemProposal", R.id.lyBerkasSeminar, 0}, {"SemTengahTahun", R.id.lyBerkasSeminar, 1},
                {"SemHasil", R.id.lyBerkasSeminar, 2}});
    }

    private final String kind;
    private final int chooser;
    private final int choice;

    public ReportTest(String kind, int chooser, int choice) {
        this.kind = kind;
        this.chooser = chooser;
        this.choice = choice;
    }

    /**
     * For kind "LapBulanan" and suffix "Detail" this loads belvatia.simpro.LapBulananDetail. A
     * missing class throws ClassNotFoundException, and a class that is not an Activity fails in
     * asSubclass.
     */
    private Class<? extends Activity> screen(String suffix) throws ClassNotFoundException {
        return Class.forName("belvatia.simpro." + kind + suffix).asSubclass(Activity.class);
    }

    private Call<ResponseModelLaporan> daftar() {
        RestApiLaporan lap = RetroServer.getClient().create(RestApiLaporan.class);
        RestApiSeminar sem = RetroServer.getClient().create(RestApiSeminar.class);
        // The default branch serves SemHasil, so a kind added without its own case would query the
        // SemHasil list.
        switch (kind) {
            case "Proposal": return lap.getProposal(USER);
            case "LapBulanan": return lap.getLapBulanan(USER);
            case "LapStrategis": return lap.getLapStrategis(USER);
            case "LapTriwulan": return lap.getLapTriwulan(USER);
            case "LapTengahTahun": return lap.getLapTengahTahun(USER);
            case "LapAkhir": return lap.getLapAkhir(USER);
            case "SemProposal": return sem.getSemProposal(USER);
            case "SemTengahTahun": return sem.getSemTengahTahun(USER);
            default: return sem.getSemHasil(USER);
        }
    }

    /** The user's item with this description on the server, or null. */
    private DataModelLaporan onServer(String keterangan) {
        // Runs the call synchronously; an IOException becomes an AssertionError so the method can
        // be used inside wait conditions.
        try {
            ResponseModelLaporan reply = daftar().execute().body();
            for (DataModelLaporan item : reply.getResult()) {
                if (keterangan.equals(item.getKeterangan())) {
                    return item;
                }
            }
            return null;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void uploadListDownloadAndDelete() throws Exception {
        session(USER, "Budi Santoso", "Staf Peneliti", "y");
        UploadMenu menu = start(UploadMenu.class);
        menu.findViewById(chooser).performClick();
        // Picks this run's item in the chooser, which starts the kind's list screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        Activity list = start(screen(""), started(screen("")));

        list.findViewById(R.id.iadd).performClick();
        Activity form = start(screen("Add"), started(screen("Add")));
        String keterangan = "Laporan " + kind + " " + System.nanoTime();
        // Sending with no keterangan is refused with a toast before anything else is checked.
        form.getClass().getMethod("ocKirim", android.view.View.class).invoke(form, (Object) null);
        assertEquals("Keterangan harus diisi", ShadowToast.getTextOfLatestToast());

        // A .txt file is refused and the selected-file layout stays hidden, while a .jpeg is
        // accepted and shows it.
        storageFile("catatan.txt", new byte[]{1});
        pickFile(form, "catatan.txt");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Maaf"));
        assertEquals(LinearLayout.GONE, form.findViewById(R.id.lySelected).getVisibility());
        storageFile("foto.jpeg", new byte[]{2});
        pickFile(form, "foto.jpeg");
        assertEquals(LinearLayout.VISIBLE, form.findViewById(R.id.lySelected).getVisibility());

        // The content embeds the unique keterangan, so the downloaded bytes can only match this
        // run's upload.
        byte[] isi = ("isi " + keterangan).getBytes("UTF-8");
        // Contains a space and the lowercased kind, for example "berkas lapbulanan.pdf".
        String namaFile = "berkas " + kind.toLowerCase() + ".pdf";
        storageFile(namaFile, isi);
        pickFile(form, namaFile);
        ((EditText) form.findViewById(R.id.edKeterangan)).setText(keterangan);
        form.getClass().getMethod("ocKirim", android.view.View.class).invoke(form, (Object) null);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the upload on the server", () -> onServer(keterangan) != null);
        // Closes the result dialog, which starts the list again.
        press(DialogInterface.BUTTON_POSITIVE);

        list = start(screen(""), started(screen("")));
        GridView grid = list.findViewById(R.id.grdData);
        waitUntil("the new item in the list", () -> rowWith(grid, keterangan) >= 0);
        clickRow(grid, rowWith(grid, keterangan));
        Activity detail = start(screen("Detail"), started(screen("Detail")));
        // url1 is the name the server gave the file, and the download below is expected under
        // simpro-kegiatan in external storage with that name.
        String url1 = onServer(keterangan).getUrl1();
        assertTrue(textOf(detail.getWindow().getDecorView()).contains(keterangan));

        detail.findViewById(R.id.lyurl1).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        File unduhan = new File(Environment.getExternalStorageDirectory(), "simpro-kegiatan/" + url1);
        // Waits until the file reaches the full length before reading it, then compares it byte
        // for byte.
        waitUntil("the downloaded file", () -> unduhan.length() == isi.length);
        assertArrayEquals(isi, Files.readAllBytes(unduhan.toPath()));

        detail.findViewById(R.id.idelete).performClick();
        // Confirms the delete, after which the detail starts the list and shows the success toast;
        // the server then no longer returns the item.
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the delete", () -> shadowOf(app()).peekNextStartedActivity() != null);
        started(screen(""));
        assertEquals("Data berhasil dihapus", ShadowToast.getTextOfLatestToast());
        assertFalse(onServer(keterangan) != null);
    }

    @Test
    public void detailWithoutExtrasGoesBackAndAFailedDownloadIsReported() throws Exception {
        session(USER, "Budi Santoso", "Staf Peneliti", "y");
        // A detail with no extras starts the list instead.
        start(screen("Detail"));
        started(screen(""));

        Intent tanpaBerkas = new Intent(app(), screen("Detail")).putExtra("keterangan", "tanpa berkas");
        // Without a url1 extra the file row is hidden.
        assertEquals(View.GONE, start(screen("Detail"), tanpaBerkas).findViewById(R.id.lyurl1).getVisibility());

        Activity detail = start(screen("Detail"), new Intent(app(), screen("Detail")).putExtra("url1", "hilang.pdf"));
        detail.findViewById(R.id.lyurl1).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Either outcome ends the wait, so a wrong outcome fails the assert below instead of
        // running until the wait gives up.
        waitUntil("the download's outcome", () -> textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .matches("(?s).*Download (Selesai|gagal).*"));
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Download gagal"));
    }
}
