/*
 * Lists per-unit entries for one report type and one year in a grid. The title and year come from
 * the extras sent by Pemantauan. loadDataInfo chooses the endpoint from the title, fills the grid
 * through AdapterPemantauan, and on a tap opens PemantauanListDetail with judul, tahun, pj, nama
 * and kegiatan. HTTP errors and failures only show a toast and leave the grid empty, and back
 * returns to Pemantauan.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import belvatia.simpro.adapter.AdapterPemantauan;
import belvatia.simpro.api.RestApiPemantauan;
import belvatia.simpro.api.RetroServer;
import belvatia.simpro.model.DataModelPemantauan;
import belvatia.simpro.model.ResponseModelPemantauan;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PemantauanList extends Activity {
    ProgressBar pb;
    GridView grdData;
    /**
     * Replaced by the response's result list. The click listener indexes it by grid position, so
     * it must stay the same list the adapter was built from.
     */
    private List<DataModelPemantauan> mItems = new ArrayList<>();
    String sjudul,stahun;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pemantauan_list);
        TextView tvjudul=findViewById(R.id.tvjudul);
        // Without extras, onBackPressed opens Pemantauan and nothing is loaded.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            sjudul = extras.getString("judul");
            stahun = extras.getString("tahun");
            tvjudul.setText(sjudul + " " + stahun);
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
        // the report type is picked from the title passed by Pemantauan
        if(sjudul.toLowerCase().contains("proposal")){
            call = server.getProposal(stahun);
        }else if(sjudul.toLowerCase().contains("bulanan")){
            call = server.getBulanan(stahun);
        }else if(sjudul.toLowerCase().contains("strategis")){
            call = server.getStrategis(stahun);
        }else if(sjudul.toLowerCase().contains("triwulan")){
            call = server.getTriwulan(stahun);
        }else if(sjudul.toLowerCase().contains("tengah")){
            call = server.getTengahTahun(stahun);
        }else {
            call = server.getAkhir(stahun);
        }
        call.enqueue(new Callback<ResponseModelPemantauan>() {
            @Override
            public void onResponse(Call<ResponseModelPemantauan> call, Response<ResponseModelPemantauan> response) {
                pb.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Log.d("RETRO", "RESPONSE : " + response.body().getKode());
                    mItems = response.body().getResult();
                    // A kode of "0" means no data: a toast is shown and no adapter is set. The
                    // item listener below is still attached, but an adapterless grid has no items
                    // to tap.
                    if (!response.body().getKode().equals("0")) {
                        AdapterPemantauan adapter = new AdapterPemantauan(PemantauanList.this, mItems);
                        grdData.setAdapter(adapter);
                    } else {
                        Toast.makeText(getApplicationContext(), "Tidak ada data ditemukan", Toast.LENGTH_SHORT).show();
                    }
                    grdData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Entries whose jumlah is "0" show a toast instead of opening the
                            // detail screen.
                            if(mItems.get(position).getJumlah().equals("0")){
                                Toast.makeText(getApplicationContext(), "Tidak ada data untuk ditampilkan", Toast.LENGTH_SHORT).show();
                            }else {
                                Intent intent = new Intent(getApplicationContext(), PemantauanListDetail.class);
                                intent.putExtra("judul", sjudul);
                                intent.putExtra("tahun", stahun);
                                intent.putExtra("pj", mItems.get(position).getPj());
                                intent.putExtra("nama", mItems.get(position).getNama());
                                intent.putExtra("kegiatan", mItems.get(position).getKegiatan());
                                startActivity(intent);
                            }
                        }
                    });
                }else{

                    // Unlike in Pemantauan, HTTP errors only show a toast, and the screen stays
                    // open with the spinner hidden.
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
                pb.setVisibility(View.GONE);
                Log.d("RETRO", "FAILED : respon gagal");
                Log.d("Kembalian", t.toString());
                // Only connect timeouts get a message. Other failures just hide the spinner and
                // leave the grid empty.
                if(t.toString().contains("connect timed out") ){
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * NEW_TASK with CLEAR_TASK makes the splash screen the only activity in the task.
     */
    public void Splash(){
        Intent intent = new Intent(getApplicationContext(), AwalSplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // This starts Pemantauan again with the same tahun. CLEAR_TOP drops the Pemantauan below and
        // this screen, so its percentages are fetched again without stacking a new instance.
        Intent intent = new Intent(getApplicationContext(), Pemantauan.class);
        intent.putExtra("tahun",stahun);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
