/*
 * Fetches the logged-in user's report records from a Retrofit endpoint and shows them in a grid.
 * Tapping a record opens LapTengahTahunDetail with that record's fields, and the add icon opens
 * LapTengahTahunAdd. onCreate must run ambilKode before loadDataInfo, because the request is keyed
 * by siduser, which ambilKode reads from the local SQLite session. With no usable session,
 * ambilKode wipes the session and restarts at the splash screen. Back navigation always returns to
 * UploadMenu on a fresh task.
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
import belvatia.simpro.api.RestApiLaporan;
import belvatia.simpro.api.RetroServer;
import belvatia.simpro.model.DataModelLaporan;
import belvatia.simpro.model.ResponseModelLaporan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LapTengahTahun extends Activity   {
    /**
     * Replaced wholesale by each successful response; the item click listener reads it by grid
     * position, so it must be the same list the adapter was built from.
     */
    private List<DataModelLaporan> mItems = new ArrayList<DataModelLaporan>();
    GridView grdData;
    ProgressBar pb;
    ImageView iadd;

    /**
     * Session user code sent as the only request parameter; "x" marks that no session row was
     * found.
     */
    String siduser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lap_tengah_tahun);
        // Runs before the views are bound and before loading, so siduser is already set when
        // loadDataInfo builds the call.
        ambilKode();
        pb = findViewById(R.id.pb);
        grdData = findViewById(R.id.grdData);
        iadd = findViewById(R.id.iadd);
        iadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LapTengahTahunAdd.class);
                startActivity(intent);

            }
        });


        loadDataInfo();
    }

    public void loadDataInfo() {
        // The spinner stays visible until one of the two callbacks hides it; Retrofit delivers
        // these callbacks on the Android main thread, so they may touch views directly.
        pb.setVisibility(View.VISIBLE);
        RestApiLaporan api = RetroServer.getClient().create(RestApiLaporan.class);
        Call<ResponseModelLaporan> call = api.getLapTengahTahun(siduser);
        call.enqueue(new Callback<ResponseModelLaporan>() {
            @Override
            public void onResponse(Call<ResponseModelLaporan> call, Response<ResponseModelLaporan> response) {
                pb.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Log.d("RETRO", "RESPONSE : " + response.body().getKode());
                    mItems = response.body().getResult();


                    // A kode of "0" is treated as the empty-result marker: no adapter is set, so
                    // the grid keeps whatever it showed before, and only a toast appears.
                    if(!response.body().getKode().equals("0"))
                    {
                        AdapterTengahTahun adapter = new AdapterTengahTahun(LapTengahTahun.this, mItems);
                        grdData.setAdapter(adapter);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Tidak ada data ditemukan", Toast.LENGTH_SHORT).show();
                    }


                    // Registered on every successful response, even an empty one; each tap copies
                    // seven fields of the record at that position into extras for the detail
                    // screen.
                    grdData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getApplicationContext(), LapTengahTahunDetail.class);
                            intent.putExtra("id",mItems.get(position).getId());
                            intent.putExtra("jenis",mItems.get(position).getJenis());
                            intent.putExtra("keterangan",mItems.get(position).getKeterangan());
                            intent.putExtra("dari",mItems.get(position).getDari());
                            intent.putExtra("tgl",mItems.get(position).getTgl());
                            intent.putExtra("updateterakhir",mItems.get(position).getUpdateterakhir());
                            intent.putExtra("url1",mItems.get(position).getUrl1());
                            startActivity(intent);
                        }
                    });




                } else {
                    // Only 404 and 500 get specific messages; every other non-success status falls
                    // through to the generic toast.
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
                // Only a connect timeout is reported to the user, matched by substring on the
                // throwable's text; any other failure is only logged.
                if(t.toString().contains("connect timed out"))
                {
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Reads the session rows and keeps the kode of the last one, e.g. two rows with kodes "A1" and
     * "B2" leave siduser as "B2". No rows gives "x", and "x" or an empty kode clears the session
     * table and sends the user to the splash screen.
     */
    public void ambilKode() {
        SQLiteHelper db = new SQLiteHelper(getApplicationContext());
        HashMap<String, String> user = new HashMap<>();
        String mykode = "0";

        ArrayList<HashMap<String, String>> userList = db.get_session();

        if (userList.size() > 0) {
            for (int l = 0; l < userList.size(); l++) {
                user = userList.get(l);
                mykode = user.get("kode");
            }
        } else {
            mykode = "x";
        }

        siduser = mykode;

        if (siduser.equals("x") || siduser.equals("")) {
            db.hapus_session();
            Splash();
        } else {
            siduser = mykode;
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK discards the whole back stack, so pressing back on the
     * splash screen cannot return here.
     */
    public void Splash() {
        Intent intent = new Intent(getApplicationContext(), AwalSplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Routes the back key to onBackPressed and returns false, reporting the event as not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }
    /**
     * Does not call super, so the activity is not simply finished; instead UploadMenu starts as
     * the root of a new task.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(getApplicationContext(), UploadMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
