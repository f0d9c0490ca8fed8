/*
 * Loads the budget revision list from the server and shows it in a grid through
 * AdapterRevisiAnggaran. onCreate queues the request and then deletes the local revision marker
 * through SQLiteHelper without waiting for the reply, so the marker is gone even if the list never
 * loads. Back always restarts Menu in a new task instead of returning to the previous screen.
 */
package belvatia.simpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import belvatia.simpro.adapter.AdapterRevisiAnggaran;
import belvatia.simpro.adapter.SQLiteHelper;
import belvatia.simpro.api.RestApiRevisiAnggaran;
import belvatia.simpro.api.RetroServer;
import belvatia.simpro.model.DataModelRevisiAnggaran;
import belvatia.simpro.model.ResponseModelRevisiAnggaran;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the budget revisions in a grid and clears the revision badge.
 */
public class RevisiAnggaran extends Activity {
    GridView grdData;
    ProgressBar pb;
    /**
     * Set from each successful reply, including one with kode "0", and passed to the adapter only
     * when kode is not "0".
     */
    private List<DataModelRevisiAnggaran> mItems = new ArrayList<DataModelRevisiAnggaran>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revisi_anggaran);
        pb = findViewById(R.id.pb);
        grdData = findViewById(R.id.grdData);

        // Queued first; the marker deletion on the next line runs right away and does not depend
        // on the result.
        loadDataInfo();
        new SQLiteHelper(getApplicationContext()).hapus_beritabaruAnggaran();
    }

    /**
     * Shows pb before queuing; each callback branch hides it again.
     */
    public void loadDataInfo() {
        pb.setVisibility(View.VISIBLE);
        RestApiRevisiAnggaran service = RetroServer.getClient().create(RestApiRevisiAnggaran.class);
        Call<ResponseModelRevisiAnggaran> getData = service.getRevisiAnggaran();
        getData.enqueue(new Callback<ResponseModelRevisiAnggaran>() {
            @Override
            public void onResponse(Call<ResponseModelRevisiAnggaran> call, Response<ResponseModelRevisiAnggaran> response) {
                pb.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Log.d("RETRO", "RESPONSE : " + response.body().getKode());
                    mItems = response.body().getResult();
                    // kode "0" stands for no data and only shows a toast; any other kode shows the
                    // result list.
                    if (!response.body().getKode().equals("0")) {
                        AdapterRevisiAnggaran adapter = new AdapterRevisiAnggaran(RevisiAnggaran.this, mItems);
                        grdData.setAdapter(adapter);
                    } else {
                        Toast.makeText(getApplicationContext(), "Tidak ada data ditemukan", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The status code picks the toast: 404, 500, or the default text for anything
                    // else.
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
            public void onFailure(Call<ResponseModelRevisiAnggaran> call, Throwable t) {
                // Every failure is logged; the user hears about it only when the text contains
                // "connect timed out".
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
     * Back key presses go through onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Without super, the activity is not finished here; CLEAR_TASK removes it along with the rest
     * of the task, leaving Menu alone.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), Menu.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
