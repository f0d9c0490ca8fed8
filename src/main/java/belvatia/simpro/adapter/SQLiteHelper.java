/*
 * Keeps three small tables in simpro.db: the logged-in session, the flags for new announcements,
 * budget revisions and uploads, and the last notification time. All reads go through ambil, which
 * turns each row into a map keyed by column name, so callers get a list that is empty when the
 * table is. Nothing keeps one row per table except set_beritabaru, which creates its row on
 * demand.
 */
package belvatia.simpro.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Local store of the login session (kode, nama, tipe, pj), the "new" flags behind Menu's badges
 * and the time of the newest notification.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "simpro.db";
    private static final int DATABASE_VERSION = 1;

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No keys or constraints: tambah_session appends, so a second login without hapus_session
        // leaves two rows, and SemTengahTahun's ambilKode then takes the last one.
        db.execSQL("CREATE TABLE session (kode TEXT, nama TEXT, tipe TEXT, pj TEXT)");
        db.execSQL("CREATE TABLE beritabaru (pengumuman TEXT, revisianggaran TEXT, upload TEXT)");
        db.execSQL("CREATE TABLE notiflast (tgl TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all three tables, so raising DATABASE_VERSION logs the user out
        // and clears the flags.
        db.execSQL("DROP TABLE IF EXISTS session");
        db.execSQL("DROP TABLE IF EXISTS beritabaru");
        db.execSQL("DROP TABLE IF EXISTS notiflast");
        onCreate(db);
    }

    /**
     * Every column is read as a string, and a NULL column gives a null map value; the cursor is
     * closed once the last row is read.
     */
    private ArrayList<HashMap<String, String>> ambil(String sql) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                map.put(cursor.getColumnName(i), cursor.getString(i));
            }
            rows.add(map);
        }
        cursor.close();
        return rows;
    }

    public void tambah_session(String kode, String nama, String tipe, String pj) {
        ContentValues values = new ContentValues();
        values.put("kode", kode);
        values.put("nama", nama);
        values.put("tipe", tipe);
        values.put("pj", pj);
        getWritableDatabase().insert("session", null, values);
    }

    /**
     * pj is left out of this query; get_pj reads it separately.
     */
    public ArrayList<HashMap<String, String>> get_session() {
        return ambil("SELECT kode, nama, tipe FROM session");
    }

    public ArrayList<HashMap<String, String>> get_pj() {
        return ambil("SELECT pj FROM session");
    }

    public void hapus_session() {
        getWritableDatabase().delete("session", null, null);
    }

    public ArrayList<HashMap<String, String>> get_beritabaru() {
        return ambil("SELECT pengumuman, revisianggaran, upload FROM beritabaru");
    }

    /**
     * Inserts a row with all three flags "0"; called twice it makes two rows, and get_beritabaru
     * then returns both.
     */
    public void tambah_beritabaru() {
        ContentValues values = new ContentValues();
        values.put("pengumuman", "0");
        values.put("revisianggaran", "0");
        values.put("upload", "0");
        getWritableDatabase().insert("beritabaru", null, values);
    }

    public void clear_beritabaru() {
        getWritableDatabase().delete("beritabaru", null, null);
    }

    // A flag set while the table is empty gets a fresh row first, so it is not lost.
    private void set_beritabaru(String kolom, String nilai) {
        if (DatabaseUtils.queryNumEntries(getReadableDatabase(), "beritabaru") == 0) {
            tambah_beritabaru();
        }
        ContentValues values = new ContentValues();
        values.put(kolom, nilai);
        // No where clause, so the column is set in every row and duplicate rows stay in step.
        // Example: tambah_beritabaruUpload on an empty table inserts "0", "0", "0" and then sets
        // upload to "1".
        getWritableDatabase().update("beritabaru", values, null, null);
    }

    public void tambah_beritabaruPengumuman() {
        set_beritabaru("pengumuman", "1");
    }

    public void tambah_beritabaruAnggaran() {
        set_beritabaru("revisianggaran", "1");
    }

    public void tambah_beritabaruUpload() {
        set_beritabaru("upload", "1");
    }

    public void hapus_beritabaruPengumuman() {
        set_beritabaru("pengumuman", "0");
    }

    public void hapus_beritabaruAnggaran() {
        set_beritabaru("revisianggaran", "0");
    }

    public void hapus_beritabaruUpload() {
        set_beritabaru("upload", "0");
    }

    public ArrayList<HashMap<String, String>> get_NotifLast() {
        return ambil("SELECT tgl FROM notiflast");
    }

    /**
     * Adds a row on each call; update_NotifLast changes nothing while the table is empty, so the
     * first time must go through here.
     */
    public void tambah_NotifLast(String tgl) {
        ContentValues values = new ContentValues();
        values.put("tgl", tgl);
        getWritableDatabase().insert("notiflast", null, values);
    }

    /**
     * Sets tgl in every row of notiflast.
     */
    public void update_NotifLast(String tgl) {
        ContentValues values = new ContentValues();
        values.put("tgl", tgl);
        getWritableDatabase().update("notiflast", values, null, null);
    }
}
