/*
 * Collects a proposal submission form and sends it, together with one chosen file, to a server
 * script. onCreate first reads the user code from the local session table through ambilKode, then
 * fills four spinners whose listeners copy the code row of the matching table into fields, and
 * sets the year field to the current year. Browse opens FilePicker for a result, and
 * onActivityResult stores the returned path in letakfile and shows the file name, a small preview
 * for image names and the size. ocKirim checks the text fields, asks for confirmation, builds a
 * query string from the stored fields and hands it with letakfile to an uploader. It then resets
 * letakfile to "0", the marker for no file.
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

public class ProposalAdd extends Activity {


    /**
     * Each spinner's listener writes its chosen code into the matching String field below. Those
     * fields stay null until the listener first fires, which Android does for the initial
     * selection after layout.
     */
    private Spinner spindari,spinsampai,spinbln,spinjenis;

    /**
     * Request code that onActivityResult matches, so it handles only results from the FilePicker
     * launch.
     */
    private static final int REQUEST_PICK_FILE = 1;
    private TextView tvselected;
    private LinearLayout lySelected;
    private ImageView img;

    private TextView tvfilePath,tvfileSize;
    private Button Browse,Clear;

    EditText edtahun,edket;
    private String sdari,sbln,ssampai,sjenisproposal,sthn;
    /**
     * Set by ambilKode from the session table, even when that gives "x"; sent as id_user in the
     * upload query.
     */
    String siduser;

    /**
     * Address of the receiving script; ocKirim appends the query parameters to it.
     */
    private String urlupload= RetroServer.getBaseUrl() + "receiver-upload-proposal.php";
    private File selectedFile;
    /**
     * Path of the chosen file, or the marker "0" for no file. KlikClear and every "Ya" answer in
     * the confirm dialog reset it to "0", and ocKirim uploads only when it differs from "0".
     */
    private String letakfile="0";

    /**
     * Two parallel rows: row 0 holds the codes sent to the server and row 1 the labels shown in
     * the spinners, so one spinner position indexes both; position 2 shows "Maret" and stores "3".
     */
    private String[][] listbln= {{"1", "2", "3", "4", "5", "6","7", "8", "9",
                        "10", "11", "12"},
                        {"Januari", "Februari", "Maret", "April","Mei", "Juni", "Juli",
                                "Agustus", "September", "Oktober","November", "Desember"}};


    /**
     * Same layout as listbln, but the two rows are identical, so the submitted value is the shown
     * label itself.
     */
    private String[][] listjenis= {{"Awal", "Revisi 1", "Revisi 2", "Revisi 3","Revisi 4", "Revisi 5"},
            {"Awal", "Revisi 1", "Revisi 2", "Revisi 3","Revisi 4", "Revisi 5"}};


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.proposal_add);
        // Runs before any view is bound. When no session code exists it starts the splash screen,
        // but the rest of onCreate still runs.
        ambilKode();


        spindari=findViewById(R.id.spindari);
        ArrayAdapter<String> dataAdapter1;
        // The adapter shows the label row, and the listener maps the chosen position back to the
        // code row.
        dataAdapter1=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,listbln[1]);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spindari.setAdapter(dataAdapter1);
        spindari.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v,
                                       int position, long id) {
                sdari=String.valueOf(listbln[0][position]);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                // With nothing selected the field falls back to the first code, "1".
                sdari = String.valueOf(listbln[0][0]);
            }
        });


        spinsampai=findViewById(R.id.spinsampai);
        ArrayAdapter<String> dataAdapter2;
        dataAdapter2=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,listbln[1]);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinsampai.setAdapter(dataAdapter2);
        spinsampai.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v,
                                       int position, long id) {
                ssampai=String.valueOf(listbln[0][position]);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                ssampai = String.valueOf(listbln[0][0]);
            }
        });


        spinbln=findViewById(R.id.spinbln);
        ArrayAdapter<String> dataAdapter3;
        dataAdapter3=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,listbln[1]);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinbln.setAdapter(dataAdapter3);
        spinbln.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v,
                                       int position, long id) {
                sbln=String.valueOf(listbln[0][position]);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                sbln = String.valueOf(listbln[0][0]);
            }
        });


        spinjenis=findViewById(R.id.spinjenis);
        ArrayAdapter<String> dataAdapter4;
        // The label row is used here too; because both rows match, the listener stores the same
        // text that is shown.
        dataAdapter4=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,listjenis[1]);
        dataAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinjenis.setAdapter(dataAdapter4);
        spinjenis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v,
                                       int position, long id) {
                sjenisproposal=String.valueOf(listjenis[0][position]);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                // Falls back to "Awal", the first entry.
                sjenisproposal = String.valueOf(listjenis[0][0]);
            }
        });


        edtahun=findViewById(R.id.edtahun);
        // The year field starts at the device's current calendar year. The user may edit it, and
        // ocKirim rejects it only when it is empty.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        edtahun.setText(String.valueOf(year));

        edket=findViewById(R.id.edKeterangan);

        Browse = findViewById(R.id.browse);
        lySelected=findViewById(R.id.lySelected);
        tvselected=findViewById(R.id.tvselected);
        tvfilePath = findViewById(R.id.tvfile_path);
        // Clear stays hidden until a file has been picked.
        Clear=findViewById(R.id.clear) ;Clear.setVisibility(View.GONE);
        img=findViewById(R.id.imageView1);
        tvfileSize = findViewById(R.id.tvfile_size);

        Browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onActivityResult later reads the chosen path from the "file_path" extra of the
                // result.
                Intent intent = new Intent(ProposalAdd.this,FilePicker.class);
                startActivityForResult(intent, REQUEST_PICK_FILE);
            }
        });
    }

    /**
     * Returns the file section to its empty state: letakfile back to "0", preview and size
     * cleared, Clear button and selection layout hidden. It takes a View so it can be a layout
     * click handler, and onActivityResult also calls it directly to undo a rejected choice.
     */
    public void KlikClear(View view){
        letakfile="0";
        tvselected.setText("Select file");
        tvfilePath.setText(" ");
        img.setImageBitmap(null);
        Clear.setVisibility(View.GONE);
        tvfileSize.setText("");
        lySelected.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the result code and the request code must match; a cancelled pick changes nothing.
        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_PICK_FILE) {
            if (data.hasExtra("file_path")) {
                selectedFile = new File
                        (data.getStringExtra("file_path"));
                tvfilePath.setText(selectedFile.getPath());
                lySelected.setVisibility(View.VISIBLE);
                Clear.setVisibility(View.VISIBLE);
                letakfile=selectedFile.getPath();

                // Only the last path segment is shown; "/sdcard/Download/a.pdf" splits on "/" and
                // leaves "a.pdf".
                String[] arrOfStr = letakfile.split("/");
                String stripath=arrOfStr[arrOfStr.length-1];
                tvfilePath.setText(stripath);
                tvselected.setText("Selected file : ");

                // The image test is a case-insensitive search for the extension anywhere in the
                // name, not only at its end, so "PHOTO.JPG" also gets a preview.
                if(!stripath.toLowerCase().contains(".jpg") && !stripath.toLowerCase().contains(".jpeg") && !stripath.toLowerCase().contains(".png")){
                    img.setVisibility(View.GONE);
                }else{
                    img.setVisibility(View.VISIBLE);
                    // getbitpam returns null when decoding fails, which leaves the image view
                    // empty.
                    img.setImageBitmap(getbitpam(selectedFile.getPath()));
                }

                // The empty branch means the name is accepted. A name that contains none of the
                // listed extensions gets a toast and the selection is cleared through KlikClear.
                if(stripath.toLowerCase().contains(".png") || stripath.toLowerCase().contains(".jpg") || stripath.toLowerCase().contains(".jpeg") || stripath.toLowerCase().contains(".pptx") || stripath.toLowerCase().contains(".ppt")
                        || stripath.toLowerCase().contains(".docx") ||stripath.toLowerCase().contains(".doc") || stripath.toLowerCase().contains(".xls") || stripath.toLowerCase().contains(".xlsx")
                        || stripath.toLowerCase().contains(".pdf") || stripath.toLowerCase().contains(".zip") || stripath.toLowerCase().contains(".rar")){

                }else{
                    Toast.makeText(getApplicationContext(),"Maaf, Hanya file doc / docx / zip / rar", Toast.LENGTH_LONG).show();
                    KlikClear(tvfilePath);
                }
                // Size in whole kilobytes by integer division; a 1536-byte file shows as 1 KB.
                long Ukuran=(new File(letakfile).length()/1024);
                int sukuran=Integer.parseInt(String.valueOf(Ukuran));
                tvfileSize.setText("Ukuran file : "+String.valueOf(sukuran)+" KB");
            }
        }
    }

    /**
     * Submit handler. Keterangan is checked before the year, and the confirmation dialog opens
     * only when both are non-empty.
     */
    public void ocKirim(View v){
        final String sketerangan=edket.getText().toString();
        sthn=edtahun.getText().toString();
        if(sketerangan.equals("")){
            Toast.makeText(getApplicationContext(),"Keterangan harus diisi", Toast.LENGTH_LONG).show();
        }else if(sthn.equals("")){
            Toast.makeText(getApplicationContext(),"Tahun harus diisi", Toast.LENGTH_LONG).show();
        }else{
            //memastikan bahwa anda ingin simpan
            new AlertDialog.Builder(ProposalAdd.this).
                    setMessage("Data akan disimpan, apakah anda sudah yakin bahwa data sudah benar ?")
                    .setCancelable(false)
                    .setPositiveButton("Ya",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Uploads only when a file path is held; otherwise only a
                                    // toast is shown.
                                    if(!letakfile.equals("0")){
                                        //upload
                                        uploader upload = new uploader();
                                        // Keterangan and the year go through Uri.encode. The
                                        // spinner codes and siduser are appended exactly as
                                        // stored.
                                        upload.setUrlAndFile(urlupload+"?id_user="+siduser+"&jenisproposal="+sjenisproposal+"&keterangan="+Uri.encode(sketerangan)+"&bulan="+sbln+"&tahun="+Uri.encode(sthn)+"&dari="+sdari+"&sampai="+ssampai ,letakfile, "Uploading file, mohon tunggu sebentar");
                                        upload.execute();
                                        Toast.makeText(ProposalAdd.this.getBaseContext(), "Uploading file, mohon tunggu sebentar", Toast.LENGTH_LONG).show();
                                        // Opens the info dialog, whose OK button goes to the
                                        // Proposal screen.
                                        Terimakasih();

                                    }else{
                                        Toast.makeText(getApplicationContext(),"Tidak ada file yang dipilih", Toast.LENGTH_LONG).show();
                                    }
                                    // Runs whether or not an upload started, so a further
                                    // submission needs a new file choice.
                                    letakfile = "0";
                                }
                            })
                    .setNegativeButton("Tidak",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
        }
    }



    /**
     * Non-cancelable info dialog; its only button starts the Proposal activity.
     */
    public void Terimakasih(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Info");

        alertDialogBuilder
                .setMessage("\nData sedang dikirim, mohon tunggu sebentar Terima kasih\n")
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        //kembali ke halaman Proposal
                        Intent i = new Intent(getApplicationContext(), Proposal.class);
                        startActivity(i);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }


    /**
     * Decodes the file at alamat and scales it to 64x64 without filtering. Any exception is caught
     * and the last value given to b is returned, so a file that does not decode (null bitmap, then
     * an exception in the scaling) yields null.
     */
    public Bitmap getbitpam(String alamat){
        Bitmap b=null;
        try {
            try (FileInputStream in = new FileInputStream(alamat)) {
                b = BitmapFactory.decodeStream(in);
            }
            b = Bitmap.createScaledBitmap(b, 64, 64, false);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {

        }
        return b;
    }


    /**
     * Reads the session rows through SQLiteHelper.get_session and takes their "kode" value. An
     * empty table gives "x", and either "x" or an empty code clears the session and opens the
     * splash screen.
     */
    public void ambilKode(){
        SQLiteHelper db = new SQLiteHelper(getApplicationContext());
        ArrayList<HashMap<String, String>> userList = db.get_session();
        String skode;
        if(userList.size() > 0) {
            skode = "0";
            for (int i = 0; i < userList.size(); i++) {
                // Each pass overwrites skode, so the last row's code is the one kept.
                skode = userList.get(i).get("kode");
            }
        }else{
            skode="x";
        }
        siduser=skode;

        //jika session kode kosong maka buka halaman utama
        if (skode.equals("x") || skode.equals("")) {
            db.hapus_session();
            Splash();
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK starts the splash screen in a fresh task and removes this
     * activity and everything under it from the back stack.
     */
    public void Splash() {
        Intent i = new Intent(getApplicationContext(), AwalSplashScreen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }


}
