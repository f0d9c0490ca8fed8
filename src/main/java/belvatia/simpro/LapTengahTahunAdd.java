/*
 * Lets the user pick one file through FilePicker, preview it if it is an image, write a
 * description, and upload both to the server's upload script. The chosen path is held in
 * letakfile, with "0" meaning nothing is chosen; onActivityResult sets it, and KlikClear and each
 * confirmed submission reset it. ocKirim checks that the description is filled and asks for
 * confirmation. It then hands the URL, path and message to uploader and shows a notice that leads
 * back to LapTengahTahun. ambilKode runs first in onCreate so that siduser is ready for the upload
 * URL.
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

public class LapTengahTahunAdd extends Activity {

    EditText edket;

    /**
     * Request code that onActivityResult matches to recognise results coming back from FilePicker.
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
     * Upload endpoint on the same base URL as the Retrofit client; ocKirim appends id_user and
     * keterangan to it as query parameters.
     */
    private String urlupload = RetroServer.getBaseUrl() + "receiver-upload-tengah-tahun.php";
    /**
     * Path of the chosen file, or the sentinel "0" when none is chosen; ocKirim refuses to upload
     * while it is "0".
     */
    private String letakfile = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lap_tengah_tahun_add);

        ambilKode();

        edket = findViewById(R.id.edKeterangan);


        Browse = findViewById(R.id.browse);
        lySelected = findViewById(R.id.lySelected);
        tvselected = findViewById(R.id.tvselected);
        tvfilePath = findViewById(R.id.tvfile_path);
        Clear = findViewById(R.id.clear);
        // Clear stays hidden until a file is picked.
        Clear.setVisibility(View.GONE);
        img = findViewById(R.id.imageView1);
        tvfileSize = findViewById(R.id.tvfile_size);

        Browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LapTengahTahunAdd.this, FilePicker.class);
                startActivityForResult(intent, REQUEST_PICK_FILE);
            }
        });


    }

    /**
     * Returns the form to its no-file state: the sentinel path, reset labels, no preview and a
     * hidden selection panel.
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
        // Cancelled picks and other request codes are ignored, leaving any earlier selection in
        // place.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_FILE) {
            if (data.hasExtra("file_path")) {
                selectedFile = new File
                        (data.getStringExtra("file_path"));
                tvfilePath.setText(selectedFile.getPath());
                lySelected.setVisibility(View.VISIBLE);
                Clear.setVisibility(View.VISIBLE);
                letakfile = selectedFile.getPath();
                // The name is the text after the last slash, e.g. "/sdcard/Download/rapor.pdf"
                // gives "rapor.pdf".
                String flnm[] = letakfile.split("/");
                String fileName = flnm[flnm.length - 1];
                tvfilePath.setText(fileName);
                tvselected.setText("Selected file : ");

                // Only image names get a preview; the tests use contains rather than a suffix
                // check, so the extension text may appear anywhere in the name.
                if ((fileName.toLowerCase().contains(".jpg") || fileName.toLowerCase().contains(".jpeg") || fileName.toLowerCase().contains(".png"))) {
                    img.setVisibility(View.VISIBLE);
                    img.setImageBitmap(getbitpam(selectedFile.getPath()));
                } else {
                    img.setVisibility(View.GONE);
                }
                // A name that matches none of the listed types triggers a toast and KlikClear,
                // which resets letakfile to "0" so the file cannot be sent; note that ".docx" and
                // ".xlsx" names already match ".doc" and ".xls".
                if (!((fileName.toLowerCase().contains(".png") || fileName.toLowerCase().contains(".jpg") || fileName.toLowerCase().contains(".jpeg") || fileName.toLowerCase().contains(".pptx") || fileName.toLowerCase().contains(".ppt") || fileName.toLowerCase().contains(".doc") || fileName.toLowerCase().contains(".docx") || fileName.toLowerCase().contains(".xls") || fileName.toLowerCase().contains(".xlsx") || fileName.toLowerCase().contains(".pdf") || fileName.toLowerCase().contains(".zip") || fileName.toLowerCase().contains(".rar")))) {
                    Toast.makeText(getApplicationContext(), "Maaf, file tidak didukung", Toast.LENGTH_LONG).show();
                    KlikClear(tvfilePath);
                }


                // Integer division truncates to whole kilobytes, e.g. 1,500 bytes shows as 1 KB,
                // and anything under 1,024 bytes shows as 0 KB.
                long size = new File(letakfile).length() / 1024;
                Integer size1;
                size1 = Integer.parseInt(String.valueOf(size));
                tvfileSize.setText("Ukuran file : " + String.valueOf(size1) + " KB");
            }
        }
    }

    public void ocKirim(View view) {
        final String sketerangan = edket.getText().toString();
        // Only an exactly empty description is rejected; a description of only spaces passes.
        if (sketerangan.equals("")) {
            Toast.makeText(getApplicationContext(), "Keterangan harus diisi", Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(LapTengahTahunAdd.this);
            builder.setMessage("Data akan disimpan, apakah anda sudah yakin bahwa data sudah benar ?")
                    .setCancelable(false).setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Sending needs both a description and a chosen file; with no file,
                            // only a toast is shown and nothing is sent.
                            if (!letakfile.equals("0")) {
                                uploader uploadFile = new uploader();
                                // The description is URI-encoded so that spaces and symbols
                                // survive in the query string; siduser is appended as it is.
                                uploadFile.setUrlAndFile(urlupload + "?id_user=" + siduser + "&keterangan=" + Uri.encode(sketerangan), letakfile, "Uploading file, mohon tunggu sebentar");
                                uploadFile.execute();
                                Toast.makeText(getBaseContext(), "Uploading file, mohon tunggu sebentar", Toast.LENGTH_LONG).show();

                                // The notice dialog appears right after the upload is started,
                                // without waiting for its outcome.
                                Terimakasih();
                            } else {
                                Toast.makeText(getApplicationContext(), "Tidak ada file yang dipilih", Toast.LENGTH_LONG).show();
                            }
                            // Reset after every confirmed attempt, so sending again requires
                            // picking a file again.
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
     * Non-cancelable notice whose OK button starts the list screen as a new activity, without
     * finishing this one.
     */
    public void Terimakasih() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Info");
        alertDialogBuilder
                .setMessage("\nData sedang dikirim, mohon tunggu sebentar Terima kasih\n")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getApplicationContext(), LapTengahTahun.class);
                        startActivity(intent);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Loads the image and scales it to 64x64 without filtering for the preview. Returns null when
     * the file cannot be opened or decoded: a null decode makes createScaledBitmap throw, and the
     * catch swallows that with bitmap still null.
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
     * Same session lookup as in LapTengahTahun: the last session row's kode wins, and a missing or
     * empty kode clears the session and goes to the splash screen.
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
     * Starts the splash screen on a cleared task, discarding this form and every activity below
     * it.
     */
    public void Splash() {
        Intent intent = new Intent(getApplicationContext(), AwalSplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
