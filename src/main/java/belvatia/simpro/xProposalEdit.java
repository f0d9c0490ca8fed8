/*
 * Shows one proposal's details and lets the user upload a file for its url1 slot. Once a file name
 * is shown, a tap opens a delete confirmation instead. The proposal id arrives as the "idproposal"
 * extra and is forwarded to xProposalUploadFile together with nomorurl "url1".
 */
package belvatia.simpro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import belvatia.simpro.model.DataModelLaporan;

import java.util.ArrayList;
import java.util.List;

public class xProposalEdit extends Activity {

    ProgressBar pb;
    LinearLayout lyurl1;

    /**
     * tvnamafile1 doubles as a state flag: while it shows the upload prompt text a tap opens the
     * uploader; otherwise the tap treats its text as a file name to delete.
     */
    TextView tvdari, tvjenis, tvketerangan, tvtglupload, tvtglupdateteakhir, tvnamafile1;
    String sidproposal;
    String sketerangan, sjenis, sdari, stglupload, stglupdateterakhir, surl1;

    private List<DataModelLaporan> mItems = new ArrayList<DataModelLaporan>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xproposal_edit);

        pb =findViewById(R.id.pb);

        tvdari = findViewById(R.id.tvOleh);
        tvjenis = findViewById(R.id.tvJenis);
        tvketerangan = findViewById(R.id.tvKeterangan);
        tvtglupload = findViewById(R.id.tvupload);
        tvtglupdateteakhir = findViewById(R.id.tvterakhir);
        lyurl1 = findViewById(R.id.lyurl1);
        tvnamafile1 = findViewById(R.id.tvnamafile1);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sidproposal = extras.getString("idproposal");
        } else {
            // Without extras the app goes back to Menu, but onCreate keeps running with
            // sidproposal still null.
            onBackPressed();
        }

        lyurl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is lowercased before comparing with the prompt, so its capitalisation
                // on screen does not matter.
                if (tvnamafile1.getText().toString().toLowerCase().equals("klik disini untuk upload file")) {
                    Intent upFile = new Intent(getApplicationContext(), xProposalUploadFile.class);
                    upFile.putExtra("idproposal",sidproposal);
                    upFile.putExtra("nomorurl","url1");
                    startActivity(upFile);
                } else {
                    DialogHapus("url1",tvnamafile1.getText().toString());
                }
            }
        });
    }

    /**
     * Copies the string fields into the views; the file label is replaced only when surl1 is
     * non-empty, so an empty url keeps the upload prompt and the tap handler keeps offering
     * upload.
     */
    public void isitext(){
        tvdari.setText(sdari);
        tvjenis.setText(sjenis);
        tvketerangan.setText(sketerangan);
        tvtglupload.setText(stglupload);
        tvtglupdateteakhir.setText(stglupdateterakhir);
        if (!surl1.equals("")){ tvnamafile1.setText(surl1); }
    }

    public void DialogHapus(String tipe, String yangNamanya){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through one of its two buttons; "Tidak"
        // cancels it.
        builder.setMessage("Anda ingin menghapus file "+yangNamanya+" ?")
                .setCancelable(false)
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode ==KeyEvent.KEYCODE_BACK){
            onBackPressed();
        }
        return false;
    }

    /**
     * Clears the task and starts Menu, as UploadMenu does, rather than returning to the previous
     * screen.
     */
    @Override
    public void onBackPressed() {
        Intent goMenu = new Intent(getApplicationContext(), Menu.class);
        goMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(goMenu);
    }

}
