/*
 * Lets the signed-in user pick a file and send it with a description to the seminar proposal
 * upload endpoint. Browse starts FilePicker for a result. onActivityResult records the chosen path
 * in letakfile and shows its name, its size and, for images, a 64x64 preview; it clears the
 * selection again if the name has no accepted extension. ocKirim then checks the description, asks
 * for confirmation and hands the URL and path to uploader, after which Terimakasih leads back to
 * SemProposal. letakfile doubles as the selection state: "0" means nothing is chosen, and both
 * KlikClear and a confirmed send reset it to that value.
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

public class SemProposalAdd extends Activity {
    /**
     * Request code matched in onActivityResult to tell the picker's result apart from any other
     * result.
     */
    private static final int REQUEST_PICK_FILE = 1;
    private TextView tvselected, tvfilePath,tvfileSize;
    private Button Browse, Clear;
    private LinearLayout lySelected;
    private File selectedFile;
    private ImageView img;
    EditText edket;
    /**
     * Upload target built from the server base URL; ocKirim appends the user code and the
     * URL-encoded description as query parameters.
     */
    private String urlupload = RetroServer.getBaseUrl() + "receiver-upload-seminar-proposal.php";
    /**
     * Path of the selected file, or "0" when none is selected; ocKirim refuses to upload while it
     * is "0".
     */
    private String letakfile = "0";
    String siduser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sem_proposal_add);
        // Resolves siduser from the session before the views are set up; without a session the
        // splash screen starts, but onCreate still finishes.
        ambilKode();
        edket = findViewById(R.id.edKeterangan);
        Browse =  findViewById(R.id.browse);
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
                Intent intent = new Intent(SemProposalAdd.this, FilePicker.class);
                startActivityForResult(intent, REQUEST_PICK_FILE);
            }
        });
    }
    /**
     * Takes a View parameter so the layout can bind it as a click handler, and it is also called
     * directly after a rejected file. It resets letakfile to "0" and hides the selection views.
     */
    public void KlikClear(View view){
        letakfile = "0";
        tvselected.setText("Select file");
        tvfilePath.setText(" ");
        img.setImageBitmap(null);
        Clear.setVisibility(View.GONE);
        tvfileSize.setText("");
        lySelected.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A cancelled picker or an unrelated request leaves the current selection unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_FILE) {
            if (result.hasExtra("file_path")) {
                selectedFile = new File(result.getStringExtra("file_path"));
                tvfilePath.setText(selectedFile.getPath());
                lySelected.setVisibility(View.VISIBLE);
                Clear.setVisibility(View.VISIBLE);
                letakfile = selectedFile.getPath();
                // The file name is the part after the last slash, so
                // "/sdcard/Download/proposal.pdf" gives "proposal.pdf".
                String temp[] = letakfile.split("/");
                String Namafile = temp[temp.length-1];

                tvfilePath.setText(Namafile);
                tvselected.setText("Selected file : ");
                // Extensions are matched anywhere in the lowercased name, so "Scan.JPG" becomes
                // "scan.jpg" and gets a preview.
                if(Namafile.toLowerCase().contains(".jpg") ||
                        Namafile.toLowerCase().contains(".jpeg") ||
                        Namafile.toLowerCase().contains(".png")){
                    img.setVisibility(View.VISIBLE);
                    // getbitpam returns null when decoding fails, which leaves the image view
                    // empty.
                    img.setImageBitmap(getbitpam(selectedFile.getPath()));
                }else{
                    img.setVisibility(View.GONE);
                }

                // Only these file types are accepted for upload
                if(Namafile.toLowerCase().contains(".png") ||
                        Namafile.toLowerCase().contains(".jpg") ||
                        Namafile.toLowerCase().contains(".jpeg") ||
                        Namafile.toLowerCase().contains(".pptx") ||
                        Namafile.toLowerCase().contains(".ppt") ||
                        Namafile.toLowerCase().contains(".doc") ||
                        Namafile.toLowerCase().contains(".docx") ||
                        Namafile.toLowerCase().contains(".xls") ||
                        Namafile.toLowerCase().contains(".xlsx") ||
                        Namafile.toLowerCase().contains(".pdf") ||
                        Namafile.toLowerCase().contains(".zip") ||
                        Namafile.toLowerCase().contains(".rar")){

                }else{
                    Toast.makeText(getApplicationContext(),"Maaf, file tidak didukung", Toast.LENGTH_LONG).show();
                    // tvfilePath is passed only to fill the View parameter; KlikClear does not use
                    // it.
                    KlikClear(tvfilePath);
                }
                long sizebyte = new File(letakfile).length();
                // Integer division truncates, so a 1500-byte file shows as 1 KB and anything under
                // 1024 bytes shows as 0 KB.
                int ukurankb = Integer.parseInt(String.valueOf(sizebyte / 1024L));
                tvfileSize.setText("Ukuran file : " + ukurankb + " KB");

            }
        }
    }

    /**
     * Bound as a click handler; an empty description stops here before the dialog opens, while a
     * missing file is only detected after the user confirms.
     */
    public void ocKirim(View view){
        final String sketerangan = edket.getText().toString();
        if (sketerangan.equals("")){
            Toast.makeText(getApplicationContext(), "Keterangan harus diisi", Toast.LENGTH_LONG).show();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Data akan disimpan, apakah anda sudah yakin bahwa data sudah benar ?")
                    .setCancelable(false)
                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (!letakfile.equals("0")) {
                                uploader uploader = new uploader();
                                // The description is percent-encoded with Uri.encode so spaces and
                                // "&" cannot split the query string; siduser is appended as it is.
                                uploader.setUrlAndFile(urlupload + "?id_user=" + siduser + "&keterangan=" + Uri.encode(sketerangan), letakfile, "Uploading file, mohon tunggu sebentar");
                                // Terimakasih is shown right after execute starts, without waiting
                                // for any result from the upload.
                                uploader.execute();
                                Toast.makeText(getBaseContext(), "Uploading file, mohon tunggu sebentar", Toast.LENGTH_LONG).show();
                                Terimakasih();
                            } else {
                                Toast.makeText(getApplicationContext(), "Tidak ada file yang dipilih", Toast.LENGTH_LONG).show();
                            }
                            // Runs after every confirmation, so sending again requires a new file
                            // selection.
                            letakfile = "0";
                        }
                    })
                    .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Shows a notice that cannot be cancelled; OK starts SemProposal on top of this screen without
     * clearing the task.
     */
    public void Terimakasih(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(SemProposalAdd.this);
        dialog.setTitle("Info");
        dialog.setMessage("\nData sedang dikirim, mohon tunggu sebentar " +
                "Terima kasih\n")
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Intent intent = new Intent(getApplicationContext(), SemProposal.class);
                        startActivity(intent);
                    }
                });
        AlertDialog alert = dialog.create();
        alert.show();

    }

    /**
     * Decodes the file into a 64x64 thumbnail for the preview. Any exception, for example an
     * unreadable file or a null decode result reaching createScaledBitmap, makes it return
     * whatever bitmap was set so far.
     */
    public Bitmap getbitpam(String filpath){
        Bitmap bitmap = null;

        try {
            // try-with-resources closes the stream even if decoding throws.
            try (FileInputStream in = new FileInputStream(filpath)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // Scaling with filter set to false gives a nearest-neighbour 64x64 image, whatever the
            // aspect ratio of the source.
            bitmap = Bitmap.createScaledBitmap(bitmap, 64, 64, false);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            return bitmap;

        } catch (Exception ex) {

        }

        return bitmap;
    }

    // Reads the user code from the stored session; without one, the session is cleared and the splash screen opens.
    public void ambilKode(){

        String kode;
        SQLiteHelper db = new SQLiteHelper(getApplicationContext());
        ArrayList<HashMap<String, String>> row = db.get_session();
        if (row.size() > 0) {
            kode = "0";
            for (int i = 0; i < row.size(); i++) {
                kode = row.get(i).get("kode");
            }
        }else{
            kode = "x";
        }
        siduser = kode;
        if (kode.equals("x") || kode.equals("")){
            db.hapus_session();
            Splash();
        }else{
            siduser = kode;
        }
    }

    /**
     * Clears the whole task before showing the splash screen, so back from there cannot reach this
     * screen.
     */
    public void Splash() {
        Intent intent = new Intent(getApplicationContext(), AwalSplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
