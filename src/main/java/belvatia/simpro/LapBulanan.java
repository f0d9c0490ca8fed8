/*
 * Shows the logged-in user's monthly reports in a grid. onCreate first reads the user code from
 * the local session store through ambilKode, which sends the app back to the splash screen when no
 * valid code exists. loadDataInfo then asks the server for that code's reports through Retrofit
 * and binds the returned list to the grid. Tapping a cell opens the detail screen with that
 * report's fields as extras, the add icon opens the entry form, and back always restarts the
 * upload menu as a fresh task.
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

public class LapBulanan extends Activity {

    ImageView iadd;
    GridView grdData;
    ProgressBar pb;
    String siduser;
    /**
     * Holds the list from the last successful response; the item click listener reads it by grid
     * position, so it must be the same list the adapter was built from.
     */
    private List<DataModelLaporan> mItems = new ArrayList<DataModelLaporan>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lap_bulanan);

        // Must run before loadDataInfo so that siduser is set when the request is built.
        ambilKode();
        pb = findViewById(R.id.pb);
        grdData=findViewById(R.id.grdData);
        iadd=findViewById(R.id.iadd);
        iadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), LapBulananAdd.class);
                startActivity(i);
            }
        });

        loadDataInfo();
    }

    /**
     * Shows the progress bar, enqueues an asynchronous call for siduser's monthly reports and
     * handles the outcome in the callback; both callback methods hide the progress bar again.
     */
    public void loadDataInfo() {
        pb.setVisibility(View.VISIBLE);
        RestApiLaporan service = RetroServer.getClient().create(RestApiLaporan.class);
        Call<ResponseModelLaporan> getData = service.getLapBulanan(siduser);

        getData.enqueue(new Callback<ResponseModelLaporan>() {
            @Override
            public void onResponse(Call<ResponseModelLaporan> call, Response<ResponseModelLaporan> response) {
                pb.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Log.d("RETRO", "RESPONSE : " + response.body().getKode());

                    mItems = response.body().getResult();

                    // A kode of "0" is treated as no data, so no adapter is set and only a toast
                    // is shown.
                    if (!response.body().getKode().equals("0")) {
                        AdapterBulanan adapter = new AdapterBulanan(LapBulanan.this, mItems);
                        grdData.setAdapter(adapter);
                    } else {
                        Toast.makeText(getApplicationContext(), "Tidak ada data ditemukan", Toast.LENGTH_SHORT).show();
                    }

                    // The listener is installed even when no adapter was set; it indexes mItems
                    // with the tapped position, so the extras match the cell that was touched.
                    grdData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent i = new Intent(getApplicationContext(), LapBulananDetail.class);
                            i.putExtra("id",mItems.get(position).getId());
                            // The "jenis" extra joins month and year with a slash, month first, so
                            // bulan "3" becomes "3/" followed by the year.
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
                    // Responses outside the successful range are mapped to toasts: 404 and 500 get
                    // their own messages and every other code falls to the default.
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
                // Only a connect timeout produces a toast, detected by matching the throwable's
                // text; any other failure is only logged.
                if (t.toString().contains("connect timed out")) {
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Reads the session rows from SQLite and keeps the kode of the last row; with no rows, or a
     * kode of "x" or empty, it clears the session and opens the splash screen, otherwise siduser
     * holds the code.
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
        Intent i = new Intent(getApplicationContext(), AwalSplashScreen.class);
        // NEW_TASK together with CLEAR_TASK removes this activity and the rest of the current
        // task, so back cannot return here.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPressed; the method returns false for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), UploadMenu.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

    }
}
