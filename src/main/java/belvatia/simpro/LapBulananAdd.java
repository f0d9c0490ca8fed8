/*
 * Form for sending a monthly report file: the user picks a month from a spinner, types a year
 * prefilled with the current one and a description, and chooses a file through FilePicker.
 * onActivityResult stores the chosen path in letakfile, previews images, rejects unsupported
 * extensions and shows the size, while KlikClear puts letakfile back to its "0" marker. ocKirim
 * checks the text fields, asks for confirmation and, when a file is set, hands the path and a
 * query-string URL to uploader, then shows a dialog leading back to the report list. ambilKode
 * runs first so siduser is ready for the upload URL.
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

public class LapBulananAdd extends Activity {
    EditText edket,edtahun;
    private Button Browse,Clear;
    private ImageView img;
    private Spinner spinbln;
    private LinearLayout lySelected;
    private TextView tvfilePath, tvselected, tvfileSize;
    private static final int REQUEST_PICK_FILE = 1;
    private File selectedFile;
    /**
     * Upload endpoint; ocKirim appends the user code, encoded description, month and year as query
     * parameters.
     */
    private String urlupload = RetroServer.getBaseUrl() + "receiver-upload-bulanan.php";
    /**
     * "0" means no file is chosen; any other value is the path of the selected file.
     */
    private String letakfile = "0";
    private String sbln;
    private String sthn;
    /**
     * Row 0 holds the month numbers sent to the server and row 1 the names shown in the spinner;
     * both rows share indexes, so position 2 (Maret) maps to "3".
     */
    private String[][] listbln = {
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"},
            {"Januari", "Februari", "Maret", "April", "Mei", "Juni",
                    "Juli", "Agustus", "September", "Oktober", "November",
                    "Desember"}};
    String siduser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lap_bulanan_add);
        ambilKode();
        spinbln=findViewById(R.id.spinbln);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, listbln[1]);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinbln.setAdapter(adapter);
        spinbln.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the spinner position into the month number, e.g. position 11 gives "12".
                sbln = String.valueOf(listbln[0][position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first month's number, "1".
                sbln = String.valueOf(listbln[0][0]);
            }
        });

        edket=findViewById(R.id.edKeterangan);

        edtahun=findViewById(R.id.edtahun);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Prefilled with the device's current year; the user can still edit it before sending.
        edtahun.setText((String.valueOf(year)));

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
                Intent i = new Intent(LapBulananAdd.this, FilePicker.class);
                // The picked file comes back in onActivityResult under REQUEST_PICK_FILE.
                startActivityForResult(i, REQUEST_PICK_FILE);
            }

        });

    }
    /**
     * Resets the selection UI and restores letakfile to "0" so ocKirim refuses to upload; also
     * called after a rejected file, and its View parameter is not used.
     */
    public void KlikClear(View v) {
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
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_FILE) {
                // Only results carrying a file_path extra are handled; other results change
                // nothing.
                if (data.hasExtra("file_path")) {
                    selectedFile = new File(
                            data.getStringExtra("file_path"));
                    tvfilePath.setText(selectedFile.getPath());
                    lySelected.setVisibility(View.VISIBLE);
                    Clear.setVisibility(View.VISIBLE);
                    letakfile = selectedFile.getPath();
                    // The shown name is the last segment after "/", e.g. "/sdcard/Docs/lap.pdf"
                    // gives "lap.pdf".
                    String[] filepisah = letakfile.split("/");
                    String namafile = filepisah[filepisah.length - 1];
                    tvfilePath.setText(namafile);
                    tvselected.setText("Selected file : ");

                    // Matching is done on the lowercased name, so case is ignored and "Foto.JPG"
                    // counts as an image for the preview.
                    if ((namafile.toLowerCase().contains(".jpg")) || (namafile.toLowerCase().contains(".jpeg")) || (namafile.toLowerCase().contains(".png"))) {
                        img.setVisibility(View.VISIBLE);
                        img.setImageBitmap(getbitpam(selectedFile.getPath()));

                    } else {
                        img.setVisibility(View.GONE);
                    }
                    // Accepted formats; because contains is used, ".doc" already matches ".docx"
                    // names and ".xls" matches ".xlsx". Any other name shows a toast and is
                    // cleared through KlikClear.
                    if ((namafile.toLowerCase().contains(".png")) || (namafile.toLowerCase().contains(".jpg"))||(namafile.toLowerCase().contains(".jpeg"))||(namafile.toLowerCase().contains(".pptx"))||(namafile.toLowerCase().contains(".ppt"))||(namafile.toLowerCase().contains(".doc"))||(namafile.toLowerCase().contains(".docx"))||(namafile.toLowerCase().contains(".xls"))||(namafile.toLowerCase().contains(".xlsx"))||(namafile.toLowerCase().contains(".pdf"))||(namafile.toLowerCase().contains(".zip"))||(namafile.toLowerCase().contains(".rar"))) {
                    } else {
                        Toast.makeText(getApplicationContext(), "Maaf, Format file tidak didukung", Toast.LENGTH_LONG).show();
                        KlikClear(tvfilePath);
                    }
                    long ukuran = new File(letakfile).length();
                    // Whole kilobytes, truncated: 1536000 bytes gives 1500 KB, and files under
                    // 1024 bytes show 0 KB.
                    int ukurankb = Integer.parseInt(String.valueOf(ukuran / 1024));
                    tvfileSize.setText("Ukuran file : "
                            + String.valueOf(ukurankb) + " KB");

                }
            }
        }
    }
    /**
     * Checks description first, then year, showing a toast for the first empty one; only when both
     * are filled does the confirmation dialog appear.
     */
    public void ocKirim(View v) {
        final String sketerangan = edket.getText().toString();
        sthn = edtahun.getText().toString();

        if ((sketerangan.equals(""))) {
            Toast.makeText(getApplicationContext(),"Keterangan harus diisi", Toast.LENGTH_LONG).show();
        }else if ((sthn.equals(""))) {
            Toast.makeText(getApplicationContext(),"Tahun harus diisi", Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setMessage(
                    "Data akan disimpan, apakah anda sudah yakin bahwa data sudah benar ?")
                    .setCancelable(false)
                    .setPositiveButton("Ya",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The upload only starts when a file path is set.
                                    if (!letakfile.equals("0")) {
                                        uploader upl = new uploader();
                                        // Only the description is URL-encoded; user code, month
                                        // and year are appended as they are, so the year goes out
                                        // exactly as typed.
                                        upl.setUrlAndFile(urlupload+"?id_user="+siduser+"&keterangan="+Uri.encode(sketerangan)+"&bulan="+sbln+"&tahun="+sthn, letakfile, "Uploading file, mohon tunggu sebentar");
                                        upl.execute();
                                        Toast.makeText(getBaseContext(), "Uploading file, mohon tunggu sebentar", Toast.LENGTH_LONG).show();
                                        // The thank-you dialog appears right after the upload is
                                        // started, before any outcome of it is known here.
                                        Terimakasih();
                                    } else {
                                        Toast.makeText(getApplicationContext(),"Tidak ada file yang dipilih", Toast.LENGTH_LONG).show();
                                    }

                                    // Reset after either branch, so confirming again without
                                    // picking a file again shows the no-file toast instead of
                                    // resending.
                                    letakfile = "0";

                                }
                            }).setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = alertbox.create();
            alert.show();
        }
    }
    public void Terimakasih() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Info");
        builder.setMessage("\n"+"Data sedang dikirim, mohon tunggu sebentar Terima kasih"+"\n")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK opens the monthly report list.
                        Intent i = new Intent(getApplicationContext(), LapBulanan.class);
                        startActivity(i);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Decodes the file at path into a 64 by 64 thumbnail for the preview; any exception, including
     * a missing or undecodable file, is swallowed and the bitmap obtained so far, possibly null,
     * is returned.
     */
    public Bitmap getbitpam(String path) {
        Bitmap bitmap = null;
        ByteArrayOutputStream baos;
        try {
            try (FileInputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, 64, 64, false);
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        } catch (Exception e) {

        }
        return bitmap;
    }
    /**
     * Same session check as in the list screen: keeps the kode of the last session row, and on no
     * row, "x" or empty clears the session and goes to the splash screen.
     */
    public void ambilKode(){
        String ssiduser="x";
        SQLiteHelper sqldb = new SQLiteHelper(getApplicationContext());
        ArrayList<HashMap<String, String>> rs;

        rs = sqldb.get_session();
        if (rs.size() > 0) {
            for (int i = 0; i < rs.size(); i++) {
                ssiduser = rs.get(i).get("kode");
            }
        } else {
            ssiduser = "x";
        }

        siduser=ssiduser;
        if (ssiduser.equals("x") || (ssiduser.equals(""))) {
            sqldb.hapus_session();
            Splash();
        }else{
            siduser=ssiduser;
        }

    }
    public void Splash() {
        Intent i = new Intent(getApplicationContext(), AwalSplashScreen.class);
        // Clearing the task means back cannot return to this form from the splash screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
