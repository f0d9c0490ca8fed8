/*
 * Lets a signed-in user submit a quarterly report: a description, a quarter, a year and one
 * attached file. ambilKode reads the user code from the local session before anything is sent. The
 * Browse button starts FilePicker, and onActivityResult receives the chosen path, checks its
 * extension, shows a thumbnail for images and shows the size. ocKirim validates the fields, asks
 * for confirmation and then starts an upload whose URL carries id_user, keterangan, bulan and
 * tahun. The fields letakfile, sbln and siduser carry state between these steps.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import java.util.Calendar;
import java.util.HashMap;

public class LapTriwulanAdd extends Activity {
    String siduser;
    EditText edket,edtahun;
    /**
     * Row 0 holds the quarter codes sent to the server as bulan, and row 1 holds the labels shown
     * in the spinner; both rows are indexed by the same spinner position.
     */
    private String[][] listbln = new String[][]{{"1", "2", "3","4"}, {"Triwulan 1", "Triwulan 2", "Triwulan 3","Triwulan 4"}};
    private Spinner spinbln;
    private String sbln, sthn;
    /**
     * Request code for the FilePicker activity; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int REQUEST_PICK_FILE = 1;
    private ImageView img;
    private LinearLayout lySelected;
    private TextView tvselected, tvfilePath, tvfileSize;
    private Button Browse, Clear;
    private File selectedFile;
    /**
     * Upload endpoint; ocKirim appends a query string with the user, description, quarter and
     * year.
     */
    private String urlupload = RetroServer.getBaseUrl() + "receiver-upload-triwulan.php";
    /**
     * Path of the chosen file, or the sentinel "0" when none is chosen; ocKirim uploads only when
     * it differs from "0", and both KlikClear and a confirmed send reset it.
     */
    private  String letakfile = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lap_triwulan_add);

        //ambil kode user dari sesi
        ambilKode();

        spinbln = findViewById(R.id.spinbln);
        ArrayAdapter<String> adapterbln = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listbln[1]);
        adapterbln.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinbln.setAdapter(adapterbln);
        spinbln.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the selected position to its code; for example, choosing "Triwulan 3" at
                // position 2 sets sbln to "3".
                sbln = String.valueOf(listbln[0][i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                sbln = String.valueOf(listbln[0][0]);
            }
        });

        edket = findViewById(R.id.edKeterangan);
        edtahun = findViewById(R.id.edtahun);
        // The year field defaults to the device's current calendar year; the user can edit it, and
        // ocKirim rejects it only when it is empty.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        edtahun.setText(String.valueOf(year));

        Browse = findViewById(R.id.browse);
        lySelected = findViewById(R.id.lySelected);
        tvselected = findViewById(R.id.tvselected);
        tvfilePath = findViewById(R.id.tvfile_path);
        // Clear stays hidden until onActivityResult has a file to show.
        Clear = findViewById(R.id.clear); Clear.setVisibility(View.GONE);
        img = findViewById(R.id.imageView1);
        tvfileSize = findViewById(R.id.tvfile_size);
        Browse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LapTriwulanAdd.this, FilePicker.class);
                startActivityForResult(intent, REQUEST_PICK_FILE);
            }
        });
    }

    /**
     * Restores the no-file state: letakfile goes back to "0" and the preview, size and selection
     * row are hidden. onActivityResult also calls it to drop a file with an unsupported extension.
     */
    public void KlikClear(View v){
        letakfile = "0";
        tvselected.setText("Select file");
        tvfilePath.setText(" ");
        img.setImageBitmap(null);
        Clear.setVisibility(View.GONE);
        tvfileSize.setText("");
        lySelected.setVisibility(View.GONE);
    }

    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // Returns early for a cancelled pick, a different request code, or a result without a
        // "file_path" extra.
        if (resultCode != RESULT_OK || requestCode != REQUEST_PICK_FILE || !data.hasExtra("file_path")) {
            return;
        }
        selectedFile = new File(data.getStringExtra("file_path"));
        tvfilePath.setText(selectedFile.getPath());
        lySelected.setVisibility(View.VISIBLE);
        Clear.setVisibility(View.VISIBLE);

        letakfile = selectedFile.getPath();

        // The displayed name is the last "/"-separated segment; for example,
        // ".../Download/lap.pdf" shows "lap.pdf".
        String[] segmen = letakfile.split("/");
        String namafile = segmen[segmen.length - 1];

        tvfilePath.setText(namafile);
        tvselected.setText("Selected file : ");

        // Extensions are matched with contains on the lowercased name, so a match anywhere in the
        // name counts; only image files get the 64x64 preview from getbitpam.
        if(namafile.toLowerCase().contains(".jpg")||namafile.toLowerCase().contains(".jpeg")||namafile.toLowerCase().contains(".png")) {
            img.setVisibility(View.VISIBLE);
            img.setImageBitmap(getbitpam(selectedFile.getPath()));
        } else {
            img.setVisibility(View.GONE);
        }

        // The accept branch is empty, so an accepted name keeps the selection; any other name
        // shows the unsupported-format toast and is cleared through KlikClear.
        if(namafile.toLowerCase().contains(".png")||namafile.toLowerCase().contains(".jpg")||namafile.toLowerCase().contains(".jpeg")||namafile.toLowerCase().contains(".pptx")||namafile.toLowerCase().contains(".ppt")||namafile.toLowerCase().contains(".doc")||
                namafile.toLowerCase().contains(".docx")||namafile.toLowerCase().contains(".xls")||namafile.toLowerCase().contains(".xlsx")||namafile.toLowerCase().contains(".pdf")||
                namafile.toLowerCase().contains(".zip")||namafile.toLowerCase().contains(".rar")){

        } else {
            Toast.makeText(getApplicationContext(), "Maaf, Format file tidak didukung", Toast.LENGTH_LONG).show();
            KlikClear(tvfilePath);
        }

        File kirim = new File(letakfile);
        // Size in KB uses integer division; for example, 1,500 bytes shows 1 KB and 900 bytes
        // shows 0 KB.
        long filesize = kirim.length() / 1024;
        int ukuran = Integer.parseInt(String.valueOf(filesize));
        tvfileSize.setText("Ukuran file : "+String.valueOf(ukuran) + " KB");
    }

    /**
     * Checks that description and year are non-empty, then asks for confirmation; the upload
     * starts only on "Ya" with a file selected. Only the free-text description goes through
     * Uri.encode, while the other values enter the query string as they are.
     */
    public void ocKirim(View v){
        final String sketerangan = edket.getText().toString();
        sthn = edtahun.getText().toString();
        if(sketerangan.equals("")){
            Toast.makeText(getApplicationContext(), "Keterangan harus diisi", Toast.LENGTH_LONG).show();
        }else if(sthn.equals("")){
            Toast.makeText(getApplicationContext(), "Tahun harus diisi", Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(LapTriwulanAdd.this);
            dialog.setMessage("Data akan disimpan, apakah anda sudah yakin bahwa data sudah benar ?")
                    .setCancelable(false)
                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if(!letakfile.equals("0")){
                                uploader filesender = new uploader();
                                filesender.setUrlAndFile(urlupload+"?id_user=" + siduser + "&keterangan=" + Uri.encode(sketerangan) + "&bulan=" + sbln + "&tahun=" + sthn ,letakfile, "Uploading file, mohon tunggu sebentar");
                                filesender.execute();
                                Toast.makeText(getBaseContext(), "Uploading file, mohon tunggu sebentar", Toast.LENGTH_LONG).show();
                                // The thank-you dialog appears right after execute() is called,
                                // not after any upload result; its OK button opens LapTriwulan.
                                Terimakasih();
                            } else {
                                Toast.makeText(getApplicationContext(),"Tidak ada file yang dipilih",Toast.LENGTH_LONG).show();
                            }
                            // Runs on both branches, so a second confirmation without picking a
                            // file again reports that no file is selected.
                            letakfile = "0";
                        }
                    })
                    .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = dialog.create();
            alert.show();
        }
    }
    public void Terimakasih(){
        AlertDialog.Builder builder = new AlertDialog.Builder(LapTriwulanAdd.this);
        builder.setTitle("Info");
        builder.setMessage("\nData sedang dikirim, mohon tunggu sebentar Terima kasih\n")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getApplicationContext(), LapTriwulan.class);
                        startActivity(intent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Decodes the file and scales it to 64x64 without filtering. If an exception occurs, it
     * returns whatever bitmap was assigned before it, which is null when decoding failed.
     */
    public Bitmap getbitpam(String path){
        Bitmap bitmap = null;
        try {
            try (FileInputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, 64, 64, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        } catch (Exception errorlog){
            // gambar tidak dapat dibaca, pratinjau dilewati
        }
        return bitmap;
    }

    /**
     * With session rows, the loop leaves the "kode" of the last row in skode; with none, "x" marks
     * a missing session. For "x" or an empty code, the session is cleared and Splash is started.
     */
    public void ambilKode(){
        SQLiteHelper session;
        session = new SQLiteHelper(getApplicationContext());

        ArrayList<HashMap<String, String>> row = session.get_session();
        String skode = "";
        if(row.size()>0){
            skode = "0";
            for (int i = 0; i < row.size(); i++)
                skode = row.get(i).get("kode");
        } else {
            skode = "x";
        }

        siduser = skode;
        if (siduser.equals("x") || siduser.equals("")) {
            session.hapus_session();
            Splash();
        }
    }

    public void Splash() {
        Intent intent = new Intent(getApplicationContext(), AwalSplashScreen.class);
        // NEW_TASK combined with CLEAR_TASK removes the task's existing activities, so the splash
        // screen starts a fresh stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
