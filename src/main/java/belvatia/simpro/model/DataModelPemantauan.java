/*
 * Holds one row of a pemantauan reply, filled by Gson through the @SerializedName keys on its
 * private fields. All eight values are Strings, including jumlah, so counts arrive as text, and a
 * missing key leaves its field null.
 */
package belvatia.simpro.model;

import com.google.gson.annotations.SerializedName;

public class DataModelPemantauan {

    @SerializedName("kode_kegiatan")
    private String mKode_kegiatan;

    @SerializedName("kegiatan")
    private String mKegiatan;

    @SerializedName("pj")
    private String mPj;

    @SerializedName("nama")
    private String mNama;

    /**
     * jumlah is a String, so parse it before adding or comparing; a string comparison would put
     * "10" before "9".
     */
    @SerializedName("jumlah")
    private String mJumlah;

    @SerializedName("keterangan")
    private String mKeterangan;

    @SerializedName("tgl")
    private String mTgl;

    /**
     * This type has a single url slot, unlike the numbered url slots of DataModelLaporan.
     */
    @SerializedName("url")
    private String mUrl;

    public String getKode_kegiatan() {
        return mKode_kegiatan;
    }

    public void setKode_kegiatan(String mKode_kegiatan) {
        this.mKode_kegiatan = mKode_kegiatan;
    }

    public String getKegiatan() {
        return mKegiatan;
    }

    public void setKegiatan(String mKegiatan) {
        this.mKegiatan = mKegiatan;
    }

    public String getPj() {
        return mPj;
    }

    public void setPj(String mPj) {
        this.mPj = mPj;
    }

    public String getNama() {
        return mNama;
    }

    public void setNama(String mNama) {
        this.mNama = mNama;
    }

    public String getJumlah() {
        return mJumlah;
    }

    public void setJumlah(String mJumlah) {
        this.mJumlah = mJumlah;
    }

    public String getKeterangan() {
        return mKeterangan;
    }

    public void setKeterangan(String mKeterangan) {
        this.mKeterangan = mKeterangan;
    }

    public String getTgl() {
        return mTgl;
    }

    public void setTgl(String mTgl) {
        this.mTgl = mTgl;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

}
