/*
 * Lets a logged-in user attach one file and a description and send both to the server's upload
 * script. onCreate first resolves the user code from the SQLite session, and sends the user to the
 * splash screen when none is found. The Browse button opens FilePicker, and its result in
 * onActivityResult fills letakfile, the preview and the size label. KlikClear resets that state.
 * ocKirim checks the description, asks for confirmation and hands the URL (with id_user and
 * keterangan) plus letakfile to uploader, then shows a dialog that leads to LapAkhir. letakfile
 * holding "0" is the shared marker for "no file chosen".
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

public class LapAkhirAdd extends Activity {
    EditText edket;
    private Button Browse, Clear;
    private ImageView img;
    private LinearLayout lySelected;
    private TextView tvfilePath, tvfileSize, tvselected;
    private File selectedFile;
    /**
     * Session user code set by ambilKode before any view is bound; it becomes the id_user query
     * parameter of the upload URL.
     */
    String siduser;
    private String urlupload=RetroServer.getBaseUrl() + "receiver-upload-akhir.php";
    private static final int REQUEST_PICK_FILE = 1;
    /**
     * Path of the chosen file, or "0" when nothing is chosen; onActivityResult sets it, while
     * KlikClear and the send dialog put it back to "0".
     */
    private String letakfile="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lap_akhir_add);
        // Runs before the views are looked up, so a missing session starts the splash screen even
        // though this layout is still being built.
        ambilKode();
        edket=findViewById(R.id.edKeterangan);
        Browse =findViewById(R.id.browse);
        lySelected=findViewById(R.id.lySelected);
        tvselected =findViewById(R.id.tvselected);
        tvfilePath =findViewById(R.id.tvfile_path);
        Clear =findViewById(R.id.clear);
        // Clear stays hidden until a file has been picked; onActivityResult shows it and KlikClear
        // hides it again.
        Clear.setVisibility(View.GONE);
        img =findViewById(R.id.imageView1);
        tvfileSize=findViewById(R.id.tvfile_size) ;

        // Browse button Click Listener.
        Browse.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(LapAkhirAdd.this, FilePicker.class);
                startActivityForResult(intent, REQUEST_PICK_FILE);
            }
        });
    }
    /**
     * Undoes everything onActivityResult set: the "0" marker makes ocKirim report that no file is
     * selected, and the preview, size label and selected-file panel are emptied or hidden.
     */
    public void KlikClear(View v)
    {
        letakfile="0";
        tvselected.setText("Select file");
        tvfilePath.setText(" ");
        img.setImageBitmap(null);
        Clear.setVisibility(View.GONE);
        tvfileSize.setText("");
        lySelected.setVisibility(View.GONE);
    }
    // Get file path calback method.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful result for REQUEST_PICK_FILE that carries a "file_path" extra changes
        // state; a cancelled pick leaves the previous selection in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_FILE)
            {
                if (data.hasExtra("file_path")) {
                    selectedFile=new File(data.getStringExtra("file_path"));
                    // Set the file path text view.
                    tvfilePath.setText(selectedFile.getPath());
                    lySelected.setVisibility(View.VISIBLE);
                    Clear.setVisibility(View.VISIBLE);
                    letakfile = selectedFile.getPath();
                    // Takes the text after the last "/" as the display name, e.g.
                    // "/sdcard/Download/lap.pdf" gives "lap.pdf".
                    String[] namapathfile = letakfile.split("/");
                    String namafilefinal = namapathfile[namapathfile.length-1];
                    tvfilePath.setText(namafilefinal);
                    tvselected.setText("Selected file : ");
                    File gambar;

                    // The extension tests use contains rather than endsWith, so a match anywhere
                    // in the lower-cased name counts, e.g. "a.docx" matches both ".doc" and
                    // ".docx".
                    if(namafilefinal.toLowerCase().contains(".jpg")||namafilefinal.toLowerCase().contains(".jpeg")||namafilefinal.toLowerCase().contains(".png"))
                    {
                        img.setVisibility(View.VISIBLE);
                        // Image files get a 64x64 thumbnail from getbitpam; other types hide the
                        // preview.
                        img.setImageBitmap(getbitpam(selectedFile.getPath()));
                    }
                    else
                    {
                        img.setVisibility(View.GONE);
                    }
                    // The empty branch accepts the listed types; any other name shows a toast and
                    // is cleared through KlikClear, which resets letakfile to "0".
                    if(
                            namafilefinal.toLowerCase().contains(".png")||
                                    namafilefinal.toLowerCase().contains(".jpg")||
                                    namafilefinal.toLowerCase().contains(".jpeg")||
                                    namafilefinal.toLowerCase().contains(".pptx")||
                                    namafilefinal.toLowerCase().contains(".ppt")||
                                    namafilefinal.toLowerCase().contains(".doc")||
                                    namafilefinal.toLowerCase().contains(".docx")||
                                    namafilefinal.toLowerCase().contains(".xls")||
                                    namafilefinal.toLowerCase().contains(".xlsx")||
                                    namafilefinal.toLowerCase().contains(".pdf")||
                                    namafilefinal.toLowerCase().contains(".zip")||
                                    namafilefinal.toLowerCase().contains(".rar")
                    )
                    {}
                    else{
                        Toast.makeText(getApplicationContext(),"Maaf, file tidak didukung", Toast.LENGTH_LONG).show();
                        KlikClear(tvfilePath);
                    }
                    gambar = new File(letakfile);
                    // Integer division truncates to whole kilobytes, e.g. 1500 bytes shows as 1 KB
                    // and 500 bytes as 0 KB.
                    long file_size =  gambar.length()/1024;
                    int ukurankb=Integer.parseInt(String.valueOf(file_size));
                    tvfileSize.setText("Ukuran file : "+String.valueOf(ukurankb)+" KB");
                }
            }
        }
    }
    /**
     * Bound from the layout; sending needs a non-empty description, then confirmation, then a
     * selected file, checked in that order.
     */
    public void ocKirim(View view)
    {
        final String sketerangan=edket.getText().toString();
        if(sketerangan.equals(""))
        {
            Toast.makeText(getApplicationContext(),"Keterangan harus diisi", Toast.LENGTH_LONG ).show();
        }
        else
        {
            new AlertDialog.Builder(this)
                    .setMessage("Data akan disimpan, apakah anda sudah yakin bahwa data sudah benar ?")
                    .setCancelable(false)
                    .setPositiveButton("Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // uploader gets the server URL with id_user and the
                                    // Uri-encoded description as query parameters, the local path,
                                    // and a progress message; the upload runs through execute, and
                                    // Terimakasih opens at once without waiting for it to finish.
                                    if (!letakfile.equals("0")) {
                                        uploader upload = new uploader();
                                        upload.setUrlAndFile
                                                (
                                                        urlupload+"?id_user="+siduser+"&keterangan="+Uri.encode(sketerangan),letakfile,
                                                        "Uploading file, mohon tunggu sebentar"
                                                );
                                        upload.execute();
                                        Toast.makeText(getBaseContext(),
                                                "Uploading file, mohon tunggu sebentar",
                                                Toast.LENGTH_LONG).show();
                                        Terimakasih();

                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                        "Tidak ada file yang dipilih",
                                                        Toast.LENGTH_LONG)
                                                .show();
                                    }
                                    // Resets the marker after either branch, so a second
                                    // confirmation without picking again reports that no file is
                                    // selected.
                                    letakfile = "0";
                                }


                            })
                    .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }
    /**
     * Only the OK button leaves the screen, because the dialog is not cancelable; it starts
     * LapAkhir as a normal new activity on top of this one.
     */
    public void Terimakasih() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Info");
        builder.setMessage("\nData sedang dikirim, mohon tunggu sebentar Terima kasih\n")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent home=new Intent(getApplicationContext(),LapAkhir.class);
                        startActivity(home);

                    }

                });
        AlertDialog alert = builder.create();
        alert.show();

    }
    /**
     * Decodes the file and returns a 64x64 scaled copy. If decoding yields null,
     * createScaledBitmap throws, the exception is swallowed and b (null) is returned. If scaling
     * fails after a decode, the full-size bitmap is returned instead. The JPEG written into stream
     * is not read afterwards.
     */
    public Bitmap getbitpam(String path)
    {

        Bitmap b = null;
        Bitmap out=null;

        try {
            File f = new File(path);
            try (FileInputStream in = new FileInputStream(f)) {
                b = BitmapFactory.decodeStream(in);
            }
            out=Bitmap.createScaledBitmap(b, 64, 64, false);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            out.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        }
        catch(Exception e)
        {

        }

        if(out!=null)
        {
            return out;
        }
        else
        {
            return b;
        }
    }
    /**
     * Reads the session rows and keeps the "kode" of the last row. For example, rows with kode "7"
     * then "12" give "12".
     */
    public void ambilKode()
    {
        SQLiteHelper db=new SQLiteHelper(getApplicationContext());
        ArrayList<HashMap<String, String>> row = db.get_session();
        // "x" marks an empty session table; together with an empty kode it triggers the session
        // wipe and the jump to the splash screen.
        String sid="x";
        if(row.size()>0)
        {
            sid="0";
            for(int i=0;i<row.size();i++)
            {
                sid=row.get(i).get("kode");
            }
        }

        siduser=sid;
        if(sid.equals("x")||sid.equals(""))
        {
            db.hapus_session();
            Splash();
        }
        else
        {
            siduser=sid;
        }
    }
    public void Splash()
    {
        Intent splash=new Intent(getApplicationContext(),AwalSplashScreen.class);
        // NEW_TASK with CLEAR_TASK drops this activity and the rest of the back stack, so Back
        // cannot return here without a session.
        splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(splash);
    }
}
