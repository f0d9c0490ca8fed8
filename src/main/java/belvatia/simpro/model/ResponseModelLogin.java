/*
 * Carries the flat login reply that Gson decodes from the keys id, kode, pesan, nama and jabatan,
 * with no nested list. Both RestApiLogin calls share this type, so a reply from either fills only
 * the keys it sends and leaves the others null.
 */
package belvatia.simpro.model;

import com.google.gson.annotations.SerializedName;

public class ResponseModelLogin {

    @SerializedName("id")
    private String mId;

    @SerializedName("kode")
    private String mKode;

    @SerializedName("pesan")
    private String mPesan;

    @SerializedName("nama")
    private String mNama;

    @SerializedName("jabatan")
    private String mJabatan;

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

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getNama() {
        return mNama;
    }

    public void setNama(String mNama) {
        this.mNama = mNama;
    }

    public String getJabatan() {
        return mJabatan;
    }

    public void setJabatan(String mJabatan) {
        this.mJabatan = mJabatan;
    }
}
