/*
 * Exposes a single GET with no parameters whose reply decodes into ResponseModelRevisiAnggaran.
 */
package belvatia.simpro.api;

import belvatia.simpro.model.ResponseModelRevisiAnggaran;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RestApiRevisiAnggaran {
    @GET("revisianggaran/daftar_revisianggaran.php")
    Call<ResponseModelRevisiAnggaran>getRevisiAnggaran();

}
