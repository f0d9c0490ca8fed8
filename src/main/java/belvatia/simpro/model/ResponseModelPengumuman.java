/*
 * Wraps the pengumuman replies as a kode, a pesan and a result list of DataModelPengumuman,
 * decoded by Gson; both RestApiPengumuman calls return this type.
 */
package belvatia.simpro.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseModelPengumuman {

    @SerializedName("kode")
    private String mKode;

    @SerializedName("pesan")
    private String mPesan;

    /**
     * Matched by its field name to the key result, and null if the reply omits that key.
     */
    List<DataModelPengumuman>result;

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

    public List<DataModelPengumuman> getResult() {
        return result;
    }

    public void setResult(List<DataModelPengumuman> result) {
        this.result = result;
    }
}
