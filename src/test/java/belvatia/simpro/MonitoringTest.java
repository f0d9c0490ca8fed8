/*
 * Exercises the monitoring screens: the year dialog opened from Menu, the percentages Pemantauan
 * shows for a year, PemantauanList with a count per activity, and PemantauanListDetail for one
 * person. Uploads go through the base class's uploadFile. They are then confirmed by polling user
 * 2's monthly list, so a screen is opened only once the server holds the new row. Results are
 * checked through the text of views, the progress bars, toasts and the extras of started intents.
 */
package belvatia.simpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;

import belvatia.simpro.api.RestApiPemantauan;
import belvatia.simpro.api.RetroServer;
import belvatia.simpro.model.DataModelPemantauan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Monitoring: Menu's year dialog, the year's percentages, one kind's activities with their
 * counts, and the uploads of one responsible person. Each test keeps to a year of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest extends AppTestBase {

    /**
     * Depth-first search of the view tree for the first EditText, returning null when none exists.
     * The dialog's input is found by its type rather than by an id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void enterYear(Menu menu, String tahun) {
        // The monitoring card opens the year dialog; its first EditText takes the year and the
        // positive button submits it.
        menu.findViewById(R.id.lyPemantauan).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(tahun);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Uploads a PDF named after keterangan as user 2 for month 1 of the given year. It then polls
     * getDaftarBulanan("2") until a row with that keterangan is returned, so callers may open
     * screens right after.
     */
    private static void uploadBulanan(String keterangan, String tahun) throws Exception {
        uploadFile("receiver-upload-bulanan.php?id_user=2&keterangan=" + keterangan + "&bulan=1&tahun=" + tahun,
                keterangan + ".pdf");
        RestApiPemantauan api = RetroServer.getClient().create(RestApiPemantauan.class);
        waitUntil("the upload", () -> {
            try {
                for (DataModelPemantauan row : api.getDaftarBulanan("2").execute().body().getResult()) {
                    if (keterangan.equals(row.getKeterangan())) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void yearDialogOpensPemantauanWithTheServersPercentages() throws Exception {
        session("5", "Hendra Gunawan", "kabalai", "n");
        Menu menu = start(Menu.class);
        // A three-digit year starts nothing, while the four-digit one below starts Pemantauan with
        // it in the "tahun" extra.
        enterYear(menu, "203");
        assertNull(shadowOf(app()).getNextStartedActivity());

        enterYear(menu, "2031");
        Intent intent = started(Pemantauan.class);
        assertEquals("2031", intent.getStringExtra("tahun"));
        Pemantauan before = start(Pemantauan.class, intent);
        // Before any upload for 2031 the monthly percentage reads 0.0%.
        waitUntil("the percentages", () -> textOf(before.findViewById(R.id.tvbulanan)).equals("0.0%\n"));

        uploadBulanan("bulanan2031", "2031");
        Pemantauan after = start(Pemantauan.class, intent);
        // After one monthly upload the text reads 66.67% while the bar holds 66, so the fraction
        // is dropped rather than rounded.
        waitUntil("the new percentages", () -> textOf(after.findViewById(R.id.tvbulanan)).equals("66.67%\n"));
        assertEquals(66, ((ProgressBar) after.findViewById(R.id.pbbulanan)).getProgress());
        // Only the monthly kind changed; the proposal kind stays at zero.
        assertEquals("0.0%\n", textOf(after.findViewById(R.id.tvprop)));
        assertEquals(0, ((ProgressBar) after.findViewById(R.id.pbprop)).getProgress());
    }

    @Test
    public void kindListShowsCountsAndOpensTheResponsiblePersonsUploads() throws Exception {
        session("1", "Admin Balai", "admin", "n");
        // Each screen started without extras starts its parent instead: PemantauanList goes to
        // Pemantauan, and PemantauanListDetail goes to PemantauanList.
        start(PemantauanList.class);
        started(Pemantauan.class);
        start(PemantauanListDetail.class);
        started(PemantauanList.class);
        uploadBulanan("bulanan2032", "2032");
        Pemantauan pemantauan = start(Pemantauan.class, new Intent(app(), Pemantauan.class).putExtra("tahun", "2032"));
        pemantauan.findViewById(R.id.lyBulanan).performClick();
        PemantauanList list = start(PemantauanList.class, started(PemantauanList.class));
        GridView grid = list.findViewById(R.id.grdData);
        // Waits until the adapter exists and holds three activity rows before looking rows up.
        waitUntil("the activities", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        int k02 = rowWith(grid, "K02");
        // The third line of a row is its count, and K02 has no uploads, so clicking it only shows
        // a toast and starts nothing.
        assertEquals("Jumlah : 0", textOf(grid.getAdapter().getView(k02, null, grid)).split("\n")[2]);
        clickRow(grid, k02);
        assertEquals("Tidak ada data untuk ditampilkan", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        int k01 = rowWith(grid, "K01");
        assertEquals("Jumlah : 1", textOf(grid.getAdapter().getView(k01, null, grid)).split("\n")[2]);
        // K01 holds the upload from user 2, so its click opens the detail with pj "2".
        clickRow(grid, k01);
        Intent intent = started(PemantauanListDetail.class);
        assertEquals("2", intent.getStringExtra("pj"));
        PemantauanListDetail detail = start(PemantauanListDetail.class, intent);
        GridView uploads = detail.findViewById(R.id.grdData);
        waitUntil("the person's uploads", () -> rowWith(uploads, "bulanan2032") >= 0);

        // Back from the detail starts PemantauanList again with its judul and tahun extras, so the
        // list can reload the same kind and year.
        detail.onBackPressed();
        Intent back = started(PemantauanList.class);
        assertEquals("Lap. Bulanan", back.getStringExtra("judul"));
        assertEquals("2032", back.getStringExtra("tahun"));
    }
}
