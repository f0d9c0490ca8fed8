/*
 * Declares Retrofit calls for the pemantauan/ scripts; each posts one form field and decodes the
 * reply into ResponseModelPemantauan. The first seven post a tahun value to a script per category.
 * The getDaftar methods post a user id as id_user to the matching daftar- scripts. Each returns an
 * unexecuted Call that the caller must execute or enqueue.
 */
package belvatia.simpro.api;

import belvatia.simpro.model.ResponseModelPemantauan;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RestApiPemantauan {

    @FormUrlEncoded
    @POST("pemantauan/dashboard.php")
    Call<ResponseModelPemantauan> getPemantauan(
            @Field("tahun") String tahun
    );

    @FormUrlEncoded
    @POST("pemantauan/proposal.php")
    Call<ResponseModelPemantauan> getProposal(
            @Field("tahun") String tahun
    );

    @FormUrlEncoded
    @POST("pemantauan/bulanan.php")
    Call<ResponseModelPemantauan> getBulanan(
            @Field("tahun") String tahun
    );

    @FormUrlEncoded
    @POST("pemantauan/strategis.php")
    Call<ResponseModelPemantauan> getStrategis(
            @Field("tahun") String tahun
    );

    @FormUrlEncoded
    @POST("pemantauan/triwulan.php")
    Call<ResponseModelPemantauan> getTriwulan(
            @Field("tahun") String tahun
    );

    @FormUrlEncoded
    @POST("pemantauan/tengah.php")
    Call<ResponseModelPemantauan> getTengahTahun(
            @Field("tahun") String tahun
    );

    @FormUrlEncoded
    @POST("pemantauan/akhir.php")
    Call<ResponseModelPemantauan> getAkhir(
            @Field("tahun") String tahun
    );


    @FormUrlEncoded
    @POST("pemantauan/daftar-proposal.php")
    Call<ResponseModelPemantauan> getDaftarProposal(
            @Field("id_user") String id
    );


    @FormUrlEncoded
    @POST("pemantauan/daftar-bulanan.php")
    Call<ResponseModelPemantauan> getDaftarBulanan(
            @Field("id_user") String id
    );


    @FormUrlEncoded
    @POST("pemantauan/daftar-strategis.php")
    Call<ResponseModelPemantauan> getDaftarStrategis(
            @Field("id_user") String id
    );


    @FormUrlEncoded
    @POST("pemantauan/daftar-triwulan.php")
    Call<ResponseModelPemantauan> getDaftarTriwulan(
            @Field("id_user") String id
    );


    @FormUrlEncoded
    @POST("pemantauan/daftar-tengah.php")
    Call<ResponseModelPemantauan> getDaftarTengahTahun(
            @Field("id_user") String id
    );


    @FormUrlEncoded
    @POST("pemantauan/daftar-akhir.php")
    Call<ResponseModelPemantauan> getDaftarAkhir(
            @Field("id_user") String id
    );

}
