/*
 * Mutable holder for one native ad's text and image strings, its button text and a type flag. It
 * carries no logic beyond getters, setters and a toString for logging.
 */
package com.fenvabex.ovlayout;

public class NativeAdData {
    private String adTitle;//标题
	private String adDes;//描述
	private String adIcon;//icon
    private String adImage;
	private String adBackground;//背景
	private String adTag;
	private String adLogo;
	private String btnText;
	/**
	 * Defaults to TYPE_APP; setDataType stores any int without checking it against the two
	 * constants.
	 */
	private int dataType=1;	//类型 1==>app 2 ==>image

    /**
     * Values stored in dataType; only these two are defined.
     */
    public static final int TYPE_APP =1;
    public static final int TYPE_IMAGE=2;

    public String getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(String adLogo) {
        this.adLogo = adLogo;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdDes() {
        return adDes;
    }

    public void setAdDes(String adDes) {
        this.adDes = adDes;
    }

    public String getAdIcon() {
        return adIcon;
    }

    public void setAdIcon(String adIcon) {
        this.adIcon = adIcon;
    }

    public String getAdImage() {
        return adImage;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    public String getAdBackground() {
        return adBackground;
    }

    public void setAdBackground(String adBackground) {
        this.adBackground = adBackground;
    }

    public String getAdTag() {
        return adTag;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    @Override
    public String toString() {
        // Lists every field, and unset strings print as null.
        return "NativeAdData{" +
                "adTitle='" + adTitle + '\'' +
                ", adDes='" + adDes + '\'' +
                ", adIcon='" + adIcon + '\'' +
                ", adImage='" + adImage + '\'' +
                ", adBackground='" + adBackground + '\'' +
                ", adTag='" + adTag + '\'' +
                ", adLogo='" + adLogo + '\'' +
                ", btnText='" + btnText + '\'' +
                ", dataType=" + dataType +
                '}';
    }
}
