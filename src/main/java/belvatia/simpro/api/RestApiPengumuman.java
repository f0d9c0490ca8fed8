/*
 * Reads the pengumuman list with a GET that takes no parameters, and adds an entry by posting
 * id_user and isi as form fields; both replies decode into ResponseModelPengumuman.
 */
package belvatia.simpro.api;

import belvatia.simpro.model.ResponseModelPengumuman;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface RestApiPengumuman {

    @GET("pengumuman/daftar_pengumuman.php")
    Call<ResponseModelPengumuman>getPengumuman();


    @FormUrlEncoded
    @POST("pengumuman/tambah_pengumuman.php")
    Call<ResponseModelPengumuman> addPengumuman(
            @Field("id_user") String id,
            @Field("isi") String isi
    );
}
