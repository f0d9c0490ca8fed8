/*
 * Wraps a pemantauan reply: six String fields named after report kinds, a kode value and a result
 * list of DataModelPemantauan rows, all filled by Gson. Every RestApiPemantauan call decodes into
 * this one type, so each reply fills only the keys it sends and the rest stay null. There is no
 * pesan field, so a pesan key in a reply is ignored.
 */
package belvatia.simpro.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseModelPemantauan {

    @SerializedName("proposal")
    private String mProposal;

    @SerializedName("bulanan")
    private String mBulanan;

    @SerializedName("strategis")
    private String mStrategis;

    @SerializedName("triwulan")
    private String mTriwulan;

    /**
     * Read from the key tengah, not the tengah_tahun key that DataModelLaporan uses.
     */
    @SerializedName("tengah")
    private String mTengah;

    @SerializedName("akhir")
    private String mAkhir;

    @SerializedName("kode")
    private String mKode;

    List<DataModelPemantauan>result;

    public String getProposal() {
        return mProposal;
    }

    public void setProposal(String mProposal) {
        this.mProposal = mProposal;
    }

    public String getBulanan() {
        return mBulanan;
    }

    public void setBulanan(String mBulanan) {
        this.mBulanan = mBulanan;
    }

    public String getStrategis() {
        return mStrategis;
    }

    public void setStrategis(String mStrategis) {
        this.mStrategis = mStrategis;
    }

    public String getTriwulan() {
        return mTriwulan;
    }

    public void setTriwulan(String mTriwulan) {
        this.mTriwulan = mTriwulan;
    }

    public String getTengah() {
        return mTengah;
    }

    public void setTengah(String mTengah) {
        this.mTengah = mTengah;
    }

    public String getAkhir() {
        return mAkhir;
    }

    public void setAkhir(String mAkhir) {
        this.mAkhir = mAkhir;
    }

    public String getKode() {
        return mKode;
    }

    public void setKode(String mKode) {
        this.mKode = mKode;
    }

    public List<DataModelPemantauan> getResult() {
        return result;
    }

    public void setResult(List<DataModelPemantauan> result) {
        this.result = result;
    }

}
