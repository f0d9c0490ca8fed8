/*
 * Lets a user pick a file by walking folders below the external storage root in a plain list.
 * tampilkan refills the list from mDirectory, and mFiles keeps the same sorted order as the shown
 * names, so a click position maps straight to a File. A folder click descends, Back climbs to the
 * parent until the root is reached, and a file click ends the activity with that file's absolute
 * path.
 */
package belvatia.simpro.adapter;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Browses folders from the external storage root. A tapped folder is opened, and a tapped file is
 * returned to the caller as its path in the "file_path" extra with RESULT_OK.
 */
public class FilePicker extends ListActivity {
    public static final String EXTRA_FILE_PATH = "file_path";
    private File mDirectory;
    private File[] mFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDirectory = Environment.getExternalStorageDirectory();
        tampilkan();
    }

    private void tampilkan() {
        setTitle(mDirectory.getPath());
        File[] isi = mDirectory.listFiles();
        // listFiles gives null for a folder it cannot read; an empty array then shows an empty
        // list instead of throwing.
        mFiles = isi == null ? new File[0] : isi;
        // Sorting the File array itself, not the names, keeps names and mFiles aligned; Files
        // compare by their path names.
        Arrays.sort(mFiles);
        String[] nama = new String[mFiles.length];
        for (int i = 0; i < mFiles.length; i++) {
            // A trailing slash marks folders, e.g. "Download/" beside "a.pdf"; anyone matching a
            // folder by row text must include that slash.
            nama[i] = mFiles[i].isDirectory() ? mFiles[i].getName() + "/" : mFiles[i].getName();
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nama));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File dipilih = mFiles[position];
        if (dipilih.isDirectory()) {
            mDirectory = dipilih;
            tampilkan();
        } else {
            Intent hasil = new Intent();
            hasil.putExtra(EXTRA_FILE_PATH, dipilih.getAbsolutePath());
            setResult(RESULT_OK, hasil);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // At the root Back closes the picker without setting a result, so the caller receives
        // RESULT_CANCELED.
        if (mDirectory.equals(Environment.getExternalStorageDirectory())) {
            super.onBackPressed();
        } else {
            mDirectory = mDirectory.getParentFile();
            tampilkan();
        }
    }
}
