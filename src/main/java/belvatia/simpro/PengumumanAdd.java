/*
 * Screen for posting an announcement that needs a description and can carry one attached file.
 * onCreate first resolves the user code from the session, then wires the Browse button to
 * FilePicker; onActivityResult checks the returned path, previews it and stores it in letakfile.
 * octanpalampiran sends only the text through the Retrofit addPengumuman call, while ocKirim hands
 * the chosen file and text to uploader as a query string on the upload URL. letakfile holds "0"
 * whenever no file is selected, and KlikClear, a rejected file and every confirmed ocKirim set it
 * back to that value.
 */
package belvatia.simpro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import belvatia.simpro.adapter.FilePicker;
import belvatia.simpro.adapter.SQLiteHelper;
import belvatia.simpro.adapter.uploader;
import belvatia.simpro.api.RestApiPengumuman;
import belvatia.simpro.api.RetroServer;
import belvatia.simpro.model.ResponseModelPengumuman;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PengumumanAdd extends Activity{
    ProgressBar pb;
    String siduser;
    /**
     * Last file returned by the picker; it is read only while handling that result, and the upload
     * uses the path copy kept in letakfile.
     */
    private File selectedFile;
    private TextView tvfilePath;
    private TextView tvselected;
    private TextView tvfileSize;
    private Button Browse;
    private Button Clear;
    private ImageView img;
    private LinearLayout lySelected;
    Button btanpalamp;

    EditText edket;
    /**
     * Endpoint that receives the upload; ocKirim appends id_user and keterangan to it as query
     * parameters.
     */
    private String urlupload = RetroServer.getBaseUrl() + "receiver-upload-pengumuman.php";
    /**
     * Path of the selected file, or the marker "0" meaning no file is chosen; ocKirim refuses to
     * upload while it is "0".
     */
    private String letakfile="0";
    /**
     * Request code sent with the FilePicker launch and checked in onActivityResult to recognise
     * that result.
     */
    private static final int REQUEST_PICK_FILE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pengumuman_add);
        // Runs before the views are looked up so siduser is set for both send paths; if the
        // session is empty it starts the splash screen, but onCreate still continues.
        ambilKode();

        edket = findViewById(R.id.edKeterangan);
        btanpalamp = findViewById(R.id.btanpalampiran);
        pb = findViewById(R.id.pb);
        Browse = findViewById(R.id.browse);
        lySelected = findViewById(R.id.lySelected);
        tvselected = findViewById(R.id.tvselected);
        tvfilePath = findViewById(R.id.tvfile_path);
        Clear = findViewById(R.id.clear);
        // Clear stays hidden until a file has been accepted.
        Clear.setVisibility(View.GONE);
        img = this.findViewById(R.id.imageView1);
        tvfileSize = findViewById(R.id.tvfile_size);
        Browse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PengumumanAdd.this, FilePicker.class);
                startActivityForResult(intent, REQUEST_PICK_FILE);
            }
        });

    }
    /**
     * Returns the form to the no-file state: marker path, empty labels and preview, hidden
     * selection panel, and the send-without-attachment button shown again. onActivityResult also
     * calls it to undo a rejected file.
     */
    public void KlikClear(View v){
        letakfile="0";
        tvselected.setText("Select file");
        tvfilePath.setText(" ");
        img.setImageBitmap(null);
        Clear.setVisibility(View.GONE);
        tvfileSize.setText("");
        lySelected.setVisibility(View.GONE);
        btanpalamp.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_PICK_FILE){
                // Results without a file_path extra are ignored, leaving the previous selection in
                // place.
                if(data.hasExtra("file_path")){
                    selectedFile = new File
                            (data.getStringExtra("file_path"));
                    tvfilePath.setText(selectedFile.getPath());
                    lySelected.setVisibility(View.VISIBLE);
                    Clear.setVisibility(View.VISIBLE);
                    letakfile=selectedFile.getPath();
                    // Keeps only the part after the last slash as the display name, e.g.
                    // /sdcard/Download/rapat.pdf gives rapat.pdf.
                    String[] bagiFolder = letakfile.split("/");
                    String namafile=bagiFolder[bagiFolder.length-1];
                    tvfilePath.setText(namafile);
                    tvselected.setText("Selected file : ");
                    // Only image names get a 64-pixel preview from getbitpam; the match is a
                    // substring test on the lowercase name.
                    if (namafile.toLowerCase().contains(".jpg") || namafile.toLowerCase().contains(".jpeg") || namafile.toLowerCase().contains(".png")) {
                        img.setVisibility(View.VISIBLE);
                        img.setImageBitmap(getbitpam(selectedFile.getPath()));
                    }
                    else{
                        img.setVisibility(View.GONE);
                    }
                    // supported: .png .jpg .jpeg .pptx .ppt .doc .docx .xls .xlsx .pdf .zip .rar
                    if (namafile.toLowerCase().contains(".png") || namafile.toLowerCase().contains(".jpg") || namafile.toLowerCase().contains(".jpeg") || namafile.toLowerCase().contains(".pptx") || namafile.toLowerCase().contains(".ppt") || namafile.toLowerCase().contains(".doc") || namafile.toLowerCase().contains(".docx") || namafile.toLowerCase().contains(".xls") || namafile.toLowerCase().contains(".xlsx") || namafile.toLowerCase().contains(".pdf") || namafile.toLowerCase().contains(".zip") || namafile.toLowerCase().contains(".rar")) {

                    }else{
                        Toast.makeText(getApplicationContext(), "Maaf, file tidak didukung", Toast.LENGTH_LONG).show();
                        KlikClear(tvfilePath);
                        return;
                    }
                    // Integer division gives whole kilobytes rounded down, e.g. a 1,536-byte file
                    // shows 1 KB and anything under 1,024 bytes shows 0 KB.
                    long file_size = (new File(letakfile).length()/1024);
                    String hasilsize = String.valueOf(file_size);
                    int nilaihasilsize= Integer.parseInt( hasilsize);
                    tvfileSize.setText("Ukuran file : "+String.valueOf(nilaihasilsize)+" KB");
                    // Once a file is accepted the no-attachment button is hidden, so only the
                    // upload path remains; KlikClear shows it again.
                    btanpalamp.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Handler for the no-attachment button: it rejects an empty description, then asks for
     * confirmation before calling tambahpengumuman.
     */
    public void octanpalampiran(View view){
        final String sketerangan = edket.getText().toString();
        if(sketerangan.equals("")) {
            Toast.makeText(getApplicationContext(), "Keterangan harus diisi", Toast.LENGTH_LONG).show();
        }
        else {
            new AlertDialog.Builder(PengumumanAdd.this)
                    .setMessage("Anda ingin menambahkan pengumuman tanpa lampiran file  ?")
                    .setCancelable(false)
                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                                tambahpengumuman(sketerangan);
                        }
                    })
                    .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }
    /**
     * Posts the user code and description through RestApiPengumuman; the progress bar stays shown
     * until either callback hides it.
     */
    public void tambahpengumuman(final String sketerangan){
        pb.setVisibility(View.VISIBLE);
        RestApiPengumuman mApiService= RetroServer.getClient().create(RestApiPengumuman.class);
        Call<ResponseModelPengumuman> proses = mApiService.addPengumuman(siduser,sketerangan);
        proses.enqueue(new Callback<ResponseModelPengumuman>() {
            @Override
            public void onResponse(Call<ResponseModelPengumuman> call, Response<ResponseModelPengumuman> response) {
                pb.setVisibility(View.GONE);
                Log.d("RETRO", "RESPONSE : " + response.message());
                // On success the server's message is shown and the announcement list opens as a
                // fresh task, which clears this screen from the back stack.
                if(response.isSuccessful()){
                    Log.d("RETRO", "RESPONSE : " + response.body().getKode() );
                    Toast.makeText(getApplicationContext(), response.body().getPesan(), Toast.LENGTH_LONG).show();
                    Intent newScreen = new Intent(getApplicationContext(), Pengumuman.class);
                    newScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(newScreen);
                }else{
                    // Error replies map to a short toast: one for 404, one for 500, and a generic
                    // message for every other code.
                    int statusCode  = response.code();
                    switch (statusCode) {
                        case 404:
                            Toast.makeText(getApplicationContext(), "not found", Toast.LENGTH_SHORT).show();
                            break;
                        case 500:
                            Toast.makeText(getApplicationContext(), "server broken", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), "unknown error", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseModelPengumuman> call, Throwable t) {
                pb.setVisibility(View.GONE);
                Log.d("RETRO", "FAILED : respon gagal" );
                Log.d("Kembalian", t.toString() );
                // Only connection timeouts produce a toast; every other failure is just logged.
                if(t.toString().contains("connect timed out")){
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Handler for the send button: it needs a description and, after confirmation, a selected
     * file; without a file it only shows a toast.
     */
    public void ocKirim(View view){
        final String sketerangan = edket.getText().toString();
        if(sketerangan.equals("")) {
            Toast.makeText(getApplicationContext(), "Keterangan harus diisi", Toast.LENGTH_LONG).show();
        }
        else {
            new AlertDialog.Builder(PengumumanAdd.this)
                    .setMessage("Data akan disimpan, apakah anda sudah yakin bahwa data sudah benar ?")
                    .setCancelable(false)
                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if(letakfile.equals("0")){
                                Toast.makeText(getApplicationContext(), "Tidak ada file yang dipilih", Toast.LENGTH_LONG).show();
                           }else{
                                uploader upload = new uploader();
                                // The description is URI-encoded because it travels in the query
                                // string, e.g. a space becomes %20; the user code is appended as
                                // is.
                                upload.setUrlAndFile(urlupload+"?id_user="+siduser+"&keterangan="+Uri.encode(sketerangan), letakfile, "Uploading file, mohon tunggu sebentar");
                                // execute starts the upload, and the thank-you dialog is shown
                                // right after without waiting for a result here.
                                upload.execute();
                                Toast.makeText(getBaseContext(), "Uploading file, mohon tunggu sebentar", Toast.LENGTH_LONG).show();
                                Terimakasih();
                            }
                            // Resets the marker whether or not an upload started, so a second
                            // confirmation needs a new file; the labels are left as they were.
                            letakfile="0";
                        }
                    })
                    .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }
    /**
     * Non-cancelable info dialog; OK opens the announcement list without clearing the task, so
     * this screen stays below it.
     */
    public void Terimakasih(){
        AlertDialog.Builder builder = new AlertDialog.Builder(PengumumanAdd.this);
        builder.setTitle("Info");
        builder.setMessage("\nData sedang dikirim, mohon tunggu sebentar Terima kasih\n")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent newScreen = new Intent(getApplicationContext(), Pengumuman.class);
                        startActivity(newScreen);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Decodes the image file and scales it to a 64 by 64 bitmap for the preview without keeping
     * the aspect ratio, e.g. 1200x800 becomes 64x64. On an exception it returns whichever bitmap
     * it already has, possibly null.
     */
    public Bitmap getbitpam(String alamat_gambar){

        Bitmap bitmap = null;
        Bitmap resized=null;
        final int ukur = 64;
        try {
            try (FileInputStream in = new FileInputStream(alamat_gambar)) {
                bitmap = BitmapFactory.decodeStream(in);
            }

            resized = Bitmap.createScaledBitmap(bitmap, ukur ,ukur,false);

            ByteArrayOutputStream blob=new ByteArrayOutputStream();
            resized.compress(Bitmap.CompressFormat.JPEG,100,blob);
            return resized;

        } catch (Exception e) {
            // return the last bitmap obtained before the failure
            return resized != null ? resized : bitmap;

        }
    }
    // reads the logged-in user code from the session; returns to the splash screen when there is none
    public void ambilKode() {

        // Reads every session row; when several exist, the loop leaves the last row's kode in
        // effect.
        SQLiteHelper db = new SQLiteHelper(getApplicationContext());
        ArrayList<HashMap<String, String>> users = db.get_session();
        String kode=null;
        int numRows = users.size();
        if(numRows > 0)
        {
            kode="0";
            for (int i = 0; i < users.size(); i++)
            {
                HashMap<String, String> map = users.get(i);
                kode=map.get("kode");
            }
        }
        else
        {
            // No session row becomes the marker "x", which the check below treats like an empty
            // code.
            kode = "x";
        }

        siduser= kode;
        // An empty or missing session deletes the session data and sends the user to the splash
        // screen as a new task.
        if(kode.equals("x") || kode.equals("")){
            db.hapus_session();
            Splash();
        }
        else{
            siduser= kode;
        }
    }
    /**
     * Starts AwalSplashScreen and clears the current task so back does not return here.
     */
    public void Splash(){
        Intent newScreen = new Intent(getApplicationContext(), AwalSplashScreen.class);
        newScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newScreen);
    }
}
