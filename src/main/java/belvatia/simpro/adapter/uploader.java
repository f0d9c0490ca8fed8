/*
 * Sends one file as a multipart/form-data POST on a background thread and logs the server's reply
 * text. setUrlAndFile must be called before execute, because doInBackground reads url, path and
 * message from the fields and ignores its params. The body holds one part named "uploaded_file"
 * carrying the file's name, streamed in 8 KB chunks; the reply, or null after an I/O failure, is
 * logged in onPostExecute under message as its label.
 */
package belvatia.simpro.adapter;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one file as multipart/form-data, in the field "uploaded_file", to a URL whose query
 * already carries the form's fields. The reply is only logged.
 */
public class uploader extends AsyncTask<String, Void, String> {
    private String url, path, message;

    public void setUrlAndFile(String url, String path, String message) {
        this.url = url;
        this.path = path;
        this.message = message;
    }

    @Override
    protected String doInBackground(String... params) {
        // The boundary must not occur inside the file's bytes; the millisecond time makes a clash
        // unlikely, not impossible.
        String batas = "----simpro" + System.currentTimeMillis();
        File file = new File(path);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + batas);
            // Both streams close before the reply is read; closing the request body is what
            // completes the upload.
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                out.write(("--" + batas + "\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // The leading CRLF ends the file bytes, and the two trailing dashes mark the end
                // of the whole body.
                out.write(("\r\n--" + batas + "--\r\n").getBytes("UTF-8"));
            }
            // getInputStream throws for an HTTP error status such as 404 or 500, so those land in
            // the catch and give null like a network failure.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream balasan = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    balasan.write(buffer, 0, count);
                }
                return balasan.toString("UTF-8");
            }
        } catch (IOException e) {
            Log.e("uploader", message + " gagal: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String hasil) {
        Log.i("uploader", message + " : " + hasil);
    }
}
