/*
 * Shows one proposal's details, passed in as intent extras, and lets the user delete it on the
 * server or download its attached file. onCreate first asks PermissionHelper to check permissions;
 * its callback runs buatfolder, which picks external storage or the cache directory, records the
 * choice in memori and creates the folder. Tapping the file row asks for confirmation in
 * DialogDownload and starts DownloadFileFromURL, which writes into the folder memori selects and
 * reports through the progress dialog from onCreateDialog and then DialogSelesaiDownload. Deletion
 * goes through a Retrofit call and, on success, reopens the Proposal list in a new task, as back
 * navigation does.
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

public class ProposalDetail extends Activity {

    /**
     * Filled from the intent extras in onCreate. surl1 defaults to "", so the file row is hidden
     * when no file is attached.
     */
    String sdari, sketerangan,stglupload,sidproposal,sjenis,stglupdateterakhir,surl1;

    LinearLayout lyurl1;

    TextView tvdari,tvjenis,tvketerangan,tvtglupload,tvtglupdateteakhir,tvnamafile1;

    /**
     * Storage choice made by buatfolder: 1 for external storage, 2 for the cache directory.
     * doInBackground uses external storage only when it is 1.
     */
    private int memori;

    /**
     * Download base; DialogDownload appends the file name to it.
     */
    private static String file_url = RetroServer.getBaseUrl() + "pelaksanaan/_file/";
    private String namafolder="simpro-kegiatan";
    /**
     * Set from surl1 when the file row is tapped. The progress message, the download target and
     * the finish message all read it.
     */
    private String namafile;

    /**
     * Set in doInBackground to the checked target path that the output stream writes to.
     */
    private String LocalPath;
    private ProgressDialog pDialog;
    /**
     * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog.
     */
    public static final int progress_bar_type = 0;

    ImageView idelete;

    ProgressBar pb;

    PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proposal_detail);


        permissionHelper = new PermissionHelper(this);
        // Folder creation happens in the permission callback, so it waits until the check is done.
        checkAndRequestPermissions();

        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {

            sdari= extras.getString("dari");
            sidproposal=extras.getString("idproposal");
            sjenis=extras.getString("jenis");
            sketerangan=extras.getString("keterangan");
            stglupload=extras.getString("tgl");
            // The default keeps surl1 non-null for the equals test further down.
            surl1=extras.getString("url1", "");
        }else{
            // With no extras, this goes to the Proposal list through onBackPressed.
            onBackPressed();
            // Stops onCreate before it binds views or reads the missing extras.
            return;
        }

        idelete=findViewById(R.id.idelete);
        tvdari=findViewById(R.id.tvuploader);
        tvjenis=findViewById(R.id.tvJenis);
        tvketerangan=findViewById(R.id.tvKeterangan);
        tvtglupload=findViewById(R.id.tvupload);

        pb=findViewById(R.id.pb);

        lyurl1=findViewById(R.id.lyurl1);
        tvnamafile1=findViewById(R.id.tvnamafile1);

        tvdari.setText(sdari);
        tvjenis.setText(sjenis);
        tvketerangan.setText(sketerangan);
        tvtglupload.setText(stglupload);

        // Delete asks for confirmation first; only "Ya" calls hapusproposal.
        idelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ProposalDetail.this).
                        setMessage("Anda ingin menghapus Proposal ini ?")
                        .setCancelable(false)
                        .setPositiveButton("Ya",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        hapusproposal();
                                    }
                                })
                        .setNegativeButton("Tidak",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show() ;

            }
        });



        // An empty name hides the file row, so its click listener below cannot be reached.
        if(surl1.equals("")){
            lyurl1.setVisibility(View.GONE);
        }else{
            tvnamafile1.setText(surl1);
        }


        lyurl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                namafile=surl1;
                DialogDownload(namafile);
            }
        });



    }


    /**
     * Shows the progress bar, sends deleteProposal with sidproposal asynchronously, and hides the
     * bar again in either callback.
     */
    public void hapusproposal(){
        pb.setVisibility(View.VISIBLE);
        RestApiLaporan service= RetroServer.getClient().create(RestApiLaporan.class);
        Call<ResponseModelLaporan> respon=service.deleteProposal(sidproposal);


        respon.enqueue(new Callback<ResponseModelLaporan>() {
            @Override
            public void onResponse(Call<ResponseModelLaporan> call, Response<ResponseModelLaporan> response) {
                pb.setVisibility(View.GONE);
                Log.d("RETRO","RESPONSE : "+response.message());
                // On an HTTP success code, shows the server's pesan and reopens the Proposal list
                // in a cleared task.
                if (response.isSuccessful()){

                    Log.d("RETRO","RESPONSE : "+response.body().getKode());
                    Toast.makeText(getApplicationContext(),response.body().getPesan(),Toast.LENGTH_LONG).show();
                    Intent in = new Intent(getApplicationContext(), Proposal.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);

                } else {

                    // Other status codes: 404 and 500 have their own messages, and all other codes
                    // share a generic one.
                    switch(response.code()){
                        case 404:
                            Toast.makeText(getApplicationContext(),"not found",Toast.LENGTH_SHORT).show();
                            break;
                        case 500:
                            Toast.makeText(getApplicationContext(),"server broken",Toast.LENGTH_SHORT).show();
                            break;

                        default:
                            Toast.makeText(getApplicationContext(),"unknown error",Toast.LENGTH_SHORT).show();
                            break;
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseModelLaporan> call, Throwable t) {
                pb.setVisibility(View.GONE);
                Log.d("RETRO","FAILED : respon gagal");
                Log.d("Kembalian",t.toString());
                // Only a connect timeout, found by text in the throwable's string form, produces a
                // toast; other failures are only logged.
                if (t.toString().contains("connect timed out")){
                    Toast.makeText(getApplicationContext(),"Time Out. silahkan cobalagi",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * The listener is registered before the check is triggered, so it is in place when the check
     * completes. The method returns true in every case.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result on lets PermissionHelper finish its check and call
        // onPermissionCheckDone.
        permissionHelper.onRequestCallBack(requestCode, permissions, grantResults);
    }


    /**
     * Creates the download folder on external storage when it is mounted writable, or in the app
     * cache otherwise, and records which one in memori for doInBackground.
     */
    private void buatfolder() {

        if(isExternalStoragePresent()) {
            memori=1;
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + namafolder);

            if(!folder.exists()){
                folder.mkdirs();
            }
        } else {
            memori=2;
            File folder = new File(this.getCacheDir(), namafolder);
            if(!folder.exists()){
                folder.mkdirs();
            }
        }

    }

    /**
     * Returns true only for MEDIA_MOUNTED. A read-only mount or any other state returns false and
     * shows a toast saying the file is saved to internal memory.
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

            Toast.makeText(getApplicationContext(),"Tidak ada Memori External, file tersimpan di Memori Internal", Toast.LENGTH_LONG).show();

        }

        return mExternalStorageAvailable && mExternalStorageWriteable;
    }




    /**
     * Confirmation before download; "Ya" starts the task with file_url plus the name. The
     * parameter hides the field of the same name, and the task reads the field that the caller
     * set.
     */
    public void DialogDownload(String namafile){
        new AlertDialog.Builder(this).
                setMessage("Apakah anda ingin mendownload file "+namafile+" ?")
                .setCancelable(false)
                .setPositiveButton("Ya",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // starting new Async Task
                                new DownloadFileFromURL().execute(file_url + namafile);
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


    public void DialogSelesaiDownload(String hasilnya){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProposalDetail.this);
        alertDialogBuilder.setTitle("Info");
        alertDialogBuilder
                .setMessage(hasilnya)
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Builds a horizontal progress dialog with a range of 0 to 100 and keeps it in pDialog so
     * onProgressUpdate can move it. It is reached through showDialog in onPreExecute; any other id
     * gives null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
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

    /**
     * Background download. The argument is the full URL, and the result is null on success or an
     * error message, which onPostExecute uses to choose its dialog text.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                File folder;
                // 1 selects external storage; any other value, including 2 and the unset 0,
                // selects the cache directory.
                if (memori==1){
                    folder=new File(Environment.getExternalStorageDirectory(), namafolder);
                }else{
                    folder=new File(getCacheDir(), namafolder);
                }
                File target=new File(folder, namafile);
                // Rejects names that resolve outside the folder. For "../x.pdf" the canonical path
                // lands in the folder's parent, the IOException is thrown and the failure message
                // is returned.
                if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new IOException("Nama file tidak valid: " + namafile);
                }
                LocalPath=target.getPath();

                URL url = new URL(f_url[0]);
                // This connection is used only to read the content length; the bytes come from
                // url.openStream below.
                URLConnection conection = url.openConnection();
                conection.connect();

                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                //buka OutputStream tempat file di simpan
                try (input; OutputStream output = new FileOutputStream(LocalPath)) {

                    // Copies 1 KB at a time from the buffered input to the file.
                    byte data[] = new byte[1024];

                    long total = 0;

                    // Progress is published only when the server reports a positive length
                    // (getContentLength gives -1 when unknown). 512 bytes of 2048 publishes "25".
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishProgress berguna untuk update progress bar
                        if (lenghtOfFile > 0) {
                            // total is a long, so total*100 does not overflow an int on large
                            // files.
                            publishProgress(""+(int)((total*100)/lenghtOfFile));
                        }

                        // tulis data pada file
                        output.write(data, 0, count);
                    }

                    // stream ditutup di akhir blok try
                    output.flush();
                }
            } catch (Exception e) {
                // Every failure, including the path check, is logged and turned into the same user
                // message.
                Log.e("Error: ", String.valueOf(e));
                return "Download gagal, silahkan coba lagi";
            }

            return null;
        }

        /**
         * Updating progress bar
         * */
        @Override
        protected void onProgressUpdate(String... progress) {
            // set persentase progress
            pDialog.setProgress(Integer.parseInt(progress[0]));

        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String pesan) {
            // dismiss the dialog setelah download selesai
            dismissDialog(progress_bar_type);
            // A non-null result is a failure message and is shown as it is; null leads to the
            // success text with folder and file name.
            if (pesan != null) {
                DialogSelesaiDownload(pesan);
                return;
            }
            DialogSelesaiDownload("Download Selesai, file disimpan pada folder "+namafolder+"/"+namafile);
        }

    }


    /**
     * Sends the back key to onBackPressed and returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Instead of simply closing, opens the Proposal list in a fresh, cleared task, so this screen
     * leaves the back stack.
     */
    @Override
    public void onBackPressed(){
        Intent i = new Intent(getApplicationContext(), Proposal.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
