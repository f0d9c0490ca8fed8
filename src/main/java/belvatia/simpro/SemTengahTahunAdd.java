/*
 * Lets a signed-in user pick one local file through FilePicker, preview it, and send it with a
 * required description to the mid-year seminar upload endpoint. ambilKode runs first in onCreate
 * to load the user code from the SQLite session, or to route to the splash screen when there is
 * none. The chosen path is kept in letakfile, where "0" marks that nothing is selected.
 * onActivityResult sets it, KlikClear and a started upload reset it, and ocKirim checks it before
 * handing the path to uploader.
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

public class SemTengahTahunAdd extends Activity{
    private static final int REQUEST_PICK_FILE = 1; //request ini digunakan untuk menangkap pemilihan file oleh pengguna
    private File selectedFile;

    /**
     * Base URL plus the receiver script; ocKirim appends the id_user and keterangan query
     * parameters to it.
     */
    private String urlupload=RetroServer.getBaseUrl() + "receiver-upload-seminar-tengah-tahun.php";
    //untuk variable yang akan dikirimkan sebagai paramater untuk upload
    private String letakfile="0"; //alamat lengkap file yang dipilih di hp

    private Button Browse, Clear;
    private TextView tvfilePath;
    private TextView tvselected, tvfileSize;

    private LinearLayout lySelected;
    EditText edket;

    private ImageView img;

    //sessionmanager=============================================
    String siduser;

    /**
     * ambilKode runs before the views are bound, so siduser is filled before any upload can be
     * sent; Clear stays hidden until a file has been chosen.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sem_tengah_tahun_add);

        ambilKode();

        edket=findViewById(R.id.edKeterangan);

        Browse=findViewById(R.id.browse);

        lySelected = findViewById(R.id.lySelected);

        tvselected=findViewById(R.id.tvselected);
        tvfilePath =findViewById(R.id.tvfile_path);
        Clear=findViewById(R.id.clear);
        Clear.setVisibility(View.GONE);
        img=findViewById(R.id.imageView1);
        tvfileSize=findViewById(R.id.tvfile_size);
        Browse.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent=new Intent(SemTengahTahunAdd.this,FilePicker.class); //FilePicker dibuka terlebih dulu ketika browse file diklik
                startActivityForResult(intent, REQUEST_PICK_FILE);
            }
        });
    }

    /**
     * Restores the no-file state: letakfile goes back to the "0" sentinel that ocKirim rejects,
     * and the preview and selection row are hidden. onActivityResult also calls it with a
     * non-button view to reject an unsupported file.
     */
    public void KlikClear(View target) {
        letakfile="0";
        tvselected.setText("Select file");
        tvfilePath.setText(" ");
        img.setImageBitmap(null);
        Clear.setVisibility(View.GONE);
        tvfileSize.setText("");
        lySelected.setVisibility(View.GONE);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both checks are needed: a cancelled picker or another request code leaves the current
        // selection unchanged, and data is only dereferenced after RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_FILE)
        {
            if (data.hasExtra("file_path")) //path file yang dipilih dibaca dari extra "file_path"
            {

                selectedFile = new File( data.getStringExtra("file_path") ); //hasil ada di selectedFile
                tvfilePath.setText(selectedFile.getPath());
                lySelected.setVisibility(View.VISIBLE);
                Clear.setVisibility(View.VISIBLE);
                letakfile=selectedFile.getPath();

                // The display name is the last path segment, e.g. "/sdcard/Download/laporan.pdf"
                // gives "laporan.pdf".
                String[] segmen=letakfile.split("/");
                String namafile=segmen[segmen.length-1];

                tvfilePath.setText(namafile);
                tvselected.setText("Selected file : ");

                // Only image names get a thumbnail; the test is contains on the lowercased name,
                // so "FOTO.JPG" matches too.
                if (namafile.toLowerCase().contains(".jpg") || namafile.toLowerCase().contains(".jpeg") || namafile.toLowerCase().contains(".png"))
                {
                    img.setVisibility(View.VISIBLE);
                    img.setImageBitmap(getbitpam(selectedFile.getPath() ));
                } else {
                    img.setVisibility(View.GONE);
                }
                // Allowed types are matched as substrings anywhere in the name, not only at the
                // end, so "data.docx" passes through ".doc" as well; any other name gets a toast
                // and KlikClear.
                if (namafile.toLowerCase().contains(".png") || namafile.toLowerCase().contains(".jpg") ||  namafile.toLowerCase().contains(".jpeg") ||  namafile.toLowerCase().contains(".pptx") || namafile.toLowerCase().contains(".ppt") || namafile.toLowerCase().contains(".doc") ||  namafile.toLowerCase().contains(".docx") || namafile.toLowerCase().contains(".xls") || namafile.toLowerCase().contains(".xlsx") || namafile.toLowerCase().contains(".pdf") || namafile.toLowerCase().contains(".zip") || namafile.toLowerCase().contains(".rar") ) {

                } else {
                    Toast.makeText(getApplicationContext(), "Maaf, file tidak didukung", Toast.LENGTH_LONG).show();
                    KlikClear(tvfilePath);
                }

                // Integer division rounds down to whole kilobytes, e.g. 1,536 bytes shows as "1
                // KB" and anything under 1,024 bytes as "0 KB".
                long filesize=(new File(letakfile).length())/1024;
                int ukurankb = Integer.parseInt(String.valueOf(filesize));
                tvfileSize.setText("Ukuran file : "+String.valueOf(ukurankb)+" KB");
            }
        }
    }

    /**
     * Validation happens in two stages: an empty description is rejected before the confirmation
     * dialog, while a missing file is only checked after the user answers Ya.
     */
    public void ocKirim(View x)
    {
        final String sketerangan=edket.getText().toString();
        if (sketerangan.equals(""))
        {
            Toast.makeText(getApplicationContext(), "Keterangan harus diisi", Toast.LENGTH_LONG).show();
        } else {
            new AlertDialog.Builder(this).setMessage("Data akan disimpan, apakah anda sudah yakin bahwa data sudah benar ?").setCancelable(false).setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (letakfile.equals("0"))
                    {
                        Toast.makeText(getApplicationContext(), "Tidak ada file yang dipilih", Toast.LENGTH_LONG).show();
                    } else {
                        uploader upload = new uploader();
                        // The description is URL-encoded with Uri.encode, e.g. "laporan akhir"
                        // becomes "laporan%20akhir"; the local path and the progress message go to
                        // uploader alongside the URL.
                        upload.setUrlAndFile(urlupload+"?id_user="+siduser+"&keterangan="+Uri.encode(sketerangan), letakfile, "Uploading file, mohon tunggu sebentar");
                        // execute starts the upload asynchronously, so the toast and info dialog
                        // appear while it runs; resetting letakfile makes a second confirmation
                        // hit the "no file" branch.
                        upload.execute();
                        Toast.makeText(getBaseContext(), "Uploading file, mohon tunggu sebentar", Toast.LENGTH_LONG).show();
                        Terimakasih();
                        letakfile="0";
                    }
                }
            }).setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).show();
        }
    }

    public void Terimakasih()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(SemTengahTahunAdd.this);
        builder.setTitle("Info");
        builder.setMessage("\nData sedang dikirim, mohon tunggu sebentar Terima kasih\n").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent it = new Intent(getApplicationContext(), SemTengahTahun.class);
                startActivity(it);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Decodes the image at path and scales it to a 64x64 thumbnail without keeping the aspect
     * ratio. When decodeStream yields null, createScaledBitmap throws, the catch swallows it, and
     * null is returned.
     */
    public Bitmap getbitpam(String path) { //ini dari path file
        Bitmap bitmap=null;
        try {
            try (FileInputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            bitmap= Bitmap.createScaledBitmap(bitmap,64, 64, false);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }catch (Exception e) {}
        return bitmap;
    }

    /**
     * Reads the session rows; with several rows the loop leaves the kode of the last one in skode.
     * "x" marks that no row exists, and either "x" or an empty kode clears the session and opens
     * the splash screen.
     */
    public void ambilKode() {
        SQLiteHelper db = new SQLiteHelper(getApplicationContext());
        String skode="x";
        ArrayList<HashMap<String, String>> list = db.get_session();
        if (list.size() > 0) {
            skode="0";
            for (int i = 0; i < list.size(); i++) {
                skode = list.get(i).get("kode");
            }
        } else {
            skode="x";
        }
        siduser=skode;
        if (skode.equals("x") || skode.equals("")) {
            db.hapus_session();
            Splash();
        } else {
            siduser=skode;
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot return here.
     */
    public void Splash(){
        Intent it = new Intent(getApplicationContext(), AwalSplashScreen.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
    }
}
