/*
 * Posts credentials or a user id as form fields and decodes each reply into ResponseModelLogin:
 * setLogin sends us and pass, and gethakupload sends id.
 */
package belvatia.simpro.api;

import belvatia.simpro.model.ResponseModelLogin;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RestApiLogin {

    @FormUrlEncoded
    @POST("cek_user.php")
    Call<ResponseModelLogin> setLogin(
            @Field("us") String us,
            @Field("pass") String pass
    );

    @FormUrlEncoded
    @POST("cek_hak_upload.php")
    Call<ResponseModelLogin> gethakupload(
            @Field("id") String id
    );
}
