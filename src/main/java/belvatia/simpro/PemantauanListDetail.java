/*
 * Shows, in a grid, the entries the server lists for one pj value and picks the list endpoint from
 * words in the judul extra. onCreate reads judul, tahun, pj, nama and kegiatan from the launching
 * intent, fills the header and starts loadDataInfo. Without extras it goes straight back instead.
 * Back always reopens PemantauanList with judul and tahun so that screen can rebuild the same
 * list.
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
import android.widget.TextView;
import android.widget.Toast;

import belvatia.simpro.adapter.AdapterPemantauanDetail;
import belvatia.simpro.api.RestApiPemantauan;
import belvatia.simpro.api.RetroServer;
import belvatia.simpro.model.DataModelPemantauan;
import belvatia.simpro.model.ResponseModelPemantauan;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the uploads of one activity's responsible person for the report kind named in judul.
 */
public class PemantauanListDetail extends Activity {
    ProgressBar pb;
    GridView grdData;
    /**
     * Replaced by each successful reply and handed to the adapter as is.
     */
    private List<DataModelPemantauan> mItems = new ArrayList<>();
    /**
     * Filled only from the intent extras: sjudul chooses the endpoint, spj is the value sent, and
     * sjudul and stahun are passed back on Back.
     */
    String sjudul,stahun,spj,snama,skegiatan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pemantauan_list_detail);
        TextView tvjudul=findViewById(R.id.tvjudul);
        TextView tvnama=findViewById(R.id.tvnama);
        TextView tvkegiatan=findViewById(R.id.tvkegiatan);
        Bundle extras = getIntent().getExtras();
        // Returning right after onBackPressed keeps loadDataInfo from running with sjudul unset,
        // since it calls toLowerCase on it.
        if(extras !=null)
        {
            sjudul = extras.getString("judul");
            stahun = extras.getString("tahun");
            spj = extras.getString("pj");
            snama = extras.getString("nama");
            skegiatan = extras.getString("kegiatan");
            // judul and tahun are joined with a single space into one header line.
            tvjudul.setText(sjudul + " " + stahun);
            tvnama.setText(snama);
            tvkegiatan.setText(skegiatan);
        }
        else
        {
            onBackPressed();
            return;
        }

        pb=findViewById(R.id.pb);
        grdData=findViewById(R.id.grdData);
        loadDataInfo();
    }

    public void loadDataInfo() {
        pb.setVisibility(View.VISIBLE);
        RestApiPemantauan server = RetroServer.getClient().create(RestApiPemantauan.class);
        Call<ResponseModelPemantauan> call;
        // Each test is a case-insensitive substring match and the first hit wins. A judul "Laporan
        // Bulanan" reaches getDaftarBulanan, one holding both "proposal" and "bulanan" goes to
        // proposal, and one matching none falls to getDaftarAkhir.
        if(sjudul.toLowerCase().contains("proposal")){
            call = server.getDaftarProposal(spj);
        }else if(sjudul.toLowerCase().contains("bulanan")){
            call = server.getDaftarBulanan(spj);
        }else if(sjudul.toLowerCase().contains("strategis")){
            call = server.getDaftarStrategis(spj);
        }else if(sjudul.toLowerCase().contains("triwulan")){
            call = server.getDaftarTriwulan(spj);
        }else if(sjudul.toLowerCase().contains("tengah")){
            call = server.getDaftarTengahTahun(spj);
        }else {
            call = server.getDaftarAkhir(spj);
        }
        call.enqueue(new Callback<ResponseModelPemantauan>() {
            @Override
            public void onResponse(Call<ResponseModelPemantauan> call, Response<ResponseModelPemantauan> response) {
                pb.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Log.d("RETRO", "RESPONSE : " + response.body().getKode());
                    mItems = response.body().getResult();
                    // kode "0" means an empty list: only a toast is shown and no adapter is set,
                    // so the grid keeps whatever it showed before.
                    if (!response.body().getKode().equals("0")) {
                        AdapterPemantauanDetail adapter = new AdapterPemantauanDetail(PemantauanListDetail.this, mItems);
                        grdData.setAdapter(adapter);
                    } else {
                        Toast.makeText(getApplicationContext(), "Tidak ada data ditemukan", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Same status mapping as the other list screens: 404 and 500 get their own
                    // text and any other code gets "unknown error".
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
            public void onFailure(Call<ResponseModelPemantauan> call, Throwable t) {
                // The bar is hidden on every failure, but only a connect timeout tells the user
                // anything.
                pb.setVisibility(View.GONE);
                Log.d("RETRO", "FAILED : respon gagal");
                Log.d("Kembalian", t.toString());
                if(t.toString().contains("connect timed out") ){
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The hardware Back key is routed to onBackPressed so both ways of going back take the same
     * route.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
        }
        return false;
    }

    /**
     * super is not called, so this screen does not finish itself here. CLEAR_TOP removes it when
     * PemantauanList is already lower in the task, and the extras let that list reload the same
     * report.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), PemantauanList.class);
        intent.putExtra("judul",sjudul);
        intent.putExtra("tahun",stahun);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
