/*
 * Shows one quarterly report passed in through intent extras and lets the user delete it on the
 * server or download its attached file. On creation it starts a storage-permission check through
 * PermissionHelper. The check's callback creates a download folder and records in memori whether
 * external storage or the cache directory was used. The download task later reads memori and
 * namafile to build its target path, shows a progress dialog created by onCreateDialog, and
 * reports the outcome in a dialog. Deletion goes through a Retrofit call and, on success, returns
 * to LapTriwulan with a cleared task, which is also where back navigation always leads.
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

public class LapTriwulanDetail extends Activity {
    ImageView idelete;
    LinearLayout lyurl1;
    TextView tvdari,tvjenis,tvketerangan,tvtglupload,tvtglupdateteakhir,tvnamafile1;
    ProgressBar pb;
    String sdari,sjenis,sketerangan,stglupload,stglupdateterakhir,surl1;
    String sid;
    PermissionHelper permissionHelper;
    /**
     * namafile is set from surl1 by the file row's click handler and then read by the download
     * task, the progress dialog and the completion message; LocalPath is the full target path
     * built in doInBackground.
     */
    private String namafile, LocalPath,namafolder = "simpro-kegiatan";
    // Progress Dialog
    private ProgressDialog pDialog;
    /**
     * Dialog id passed to showDialog and dismissDialog; onCreateDialog builds the progress dialog
     * only for this value.
     */
    public static final int progress_bar_type = 0;
    /**
     * Server folder for attachments; the stored file name is appended to it to form the download
     * URL.
     */
    private static String file_url = RetroServer.getBaseUrl() + "pelaksanaan/_file/";
    /**
     * Holds 1 when buatfolder chose external storage and 2 when it chose the cache directory; it
     * stays 0 until the permission callback runs, and doInBackground treats every value other than
     * 1 as the cache directory.
     */
    private int memori;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lap_triwulan_detail);

        permissionHelper = new PermissionHelper(this);
        // The folder is created from the permission callback rather than here, so memori is set
        // only once the check completes.
        checkAndRequestPermissions();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sdari = extras.getString("dari");
            sid = extras.getString("id");
            sjenis = extras.getString("jenis");
            sketerangan = extras.getString("keterangan");
            stglupload = extras.getString("tgl");
            // url1 defaults to "" so the emptiness test further down works when the extra is
            // absent.
            surl1 = extras.getString("url1", "");
        } else {
            // Without extras there is nothing to show; onBackPressed opens the list, and the
            // return skips all view setup.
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
        // One builder is reused for every tap on the delete icon; each tap sets its message and
        // buttons again before creating a new dialog.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(LapTriwulanDetail.this);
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

        // With no attachment name the download row is hidden, so its click handler cannot be
        // reached.
        if(surl1.equals("")){
            lyurl1.setVisibility(View.GONE);
        } else {
            tvnamafile1.setText(surl1);
        }

        lyurl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field namafile must be set here, not only passed as an argument, because the
                // download task and dialogs read the field.
                namafile = surl1;
                DialogDownload(namafile);

            }
        });
    }

    /**
     * Sends the delete request for sid asynchronously and keeps pb visible until either a response
     * or a failure arrives.
     */
    public void hapusproposal(){
        pb.setVisibility(View.VISIBLE);
        RestApiLaporan api = RetroServer.getClient().create(RestApiLaporan.class);
        Call<ResponseModelLaporan> proses = api.deleteLapTriwulan(sid);
        proses.enqueue(new Callback<ResponseModelLaporan>() {
            @Override
            public void onResponse(Call<ResponseModelLaporan> call, Response<ResponseModelLaporan> response) {
                pb.setVisibility(View.GONE);
                Log.d("RETRO", "RESPONSE : " + response.message());
                // On success it shows the server's pesan and reopens LapTriwulan with a cleared
                // task, so this screen for the deleted report does not stay on the back stack.
                if (response.isSuccessful()) {
                    Log.d("RETRO", "RESPONSE : " + response.body().getKode());
                    Toast.makeText(getApplicationContext(), response.body().getPesan(), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), LapTriwulan.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // Unsuccessful responses become a short toast: one for 404, one for 500, and a
                    // generic one for any other code.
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
                // Only a connect timeout produces a toast; every other failure is only logged.
                if(t.toString().contains("connect timed out")){
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Registers the listener before starting the check, so buatfolder runs when PermissionHelper
     * reports completion; the method always returns true.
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
        // Forwards the system's permission result to PermissionHelper, which in turn drives the
        // listener registered in checkAndRequestPermissions.
        permissionHelper.onRequestCallBack(requestCode,permissions,grantResults);
    }

    /**
     * Chooses the storage root and makes sure the simpro-kegiatan folder exists there; mkdirs also
     * creates any missing parent directories.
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

    private boolean isExternalStoragePresent() {
        boolean MediaAvailable = false;
        boolean MediaWriteable = false;

        String extstoragestate = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED counts as usable; a read-only mount is treated like absent external
        // storage, and in that case the user is told files go to internal memory.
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
        AlertDialog.Builder builder = new AlertDialog.Builder(LapTriwulanDetail.this);
        builder.setMessage("Apakah anda ingin mendownload file " + namafile + " ?")
                .setCancelable(false)
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The URL is built from the argument, while the task names the local file
                        // from the field namafile; the click handler sets both to the same value.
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
        AlertDialog.Builder builder = new AlertDialog.Builder(LapTriwulanDetail.this);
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

    /**
     * Downloads the URL given as its first argument into LocalPath. doInBackground returns null on
     * success and a failure message otherwise, and onPostExecute picks the dialog text from that
     * value.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                String basePath;
                if(memori==1){
                    basePath = Environment.getExternalStorageDirectory().toString() + "/"+namafolder;
                } else {
                    basePath = getCacheDir().toString() + "/"+namafolder;
                }
                LocalPath = basePath + "/" + namafile;
                // Canonical paths resolve ".." segments and symbolic links, and the target must
                // lie inside the base folder. For example, the name "../x.pdf" resolves outside it
                // and raises an IOException before any connection is opened.
                String baseCanonical = new File(basePath).getCanonicalPath() + File.separator;
                if (!new File(LocalPath).getCanonicalPath().startsWith(baseCanonical)) {
                    throw new IOException("Nama file tidak valid: " + namafile);
                }

                // getContentLength returns -1 when the server sends no length; in that case no
                // progress is published, but the copy still runs to the end.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                try (input; OutputStream output = new FileOutputStream(LocalPath)) {

                    // Copies the stream in 1 KB chunks until read returns -1.
                    byte data[] = new byte[1024];
                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        if (lenghtOfFile > 0) {
                            // The multiplication is done in long, so large files do not overflow;
                            // for example, 512,000 of 1,024,000 bytes publishes "50", which fits
                            // the dialog's maximum of 100.
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                }
            } catch (Exception e) {
                // Errors are logged and their message returned, which onPostExecute shows instead
                // of the completion message.
                Log.e("Error: ", String.valueOf(e));
                return "Download gagal, silahkan coba lagi";
            }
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
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String pesan) {
            // dismiss the dialog after the file was downloaded
            dismissDialog(progress_bar_type);
            // A non-null value means doInBackground failed, so its message replaces the completion
            // text.
            if (pesan != null) {
                DialogSelesaiDownload(pesan);
                return;
            }

            DialogSelesaiDownload("Download Selesai, file disimpan pada folder "+namafolder+"/" + namafile);
        }

    }

    /**
     * Showing Dialog
     * */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Reached through showDialog(progress_bar_type); the horizontal style with max 100 matches
        // the percentages published by the task.
        switch (id) {
            case progress_bar_type: // we set this to 0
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key is routed to onBackPressed; the method returns false for every key.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed(){
        // Instead of finishing, back always starts LapTriwulan with NEW_TASK and CLEAR_TASK,
        // replacing the whole task with the list screen.
        Intent intent = new Intent(getApplicationContext(), LapTriwulan.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
