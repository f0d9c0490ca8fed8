/*
 * Shows the mid-year seminar files of the user whose kode is stored in the local session, in a
 * grid filled from the server. onCreate reads the session first through ambilKode, because
 * loadDataInfo sends siduser as the request's parameter; with no usable kode the session is wiped
 * and the splash screen is started. Each reply replaces mItems, which both the grid's adapter and
 * the item click listener read, so a tapped position is looked up in the same list the grid shows.
 * Back always starts UploadMenu in a fresh task instead of returning to the previous screen.
 */
package belvatia.simpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import belvatia.simpro.adapter.AdapterTengahTahun;
import belvatia.simpro.adapter.SQLiteHelper;
import belvatia.simpro.api.RestApiSeminar;
import belvatia.simpro.api.RetroServer;
import belvatia.simpro.model.DataModelLaporan;
import belvatia.simpro.model.ResponseModelLaporan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the signed-in user's mid-year seminar files in a grid; the add icon opens the upload form and a tap opens the detail.
 */
public class SemTengahTahun extends Activity{
    GridView grdData;
    ImageView iadd;
    ProgressBar pb;
    private List<DataModelLaporan> mItems = new ArrayList<>();
    /**
     * Session kode sent to getSemTengahTahun; set by ambilKode before any request, and "x" when
     * the session table is empty.
     */
    String siduser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sem_tengah_tahun);
        // Must run before loadDataInfo, which builds its request from siduser.
        ambilKode();
        pb = findViewById(R.id.pb);
        grdData = findViewById(R.id.grdData);
        iadd = findViewById(R.id.iadd);

        iadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SemTengahTahunAdd.class);
                startActivity(intent);
            }
        });
        loadDataInfo();
    }

    public void loadDataInfo(){
        // Shown here and hidden again in both callbacks, so it is visible only while the call is
        // pending.
        pb.setVisibility(View.VISIBLE);
        RestApiSeminar api = RetroServer.getClient().create(RestApiSeminar.class);
        Call<ResponseModelLaporan> proses = api.getSemTengahTahun(siduser);
        // enqueue returns at once; RetroServer's client delivers these callbacks on the main
        // thread, where pb, the grid and toasts may be touched.
        proses.enqueue(new Callback<ResponseModelLaporan>() {
            @Override
            public void onResponse(Call<ResponseModelLaporan> call, Response<ResponseModelLaporan> response) {
                pb.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Log.d("RETRO", "RESPONSE : " + response.body().getKode());
                    // mItems is replaced before the kode check, so a "0" reply still stores the
                    // server's list even though no adapter is set from it.
                    mItems = response.body().getResult();
                    // Kode "0" ends in a toast only: the grid keeps whatever adapter it had
                    // before, or none.
                    if (!response.body().getKode().equals("0")) {
                        AdapterTengahTahun adapterTengahTahun = new AdapterTengahTahun(SemTengahTahun.this, mItems);
                        grdData.setAdapter(adapterTengahTahun);
                    } else {
                        Toast.makeText(getApplicationContext(), "Tidak ada data ditemukan", Toast.LENGTH_SHORT).show();
                    }
                    // Set again on every successful reply; it reads mItems at tap time, so
                    // position indexes the list the latest reply stored.
                    grdData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getApplicationContext(), SemTengahTahunDetail.class);
                            // Each field of the tapped row is copied into its own extra, keyed by
                            // the model's field name.
                            intent.putExtra("id", mItems.get(position).getId());
                            intent.putExtra("jenis", mItems.get(position).getJenis());
                            intent.putExtra("keterangan", mItems.get(position).getKeterangan());
                            intent.putExtra("dari", mItems.get(position).getDari());
                            intent.putExtra("tgl", mItems.get(position).getTgl());
                            intent.putExtra("updateterakhir", mItems.get(position).getUpdateterakhir());
                            intent.putExtra("url1", mItems.get(position).getUrl1());
                            startActivity(intent);
                        }
                    });
                } else {
                    // Only 404 and 500 get their own message; any other HTTP error status shows
                    // the generic toast.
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
                // Only a connection timeout is shown to the user; any other failure, such as a
                // refused connection, is just logged.
                if (t.toString().contains("connect timed out")) {
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads the kode of the last session row. Example: rows with kode "A" then "B" leave siduser
     * "B"; no rows gives "x", and "x" or an empty kode clears the session and opens the splash
     * screen.
     */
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
     * NEW_TASK with CLEAR_TASK removes this and every other activity of the task, so Back from the
     * splash cannot return here.
     */
    public void Splash() {
        Intent intent = new Intent(getApplicationContext(), AwalSplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is sent straight to onBackPressed on key down; every key, Back included, returns
        // false, marking the event as not handled here.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Replaces the whole task with UploadMenu, so this screen is not kept on the back stack.
        Intent intent = new Intent(getApplicationContext(), UploadMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
