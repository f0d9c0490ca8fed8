/*
 * Checks the session for a user code, then requests that user's strategic reports and fills the
 * grid when the asynchronous callback runs. The callback replaces mItems, and the item-click
 * handler reads rows from mItems by position to build the extras for LapStrategisDetail. The add
 * icon stacks LapStrategisAdd on top. Back starts UploadMenu in a cleared task rather than
 * finishing this screen.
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

/**
 * Lists the signed-in user's strategic reports in a grid; the add icon opens the upload form and a tap opens the detail.
 */
public class LapStrategis extends Activity   {
    /**
     * Non-null from the start; each successful response swaps in the server's list.
     */
    private List<DataModelLaporan> mItems = new ArrayList<DataModelLaporan>();
    GridView grdData;
    ProgressBar pb;
    ImageView iadd;

    /**
     * Session user code, or "x" when no session row exists.
     */
    String siduser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lap_strategis);
        // Has to come before loadDataInfo, which sends siduser with the request.
        ambilKode();
        pb = findViewById(R.id.pb);
        grdData = findViewById(R.id.grdData);
        iadd = findViewById(R.id.iadd);
        iadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading happens only in onCreate, so returning here from the form does not
                // refresh the grid by itself.
                Intent intent = new Intent(getApplicationContext(), LapStrategisAdd.class);
                startActivity(intent);
            }
        });

        loadDataInfo();
    }

    public void loadDataInfo() {
        // Hidden again by whichever callback runs.
        pb.setVisibility(View.VISIBLE);
        RestApiLaporan api = RetroServer.getClient().create(RestApiLaporan.class);
        Call<ResponseModelLaporan> call = api.getLapStrategis(siduser);
        call.enqueue(new Callback<ResponseModelLaporan>() {
            @Override
            public void onResponse(Call<ResponseModelLaporan> call, Response<ResponseModelLaporan> response) {
                pb.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Log.d("RETRO", "RESPONSE : " + response.body().getKode());
                    mItems = response.body().getResult();

                    // Kode "0" is the server's no-data answer. The grid then keeps its earlier
                    // adapter and only a toast appears.
                    if(!response.body().getKode().equals("0"))
                    {
                        AdapterTengahTahun adapter = new AdapterTengahTahun(LapStrategis.this, mItems);
                        grdData.setAdapter(adapter);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Tidak ada data ditemukan", Toast.LENGTH_SHORT).show();
                    }

                    // Set after every successful response, including an empty one; taps index the
                    // mItems list that the response stored.
                    grdData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getApplicationContext(), LapStrategisDetail.class);
                            // Every field of the tapped row goes to the detail screen as an extra
                            // under these keys.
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
                    // Specific messages exist only for 404 and 500; any other unsuccessful code
                    // shows the generic text.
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
                // Other failures are only logged; the user sees a message only for a connect
                // timeout.
                if(t.toString().contains("connect timed out"))
                {
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Takes the "kode" of the last stored session row, or "x" when there are none. An "x" or empty
     * code clears the session and restarts the launcher. onCreate continues after this call, so
     * loadDataInfo still runs.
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
     * The cleared new task means back cannot come back to this screen.
     */
    public void Splash() {
        Intent intent = new Intent(getApplicationContext(), AwalSplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * The back key goes to onBackPressed, and every key is reported as unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(getApplicationContext(), UploadMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
