/*
 * Declares list and delete calls for three seminar scripts and reuses ResponseModelLaporan as the
 * reply type. List calls post the user id as id_user, and delete calls post the record id as id.
 * Each method only builds a Call, and nothing is sent until it is executed or enqueued.
 */
package belvatia.simpro.api;

import belvatia.simpro.model.ResponseModelLaporan;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RestApiSeminar {

    @FormUrlEncoded
    @POST("seminar/proposal/daftar.php")
    Call<ResponseModelLaporan>getSemProposal(
            @Field("id_user") String id
    );

    @FormUrlEncoded
    @POST("seminar/hasil/daftar.php")
    Call<ResponseModelLaporan>getSemHasil(
            @Field("id_user") String id
    );

    @FormUrlEncoded
    @POST("seminar/tengahtahun/daftar.php")
    Call<ResponseModelLaporan>getSemTengahTahun(
            @Field("id_user") String id
    );


    @FormUrlEncoded
    @POST("seminar/proposal/delete.php")
    Call<ResponseModelLaporan>deleteSemProposal(
            @Field("id") String id
    );

    @FormUrlEncoded
    @POST("seminar/hasil/delete.php")
    Call<ResponseModelLaporan>deleteSemHasil(
            @Field("id") String id
    );

    @FormUrlEncoded
    @POST("seminar/tengahtahun/delete.php")
    Call<ResponseModelLaporan>deleteSemTengahTahun(
            @Field("id") String id
    );
}
