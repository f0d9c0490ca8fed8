/*
 * Wraps a report reply. Gson reads kode and pesan through @SerializedName and fills result from
 * the JSON key result, which is the field's own name.
 */
package belvatia.simpro.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseModelLaporan {

    @SerializedName("kode")
    private String mKode;

    @SerializedName("pesan")
    private String mPesan;

    /**
     * This field is null when the reply has no result key, so check it before iterating.
     */
    List<DataModelLaporan>result;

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

    public List<DataModelLaporan> getResult() {
        return result;
    }

    public void setResult(List<DataModelLaporan> result) {
        this.result = result;
    }
}
