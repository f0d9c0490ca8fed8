/*
 * Runs a polling loop on the IntentService worker thread. While a network is connected, the loop
 * asks the server for items newer than the timestamp kept in SQLite and broadcasts the raw JSON
 * reply locally. NotifReceiver, registered in onCreate, parses that reply into three sections and
 * posts a notification per item through Notify. It then stores the server's waktuakhir as the new
 * timestamp. Because that value is saved only after a fully parsed reply, ambilLiteNotifLast reads
 * it again before each request, so each poll starts where the last successful one ended.
 */
package belvatia.simpro.adapter;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import belvatia.simpro.Menu;
import belvatia.simpro.Pengumuman;
import belvatia.simpro.R;
import belvatia.simpro.RevisiAnggaran;
import belvatia.simpro.api.RetroServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls the server every 30 seconds for new announcements, budget revisions and report deadlines,
 * and posts a notification for each. The fetch runs on the worker thread; parsing and notifying
 * run in NotifReceiver, which LocalBroadcastManager calls on the main thread.
 */
public class BackgroundService extends IntentService {
    /**
     * Endpoint folder under the shared base URL; onHandleIntent appends notif_pengumuman.php and
     * the terakhir query.
     */
    public final static String SERVER_URL = RetroServer.getBaseUrl() + "pengumuman/";
    /**
     * Shared by the sender in onHandleIntent and the filter in onCreate. It travels only through
     * LocalBroadcastManager, so it stays inside the app process.
     */
    public final static String BROADCAST_ACTION = "belvatia.simpro.BROADCAST";
    public static final String EXTRA_RESPONSE = "response";
    public static final String EXTRA_KUNCI = "kunci";
    /**
     * Keeps the polling loop in onHandleIntent running while true.
     */
    private boolean stato;
    /**
     * kunci holds the URL-encoded key extra, and dbLastTgl holds the timestamp read by
     * ambilLiteNotifLast, which is sent as the terakhir value.
     */
    private String kunci, dbLastTgl;
    /**
     * Scratch arrays that NotifReceiver rebuilds for each reply. Suffix 1 is announcements, 2 is
     * budget revisions and 3 is reports.
     */
    private String[] a_dari1,a_isi1,a_dikirim1,a_tipe1,a_dari2,a_tipe2,a_dari3,a_tipe3;
    ArrayList<NameValuePair> data = new ArrayList<>();
    NotifReceiver mReceiver ;
    IntentFilter mFilter;
    Intent mServiceIntent;

    SQLiteHelper sqLiteHelper = new SQLiteHelper(this);

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiver = new NotifReceiver();
        mFilter = new IntentFilter(BROADCAST_ACTION);
        // Registered before any intent is handled, so the first broadcast from onHandleIntent
        // already has a receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver,mFilter);
    }

    public void onPause() {

    }

    public void onStop() {

    }
    public BackgroundService() {
        super("BackgroundService");
    }
    public BackgroundService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Releases the wake lock held by a WakefulBroadcastReceiver start right away, since the
        // loop below keeps running for as long as stato stays true.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
        stato = true;
        while (stato) {
            if (cek_status(this)) {
                try { kunci = URLEncoder.encode(intent.getStringExtra(EXTRA_KUNCI),"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace(); }
                // Reads the stored timestamp on every pass, because NotifReceiver may have saved a
                // newer one since the last request.
                ambilLiteNotifLast();
                // If SQLite holds T, the request is SERVER_URL + notif_pengumuman.php?terakhir=T.
                // The value is appended without URL encoding.
                String url =  SERVER_URL+"notif_pengumuman.php?terakhir="+dbLastTgl;
                try {
                    String response = downloadUrl(url);
                    // Hands the body to the main thread by local broadcast rather than parsing it
                    // here. downloadUrl returns a kode 0 body on failure, so a failed fetch still
                    // broadcasts something NotifReceiver ignores.
                    Intent localIntent = new Intent(BROADCAST_ACTION);
                    localIntent.putExtra(EXTRA_RESPONSE, response);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
                } catch (IOException e) { e.printStackTrace(); }
            }
            // Waits 30 seconds whether or not a network was found. An interruption is ignored and
            // the loop continues.
            try { Thread.sleep(30 * 1000); } catch (InterruptedException e) { }
        }
    }

    private class NotifReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataStr = intent.getStringExtra(EXTRA_RESPONSE);
            Log.i("BackgroudServices", "ada kiriman broadcast");
            if (dataStr != null) {
                try {
                    // Only kode 1 is processed. In that case the pengumuman, anggaran and laporan
                    // arrays must all be present, since getJSONArray throws when a key is absent.
                    // The catch then skips saving waktuakhir, so the same window is requested
                    // again on the next poll.
                    JSONObject obj = new JSONObject(dataStr);
                    int hasil = obj.getInt("kode");
                    if(hasil == 1){
                        JSONArray mJArry = obj.getJSONArray("pengumuman");
                        if (mJArry.length() > 0) {
                            a_dari1 = new String[mJArry.length()];
                            a_isi1 = new String[mJArry.length()];
                            a_dikirim1 = new String[mJArry.length()];
                            a_tipe1 = new String[mJArry.length()];

                            for (int i = 0; i < mJArry.length(); i++) {
                                a_dari1[i] = mJArry.getJSONObject(i).getString("dari");
                                a_isi1[i] = mJArry.getJSONObject(i).getString("isi");
                                a_dikirim1[i] = mJArry.getJSONObject(i).getString("dikirim");
                                a_tipe1[i] = mJArry.getJSONObject(i).getString("tipe");
                                // The index restarts at 0 for each section, so the first item of
                                // every section uses channel id 0, the second uses channel id 1,
                                // and so on.
                                Notify(i, a_tipe1[i],a_dari1[i] + " : " + a_isi1[i] + " \n" + a_dikirim1[i]);
                            }
                        }

                        mJArry = obj.getJSONArray("anggaran");
                        if (mJArry.length() > 0) {
                            a_dari2 = new String[mJArry.length()];
                            a_tipe2 = new String[mJArry.length()];
                            for (int i = 0; i < mJArry.length(); i++) {
                                a_dari2[i] = mJArry.getJSONObject(i).getString("dari");
                                a_tipe2[i] = mJArry.getJSONObject(i).getString("tipe");
                                Notify(i, a_tipe2[i],a_dari2[i] + " : Update Revisi Anggaran");
                            }
                        }

                        mJArry = obj.getJSONArray("laporan");
                        if (mJArry.length() > 0) {
                            a_dari3 = new String[mJArry.length()];
                            a_tipe3 = new String[mJArry.length()];
                            for (int i = 0; i < mJArry.length(); i++) {
                                a_dari3[i] = mJArry.getJSONObject(i).getString("dari");
                                a_tipe3[i] = mJArry.getJSONObject(i).getString("tipe");
                                Notify(i, a_tipe3[i],a_dari3[i] + " : Update Batas Akhir Laporan");
                            }
                        }
                        // Saved only after all three arrays were read, so the next request asks
                        // for items after this server time.
                        String tglTerakhir = obj.getString("waktuakhir");
                        Log.i("Inet","tgl notif online terakhir:"+tglTerakhir);
                        sqLiteHelper.update_NotifLast(tglTerakhir);
                    }else {
                        Log.i("Hasil-Inet","Tidak ada notifikasi baru kode "+hasil );
                    }
                } catch (JSONException e) {
                    System.out.println("time out"+dataStr);
                    Logger.getLogger(BackgroundService.class.getName()).log(Level.SEVERE, null, e);
                }
            }
        }
   }

    /**
     * Returns the body of a 200 reply with its line breaks removed; any other outcome returns a
     * body whose kode is 0.
     */
    private String downloadUrl(String myurl)
            throws IOException {
        InputStream is = null;
        // Default kept for exceptions and for 404, so callers always get JSON that NotifReceiver
        // reads as kode 0.
        String data = "{\"kode\":0}";
        // mengirim data dengan method GET
        HttpURLConnection conn = null;
        try {
            URL url = new URL(myurl);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            int response = conn.getResponseCode();
            Log.i("Respon koneksi", String.valueOf(response));
            // menerima responce data dan convert ke String
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                BufferedReader b = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer();
                String line = "";
                // Lines are appended without separators, so a body spread over several lines
                // becomes one string, which JSON parsing does not mind.
                while ((line = b.readLine()) != null) { sb.append(line); }
                data = sb.toString();
                b.close();
                is.close();
            } else if (conn.getResponseCode() == 404) {
                Log.i("Backgroud", "Koneksi 404 Gagal");
            } else {
                // Unquoted key, which Android's lenient org.json parser still reads as kode 0.
                data = "{kode:0}";
            }
        } catch (IOException e) {
            return data;
        } catch (Exception e) {
            return data;
        } finally {
            conn.disconnect();
        }
        return data;
    }

    private void Notify(int nomer, String tipe, String msg) {
        Intent resultIntent;
        // Picks the target screen and a matching SQLite update from tipe. Any tipe other than
        // Pengumuman or Laporan is handled as a budget revision and opens RevisiAnggaran.
        if (tipe.equals("Pengumuman")) {
            sqLiteHelper.tambah_beritabaruPengumuman();
            resultIntent = new Intent(this, Pengumuman.class);
        } else if (tipe.equals("Laporan")) {
            sqLiteHelper.tambah_beritabaruUpload();
            resultIntent = new Intent(this, Menu.class);
        } else {
            sqLiteHelper.tambah_beritabaruAnggaran();
            resultIntent = new Intent(this, RevisiAnggaran.class);
        }

        // The channel id is the item's index as text, e.g. nomer 2 gives channel "2".
        String CHANNEL_ID = String.valueOf(nomer);

        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward; creating one whose id already exists does not
        // add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID, "Android Notif Channel", NotificationManager.IMPORTANCE_HIGH );
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Bundle b = new Bundle();
        b.putString("fromnotif","notif");
        resultIntent.putExtras(b);
        // Request code 0 with FLAG_UPDATE_CURRENT means notifications aimed at the same activity
        // share one PendingIntent, whose extras are replaced by the latest call.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(this, CHANNEL_ID);
        mBuilder
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.ic_logo_round)//setting the logo
                .setTicker("notif starting")//setting the head on the ticker
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                // notification properties.
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentTitle(tipe)
                .setContentText(msg);
        // Every notification uses id 115, so each call replaces the one on screen. After a reply
        // with three items, only the last stays visible.
        mNotificationManager.notify(115, mBuilder.build());
    }

    public boolean cek_status(Context ctx){
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    private void ambilLiteNotifLast() {
        // Keeps the tgl of the last row returned, so with several rows the final one wins.
        ArrayList<HashMap<String, String>> row = sqLiteHelper.get_NotifLast();
        if(row.size()>0) {
            for(int i=0;i<row.size();i++) {
                dbLastTgl= row.get(i).get("tgl");
                Log.i("AmbilSQLite","tgl SQLite Terakhir: "+dbLastTgl);
            }
        }else {
            // With no stored row, a starting value is written to SQLite and also used for this
            // request.
            dbLastTgl = "0000-00-00";
            sqLiteHelper.tambah_NotifLast(dbLastTgl);
        }
    }

}
