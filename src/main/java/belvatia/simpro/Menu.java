/*
 * Main menu shown after login. It reads the session, the pj flag and the new-item flags from
 * SQLiteHelper, fills in the user's name and role, shows or hides cards by role and pj flag, and
 * starts BackgroundService. ambilKode and ambilpj run before any view setup, because either one
 * may call Splash(), which finishes this screen. Each tile opens its own screen, and the
 * Pemantauan tile first asks for a year. Back offers to end the whole process, and the exit icon
 * logs out to the splash screen.
 */
package belvatia.simpro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import belvatia.simpro.adapter.BackgroundService;
import belvatia.simpro.adapter.SQLiteHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class Menu extends AppCompatActivity {
    ImageView logout;
    /**
     * Session values: ambilKode sets siduser, snama and stipe, ambilpj sets spj, and
     * ambilKodeNotif sets the three notif flags. onCreate reads them after they are loaded.
     */
    String stipe,siduser,snama,spj,notifpengumuman,notifanggaran,notifupload;

    /**
     * Holds the year typed into the Pemantauan dialog, which is passed on as the "tahun" extra.
     */
    private String m_Text = "";
    ImageView inewpengumuman,inewanggaran,inewupload;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        // Both lookups must come first, since either can end this screen through Splash() when its
        // row is missing.
        ambilKode();
        ambilpj();
        // Once Splash() has finished the activity, returning here skips view binding and the role
        // and pj checks.
        if (isFinishing()) {
            return;
        }
        inewpengumuman=findViewById(R.id.inewpengumuman);
        inewanggaran=findViewById(R.id.inewanggaran);
        inewupload=findViewById(R.id.inewupload);
        // Must run after the three badge views are found, because it sets their visibility.
        ambilKodeNotif();
        logout = findViewById(R.id.imgExit);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogExit();

            }
        });
        // The service is started each time the menu is created, with the "kunci" extra passed as
        // it stands.
        Intent serviceIntent = new Intent(getApplicationContext(), BackgroundService.class);
        serviceIntent.putExtra("kunci","rohmad");
        startService(serviceIntent);

        LinearLayout lypengumuman=findViewById(R.id.lyPengumuman);
        lypengumuman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Pengumuman.class);
                startActivity(intent);
            }
        });

        LinearLayout lyuploadfile=findViewById(R.id.lyUploadFile);
        lyuploadfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), UploadMenu.class);
                startActivity(intent);
            }
        });

        LinearLayout lyanggaran=findViewById(R.id.lyAnggaran);
        lyanggaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), RevisiAnggaran.class);
                startActivity(intent);
            }
        });

        LinearLayout lypemantauan=findViewById(R.id.lyPemantauan);
        lypemantauan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ems only sets the field's width, not its length, so input longer than four
                // digits is still accepted.
                final EditText input = new EditText(getApplicationContext());
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setMaxEms(4);
                AlertDialog.Builder builder = new AlertDialog.Builder(Menu.this);
                builder.setView(input);
                builder.setMessage("Masukkan Tahun ?")
                        .setCancelable(false)
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                m_Text = input.getText().toString();
                                // Only a minimum length is checked. "123" closes the dialog with
                                // no message, while "1234" or "12345" opens Pemantauan with that
                                // text as tahun.
                                if(m_Text.equals("") || m_Text.length() < 4){
                                    dialog.cancel();
                                }else{
                                    Intent intent = new Intent(getApplicationContext(), Pemantauan.class);
                                    intent.putExtra("tahun",m_Text);
                                    startActivity(intent);
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();


            }
        });

        TextView tvnama = findViewById(R.id.tvnama);
        tvnama.setText(snama);

        TextView tvrule = findViewById(R.id.tvrule);
        tvrule.setText(stipe);

        CardView cvuploadfile=findViewById(R.id.cvUploadFile);
        CardView cvpemantauan=findViewById(R.id.cvPemantauan);
        // The comparison ignores case. "Admin" and "KABALAI" match exactly, and a role such as
        // "Koordinator" passes because its lowercase form contains "koor".
        if(
                stipe.toLowerCase().equals("admin") || stipe.toLowerCase().equals("kabalai") || stipe.toLowerCase().contains("koor")
        ){
            cvpemantauan.setVisibility(View.VISIBLE);
        }else{
            cvpemantauan.setVisibility(View.GONE);
        }

        // The upload card shows only for pj "y" or "Y". Any other stored value hides it.
        if(spj.toLowerCase().equals("y") ){
            cvuploadfile.setVisibility(View.VISIBLE);
        }else{
            cvuploadfile.setVisibility(View.GONE);
        }


    }


    /**
     * When there are several session rows, the last one wins. With no rows, skode stays "x", so
     * the session is cleared and Splash() is called. Splash() finishes this screen, so onCreate
     * stops after ambilpj.
     */
    public void ambilKode(){
        SQLiteHelper dbcenter = new SQLiteHelper(getApplicationContext());
        ArrayList<HashMap<String, String>> row = dbcenter.get_session();
        String skode="x";
        if(row.size()>0){
            for(int i=0; i<row.size(); i++) {
                HashMap<String, String> map = row.get(i);
                skode=map.get("kode");
                snama=map.get("nama");
                stipe=map.get("tipe");
            }
        }
        siduser=skode;
        // An empty kode is treated the same as no session row.
        if(siduser.equals("x") || siduser.equals("")){
            dbcenter.hapus_session();
            Splash();
        }
    }

    /**
     * Reads the pj flag from get_pj. As in ambilKode, the last row wins, and a missing or empty
     * flag clears the session and goes to Splash(), so a user with a session but no pj row is
     * logged out as well.
     */
    public void ambilpj(){
        SQLiteHelper dbcenter = new SQLiteHelper(getApplicationContext());
        ArrayList<HashMap<String, String>> row = dbcenter.get_pj();
        String skode="x";
        if(row.size()>0){
            for(int i=0; i<row.size(); i++) {
                HashMap<String, String> map = row.get(i);
                skode=map.get("pj");
            }
        }
        spj=skode;
        if(spj.equals("x") || spj.equals("")){
            dbcenter.hapus_session();
            Splash();
        }
    }

    /**
     * Shows a badge for each section whose flag in the last get_beritabaru row is "1" and hides it
     * for any other value. With no rows it only calls tambah_beritabaru and leaves the badges as
     * the layout sets them.
     */
    public void ambilKodeNotif(){
        SQLiteHelper dbcenter = new SQLiteHelper(getApplicationContext());
        ArrayList<HashMap<String, String>> row = dbcenter.get_beritabaru();
        if(row.size()>0){
            for(int i=0; i<row.size(); i++) {
                HashMap<String, String> map = row.get(i);
                notifpengumuman=map.get("pengumuman");
                notifanggaran=map.get("revisianggaran");
                notifupload=map.get("upload");
            }

            if(notifpengumuman.equals("1") ){
                inewpengumuman.setVisibility(View.VISIBLE);
            }else{
                inewpengumuman.setVisibility(View.GONE);
            }

            if(notifanggaran.equals("1") ){
                inewanggaran.setVisibility(View.VISIBLE);
            }else{
                inewanggaran.setVisibility(View.GONE);
            }

            if(notifupload.equals("1") ){
                inewupload.setVisibility(View.VISIBLE);
            }else{
                inewupload.setVisibility(View.GONE);
            }

            // clear_beritabaru is called only when more than one row was read, after the badges
            // have been set from the last row.
            if(row.size() >1){
                dbcenter.clear_beritabaru();
            }

        }else{
            dbcenter.tambah_beritabaru();
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK drops the whole back stack, so the splash screen becomes
     * the only activity. This screen is finished too.
     */
    public void Splash(){
        Intent intent = new Intent(getApplicationContext(), AwalSplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
        }
        return false;
    }

    /**
     * Back never navigates. "Ya" finishes this screen, kills the app's own process and exits the
     * VM, while "Tidak" only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Menu.this);
        builder.setTitle("Anda ingin keluar Aplikasi ?");
        builder.setPositiveButton("Ya", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });
        builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Logout clears the stored session and then starts the splash screen with NEW_TASK and
     * CLEAR_TASK, which removes this screen along with the rest of the task. The next launch
     * therefore finds no session and sends the user to the splash screen.
     */
    public void dialogExit(){
        AlertDialog.Builder altdial = new AlertDialog.Builder(this);
        altdial.setTitle("Logo Out");
        altdial.setMessage("Anda harus login jika log out aplikasi dari ini. Apakah anda yakin akan log out ?");
        altdial.setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SQLiteHelper dbcenter = new SQLiteHelper(getApplicationContext());
                dbcenter.hapus_session();
                Intent intent = new Intent(getApplicationContext(), AwalSplashScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Cancel is placed as the neutral button and only closes the dialog.
        altdial.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = altdial.create();
        alert.show();
    }
}
