/*
 * Shows upload deadlines fetched from the server and lets the user choose which report or seminar
 * file to upload. onCreate binds the views and enqueues the deadline request through
 * loaddeathline. It then wires three taps: back to Menu, a six-item report chooser and a
 * three-item seminar chooser. Finally it checks the stored session with ambilKode. The deadline
 * callback later fills the six text fields or hides the deadline panel, while the choosers only
 * start other activities; leaving the screen, by tap or back key, restarts Menu in a fresh task
 * instead of finishing this activity.
 */
package belvatia.simpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import belvatia.simpro.adapter.SQLiteHelper;
import belvatia.simpro.api.RestApiLaporan;
import belvatia.simpro.api.RetroServer;
import belvatia.simpro.model.DataModelLaporan;
import belvatia.simpro.model.ResponseModelLaporan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadMenu extends Activity {

    /**
     * Spinner shown while the deadline request is in flight and hidden again by both the response
     * and the failure callback.
     */
    ProgressBar pb;
    /**
     * lydeathline wraps the deadline fields and is hidden whenever no deadline data can be shown;
     * the other two are the tap targets for the choosers.
     */
    LinearLayout lydeathline,lyBerkasSeminar, lyKegiatan;
    /**
     * Deadline fields, filled from the first result item when the server answers with a kode other
     * than "0".
     */
    EditText proposal,bulanan,triwulan,tengah,akhir,strategis;
    /**
     * Session code set by ambilKode; "x" or an empty string means there is no session.
     */
    String siduser;

    /**
     * Result list from the last successful deadline response, replaced on each reply.
     */
    private List<DataModelLaporan> mItems = new ArrayList<DataModelLaporan>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_menu);

        pb = findViewById(R.id.pb);

        proposal = findViewById(R.id.eProposal);
        bulanan = findViewById(R.id.eBulanan);
        strategis = findViewById(R.id.eStrategis);
        triwulan = findViewById(R.id.eTriwulan);
        tengah = findViewById(R.id.eTengahtahun);
        akhir = findViewById(R.id.eAkhir);
        lydeathline = findViewById(R.id.lydeathline);

        // Called before ambilKode, so the deadline request is already enqueued even when ambilKode
        // goes on to redirect to the splash screen.
        loaddeathline();

        LinearLayout lyKembali = findViewById(R.id.lyKembali );
        lyKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goMenu = new Intent(getApplicationContext(), Menu.class);
                // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so
                // Menu becomes the only screen; onBackPressed and Splash use the same pair.
                goMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(goMenu);
            }
        });

        lyKegiatan = findViewById(R.id.lykegiatan);
        lyKegiatan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String value[]={"Proposal","Lap. Bulanan","Lap. Strategis","Lap. Triwulan ","Lap. Tengah Tahun","Laporan Akhir"};

                AlertDialog.Builder builder = new AlertDialog.Builder(UploadMenu.this);
                builder.setTitle("Pilih Jenis");
                builder.setIcon(R.drawable.ic_logo_round);
                builder.setItems(value, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Labels are dispatched by substring in this order, and anything unmatched
                        // falls to LapAkhir; for example which = 4 gives "Lap. Tengah Tahun",
                        // which fails the Proposal, Bulanan, Strategis and Triwulan tests and
                        // opens LapTengahTahun. The trailing space in "Lap. Triwulan " does not
                        // affect the contains test.
                        String jenis = Arrays.asList(value).get(which);
                        if(jenis.contains("Proposal")){
                            Intent upProposal = new Intent(getApplicationContext(), Proposal.class);
                            startActivity(upProposal);
                        }else if(jenis.contains("Bulanan")) {
                            Intent upBulanan = new Intent(getApplicationContext(), LapBulanan.class);
                            startActivity(upBulanan);
                        }else if(jenis.contains("Strategis")) {
                            Intent upStrategis = new Intent(getApplicationContext(), LapStrategis.class);
                            startActivity(upStrategis);
                        }else if(jenis.contains("Triwulan")) {
                            Intent upTriwulan = new Intent(getApplicationContext(), LapTriwulan.class);
                            startActivity(upTriwulan);
                        }else if(jenis.contains("Tengah Tahun")) {
                            Intent upTengahTahun = new Intent(getApplicationContext(), LapTengahTahun.class);
                            startActivity(upTengahTahun);
                        }else {
                            Intent upAkhir = new Intent(getApplicationContext(), LapAkhir.class);
                            startActivity(upAkhir);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        lyBerkasSeminar = findViewById(R.id.lyBerkasSeminar);
        lyBerkasSeminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String value[]={"Proposal","Tengah Tahun","Hasil"};

                AlertDialog.Builder builder = new AlertDialog.Builder(UploadMenu.this);
                builder.setTitle("Pilih Jenis");
                builder.setIcon(R.drawable.ic_logo_round);
                builder.setItems(value, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same substring dispatch as the report chooser: "Proposal" and "Tengah
                        // Tahun" pick their screens and "Hasil" falls through to SemHasil.
                        String jenis = Arrays.asList(value).get(which);
                        if(jenis.contains("Proposal")){
                            Intent upProposal = new Intent(getApplicationContext(), SemProposal.class);
                            startActivity(upProposal);
                        }else if(jenis.contains("Tengah Tahun")) {
                            Intent upTengahTahun = new Intent(getApplicationContext(), SemTengahTahun.class);
                            startActivity(upTengahTahun);
                        }else {
                            Intent upHasil = new Intent(getApplicationContext(), SemHasil.class);
                            startActivity(upHasil);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Runs after the listeners are set; if it redirects to the splash screen, the rest of
        // onCreate, including the next line, still executes.
        ambilKode();
        new SQLiteHelper(getApplicationContext()).hapus_beritabaruUpload();
    }

    /**
     * Asynchronous: enqueue returns at once and Retrofit delivers the callbacks on the main thread
     * on Android, so they can update the views directly.
     */
    public void loaddeathline() {
        pb.setVisibility(View.VISIBLE);
        RestApiLaporan mApiService = RetroServer.getClient().create(RestApiLaporan.class);
        Call<ResponseModelLaporan>    proses= mApiService.deathline();
        proses.enqueue(new Callback<ResponseModelLaporan>() {
            @Override
            public void onResponse(Call<ResponseModelLaporan> call, Response<ResponseModelLaporan> response) {
                pb.setVisibility(View.GONE);
                Log.d("RETRO", "RESPONSE : "+response.message());
                if (response.isSuccessful()) {
                    Log.d("RETRO", "RESPONSE : "+response.body().getKode());
                    mItems = response.body().getResult();

                    // A kode of "0" shows the server's pesan text and hides the panel; any other
                    // kode reads mItems.get(0), so it relies on the result holding at least one
                    // item.
                    if(!response.body().getKode().equals("0")) {
                        proposal.setText(mItems.get(0).getProposal());
                        bulanan.setText(mItems.get(0).getBulanan());
                        strategis.setText(mItems.get(0).getStrategis());
                        triwulan.setText(mItems.get(0).getTriwulan());
                        tengah.setText(mItems.get(0).getTengah_tahun());
                        akhir.setText(mItems.get(0).getAkhir());
                    } else {
                        Toast.makeText(getApplicationContext(),response.body().getPesan(),Toast.LENGTH_LONG).show();
                        lydeathline.setVisibility(View.GONE);
                    }

                }else {
                    // Any unsuccessful HTTP reply hides the panel; only 404 and 500 get their own
                    // message, and every other status shows "unknown error".
                    lydeathline.setVisibility(View.GONE);
                    int statusCode  = response.code();
                    switch (statusCode){
                        case 404 :
                            Toast.makeText(getApplicationContext(), "not found", Toast.LENGTH_SHORT).show();
                            break;
                        case 500 :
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
                Log.d("RETRO", "FAILED : respon deathline gagal" );
                Log.d("Kembalian",t.toString());

                // Only a connect timeout gets a toast, detected by substring in the throwable's
                // text; every failure logs and hides the panel.
                if (t.toString().contains("connect timed out")){
                    Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
                }
                lydeathline.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the session rows and keeps the "kode" of the last row, since the loop overwrites kode
     * on every pass; for example rows with codes A and B leave B. With no rows, or an empty code,
     * the session is cleared and the splash screen started.
     */
    public void ambilKode() {
        SQLiteHelper dbHelper_s = new SQLiteHelper(getApplicationContext());
        ArrayList<HashMap<String, String>> row = dbHelper_s.get_session();
        String kode = "x";
        if (row.size() > 0) {
            kode = "0";
            for (int i = 0; i < row.size(); i++) {
                kode = row.get(i).get("kode");
            }
        } else {
            kode = "x";
        }

        siduser = kode;
        if (siduser.equals("x") || siduser.equals("")) {
            dbHelper_s.hapus_session();
            Splash();
        } else {
            siduser = kode;
        }
    }

    /**
     * Starts AwalSplashScreen as the only activity in a new task, so this screen is not returned
     * to.
     */
    public void Splash() {
        Intent goSplash = new Intent(getApplicationContext(), AwalSplashScreen.class);
        goSplash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goSplash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(goSplash);
    }

    /**
     * The back key is routed to onBackPressed; false is returned for every key code, back
     * included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode ==KeyEvent.KEYCODE_BACK){
            onBackPressed();
        }
        return false;
    }

    /**
     * Restarts Menu as a cleared task instead of calling super, so the default finish does not
     * run.
     */
    @Override
    public void onBackPressed() {
        Intent goMenu = new Intent(getApplicationContext(), Menu.class);
        goMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(goMenu);
    }

}
