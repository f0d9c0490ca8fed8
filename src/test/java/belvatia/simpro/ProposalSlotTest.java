/*
 * Checks that a proposal's file slot can be filled after the proposal exists. A proposal is
 * uploaded for user 3 with uploadFile and found again through getProposal. It is then opened in
 * xProposalEdit, and its first slot is filled through xProposalUploadFile.
 */
package belvatia.simpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import belvatia.simpro.api.RestApiLaporan;
import belvatia.simpro.api.RetroServer;
import belvatia.simpro.model.DataModelLaporan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * xProposalEdit's empty slot opens xProposalUploadFile, which puts a picked file into that slot.
 */
@RunWith(RobolectricTestRunner.class)
public class ProposalSlotTest extends AppTestBase {

    /**
     * Synchronous lookup of user 3's proposals that returns the first with this keterangan, or
     * null. Any exception becomes an AssertionError so the method can serve inside a wait
     * condition.
     */
    private static DataModelLaporan proposal(String keterangan) {
        try {
            for (DataModelLaporan item : RetroServer.getClient().create(RestApiLaporan.class)
                    .getProposal("3").execute().body().getResult()) {
                if (keterangan.equals(item.getKeterangan())) {
                    return item;
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void uploadFileFillsTheProposalSlot() throws Exception {
        session("3", "Sari Wulandari", "Koordinator Program", "y");
        uploadFile("receiver-upload-proposal.php?id_user=3&jenisproposal=Awal&keterangan=slot&bulan=1&tahun=2026&dari=1&sampai=6",
                "awal.pdf");
        waitUntil("the proposal", () -> proposal("slot") != null);
        String id = proposal("slot").getId();

        xProposalEdit edit = start(xProposalEdit.class, new Intent(app(), xProposalEdit.class).putExtra("idproposal", id));
        // The slot's layout passes nomorurl "url1" to say which slot the picked file fills.
        edit.findViewById(R.id.lyurl1).performClick();
        Intent intent = started(xProposalUploadFile.class);
        assertEquals("url1", intent.getStringExtra("nomorurl"));
        xProposalUploadFile form = start(xProposalUploadFile.class, intent);

        storageFile("lampiran.pdf", new byte[]{1});
        // A PDF is refused in this form; the toast lists the accepted types.
        pickFile(form, "lampiran.pdf");
        assertEquals("Maaf, Hanya file doc / docx / zip / rar", ShadowToast.getTextOfLatestToast());

        storageFile("revisi.docx", new byte[]{2, 3});
        pickFile(form, "revisi.docx");
        form.ocKirim(null);
        press(DialogInterface.BUTTON_POSITIVE);
        // The server stores the file as the proposal id, a hyphen and the file name; for id "14"
        // that is "14-revisi.docx".
        waitUntil("the file in slot url1", () -> (id + "-revisi.docx").equals(proposal("slot").getUrl1()));
        // Closing the result dialog starts Menu.
        press(DialogInterface.BUTTON_POSITIVE);
        started(Menu.class);
    }
}
