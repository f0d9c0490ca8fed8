/*
 * Holds one entry of the revisi anggaran list, decoded by Gson from the keys named on its private
 * fields and returned inside ResponseModelRevisiAnggaran.result. Every field is a String, so
 * values arrive as the text the server sent, and absent keys leave nulls.
 */
package belvatia.simpro.model;

import com.google.gson.annotations.SerializedName;

public class DataModelRevisiAnggaran {

    @SerializedName("dari")
    private String mDari;

    @SerializedName("catatan")
    private String mCatatan;

    /**
     * buka and tutup are kept as raw strings, and no format is fixed here, so any date or time
     * comparison must parse them first.
     */
    @SerializedName("buka")
    private String mBuka;

    @SerializedName("tutup")
    private String mTutup;

    /**
     * url1 to url5 are five fixed slots. Unused slots stay null when their keys are absent, so
     * check each one before opening it.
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

    public String getDari() {
        return mDari;
    }

    public void setDari(String mDari) {
        this.mDari = mDari;
    }

    public String getCatatan() {
        return mCatatan;
    }

    public void setCatatan(String mCatatan) {
        this.mCatatan = mCatatan;
    }

    public String getBuka() {
        return mBuka;
    }

    public void setBuka(String mBuka) {
        this.mBuka = mBuka;
    }

    public String getTutup() {
        return mTutup;
    }

    public void setTutup(String mTutup) {
        this.mTutup = mTutup;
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
}
