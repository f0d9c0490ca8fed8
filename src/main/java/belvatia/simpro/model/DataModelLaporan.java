/*
 * Holds one record from a report or seminar list reply, filled by Gson from the JSON keys named in
 * each @SerializedName. Gson writes the private fields directly through reflection and uses the
 * implicit no-argument constructor, so the setters matter only to code that builds or edits
 * records by hand. Every field is a String. Any key missing from a reply leaves its field null.
 * The type carries the keys of every report kind, so a given reply fills only some of them.
 */
package belvatia.simpro.model;

import com.google.gson.annotations.SerializedName;

public class DataModelLaporan {

    @SerializedName("id")
    private String mId;

    @SerializedName("dari")
    private String mDari;

    @SerializedName("jenis")
    private String mJenis;

    /**
     * Read from jenisproposal and kept apart from jenis, so one record can hold both values at
     * once.
     */
    @SerializedName("jenisproposal")
    private String mJenisProposal;

    /**
     * Read from the single key darisampai as one string; nothing here splits it into separate
     * parts.
     */
    @SerializedName("darisampai")
    private String mDariSampai;

    @SerializedName("keterangan")
    private String mKeterangan;

    @SerializedName("tgl")
    private String mTgl;

    @SerializedName("updateterakhir")
    private String mUpdateterakhir;

    /**
     * url1 through url10 are ten separate link slots. A reply that sends fewer leaves the rest
     * null, so each slot needs a null check before use.
     */
    @SerializedName("url1")
    private String mUrl1;

    @SerializedName("url2")
    private String mUrl2;

    @SerializedName("url3")
    private String mUrl3;

    @SerializedName("url4")
    private String mUrl4;

    @SerializedName("url5")
    private String mUrl5;

    @SerializedName("url6")
    private String mUrl6;

    @SerializedName("url7")
    private String mUrl7;

    @SerializedName("url8")
    private String mUrl8;

    @SerializedName("url9")
    private String mUrl9;

    @SerializedName("url10")
    private String mUrl10;

    /**
     * bulan and tahun are stored as text. Gson reads a JSON number 3 as the String "3", so any
     * arithmetic or ordering needs an explicit parse first.
     */
    @SerializedName("bulan")
    private String mBulan;

    @SerializedName("tahun")
    private String mTahun;

    /**
     * akhir through proposal hold one value per report kind. They share their names with the
     * ResponseModelPemantauan fields, except that this class reads the key tengah_tahun where that
     * one reads tengah.
     */
    @SerializedName("akhir")
    private String mAkhir;

    @SerializedName("tengah_tahun")
    private String mTengah_tahun;

    @SerializedName("triwulan")
    private String mTriwulan;

    @SerializedName("strategis")
    private String mStrategis;

    @SerializedName("bulanan")
    private String mBulanan;

    @SerializedName("proposal")
    private String mProposal;

    /**
     * Each accessor returns the stored reference unchanged, so a field whose key was absent comes
     * back as null rather than an empty string.
     */
    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getDari() {
        return mDari;
    }

    public void setDari(String mDari) {
        this.mDari = mDari;
    }

    public String getJenis() {
        return mJenis;
    }

    public void setJenis(String mJenis) {
        this.mJenis = mJenis;
    }

    public String getJenisProposal() {
        return mJenisProposal;
    }

    public void setJenisProposal(String mJenisProposal) {
        this.mJenisProposal = mJenisProposal;
    }

    public String getDariSampai() {
        return mDariSampai;
    }

    public void setDariSampai(String mDariSampai) {
        this.mDariSampai = mDariSampai;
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

    public String getUpdateterakhir() {
        return mUpdateterakhir;
    }

    public void setUpdateterakhir(String mUpdateterakhir) {
        this.mUpdateterakhir = mUpdateterakhir;
    }

    public String getUrl1() {
        return mUrl1;
    }

    public void setUrl1(String mUrl1) {
        this.mUrl1 = mUrl1;
    }

    public String getUrl2() {
        return mUrl2;
    }

    public void setUrl2(String mUrl2) {
        this.mUrl2 = mUrl2;
    }

    public String getUrl3() {
        return mUrl3;
    }

    public void setUrl3(String mUrl3) {
        this.mUrl3 = mUrl3;
    }

    public String getUrl4() {
        return mUrl4;
    }

    public void setUrl4(String mUrl4) {
        this.mUrl4 = mUrl4;
    }

    public String getUrl5() {
        return mUrl5;
    }

    public void setUrl5(String mUrl5) {
        this.mUrl5 = mUrl5;
    }

    public String getUrl6() {
        return mUrl6;
    }

    public void setUrl6(String mUrl6) {
        this.mUrl6 = mUrl6;
    }

    public String getUrl7() {
        return mUrl7;
    }

    public void setUrl7(String mUrl7) {
        this.mUrl7 = mUrl7;
    }

    public String getUrl8() {
        return mUrl8;
    }

    public void setUrl8(String mUrl8) {
        this.mUrl8 = mUrl8;
    }

    public String getUrl9() {
        return mUrl9;
    }

    public void setUrl9(String mUrl9) {
        this.mUrl9 = mUrl9;
    }

    public String getUrl10() {
        return mUrl10;
    }

    public void setUrl10(String mUrl10) {
        this.mUrl10 = mUrl10;
    }

    public String getBulan() {
        return mBulan;
    }

    public void setBulan(String mBulan) {
        this.mBulan = mBulan;
    }

    public String getTahun() {
        return mTahun;
    }

    public void setTahun(String mTahun) {
        this.mTahun = mTahun;
    }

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

    public String getTengah_tahun() {
        return mTengah_tahun;
    }

    public void setTengah_tahun(String mTengah_tahun) {
        this.mTengah_tahun= mTengah_tahun;
    }

    public String getAkhir() {
        return mAkhir;
    }

    public void setAkhir(String mAkhir) {
        this.mAkhir = mAkhir;
    }
}
