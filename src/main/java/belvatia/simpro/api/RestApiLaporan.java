/*
 * Declares the Retrofit calls for the report scripts under pelaksanaan/, each decoded into
 * ResponseModelLaporan. The list calls post a user id and the delete calls post a record id, both
 * as form fields. deathline is a GET with no parameters. Each method only builds a Call, so
 * nothing is sent until the caller executes or enqueues it, and one Call can run only once.
 */
package belvatia.simpro.api;

import belvatia.simpro.model.ResponseModelLaporan;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface RestApiLaporan {

    @FormUrlEncoded
    @POST("pelaksanaan/proposal/daftar_proposal.php")
    Call<ResponseModelLaporan>getProposal(
            @Field("iduser") String id
    );

    @FormUrlEncoded
    @POST("pelaksanaan/lapbulanan/daftar.php")
    Call<ResponseModelLaporan>getLapBulanan(
            @Field("id_user") String id
    );

    @FormUrlEncoded
    @POST("pelaksanaan/laptriwulan/daftar.php")
    Call<ResponseModelLaporan>getLapTriwulan(
            @Field("id_user") String id
    );

    @FormUrlEncoded
    @POST("pelaksanaan/lapstrategis/daftar.php")
    Call<ResponseModelLaporan>getLapStrategis(
            @Field("id_user") String id
    );

    @FormUrlEncoded
    @POST("pelaksanaan/laptengahtahun/daftar.php")
    Call<ResponseModelLaporan>getLapTengahTahun(
            @Field("id_user") String id
    );

    @FormUrlEncoded
    @POST("pelaksanaan/lapakhir/daftar.php")
    Call<ResponseModelLaporan>getLapAkhir(
            @Field("id_user") String id
    );

    @GET("pelaksanaan/deathline.php")
    Call<ResponseModelLaporan>deathline();

    @FormUrlEncoded
    @POST("pelaksanaan/proposal/delete_proposal.php")
    Call<ResponseModelLaporan>deleteProposal(
            @Field("idproposal") String id
    );

    @FormUrlEncoded
    @POST("pelaksanaan/lapbulanan/delete.php")
    Call<ResponseModelLaporan>deleteLapBulanan(
            @Field("id") String id
    );

    @FormUrlEncoded
    @POST("pelaksanaan/laptriwulan/delete.php")
    Call<ResponseModelLaporan>deleteLapTriwulan(
            @Field("id") String id
    );

    @FormUrlEncoded
    @POST("pelaksanaan/lapstrategis/delete.php")
    Call<ResponseModelLaporan>deleteLapStrategis(
            @Field("id") String id
    );

    @FormUrlEncoded
    @POST("pelaksanaan/laptengahtahun/delete.php")
    Call<ResponseModelLaporan>deleteLapTengahTahun(
            @Field("id") String id
    );

    @FormUrlEncoded
    @POST("pelaksanaan/lapakhir/delete.php")
    Call<ResponseModelLaporan>deleteLapAkhir(
            @Field("id") String id
    );
}
