/*
 * Reads one report's fields from the intent extras in onCreate, shows them, and wires up delete
 * and download. On start, a permission check runs through PermissionHelper. Its completion
 * callback creates the download folder and sets memori, which the background download later reads
 * to choose its base path. The download runs as an AsyncTask and drives a progress dialog through
 * showDialog and onCreateDialog; a null result string means success. Deleting calls the server
 * and, on success, reopens LapBulanan in a cleared task.
 */
package belvatia.simpro;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import belvatia.simpro.adapter.PermissionHelper;
import belvatia.simpro.api.RestApiLaporan;
import belvatia.simpro.api.RetroServer;
import belvatia.simpro.model.ResponseModelLaporan;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one monthly report passed in through the intent extras; the user can delete it or download its file.
 */
public class LapBulananDetail extends Activity {
    ImageView idelete;
    LinearLayout lyurl1;
    TextView tvdari,tvjenis,tvketerangan,tvtglupload,tvtglupdateteakhir,tvnamafile1;
    ProgressBar pb;
    String sdari,sjenis,sketerangan,stglupload,stglupdateterakhir,surl1;
    String sid;
    PermissionHelper permissionHelper;
    /**
     * namafile holds the name of the file being downloaded, and LocalPath its full target path,
     * which is set on the background thread. namafolder is the folder name used both on external
     * storage and under the cache directory.
     */
    private String namafile, LocalPath,namafolder = "simpro-kegiatan";
    private ProgressDialog pDialog;
    /**
     * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog.
     */
    public static final int progress_bar_type = 0;
    /**
     * Built once from the server base URL; the file name is appended to it unencoded when a
     * download starts.
     */
    private static String file_url = RetroServer.getBaseUrl() + "pelaksanaan/_file/";
    /**
     * Set to 1 for external storage or 2 for the cache directory by buatfolder. It stays 0 until
     * that runs, and any value other than 1 makes the download use the cache folder.
     */
    private int memori;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lap_bulanan_detail);

        permissionHelper = new PermissionHelper(this);
        // Started before the views are set up; the folder is created only when the helper reports
        // that the check is done.
        checkAndRequestPermissions();

        // Reads the keys the list screens put into the intent, except updateterakhir, which this
        // screen never reads.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sdari = extras.getString("dari");
            sid = extras.getString("id");
            sjenis = extras.getString("jenis");
            sketerangan = extras.getString("keterangan");
            stglupload = extras.getString("tgl");
            // The default of "" keeps the equals check below from failing when the extra is
            // absent.
            surl1 = extras.getString("url1", "");
        } else {
            // Without extras, this leaves for the list and returns, so no view is looked up or
            // filled.
            onBackPressed();
            return;
        }

        idelete = findViewById(R.id.idelete);

        tvdari = findViewById(R.id.tvuploader);
        tvjenis = findViewById(R.id.tvJenis);
        tvketerangan = findViewById(R.id.tvKeterangan);
        tvtglupload = findViewById(R.id.tvupload);
        pb = findViewById(R.id.pb);
        lyurl1 = findViewById(R.id.lyurl1);
        tvnamafile1 = findViewById(R.id.tvnamafile1);

        tvdari.setText(sdari);
        tvjenis.setText(sjenis);
        tvketerangan.setText(sketerangan);
        tvtglupload.setText(stglupload);
        // One builder is shared by every tap. Each tap sets it up again and creates a new dialog
        // from it.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(LapBulananDetail.this);
        idelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setMessage("Anda ingin menghapus Laporan ini ?")
                        .setCancelable(false)
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                hapusproposal();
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
        });

        // An empty name hides the file row, and a GONE view cannot be tapped, so no download can
        // start from it.
        if(surl1.equals("")){
            lyurl1.setVisibility(View.GONE);
        } else {
            tvnamafile1.setText(surl1);
        }

        lyurl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied into the field because the background task and onCreateDialog read
                // namafile, not the argument.
                namafile = surl1;
                DialogDownload(namafile);
            }
        });
    }

    /**
     * Deletes the report by sid. On a 2xx response it shows the server's message and restarts
     * LapBulanan in a cleared task; other codes only show a toast and keep this screen open.
     */
    public void hapusproposal(){
        pb.setVisibility(View.VISIBLE);
        RestApiLaporan api = RetroServer.getClient().create(RestApiLaporan.class);
        Call<ResponseModelLaporan> proses = api.deleteLapBulanan(sid);
        proses.enqueue(new Callback<ResponseModelLaporan>() {
            @Override
            public void onResponse(Call<ResponseModelLaporan> call, Response<ResponseModelLaporan> response) {
                pb.setVisibility(View.GONE);
                Log.d("RETRO", "RESPONSE : " + response.message());
                if (response.isSuccessful()) {
                    Log.d("RETRO", "RESPONSE : " + response.body().getKode());
                    Toast.makeText(getApplicationContext(), response.body().getPesan(), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), LapBulanan.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    switch (response.code()) {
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
            public void onFailure(Call<ResponseModelLaporan> call, Throwable t) {
                pb.setVisibility(View.GONE);
                Log.d("RETRO", "FAILED : respon gagal");
                Log.d("Kembalian",""+t.toString()+"");
                // Only a connect timeout is shown; any other failure is logged and the screen
                // stays as it is.
                if(t.toString().contains("connect timed out")){
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The listener is registered before the check starts, so it is in place whenever the helper
     * reports completion. The method always returns true.
     */
    private boolean  checkAndRequestPermissions()
    {
        permissionHelper.permissionListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionCheckDone() {
                buatfolder();
            }
        });
        permissionHelper.checkAndRequestPermissions();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result so the helper can finish its flow and fire
        // onPermissionCheckDone.
        permissionHelper.onRequestCallBack(requestCode,permissions,grantResults);
    }

    /**
     * Creates the download folder with mkdirs if it is missing. It records in memori which storage
     * was chosen, so the download writes to the same place.
     */
    private void buatfolder() {
        if (isExternalStoragePresent()) {
            memori = 1;
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + namafolder);

            if (!file.exists()) {
                file.mkdirs();
            }
        }else{
            memori = 2;
            File file = new File(getCacheDir(), namafolder);

            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Returns true only for MEDIA_MOUNTED. A read-only mount counts as unavailable, and in both
     * unavailable cases a toast says the internal memory will be used.
     */
    private boolean isExternalStoragePresent() {
        boolean MediaAvailable = false;
        boolean MediaWriteable = false;

        String extstoragestate = Environment.getExternalStorageState();

        if(Environment.MEDIA_MOUNTED.equals(extstoragestate)) {
            MediaAvailable = true;
            MediaWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extstoragestate)) {
            MediaAvailable = true;
            MediaWriteable = false;
        } else {
            MediaAvailable = false;
            MediaWriteable = false;
        }
        if (!MediaAvailable || !MediaWriteable){
            Toast.makeText(getApplicationContext(),"Tidak ada Memori External, file tersimpan di Memori Internal", Toast.LENGTH_LONG).show();
        }
        return (MediaAvailable && MediaWriteable);
    }

    public void DialogDownload(final String namafile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LapBulananDetail.this);
        builder.setMessage("Apakah anda ingin mendownload file " + namafile + " ?")
                .setCancelable(false)
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Each confirmation starts a new task instance, since an AsyncTask can run
                        // only once.
                        new DownloadFileFromURL().execute(file_url + namafile);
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

    public void DialogSelesaiDownload(String pesan){
        AlertDialog.Builder builder = new AlertDialog.Builder(LapBulananDetail.this);
        builder.setTitle("Info");
        builder.setMessage(pesan)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first showDialog call for this id makes the framework call onCreateDialog, which
            // creates pDialog before any progress arrives.
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                String basePath;
                // Must match the folder chosen by buatfolder through memori.
                if(memori==1){
                    basePath = Environment.getExternalStorageDirectory().toString() + "/"+namafolder;
                } else {
                    basePath = getCacheDir().toString() + "/"+namafolder;
                }
                LocalPath = basePath + "/" + namafile;
                // The target must resolve inside the base folder. For example, a name of
                // "../x.pdf" resolves to the parent of namafolder, fails the prefix test and
                // throws. The catch below turns that into the failure message before anything is
                // downloaded.
                String baseCanonical = new File(basePath).getCanonicalPath() + File.separator;
                if (!new File(LocalPath).getCanonicalPath().startsWith(baseCanonical)) {
                    throw new IOException("Nama file tidak valid: " + namafile);
                }

                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getContentLength returns -1 when the server sends no length.
                int lenghtOfFile = conection.getContentLength();

                // The data is read from a second stream that url.openStream opens, not from the
                // connection opened above.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Try-with-resources on an existing effectively final variable closes both the
                // input and the output, even when the copy fails.
                try (input; OutputStream output = new FileOutputStream(LocalPath)) {

                    byte data[] = new byte[1024];
                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // The percentage is total times 100 over the length, so 512 of 2048 bytes
                        // publishes "25". It is skipped when the length is unknown, so the bar
                        // then stays where it is.
                        if (lenghtOfFile > 0) {
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }

                        output.write(data, 0, count);
                    }

                    output.flush();
                }
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e));
                return "Download gagal, silahkan coba lagi";
            }
            return null;
        }

        /**
         * Receives the percentage string from publishProgress and sets it on the 0–100 bar.
         */
        protected void onProgressUpdate(String... progress) {
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String pesan) {
            // The progress dialog is dismissed before the result dialog so the two never overlap.
            dismissDialog(progress_bar_type);
            if (pesan != null) {
                DialogSelesaiDownload(pesan);
                return;
            }

            // Reports the relative folder and name, not the full LocalPath.
            DialogSelesaiDownload("Download Selesai, file disimpan pada folder "+namafolder+"/" + namafile);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading "+namafile+", Please wait!");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * The back key is passed to onBackPressed by hand, and every key is reported as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed(){
        Intent intent = new Intent(getApplicationContext(), LapBulanan.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
