/*
 * Lists the signed-in user's quarterly reports in a grid. onCreate first reads the user code from
 * the local session; an empty or missing code clears the session and opens the splash screen. It
 * then binds the views and fetches the list with that code. The response fills mItems, which both
 * the grid adapter and the item click listener read, so a tap passes that row's fields as extras
 * to LapTriwulanDetail.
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

import belvatia.simpro.adapter.AdapterBulanan;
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

/**
 * Lists the signed-in user's quarterly reports in a grid; the add icon opens the upload form and a tap opens the detail.
 */
public class LapTriwulan extends Activity {
    ImageView iadd;
    GridView grdData;
    ProgressBar pb;
    /**
     * Session code sent to the server; set by ambilKode, which must run before loadDataInfo.
     */
    String siduser;
    /**
     * Replaced wholesale by each successful response; item clicks index into whatever list it
     * holds then.
     */
    private List<DataModelLaporan> mItems = new ArrayList<DataModelLaporan>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lap_triwulan);

        // Called before the views are bound so siduser is ready when loadDataInfo builds its
        // request.
        ambilKode();
        pb = findViewById(R.id.pb);
        grdData=findViewById(R.id.grdData);
        iadd=findViewById(R.id.iadd);
        iadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), LapTriwulanAdd.class);
                startActivity(i);
            }
        });

        loadDataInfo();
    }

    /**
     * Shows the spinner, requests the reports for siduser, and hides the spinner in either
     * callback.
     */
    public void loadDataInfo() {
        pb.setVisibility(View.VISIBLE);
        RestApiLaporan service = RetroServer.getClient().create(RestApiLaporan.class);
        Call<ResponseModelLaporan> getData = service.getLapTriwulan(siduser);

        getData.enqueue(new Callback<ResponseModelLaporan>() {
            @Override
            public void onResponse(Call<ResponseModelLaporan> call, Response<ResponseModelLaporan> response) {
                pb.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Log.d("RETRO", "RESPONSE : " + response.body().getKode());

                    mItems = response.body().getResult();

                    // A kode of "0" means no data: the adapter is not set and a toast is shown
                    // instead.
                    if (!response.body().getKode().equals("0")) {
                        AdapterBulanan adapter = new AdapterBulanan(LapTriwulan.this, mItems);
                        grdData.setAdapter(adapter);
                    } else {
                        Toast.makeText(getApplicationContext(), "Tidak ada data ditemukan", Toast.LENGTH_SHORT).show();
                    }

                    // Set on every successful reply; position indexes the current mItems, so it
                    // matches the adapter built from the same list.
                    grdData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent i = new Intent(getApplicationContext(), LapTriwulanDetail.class);
                            i.putExtra("id",mItems.get(position).getId());
                            // The detail receives month and year as one string joined by a slash.
                            i.putExtra("jenis",mItems.get(position).getBulan()+"/"+mItems.get(position).getTahun());
                            i.putExtra("keterangan",mItems.get(position).getKeterangan());
                            i.putExtra("dari",mItems.get(position).getDari());
                            i.putExtra("tgl",mItems.get(position).getTgl());
                            i.putExtra("updateterakhir",mItems.get(position).getUpdateterakhir());
                            i.putExtra("url1",mItems.get(position).getUrl1());

                            startActivity(i);
                        }
                    });
                } else {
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
                // Only a connect timeout, found in the throwable's text, is reported; other
                // failures are logged only.
                if (t.toString().contains("connect timed out")) {
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Reads all session rows and keeps the "kode" of the last one; with no rows it stays "x".
     * Either "x" or "" clears the session and opens the splash screen.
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
        // NEW_TASK with CLEAR_TASK replaces the whole back stack with the splash screen.
        Intent i = new Intent(getApplicationContext(), AwalSplashScreen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back, from the key or the system, rebuilds UploadMenu in a cleared task instead of
        // finishing this screen.
        Intent i = new Intent(getApplicationContext(), UploadMenu.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
