/*
 * Shows one report passed in through intent extras, lets the user delete it on the server, and
 * downloads its attached file. onCreate starts the permission check, and only when
 * PermissionHelper signals completion is the target folder created and memori chosen (1 for
 * external storage, 2 for the cache dir). Deletion goes through a Retrofit call and, on success,
 * returns to LapAkhir as a fresh task. Tapping the file row asks for confirmation and runs
 * DownloadFileFromURL, which fills the progress dialog from onCreateDialog and ends with a result
 * dialog. Back always restarts LapAkhir with a cleared task.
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

public class LapAkhirDetail extends Activity {
    TextView tvdari, tvketerangan, tvtglupload, tvtglupdateteakhir, tvnamafile1;
    LinearLayout lyurl1;
    String sdari, sketerangan, stglupload, sid, stglupdateterakhir, surl1;
    ImageView idelete;
    ProgressBar pb;
    PermissionHelper permissionHelper;
    /**
     * 1 selects external storage and 2 the cache dir; it stays 0 until buatfolder runs, and any
     * value other than 1 makes the download use the cache dir.
     */
    private int memori;
    private ProgressDialog pDialog;
    /**
     * Dialog id passed to showDialog and dismissDialog; onCreateDialog builds the progress dialog
     * only for this value.
     */
    public static final int progress_bar_type = 0;
    private String namafolder="simpro-kegiatan";
    /**
     * Base of the download URL; the stored file name is appended to it, e.g. "lap.pdf" gives the
     * base URL followed by "pelaksanaan/_file/lap.pdf".
     */
    private static String file_url = RetroServer.getBaseUrl() + "pelaksanaan/_file/";
    /**
     * LocalPath is rebuilt for each download in doInBackground; namafile is set from surl1 when
     * the file row is tapped and is used in the dialogs and in the target path.
     */
    private String LocalPath,namafile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lap_akhir_detail);
        permissionHelper=new PermissionHelper(this);
        // Starts the asynchronous check; the folder is only created once the helper's
        // onPermissionCheckDone fires.
        checkAndRequestPermissions();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sdari           = extras.getString("dari");
            sid             = extras.getString("id");
            sketerangan     = extras.getString("keterangan");
            stglupload      = extras.getString("tgl");
            // Defaults to "" so a report without an attachment hides the file row below instead of
            // holding null.
            surl1            = extras.getString("url1", "");

        }
        else
        {
            // With no extras the screen leaves straight away through onBackPressed, and the return
            // skips all view binding.
            onBackPressed();
            return;
        }
        idelete=findViewById(R.id.idelete);
        tvdari=findViewById(R.id.tvuploader);
        tvketerangan=findViewById(R.id.tvKeterangan);
        tvtglupload=findViewById(R.id.tvupload);
        pb=findViewById(R.id.pb);
        lyurl1=findViewById(R.id.lyurl1);
        tvnamafile1=findViewById(R.id.tvnamafile1);

        tvdari.setText(sdari);
        tvketerangan.setText(sketerangan);
        tvtglupload.setText(stglupload);
        idelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(LapAkhirDetail.this)
                        .setMessage("Anda ingin menghapus Laporan ini ?")
                        .setCancelable(false)
                        .setPositiveButton("Ya",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        hapusproposal();
                                    }
                                })
                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });

        // An empty url1 hides the row, so its click listener can only be triggered when there is a
        // file name to download.
        if(surl1.equals(""))
        {
            lyurl1.setVisibility(View.GONE);

        }
        else
        {
            tvnamafile1.setText(surl1);
        }
        lyurl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                namafile = surl1;
                DialogDownload(namafile);
            }
        });
    }

    /**
     * Sends deleteLapAkhir with the report id from the extras and shows pb until a reply or
     * failure arrives.
     */
    public void hapusproposal()
    {
        pb.setVisibility(View.VISIBLE);
        Call<ResponseModelLaporan> responseModelLaporanCall = RetroServer.getClient().create(RestApiLaporan.class).deleteLapAkhir(sid);
        responseModelLaporanCall.enqueue(new Callback<ResponseModelLaporan>() {
            @Override
            public void onResponse(Call<ResponseModelLaporan> call, Response<ResponseModelLaporan> response) {
                pb.setVisibility(View.GONE);
                Log.d("RETRO", "RESPONSE : " + response.message());

                // On success the server's pesan is shown and LapAkhir is restarted as a new task,
                // so the list is reloaded without this report.
                if (response.isSuccessful()) {
                    Log.d("RETRO", "RESPONSE : " + response.body().getKode());
                    Toast.makeText(getApplicationContext(), response.body().getPesan(), Toast.LENGTH_LONG).show();
                    Intent form = new Intent(getApplicationContext(), LapAkhir.class);
                    form.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    form.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(form);

                } else {

                    // HTTP errors are mapped to short toasts: 404, 500, and one generic message
                    // for any other code.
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
                Log.d("Kembalian", t.toString());
                // Only a failure whose text contains "connect timed out" shows a toast; every
                // other failure is only logged.
                if (t.toString().contains("connect timed out")) {
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Registers the listener before starting the check, so the completion callback is in place
     * however the helper finishes; the return value is always true.
     */
    private boolean checkAndRequestPermissions() {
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
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result on to PermissionHelper, which is what lets it call
        // onPermissionCheckDone after the user answers.
        permissionHelper.onRequestCallBack(requestCode,permissions,grantResults);
    }
    /**
     * Sets memori and creates namafolder under external storage or under the cache dir; the folder
     * is only created when it does not exist yet.
     */
    private void buatfolder()
    {
        if(isExternalStoragePresent())
        {
            memori=1;
            File updatedir = new File(Environment.getExternalStorageDirectory() + File.separator + namafolder);
            if (!updatedir.exists())
            {
                updatedir.mkdirs();
            }

        }
        else
        {
            memori=2;
            File updatedir = new File(this.getCacheDir(),namafolder);
            if (!updatedir.exists())
            {
                updatedir.mkdirs();
            }
        }
    }
    private boolean isExternalStoragePresent() {
        boolean canRead = false;
        boolean canWrite = false;
        String path;
        boolean tersedia=false;
        path = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED gives read and write access; a read-only mount or any other state
        // counts as no external storage and shows the internal-memory toast.
        if (Environment.MEDIA_MOUNTED.equals(path)) {
            canRead = canWrite = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(path)) {
            canRead = true;
            canWrite = false;
        }

        if((canRead == true)&&(canWrite == true))
        {
            tersedia=true;
        }
        else
        {

            Toast.makeText(getApplicationContext(),"Tidak ada Memori External, file tersimpan di Memori Internal",Toast.LENGTH_LONG).show();
        }

        return tersedia;
    }
    public void DialogDownload(String namafile)
    {
        new AlertDialog.Builder(this)
                .setMessage("Apakah anda ingin mendownload file "+namafile+" ?")
                .setCancelable(false)
                .setPositiveButton("Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Uses the name passed in (the same value stored in the namafile
                                // field) to build the URL, and starts a new AsyncTask on each
                                // confirmation.
                                new DownloadFileFromURL().execute(file_url + namafile);
                            }
                        })
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }
    public void DialogSelesaiDownload(String text)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Info");
        builder.setMessage(text)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }

                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading " + namafile + ", Please wait!");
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


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is redirected to onBackPressed; returning false for every key leaves other keys to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {

        // super is not called; instead LapAkhir is started with NEW_TASK and CLEAR_TASK, which
        // replaces the whole stack.
        Intent home=new Intent(getApplicationContext(),LapAkhir.class);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(home);
    }

    /**
     * Background Async Task to download file
     * */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Opens the progress dialog on the UI thread before doInBackground starts.
            showDialog(progress_bar_type);
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                File folder;
                // The branch follows memori from buatfolder, and folder is the directory that the
                // canonical-path check compares against.
                if(memori==1)
                {
                    folder = new File(Environment.getExternalStorageDirectory().toString()+"/"+namafolder);
                    LocalPath = Environment.getExternalStorageDirectory().toString()+"/"+namafolder+"/"+namafile;
                }
                else
                {
                    folder = new File(getCacheDir().toString()+"/"+namafolder);
                    LocalPath = getCacheDir().toString()+"/"+namafolder+"/"+namafile;
                }
                // Canonical paths keep the target inside the folder, e.g. namafile "../x.pdf" is
                // rejected. The thrown IOException is caught below and reported as a failed download.
                if (!new File(LocalPath).getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + namafile);
                }

                URL url = new URL(f_url[0]);
                // The content length is read from this connection, while the bytes come from
                // url.openStream().
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                try (input; OutputStream output = new FileOutputStream(LocalPath)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        if (lenghtOfFile > 0) {
                            // total is a long, so total*100 cannot overflow; e.g. 512000 of
                            // 1024000 bytes publishes "50".
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }
                        // writing data to file
                        output.write(data, 0, count);
                    }
                    // flushing output
                    output.flush();
                }
            } catch (Exception e) {
                // After any failure this returns the message that onPostExecute shows instead of
                // the finished dialog.
                Log.e("Error: ", String.valueOf(e));
                return "Download gagal, silahkan coba lagi";
            }
            // null signals success to onPostExecute; a non-null value is the error text shown to
            // the user.
            return null;
        }
        /**
         * Updating progress bar
         * */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String pesan) {
            // dismiss the dialog after the file was downloaded
            dismissDialog(progress_bar_type);
            // An error text replaces the success message, and the early return keeps only one
            // result dialog from being shown.
            if (pesan != null) {
                DialogSelesaiDownload(pesan);
                return;
            }
            // The success message names the folder and file only, without the storage root that
            // memori chose.
            DialogSelesaiDownload("Download Selesai, file disimpan pada folder "+namafolder+"/"+namafile);
        }

    }

}
