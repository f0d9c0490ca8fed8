/*
 * Lets the user pick one file through FilePicker and shows its name, its size and, for images, a
 * small preview. On confirmation it hands the path to uploader together with the proposal id and
 * slot name from the starting intent. letakfile carries the chosen path between onActivityResult,
 * KlikClear and ocKirim, with "0" meaning nothing is selected. After the upload is started, a
 * dialog leads back to Menu.
 */
package belvatia.simpro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import belvatia.simpro.adapter.FilePicker;
import belvatia.simpro.adapter.uploader;
import belvatia.simpro.api.RetroServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class xProposalUploadFile extends Activity {

    /**
     * Request code matched in onActivityResult to recognise the FilePicker reply.
     */
    private static final int REQUEST_PICK_FILE = 1;
    private ImageView img;
    private File selectedFile;
    private Button Browse, Clear;
    private TextView tvfileSize, tvfilePath, tvselected;
    private LinearLayout lySelected;
    /**
     * Path of the selected file, or the sentinel "0" when none is chosen; ocKirim does not upload
     * while it is "0".
     */
    private String letakfile = "0";
    /**
     * Upload endpoint built once from RetroServer's base URL; ocKirim appends the idproposal and
     * nomorurl query parameters.
     */
    private String urlupload = RetroServer.getBaseUrl() + "receiver-upload.php";
    String sidproposal, snomorurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xproposal_uploadfile);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sidproposal = extras.getString("idproposal");
            snomorurl = extras.getString("nomorurl");
        } else {
            onBackPressed();
        }

        Browse = findViewById(R.id.browse);
        lySelected = findViewById(R.id.lySelected);
        tvselected = findViewById(R.id.tvselected);
        tvfilePath = findViewById(R.id.tvfile_path);
        Clear = findViewById(R.id.clear);
        Clear.setVisibility(View.GONE);
        img = findViewById(R.id.imageView1);
        tvfileSize = findViewById(R.id.tvfile_size);

        Browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent filePicker = new Intent(xProposalUploadFile.this, FilePicker.class);
                startActivityForResult(filePicker, REQUEST_PICK_FILE);
            }
        });
    }

    /**
     * Resets the selection and its views to the empty state; it has the View-taking signature of
     * an onClick handler, and onActivityResult also calls it to reject a file.
     */
    public void KlikClear(View view) {
        letakfile = "0";
        tvselected.setText("Select file");
        tvfilePath.setText(" ");
        img.setImageBitmap(null);
        Clear.setVisibility(View.GONE);
        tvfileSize.setText("");
        lySelected.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_FILE) {
                // Only a reply carrying a "file_path" extra is handled; the displayed name is the
                // last segment after splitting the path on "/".
                if (data.hasExtra("file_path")) {
                    selectedFile = new File(data.getStringExtra("file_path"));
                    tvfilePath.setText(selectedFile.getPath());
                    lySelected.setVisibility(View.VISIBLE);
                    Clear.setVisibility(View.VISIBLE);
                    String[] asplit = selectedFile.getPath().split("/");
                    letakfile = selectedFile.getPath();
                    String namafile = asplit[asplit.length - 1];
                    tvfilePath.setText(namafile);
                    tvselected.setText("Selected file : ");

                    // Extension tests use contains on the lowercased name, so a name holding one
                    // of these strings anywhere matches; for example "a.png.zip" gets a preview.
                    if (namafile.toLowerCase().contains(".jpg") || namafile.toLowerCase().contains(".jpeg") || namafile.toLowerCase().contains(".png")) {
                        img.setVisibility(View.VISIBLE);
                        img.setImageBitmap(getbitpam(selectedFile.getPath()));
                    } else {
                        img.setVisibility(View.GONE);
                    }

                    // Names containing none of .doc, .zip or .rar are rejected and cleared, and a
                    // .docx name also contains .doc. Because this runs after the preview step, a
                    // .jpg that got a preview above is cleared here.
                    if (namafile.toLowerCase().contains(".doc") || namafile.toLowerCase().contains(".docx") || namafile.toLowerCase().contains(".zip") || namafile.toLowerCase().contains(".rar")) {
                    } else {
                        Toast.makeText(getApplicationContext(), "Maaf, Hanya file doc / docx / zip / rar", Toast.LENGTH_LONG).show();
                        KlikClear(tvfilePath);
                    }

                    long fileSizeInBytes = new File(letakfile).length();
                    // Integer division rounds down: 1536 bytes gives 1 KB, and anything under 1024
                    // bytes shows 0 KB.
                    long fileSizeInKB = fileSizeInBytes / 1024;
                    int ukurankb = Integer.parseInt(String.valueOf(fileSizeInKB));
                    tvfileSize.setText("Ukuran file : " + String.valueOf(ukurankb) + " KB");
                }
            }
        }
    }

    public void ocKirim(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Data akan disimpan, apakah anda sudah yakin bahwa data sudah benar ?")
                .setCancelable(false)
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Uploads only when a file is selected; the query string carries the
                        // proposal id and slot name, and the info dialog opens straight after
                        // execute without waiting for the upload.
                        if (!letakfile.equals("0")) {
                            uploader up = new uploader();
                            up.setUrlAndFile(urlupload + "?idproposal=" + sidproposal +"&nomorurl="+snomorurl, letakfile, "Uploading file, mohon tunggu sebentar");
                            up.execute();
                            Toast.makeText(getBaseContext(), "Uploading file, mohon tunggu sebentar", Toast.LENGTH_LONG).show();
                            Terimakasih();
                        } else {
                            Toast.makeText(getApplicationContext(), "Tidak ada file yang dipilih", Toast.LENGTH_LONG).show();
                        }
                        // Reset in both branches, so another confirmation needs a new pick.
                        letakfile = "0";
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

    /**
     * Informational dialog whose OK starts Menu without task-clearing flags, so earlier screens
     * stay beneath it.
     */
    public void Terimakasih() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Info");
        builder.setMessage("\nData sedang dikirim, mohon tunggu sebentar Terima kasih\n")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent goMenu = new Intent(getApplicationContext(), Menu.class);
                        startActivity(goMenu);
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Decodes the file at path and scales it to 64 by 64 without filtering for the preview. Any
     * exception is swallowed and bm is returned as it stood, which is null when opening or
     * decoding fails.
     */
    public Bitmap getbitpam(String path) {
        Bitmap bm = null;
        try {
            try (FileInputStream in = new FileInputStream(path)) {
                bm = BitmapFactory.decodeStream(in);
            }
            bm = Bitmap.createScaledBitmap(bm, 64, 64, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        } catch (Exception e) { }
        return bm;
    }
}
