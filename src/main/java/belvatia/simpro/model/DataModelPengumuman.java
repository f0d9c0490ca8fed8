/*
 * Holds one pengumuman entry from ResponseModelPengumuman.result, filled by Gson from the key in
 * each @SerializedName. Gson ignores keys this class does not declare and leaves fields null for
 * keys the reply omits.
 */
package belvatia.simpro.model;

import com.google.gson.annotations.SerializedName;

public class DataModelPengumuman {

    @SerializedName("id")
    private String mId;

    /**
     * Kept apart from id, so a record carries both the id key and kode_pengumuman as separate
     * values.
     */
    @SerializedName("kode_pengumuman")
    private String mKode_pengumuman;

    @SerializedName("pengumuman")
    private String mPengumuman;

    @SerializedName("dari")
    private String mDari;

    @SerializedName("dikirim")
    private String mDikirim;

    /**
     * Mapped from url_1, with an underscore, unlike the url1 keys of the other data models; the
     * key must match the reply exactly or this field stays null.
     */
    @SerializedName("url_1")
    private String mUrl_1;

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getKode_pengumuman() {
        return mKode_pengumuman;
    }

    public void setKode_pengumuman(String mKode_pengumuman) {
        this.mKode_pengumuman = mKode_pengumuman;
    }

    public String getPengumuman() {
        return mPengumuman;
    }

    public void setPengumuman(String mPengumuman) {
        this.mPengumuman = mPengumuman;
    }

    public String getDari() {
        return mDari;
    }

    public void setDari(String mDari) {
        this.mDari = mDari;
    }

    public String getDikirim() {
        return mDikirim;
    }

    public void setDikirim(String mDikirim) {
        this.mDikirim = mDikirim;
    }

    public String getUrl_1() {
        return mUrl_1;
    }

    public void setUrl_1(String mUrl_1) {
        this.mUrl_1 = mUrl_1;
    }
}
