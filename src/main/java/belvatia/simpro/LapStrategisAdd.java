/*
 * Checks the session on start, then lets the user pick a file through FilePicker. The picked path
 * is kept in letakfile, where "0" means no file. The result handler names the file, previews
 * images, rejects unsupported extensions and shows the size. Sending needs a description and a
 * confirmation. It hands uploader a URL carrying the user code and description together with the
 * path, then shows a notice whose OK opens the strategic report list.
 */
package belvatia.simpro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import belvatia.simpro.adapter.FilePicker;
import belvatia.simpro.adapter.SQLiteHelper;
import belvatia.simpro.adapter.uploader;
import belvatia.simpro.api.RetroServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Form for sending one strategic report file with a description.
 */
public class LapStrategisAdd extends Activity {
    EditText edket;

    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    private static final int REQUEST_PICK_FILE = 1;
    private File selectedFile;
    private LinearLayout lySelected;
    private TextView tvfilePath;
    private TextView tvfileSize;
    private TextView tvselected;
    private Button Browse;
    private Button Clear;
    private ImageView img;

    String siduser;

    /**
     * Upload endpoint; ocKirim appends the user and description as query parameters.
     */
    private String urlupload = RetroServer.getBaseUrl() + "receiver-upload-strategis.php";
    /**
     * "0" marks that no file is chosen; ocKirim refuses to upload while it holds this value.
     */
    private String letakfile = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lap_strategis_add);

        ambilKode();

        edket = findViewById(R.id.edKeterangan);

        Browse = findViewById(R.id.browse);
        lySelected = findViewById(R.id.lySelected);
        tvselected = findViewById(R.id.tvselected);
        tvfilePath = findViewById(R.id.tvfile_path);
        Clear = findViewById(R.id.clear);
        // Hidden until a file has been picked.
        Clear.setVisibility(View.GONE);
        img = findViewById(R.id.imageView1);
        tvfileSize = findViewById(R.id.tvfile_size);

        Browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LapStrategisAdd.this, FilePicker.class);
                startActivityForResult(intent, REQUEST_PICK_FILE);
            }
        });
    }

    /**
     * Resets the form to its no-file state. It takes a View so a layout click can call it, and it
     * is also called directly when a file is rejected.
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
        // Only a successful result from the picker that carries a file_path extra changes the
        // form; a cancel leaves everything as it was.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_FILE) {
            if (data.hasExtra("file_path")) {
                selectedFile = new File
                        (data.getStringExtra("file_path"));
                tvfilePath.setText(selectedFile.getPath());
                lySelected.setVisibility(View.VISIBLE);
                Clear.setVisibility(View.VISIBLE);
                letakfile = selectedFile.getPath();
                // Keeps the last path segment, for example "/sdcard/Download/rencana.pdf" gives
                // "rencana.pdf".
                String flnm[] = letakfile.split("/");
                String fileName = flnm[flnm.length - 1];
                tvfilePath.setText(fileName);
                tvselected.setText("Selected file : ");

                // Extensions are matched as substrings, ignoring case; only image names get a
                // preview.
                if ((fileName.toLowerCase().contains(".jpg") || fileName.toLowerCase().contains(".jpeg") || fileName.toLowerCase().contains(".png"))) {
                    img.setVisibility(View.VISIBLE);
                    img.setImageBitmap(getbitpam(selectedFile.getPath()));
                } else {
                    img.setVisibility(View.GONE);
                }
                // A name that matches none of the listed extensions is reported and the selection
                // is cleared, which sets letakfile back to "0".
                if (!((fileName.toLowerCase().contains(".png") || fileName.toLowerCase().contains(".jpg") || fileName.toLowerCase().contains(".jpeg") || fileName.toLowerCase().contains(".pptx") || fileName.toLowerCase().contains(".ppt") || fileName.toLowerCase().contains(".doc") || fileName.toLowerCase().contains(".docx") || fileName.toLowerCase().contains(".xls") || fileName.toLowerCase().contains(".xlsx") || fileName.toLowerCase().contains(".pdf") || fileName.toLowerCase().contains(".zip") || fileName.toLowerCase().contains(".rar")))) {
                    Toast.makeText(getApplicationContext(), "Maaf, file tidak didukung", Toast.LENGTH_LONG).show();
                    KlikClear(tvfilePath);
                }

                // Integer division by 1024, so a 1500-byte file shows 1 KB and anything under 1024
                // bytes shows 0 KB.
                long size = new File(letakfile).length() / 1024;
                Integer size1;
                size1 = Integer.parseInt(String.valueOf(size));
                tvfileSize.setText("Ukuran file : " + String.valueOf(size1) + " KB");
            }
        }
    }

    public void ocKirim(View view) {
        final String sketerangan = edket.getText().toString();
        // The description is checked before the confirmation dialog, so an empty one never reaches
        // the upload.
        if (sketerangan.equals("")) {
            Toast.makeText(getApplicationContext(), "Keterangan harus diisi", Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(LapStrategisAdd.this);
            builder.setMessage("Data akan disimpan, apakah anda sudah yakin bahwa data sudah benar ?")
                    .setCancelable(false).setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (!letakfile.equals("0")) {
                                uploader uploadFile = new uploader();
                                // The description is passed through Uri.encode, so a space becomes
                                // %20; siduser is appended as it is.
                                uploadFile.setUrlAndFile(urlupload + "?id_user=" + siduser + "&keterangan=" + Uri.encode(sketerangan), letakfile, "Uploading file, mohon tunggu sebentar");
                                uploadFile.execute();
                                Toast.makeText(getBaseContext(), "Uploading file, mohon tunggu sebentar", Toast.LENGTH_LONG).show();

                                // The notice is shown right after execute returns.
                                Terimakasih();
                            } else {
                                Toast.makeText(getApplicationContext(), "Tidak ada file yang dipilih", Toast.LENGTH_LONG).show();
                            }
                            // Reset in both branches, so pressing send again without a new pick
                            // reports that no file was chosen.
                            letakfile = "0";
                        }
                    }).setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The OK button starts LapStrategis on top of this form; the form itself is not finished.
     */
    public void Terimakasih() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Info");
        alertDialogBuilder
                .setMessage("\nData sedang dikirim, mohon tunggu sebentar Terima kasih\n")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getApplicationContext(), LapStrategis.class);
                        startActivity(intent);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Decodes the whole file, then scales it to 64 by 64 pixels without filtering for the preview.
     * Any exception is swallowed; if decoding fails, the result is null.
     */
    public Bitmap getbitpam(String sfile) {
        Bitmap bitmap = null;
        try {
            try (FileInputStream in = new FileInputStream(sfile)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, 64, 64, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        } catch (Exception ex) {
        }
        return bitmap;
    }

    /**
     * Uses the "kode" of the last session row, or "x" when there is none. An "x" or empty code
     * clears the session and goes to the launcher, and onCreate still finishes setting up the
     * form.
     */
    public void ambilKode() {
        SQLiteHelper db = new SQLiteHelper(getApplicationContext());
        HashMap<String, String> user = new HashMap<>();
        String mykode = "0";

        ArrayList<HashMap<String, String>> userList = db.get_session();

        if (userList.size() > 0) {
            for (int l = 0; l < userList.size(); l++) {
                user = userList.get(l);
                mykode = user.get("kode");
            }
        } else {
            mykode = "x";
        }

        siduser = mykode;

        if (siduser.equals("x") || siduser.equals("")) {
            db.hapus_session();
            Splash();
        } else {
            siduser = mykode;
        }
    }

    /**
     * Starts the launcher in a cleared task, so this form is dropped from the back stack.
     */
    public void Splash() {
        Intent intent = new Intent(getApplicationContext(), AwalSplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
