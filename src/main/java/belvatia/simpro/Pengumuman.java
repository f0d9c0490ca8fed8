/*
 * Fetches the announcement list from the server on each creation and shows it in a grid through
 * AdapterPengumuman, while the add icon opens PengumumanAdd. The local new-announcement marker is
 * deleted through SQLiteHelper right after the request is queued, before any reply, so it is
 * cleared even when loading fails. Back always restarts Menu as the root of a fresh task.
 */
package belvatia.simpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import belvatia.simpro.adapter.AdapterPengumuman;
import belvatia.simpro.adapter.SQLiteHelper;
import belvatia.simpro.api.RestApiPengumuman;
import belvatia.simpro.api.RetroServer;
import belvatia.simpro.model.DataModelPengumuman;
import belvatia.simpro.model.ResponseModelPengumuman;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the announcements in a grid and clears the announcement badge. The add icon opens
 * PengumumanAdd.
 */
public class Pengumuman extends Activity {
    ImageView iadd;
    GridView grdData;
    ProgressBar pb;
    /**
     * Holds the last successful result; a reply with kode "0" still replaces it but is not shown.
     */
    private List<DataModelPengumuman> mItems = new ArrayList<DataModelPengumuman>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pengumuman);
        pb = findViewById(R.id.pb);
        grdData = findViewById(R.id.grdData);
        iadd = findViewById(R.id.iadd);
        // Opens the add form on top of this screen.
        iadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), PengumumanAdd.class);
                startActivity(i);
            }
        });

        // The request is only queued here, so the marker deletion on the next line runs before the
        // reply and whatever the reply is.
        loadDataInfo();
        new SQLiteHelper(getApplicationContext()).hapus_beritabaruPengumuman();
    }

    /**
     * Shows pb, then lets the callbacks hide it and fill the grid or report the outcome.
     */
    public void loadDataInfo() {
        pb.setVisibility(View.VISIBLE);
        RestApiPengumuman service = RetroServer.getClient().create(RestApiPengumuman.class);
        Call<ResponseModelPengumuman> getData = service.getPengumuman();
        getData.enqueue(new Callback<ResponseModelPengumuman>() {
            @Override
            public void onResponse(Call<ResponseModelPengumuman> call, Response<ResponseModelPengumuman> response) {
                pb.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Log.d("RETRO", "RESPONSE : " + response.body().getKode());
                    mItems = response.body().getResult();
                    // Any kode except "0" is treated as data and handed to the adapter; "0" only
                    // shows a toast.
                    if (!response.body().getKode().equals("0")) {
                        AdapterPengumuman adapter = new AdapterPengumuman(Pengumuman.this, mItems);
                        grdData.setAdapter(adapter);
                    } else {
                        Toast.makeText(getApplicationContext(), "Tidak ada data ditemukan", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-2xx replies: 404 and 500 get their own text, every other status gets
                    // "unknown error".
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
            public void onFailure(Call<ResponseModelPengumuman> call, Throwable t) {
                // Failures are logged, and only a connect timeout gives the user a toast.
                pb.setVisibility(View.GONE);
                Log.d("RETRO", "FAILED : respon gagal");
                Log.d("Kembalian", t.toString());
                if (t.toString().contains("connect timed out")) {
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The Back key is routed to onBackPressed so it leaves through Menu too.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * super is not called; NEW_TASK with CLEAR_TASK discards this task, so Menu becomes its only
     * activity and Back from there cannot land here.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), Menu.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
