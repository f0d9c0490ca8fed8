/*
 * Shows one seminar-result record and lets the user delete it on the server or download its file.
 * The uploader, description, upload date, id and file name arrive as intent extras. onCreate
 * starts the permission check, and its callback picks external storage or the cache directory and
 * records that choice in memori. The download task later reads memori, namafolder and namafile to
 * build the target path. Deleting goes through an asynchronous Retrofit call that, on success,
 * restarts SemHasil as a fresh task, which is also what the back key does.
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
import belvatia.simpro.api.RestApiSeminar;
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
 * Shows one result seminar file passed in through the intent extras; the user can delete it or download its file.
 */
public class SemHasilDetail extends Activity
{
    PermissionHelper permissionHelper;
    /**
     * Folder name shared by buatfolder, the download target path and the completion message, so
     * changing it moves where files are written and what the user is told.
     */
    private String namafolder="simpro-kegiatan";
    /**
     * Built once when the class loads, from RetroServer.getBaseUrl() plus "seminar/_file/"; the
     * file name is appended as is when a download starts.
     */
    private static String file_url=RetroServer.getBaseUrl() + "seminar/_file/";

    TextView tvdari, tvketerangan, tvtglupload;
    String sketerangan, stglupload;

    ImageView idelete;
    String sdari, sid;

    String surl1;
    LinearLayout lyurl1;
    TextView tvtglupdateteakhir, tvnamafile1;
    String stglupdateterakhir;
    private String namafile;
    /**
     * Dialog id passed to showDialog, onCreateDialog and dismissDialog to create and remove the
     * download progress dialog.
     */
    public static final int progress_bar_type = 0;

    /**
     * Assigned in onCreateDialog and updated by onProgressUpdate; it stays null until the first
     * download shows its dialog.
     */
    private ProgressDialog pDialog;
    ProgressBar pb;

    /**
     * Set by buatfolder: 1 means external storage was chosen and 2 means the cache directory. The
     * download treats any value other than 1, including the initial 0 before the permission
     * callback runs, as the cache directory.
     */
    private int memori;
    /**
     * Full destination path, rewritten by every download on the background thread.
     */
    private String LocalPath;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sem_hasil_detail);

        permissionHelper = new PermissionHelper(this);
        // Folder creation is not done here but in the permission listener, so memori may still be
        // 0 until the helper reports that the check is done.
        checkAndRequestPermissions();

        Bundle extras = getIntent().getExtras();

        // Without extras there is nothing to show, so the screen returns to the list and stops
        // before any view lookup.
        if (extras != null) {
            sdari = extras.getString("dari");
            sid = extras.getString("id");
            sketerangan = extras.getString("keterangan");
            stglupload = extras.getString("tgl");
            // The empty default keeps the equals check below from failing when the extra is
            // absent.
            surl1 = extras.getString("url1", "");
        } else {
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
            public void onClick(View v) {
                // Cancel is disabled, so only Ya or Tidak closes the prompt, and only Ya sends the
                // delete request.
                new AlertDialog.Builder(SemHasilDetail.this).setMessage("Anda ingin menghapus Laporan ini ?").setCancelable(false).setPositiveButton("Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                hapusproposal();
                            }
                        }).setNegativeButton("Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });

        // An empty file name hides the download row; its click listener is still attached below
        // but cannot be reached while the row is gone.
        if (surl1.equals("")) {
            lyurl1.setVisibility(View.GONE);
        } else {
            tvnamafile1.setText(surl1);
        }

        lyurl1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // Stores the name in the field because the progress dialog message and the
                // background task read namafile, not the dialog parameter.
                namafile=surl1;
                DialogDownload(namafile);
            }
        });
    }

    /**
     * Sends the delete for sid without blocking. The progress bar stays visible until one of the
     * two callbacks runs, and both of them hide it again.
     */
    public void hapusproposal()
    {
        pb.setVisibility(View.VISIBLE);
        RestApiSeminar api = RetroServer.getClient().create(RestApiSeminar.class);
        Call<ResponseModelLaporan> call = api.deleteSemHasil(sid);
        call.enqueue(new Callback<ResponseModelLaporan>() {
            @Override
            public void onResponse(Call<ResponseModelLaporan> call, Response<ResponseModelLaporan> response) {
                pb.setVisibility(View.GONE);
                Log.d("RETRO", "RESPONSE : " + response.message());
                // On a 2xx reply, shows the server's pesan and restarts the SemHasil list with
                // NEW_TASK and CLEAR_TASK, so the back stack holding this screen is cleared.
                if (response.isSuccessful()) {
                    Log.d("RETRO", "RESPONSE : " + response.body().getKode());
                    Toast.makeText(getApplicationContext(), response.body().getPesan(), Toast.LENGTH_LONG).show();
                    Intent it = new Intent(getApplicationContext(), SemHasil.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(it);
                } else {
                    // Only 404 and 500 get their own text; every other non-2xx code shows the
                    // generic message and the screen stays open.
                    int sc = response.code();
                    switch (sc) {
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
                // Only a connect timeout is reported to the user; any other failure is only logged
                // and leaves the screen unchanged.
                if (t.toString().contains("connect timed out")) {
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

/**
 * The listener is registered before the check starts, so the helper already has buatfolder to call
 * when the check finishes. The method always returns true, and onCreate ignores the result.
 */
private boolean checkAndRequestPermissions() {
        permissionHelper.permissionListener(new PermissionHelper.PermissionListener() {
            @Override public void onPermissionCheckDone() {
                buatfolder();
            }
        });
        permissionHelper.checkAndRequestPermissions();
        return true;
        }

    /**
     * Hands the user's answer to the helper, which is what eventually triggers
     * onPermissionCheckDone after a prompt.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestCallBack(requestCode, permissions, grantResults);
        }

    /**
     * Picks the storage location, records it in memori for the download task, and creates the
     * folder only if it does not exist yet.
     */
    private void buatfolder() {
        if (isExternalStoragePresent()) {
            memori=1;
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + namafolder);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            memori=2;
            File file = new File(getCacheDir(), namafolder);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Storage counts as usable only when it is mounted read-write; a read-only mount or any other
     * state returns false and shows a toast that matches buatfolder falling back to internal
     * memory.
     */
    private boolean isExternalStoragePresent() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        if (!mExternalStorageAvailable || !mExternalStorageWriteable) {
            Toast.makeText(getApplicationContext(), "Tidak ada Memori External, file tersimpan di Memori Internal", Toast.LENGTH_LONG).show();
        }
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * Each confirmation starts a new task with file_url plus the file name. The parameter shadows
     * the field, but the click handler sets both to the same value.
     */
    public void DialogDownload(final String namafile) {
        new AlertDialog.Builder(SemHasilDetail.this).setMessage("Apakah anda ingin mendownload file "+namafile+" ?").setCancelable(false).setPositiveButton("Ya",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new DownloadFileFromURL().execute(file_url+namafile);
                    }
                }).setNegativeButton("Tidak",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Single-button modal used for both the success message and the failure text returned by the
     * download task.
     */
    public void DialogSelesaiDownload(String pesan){
        AlertDialog.Builder builder = new AlertDialog.Builder(SemHasilDetail.this);
        builder.setTitle("Info");
        builder.setMessage(pesan).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Legacy managed dialog: the Activity calls this only the first time an id is shown and reuses
     * that dialog afterwards. It is horizontal and runs from 0 to 100, matching the percentages
     * the task publishes.
     */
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
     * Compares canonical paths, which resolve ".." segments. The trailing separator stops a
     * sibling such as "simpro-kegiatan2" from matching by prefix. For example, a name "../a.pdf"
     * resolves outside the folder and yields false.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Takes the URL as input, reports progress as percent strings and returns null on success or a
     * message on failure.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is up before any bytes
            // arrive.
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);

                // This connection is used only to read Content-Length, which is -1 when the server
                // does not send it; the bytes come from a second stream opened by url.openStream.
                URLConnection connection = url.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                String folderPath;
                // Uses the same location buatfolder chose, so the file lands in the folder that
                // was created.
                if (memori==1) {
                    folderPath = Environment.getExternalStorageDirectory().toString() + "/"+namafolder;
                    LocalPath = Environment.getExternalStorageDirectory().toString() + "/"+namafolder+"/"+namafile;
                } else {
                    folderPath = getCacheDir() + "/"+namafolder;
                    LocalPath = getCacheDir() + "/"+namafolder+"/"+namafile;
                }

                // Checks that the target stays inside the folder before any file is opened. The
                // input stream is closed by hand here because it is not yet under
                // try-with-resources.
                if (!isInsideFolder(new File(folderPath), new File(LocalPath))) {
                    input.close();
                    throw new IOException("Nama file tidak valid: " + namafile);
                }

                // Java 9 resource syntax reuses the existing input variable, so both streams are
                // closed even if a read or write throws.
                try (input; OutputStream output = new FileOutputStream(LocalPath)) {

                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (lengthOfFile > 0) {
                            // Percent is total*100/length. For example, 1536 of 2048 bytes gives
                            // 153600/2048 = 75. The long total keeps total*100 from overflowing an
                            // int above about 21 MB. No progress is published when the length is
                            // unknown.
                            publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        }
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e));
                return "Download gagal, silahkan coba lagi";
            }
            // A null result tells onPostExecute that the download succeeded.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread and turns the percent string back into an int for the dialog.
            pDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPostExecute(String pesan) {
            // The dialog is removed before the outcome is shown, whichever branch follows.
            dismissDialog(progress_bar_type);
            if (pesan != null) {
                DialogSelesaiDownload(pesan);
                return;
            }

            // Reports the path relative to the storage root, not the full LocalPath.
            DialogSelesaiDownload("Download Selesai, file disimpan pada folder "+namafolder+"/"+namafile);
        }
    }

    /**
     * The back key is sent to onBackPressed. Returning false for every key reports the event as
     * not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Instead of finishing normally, this opens SemHasil as a new, cleared task, which also
     * removes this screen from the stack.
     */
    @Override
    public void onBackPressed() {
        Intent it = new Intent(getApplicationContext(), SemHasil.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
    }
}
