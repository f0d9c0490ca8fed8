/*
 * Signs a user in through two chained server calls. cekLogin checks the fields and posts the
 * credentials. Only a reply whose kode is "1" moves on to ambilHakUpload, which asks for the
 * upload right of the id in that reply. The second reply sets the pj flag, the session row is
 * written through SQLiteHelper, and Menu starts in a cleared task so Back cannot return here. HTTP
 * errors from either call go to tampilkanError and transport failures go to gagal; both only
 * inform the user and leave the form as it is.
 */
package belvatia.simpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import belvatia.simpro.adapter.SQLiteHelper;
import belvatia.simpro.api.RestApiLogin;
import belvatia.simpro.api.RetroServer;
import belvatia.simpro.model.ResponseModelLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login with user name and password. On success it asks for the upload right, stores the session
 * (kode, nama, tipe and pj) and opens Menu.
 */
public class Login extends Activity {
    /**
     * Bound in onCreate; cekLogin reads both fields and both callbacks toggle pb.
     */
    EditText edUser, edPass;
    Button btLogin;
    ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        edUser = findViewById(R.id.edUser);
        edPass = findViewById(R.id.edPass);
        pb = findViewById(R.id.pb);
        btLogin = findViewById(R.id.btLogin);
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cekLogin();
            }
        });
    }

    /**
     * Empty user name or password is stopped locally with a toast and no request is sent; input of
     * only spaces is not equal to "" and is sent as typed.
     */
    public void cekLogin() {
        String sus = edUser.getText().toString();
        String spass = edPass.getText().toString();
        if (sus.equals("") || spass.equals("")) {
            Toast.makeText(getApplicationContext(), "Username dan password harus diisi", Toast.LENGTH_LONG).show();
        } else {
            // Shown here and hidden again in onResponse or in gagal, so every path of the call
            // ends with the bar gone.
            pb.setVisibility(View.VISIBLE);
            RestApiLogin api = RetroServer.getClient().create(RestApiLogin.class);
            Call<ResponseModelLogin> proses = api.setLogin(sus, spass);
            // enqueue returns at once; Retrofit on Android delivers these callbacks on the main
            // thread, which is why they can touch views directly.
            proses.enqueue(new Callback<ResponseModelLogin>() {
                @Override
                public void onResponse(Call<ResponseModelLogin> call, Response<ResponseModelLogin> response) {
                    pb.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        Log.d("RETRO", "RESPONSE : " + response.body().getKode());
                        // Any kode other than "1" keeps the user on the form and shows the body's
                        // pesan text as the reason.
                        if (response.body().getKode().equals("1")) {
                            ambilHakUpload(response.body());
                        } else {
                            Toast.makeText(getApplicationContext(), response.body().getPesan(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A non-2xx reply never reaches the kode check, e.g. a 401 ends as the
                        // "unknown error" toast.
                        tampilkanError(response.code());
                    }
                }

                @Override
                public void onFailure(Call<ResponseModelLogin> call, Throwable t) {
                    gagal(t);
                }
            });
        }
    }

    /**
     * The upload right decides pj: "y" when the server grants it, else "n".
     */
    public void ambilHakUpload(final ResponseModelLogin user) {
        // user is final so the callback can still read id, nama and jabatan from the login reply
        // once the second call returns.
        pb.setVisibility(View.VISIBLE);
        RestApiLogin api = RetroServer.getClient().create(RestApiLogin.class);
        Call<ResponseModelLogin> proses = api.gethakupload(user.getId());
        proses.enqueue(new Callback<ResponseModelLogin>() {
            @Override
            public void onResponse(Call<ResponseModelLogin> call, Response<ResponseModelLogin> response) {
                pb.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // Only kode "1" gives "y"; "0" or any other value gives "n", so a refused
                    // upload right still logs the user in.
                    String spj = response.body().getKode().equals("1") ? "y" : "n";
                    SQLiteHelper dbcenter = new SQLiteHelper(getApplicationContext());
                    // The third session value comes from getJabatan of the first reply, not from
                    // this one.
                    dbcenter.tambah_session(user.getId(), user.getNama(), user.getJabatan(), spj);
                    Intent intent = new Intent(getApplicationContext(), Menu.class);
                    // NEW_TASK together with CLEAR_TASK drops the whole existing task, so Menu
                    // becomes its only activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // On an HTTP error here no session is written and the user stays on this
                    // screen even though the login itself succeeded.
                    tampilkanError(response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseModelLogin> call, Throwable t) {
                gagal(t);
            }
        });
    }

    /**
     * Only 404 and 500 get their own text; every other status falls to the default branch.
     */
    private void tampilkanError(int statusCode) {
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

    /**
     * Only a throwable whose text contains "connect timed out" produces a toast; other failures
     * are just logged, so the user sees only the progress bar disappear.
     */
    private void gagal(Throwable t) {
        pb.setVisibility(View.GONE);
        Log.d("RETRO", "FAILED : respon gagal");
        Log.d("Kembalian", t.toString());
        if (t.toString().contains("connect timed out")) {
            Toast.makeText(getApplicationContext(), "Time Out. silahkan cobalagi", Toast.LENGTH_SHORT).show();
        }
    }
}
