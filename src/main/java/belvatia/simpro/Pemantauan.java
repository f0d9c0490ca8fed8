/*
 * Shows completion percentages for six report types in the year passed as the "tahun" extra.
 * onCreate reads the year, binds six text and progress-bar pairs, and wires six tiles that each
 * open PemantauanList with a title and the year. Last, loadDataInfo fetches the percentages
 * through Retrofit. Any HTTP error or call failure returns the user to Menu through onBackPressed,
 * which restarts Menu on a cleared task instead of finishing this screen.
 */
package belvatia.simpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import belvatia.simpro.api.RestApiPemantauan;
import belvatia.simpro.api.RetroServer;
import belvatia.simpro.model.ResponseModelPemantauan;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Pemantauan extends Activity {
    /**
     * Year text taken from the intent and sent unchanged to the API and to each list screen.
     */
    String stahun;
    TextView tprop,tbulanan,tstrategis,ttriwulan,ttengah,takhir;
    ProgressBar pb,pbprop,pbbulanan,pbstrategis,pbtriwulan,pbtengah,pbakhir;
    LinearLayout lyProposal,lyBulanan,lyStrategis,lyTriwulan,lyTengah,lyAkhir;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pemantauan);
        TextView tvtahun=findViewById(R.id.tvtahun);
        Bundle extras = getIntent().getExtras();
        // Without extras, onBackPressed starts Menu and nothing is loaded.
        if(extras !=null)
        {
            stahun = extras.getString("tahun");
            tvtahun.setText("Tahun " + stahun);
        }
        else
        {
            onBackPressed();
            return;
        }

        pb=findViewById(R.id.pb);
        pbprop=findViewById(R.id.pbprop);
        pbbulanan=findViewById(R.id.pbbulanan);
        pbstrategis=findViewById(R.id.pbstrategis);
        pbtriwulan=findViewById(R.id.pbtriwulan);
        pbtengah=findViewById(R.id.pbtengah);
        pbakhir=findViewById(R.id.pbakhir);

        tprop=findViewById(R.id.tvprop);
        tbulanan=findViewById(R.id.tvbulanan);
        tstrategis=findViewById(R.id.tvstrategis);
        ttriwulan=findViewById(R.id.tvtriwulan);
        ttengah=findViewById(R.id.tvtengah);
        takhir=findViewById(R.id.tvakhir);

        lyProposal=findViewById(R.id.lyProposal);
        // The "judul" values matter, because PemantauanList picks its endpoint by searching the
        // lowercased title for a keyword. Renaming a title can change which report loads.
        lyProposal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PemantauanList.class);
                intent.putExtra("judul","Proposal");
                intent.putExtra("tahun",stahun);
                startActivity(intent);
            }
        });

        lyBulanan=findViewById(R.id.lyBulanan);
        lyBulanan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PemantauanList.class);
                intent.putExtra("judul","Lap. Bulanan");
                intent.putExtra("tahun",stahun);
                startActivity(intent);
            }
        });

        lyStrategis=findViewById(R.id.lyStrategis);
        lyStrategis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PemantauanList.class);
                intent.putExtra("judul","Lap. Strategis");
                intent.putExtra("tahun",stahun);
                startActivity(intent);
            }
        });

        lyTriwulan=findViewById(R.id.lyTriwulan);
        lyTriwulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PemantauanList.class);
                intent.putExtra("judul","Lap. Triwulan");
                intent.putExtra("tahun",stahun);
                startActivity(intent);
            }
        });

        lyTengah=findViewById(R.id.lyTengah);
        lyTengah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PemantauanList.class);
                intent.putExtra("judul","Lap. Tengah Tahun");
                intent.putExtra("tahun",stahun);
                startActivity(intent);
            }
        });

        lyAkhir=findViewById(R.id.lyAkhir);
        lyAkhir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PemantauanList.class);
                intent.putExtra("judul","Lap. Akhir");
                intent.putExtra("tahun",stahun);
                startActivity(intent);
            }
        });

        // Called after every view is bound, since the callback writes to all of them.
        loadDataInfo();
    }

    /**
     * enqueue runs the request in the background, and Retrofit on Android delivers the callback on
     * the main thread, so the views can be updated there. The spinner is hidden on both outcomes.
     */
    public void loadDataInfo() {
        pb.setVisibility(View.VISIBLE);
        RestApiPemantauan server = RetroServer.getClient().create(RestApiPemantauan.class);
        Call<ResponseModelPemantauan> call = server.getPemantauan(stahun);
        call.enqueue(new Callback<ResponseModelPemantauan>() {
            @Override
            public void onResponse(Call<ResponseModelPemantauan> call, Response<ResponseModelPemantauan> response) {
                pb.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Log.d("RETRO", "RESPONSE : " + response.body().getProposal());
                    // The label shows the server's string as it is, with "%" appended, for example
                    // "87.5%".
                    tprop.setText(response.body().getProposal()+"%");
                    tbulanan.setText(response.body().getBulanan()+"%");
                    tstrategis.setText(response.body().getStrategis()+"%");
                    ttriwulan.setText(response.body().getTriwulan()+"%");
                    ttengah.setText(response.body().getTengah()+"%");
                    takhir.setText(response.body().getAkhir()+"%");

                    // The bar takes only the integer part. split uses a regex, so the dot is
                    // escaped: "87.5" gives "87" and a progress of 87, and "100" has no dot and
                    // gives 100.
                    pbprop.setProgress(Integer.parseInt(response.body().getProposal().split("\\.")[0]));
                    pbbulanan.setProgress(Integer.parseInt(response.body().getBulanan().split("\\.")[0]));
                    pbstrategis.setProgress(Integer.parseInt(response.body().getStrategis().split("\\.")[0]));
                    pbtriwulan.setProgress(Integer.parseInt(response.body().getTriwulan().split("\\.")[0]));
                    pbtengah.setProgress(Integer.parseInt(response.body().getTengah().split("\\.")[0]));
                    pbakhir.setProgress(Integer.parseInt(response.body().getAkhir().split("\\.")[0]));


                }else{

                    // Each non-2xx code shows a toast and then goes back to Menu. Only the message
                    // differs between 404, 500 and other codes.
                    switch (response.code()) {
                        case 404:
                            Toast.makeText(getApplicationContext(), "not found", Toast.LENGTH_SHORT).show();
                            onBackPressed();
                            break;
                        case 500:
                            Toast.makeText(getApplicationContext(), "server broken", Toast.LENGTH_SHORT).show();
                            onBackPressed();
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), "unknown error", Toast.LENGTH_SHORT).show();
                            onBackPressed();
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModelPemantauan> call, Throwable t) {
                pb.setVisibility(View.GONE);
                Log.d("RETRO", "FAILED : respon gagal");
                Log.d("Kembalian", t.toString());
                // Only a failure whose text contains "connect timed out" gets a toast. Every
                // failure still returns to Menu.
                if(t.toString().contains("connect timed out") ){
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }
                onBackPressed();
            }
        });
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
        Intent intent = new Intent(getApplicationContext(), Menu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
