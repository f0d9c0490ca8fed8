/*
 * Wraps the revisi anggaran reply as kode, pesan and a result list of DataModelRevisiAnggaran
 * entries, all set by Gson through reflection on the fields.
 */
package belvatia.simpro.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseModelRevisiAnggaran {

    @SerializedName("kode")
    private String mKode;

    @SerializedName("pesan")
    private String mPesan;

    List<DataModelRevisiAnggaran>result;

    public String getKode() {
        return mKode;
    }

    public void setKode(String mKode) {
        this.mKode = mKode;
    }

    public String getPesan() {
        return mPesan;
    }

    public void setPesan(String mPesan) {
        this.mPesan = mPesan;
    }

    public List<DataModelRevisiAnggaran> getResult() {
        return result;
    }

    public void setResult(List<DataModelRevisiAnggaran> result) {
        this.result = result;
    }
}
