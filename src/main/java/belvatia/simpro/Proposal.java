/*
 * Lists the logged-in user's proposals in a grid and opens a detail screen for the tapped one.
 * onCreate resolves the user code via ambilKode before loadDataInfo sends it in the getProposal
 * request, and the add icon opens ProposalAdd. The response list replaces mItems, and the item
 * click handler reads from that same field, so grid positions index directly into it. Back is
 * redirected to UploadMenu on a cleared task.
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

import belvatia.simpro.adapter.AdapterProposal;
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

public class Proposal extends Activity {

    ProgressBar pb;
    GridView grdData;
    ImageView iadd;
    String siduser;
    /**
     * Starts empty and is replaced by the server result; the click handler reads the current list
     * by grid position.
     */
    private List<DataModelLaporan> mItems = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proposal);
        // Must run before loadDataInfo so siduser holds the session code sent to the server.
        ambilKode();

        pb = findViewById(R.id.pb);
        grdData = findViewById(R.id.grdData);
        iadd=findViewById(R.id.iadd);

        iadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newScreen = new Intent(getApplicationContext(), ProposalAdd.class);
                startActivity(newScreen);
            }
        });



        loadDataInfo();

    }

    /**
     * Fetches the proposals asynchronously; the progress bar stays visible until one of the
     * callbacks runs.
     */
    public void loadDataInfo() {
        pb.setVisibility(View.VISIBLE);
        RestApiLaporan mApiService=RetroServer.getClient().create(RestApiLaporan.class);
        Call<ResponseModelLaporan> proses = mApiService.getProposal(siduser);
        proses.enqueue(new Callback<ResponseModelLaporan>() {
            @Override
            public void onResponse(Call<ResponseModelLaporan> call, Response<ResponseModelLaporan> response) {
                pb.setVisibility(View.GONE);
                if(response.isSuccessful()){
                    Log.d("RETRO", "RESPONSE : " + response.body().getKode() );
                    // mItems is replaced before the kode check, so it reflects the reply even when
                    // no adapter is set.
                    mItems = response.body().getResult();
                    // A kode of "0" means the server found nothing; in that case no new adapter is
                    // set and a toast is shown instead.
                    if(!response.body().getKode().equals("0")) {

                        AdapterProposal adapterMember = new AdapterProposal(Proposal.this, mItems);
                        grdData.setAdapter(adapterMember);
                    }else{
                        Toast.makeText(getApplicationContext(), "Tidak ada data ditemukan", Toast.LENGTH_SHORT).show();
                    }


                    // The click listener is attached on every successful reply, including the
                    // no-data case.
                    grdData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            Intent newScreen = new Intent(getApplicationContext(), ProposalDetail.class);
                            newScreen.putExtra("idproposal", mItems.get(position).getId());
                            // The detail screen gets both type fields joined by a space as one
                            // jenis string, e.g. values A and B give "A B".
                            newScreen.putExtra("jenis", mItems.get(position).getJenis()+" "+mItems.get(position).getJenisProposal());
                            newScreen.putExtra("keterangan", mItems.get(position).getKeterangan());
                            newScreen.putExtra("dari", mItems.get(position).getDari());
                            newScreen.putExtra("tgl", mItems.get(position).getTgl());
                            newScreen.putExtra("updateterakhir", mItems.get(position).getUpdateterakhir());
                            newScreen.putExtra("url1", mItems.get(position).getUrl1());
                            startActivity(newScreen);
                        }
                    });


                }else{
                    // 404, 500 and all other error codes each map to a short toast.
                    int statusCode  = response.code();
                    switch (statusCode) {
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
                Log.d("RETRO", "FAILED : respon gagal" );
                Log.d("Kembalian", t.toString() );
                // Only a connection timeout is reported to the user; other failures are just
                // logged.
                if(t.toString().contains("connect timed out")){
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    // reads the logged-in user code from the session; returns to the splash screen when there is none
    public void ambilKode() {

        // The last session row's kode wins; an empty session becomes the marker x.
        SQLiteHelper db = new SQLiteHelper(getApplicationContext());
        ArrayList<HashMap<String, String>> users = db.get_session();
        String kode=null;
        int numRows = users.size();
        if(numRows > 0)
        {
            kode="0";
            for (int i = 0; i < users.size(); i++)
            {
                HashMap<String, String> map = users.get(i);
                kode=map.get("kode");
            }
        }
        else
        {
            kode = "x";
        }

        siduser= kode;
        // A missing or empty code clears the session and starts the splash screen; onCreate still
        // continues afterwards.
        if(kode.equals("x") || kode.equals("")){
            db.hapus_session();
            Splash();
        }
        else{
            siduser= kode;
        }
    }
    /**
     * Opens AwalSplashScreen as a new task, clearing this one from the back stack.
     */
    public void Splash(){
        Intent newScreen = new Intent(getApplicationContext(), AwalSplashScreen.class);
        newScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newScreen);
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
        Intent newScreen = new Intent(getApplicationContext(), UploadMenu.class);
        newScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newScreen);
    }
}
