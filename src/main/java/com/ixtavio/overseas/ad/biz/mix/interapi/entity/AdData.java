package com.ixtavio.overseas.ad.biz.mix.interapi.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.heytap.ad.show.gateway.overseas.AdFormat;
import com.ixtavio.overseas.ad.api.IAdData;
import com.ixtavio.overseas.ad.api.entity.AdmData;
import com.ixtavio.overseas.ad.api.entity.MatData;
import com.ixtavio.overseas.ad.api.utils.TrackingUrlReporter;
import com.ixtavio.overseas.ad.biz.strategy.proto.AppInfo;
import com.ixtavio.overseas.ad.strategy.api.response.AdResponse;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One ad of the SDK's own ad server, as the mix request turns the gateway response into it.
 * Parcelable so that full-screen ads can hand it to their activity.
 */
public class AdData implements IAdData {
    private String adDesc;
    @Override
    public String getAdDesc() {
        return adDesc;
    }
    @Override
    public void setAdDesc(String value) {
        this.adDesc = value;
    }
    private AdFormat adFormat;
    @Override
    public AdFormat getAdFormat() {
        return adFormat;
    }
    @Override
    public void setAdFormat(AdFormat value) {
        this.adFormat = value;
    }
    private MatData adLogo;
    @Override
    public MatData getAdLogo() {
        return adLogo;
    }
    @Override
    public void setAdLogo(MatData value) {
        this.adLogo = value;
    }
    private String adMarkup;
    @Override
    public String getAdMarkup() {
        return adMarkup;
    }
    @Override
    public void setAdMarkup(String value) {
        this.adMarkup = value;
    }
    private Integer adRequestType;
    @Override
    public Integer getAdRequestType() {
        return adRequestType;
    }
    @Override
    public void setAdRequestType(Integer value) {
        this.adRequestType = value;
    }
    private String adSource;
    @Override
    public String getAdSource() {
        return adSource;
    }
    private String adText;
    @Override
    public String getAdText() {
        return adText;
    }
    @Override
    public void setAdText(String value) {
        this.adText = value;
    }
    private String adm;
    @Override
    public String getAdm() {
        return adm;
    }
    @Override
    public void setAdm(String value) {
        this.adm = value;
    }
    private AdmData admData;
    @Override
    public AdmData getAdmData() {
        return admData;
    }
    @Override
    public void setAdmData(AdmData value) {
        this.admData = value;
    }
    private int admSource;
    @Override
    public int getAdmSource() {
        return admSource;
    }
    @Override
    public void setAdmSource(int value) {
        this.admSource = value;
    }
    private String advertiser;
    @Override
    public String getAdvertiser() {
        return advertiser;
    }
    @Override
    public void setAdvertiser(String value) {
        this.advertiser = value;
    }
    private AppInfo appInfo;
    @Override
    public AppInfo getAppInfo() {
        return appInfo;
    }
    @Override
    public void setAppInfo(AppInfo value) {
        this.appInfo = value;
    }
    private int appSize;
    @Override
    public int getAppSize() {
        return appSize;
    }
    @Override
    public void setAppSize(int value) {
        this.appSize = value;
    }
    private long beginTime;
    @Override
    public long getBeginTime() {
        return beginTime;
    }
    @Override
    public void setBeginTime(long value) {
        this.beginTime = value;
    }
    private String bidPlacementId;
    @Override
    public String getBidPlacementId() {
        return bidPlacementId;
    }
    @Override
    public void setBidPlacementId(String value) {
        this.bidPlacementId = value;
    }
    private int bizType;
    @Override
    public int getBizType() {
        return bizType;
    }
    @Override
    public void setBizType(int value) {
        this.bizType = value;
    }
    private String btnText;
    @Override
    public String getBtnText() {
        return btnText;
    }
    @Override
    public void setBtnText(String value) {
        this.btnText = value;
    }
    private String chainId;
    @Override
    public String getChainId() {
        return chainId;
    }
    @Override
    public void setChainId(String value) {
        this.chainId = value;
    }
    private String channel;
    @Override
    public String getChannel() {
        return channel;
    }
    @Override
    public void setChannel(String value) {
        this.channel = value;
    }
    private List<String> clickUrls;
    @Override
    public List<String> getClickUrls() {
        return clickUrls;
    }
    @Override
    public void setClickUrls(List<String> value) {
        this.clickUrls = value;
    }
    private AdResponse complianceInfo;
    @Override
    public AdResponse getComplianceInfo() {
        return complianceInfo;
    }
    @Override
    public void setComplianceInfo(AdResponse value) {
        this.complianceInfo = value;
    }
    private long costTime;
    @Override
    public long getCostTime() {
        return costTime;
    }
    @Override
    public void setCostTime(long value) {
        this.costTime = value;
    }
    private int countDown;
    @Override
    public int getCountDown() {
        return countDown;
    }
    @Override
    public void setCountDown(int value) {
        this.countDown = value;
    }
    private List<String> countryList;
    @Override
    public List<String> getCountryList() {
        return countryList;
    }
    @Override
    public void setCountryList(List<String> value) {
        this.countryList = value;
    }
    private int creative;
    @Override
    public int getCreative() {
        return creative;
    }
    @Override
    public void setCreative(int value) {
        this.creative = value;
    }
    private String customReqId;
    @Override
    public String getCustomReqId() {
        return customReqId;
    }
    @Override
    public void setCustomReqId(String value) {
        this.customReqId = value;
    }
    private String dplUrl;
    @Override
    public String getDplUrl() {
        return dplUrl;
    }
    @Override
    public void setDplUrl(String value) {
        this.dplUrl = value;
    }
    private long ecpm;
    @Override
    public long getEcpm() {
        return ecpm;
    }
    @Override
    public void setEcpm(long value) {
        this.ecpm = value;
    }
    private String edlUrl;
    @Override
    public String getEdlUrl() {
        return edlUrl;
    }
    @Override
    public void setEdlUrl(String value) {
        this.edlUrl = value;
    }
    private long endTime;
    @Override
    public long getEndTime() {
        return endTime;
    }
    @Override
    public void setEndTime(long value) {
        this.endTime = value;
    }
    private long expireMilliSeconds;
    @Override
    public long getExpireMilliSeconds() {
        return expireMilliSeconds;
    }
    @Override
    public void setExpireMilliSeconds(long value) {
        this.expireMilliSeconds = value;
    }
    private List<String> exposeBeginUrls;
    @Override
    public List<String> getExposeBeginUrls() {
        return exposeBeginUrls;
    }
    @Override
    public void setExposeBeginUrls(List<String> value) {
        this.exposeBeginUrls = value;
    }
    private List<String> exposeEndUrls;
    @Override
    public List<String> getExposeEndUrls() {
        return exposeEndUrls;
    }
    @Override
    public void setExposeEndUrls(List<String> value) {
        this.exposeEndUrls = value;
    }
    private Map<String, String> ext;
    @Override
    public Map<String, String> getExt() {
        return ext;
    }
    @Override
    public void setExt(Map<String, String> value) {
        this.ext = value;
    }
    private int globalSpec;
    @Override
    public int getGlobalSpec() {
        return globalSpec;
    }
    @Override
    public void setGlobalSpec(int value) {
        this.globalSpec = value;
    }
    private int h5Engine;
    @Override
    public int getH5Engine() {
        return h5Engine;
    }
    @Override
    public void setH5Engine(int value) {
        this.h5Engine = value;
    }
    private int h5OpenMethod;
    @Override
    public int getH5OpenMethod() {
        return h5OpenMethod;
    }
    @Override
    public void setH5OpenMethod(int value) {
        this.h5OpenMethod = value;
    }
    private String id;
    @Override
    public String getId() {
        return id;
    }
    @Override
    public void setId(String value) {
        this.id = value;
    }
    private int matSpec;
    @Override
    public int getMatSpec() {
        return matSpec;
    }
    private List<MatData> mats;
    @Override
    public List<MatData> getMats() {
        return mats;
    }
    @Override
    public void setMats(List<MatData> value) {
        this.mats = value;
    }
    private String moreBtnText;
    @Override
    public String getMoreBtnText() {
        return moreBtnText;
    }
    @Override
    public void setMoreBtnText(String value) {
        this.moreBtnText = value;
    }
    private boolean offlineShow;
    @Override
    public boolean getOfflineShow() {
        return offlineShow;
    }
    @Override
    public void setOfflineShow(boolean value) {
        this.offlineShow = value;
    }
    private String onelinkUrl;
    @Override
    public String getOnelinkUrl() {
        return onelinkUrl;
    }
    @Override
    public void setOnelinkUrl(String value) {
        this.onelinkUrl = value;
    }
    private int orderType;
    @Override
    public int getOrderType() {
        return orderType;
    }
    @Override
    public void setOrderType(int value) {
        this.orderType = value;
    }
    private int picId;
    @Override
    public int getPicId() {
        return picId;
    }
    @Override
    public void setPicId(int value) {
        this.picId = value;
    }
    private String picUrl;
    @Override
    public String getPicUrl() {
        return picUrl;
    }
    @Override
    public void setPicUrl(String value) {
        this.picUrl = value;
    }
    private String pkg;
    @Override
    public String getPkg() {
        return pkg;
    }
    @Override
    public void setPkg(String value) {
        this.pkg = value;
    }
    private String placementId;
    @Override
    public String getPlacementId() {
        return placementId;
    }
    @Override
    public void setPlacementId(String value) {
        this.placementId = value;
    }
    private String posId;
    @Override
    public String getPosId() {
        return posId;
    }
    @Override
    public void setPosId(String value) {
        this.posId = value;
    }
    private int posStyle;
    @Override
    public int getPosStyle() {
        return posStyle;
    }
    @Override
    public void setPosStyle(int value) {
        this.posStyle = value;
    }
    private int posType;
    @Override
    public int getPosType() {
        return posType;
    }
    @Override
    public void setPosType(int value) {
        this.posType = value;
    }
    private String reqId;
    @Override
    public String getReqId() {
        return reqId;
    }
    @Override
    public void setReqId(String value) {
        this.reqId = value;
    }
    private long showFlag;
    @Override
    public long getShowFlag() {
        return showFlag;
    }
    @Override
    public void setShowFlag(long value) {
        this.showFlag = value;
    }
    private String skipText;
    @Override
    public String getSkipText() {
        return skipText;
    }
    @Override
    public void setSkipText(String value) {
        this.skipText = value;
    }
    private int storeType;
    @Override
    public int getStoreType() {
        return storeType;
    }
    @Override
    public void setStoreType(int value) {
        this.storeType = value;
    }
    private String storeUri;
    @Override
    public String getStoreUri() {
        return storeUri;
    }
    @Override
    public void setStoreUri(String value) {
        this.storeUri = value;
    }
    private String styleCode;
    @Override
    public String getStyleCode() {
        return styleCode;
    }
    @Override
    public void setStyleCode(String value) {
        this.styleCode = value;
    }
    private String subTitle;
    @Override
    public String getSubTitle() {
        return subTitle;
    }
    @Override
    public void setSubTitle(String value) {
        this.subTitle = value;
    }
    private String targetUrl;
    @Override
    public String getTargetUrl() {
        return targetUrl;
    }
    @Override
    public void setTargetUrl(String value) {
        this.targetUrl = value;
    }
    private String templateId;
    @Override
    public String getTemplateId() {
        return templateId;
    }
    @Override
    public void setTemplateId(String value) {
        this.templateId = value;
    }
    private String title;
    @Override
    public String getTitle() {
        return title;
    }
    @Override
    public void setTitle(String value) {
        this.title = value;
    }
    private String traceId;
    @Override
    public String getTraceId() {
        return traceId;
    }
    @Override
    public void setTraceId(String value) {
        this.traceId = value;
    }
    private String transparent;
    @Override
    public String getTransparent() {
        return transparent;
    }
    @Override
    public void setTransparent(String value) {
        this.transparent = value;
    }
    private String typeCode;
    @Override
    public String getTypeCode() {
        return typeCode;
    }
    @Override
    public void setTypeCode(String value) {
        this.typeCode = value;
    }
    private int uiType;
    @Override
    public int getUiType() {
        return uiType;
    }
    private int videoDuration;
    @Override
    public int getVideoDuration() {
        return videoDuration;
    }
    @Override
    public void setVideoDuration(int value) {
        this.videoDuration = value;
    }
    private boolean videoFullScreenSwitch;
    @Override
    public boolean getVideoFullScreenSwitch() {
        return videoFullScreenSwitch;
    }
    @Override
    public void setVideoFullScreenSwitch(boolean value) {
        this.videoFullScreenSwitch = value;
    }
    private String videoUrl;
    @Override
    public String getVideoUrl() {
        return videoUrl;
    }
    @Override
    public void setVideoUrl(String value) {
        this.videoUrl = value;
    }
    private boolean brandAd;
    @Override
    public boolean isBrandAd() {
        return brandAd;
    }
    @Override
    public void setBrandAd(boolean value) {
        this.brandAd = value;
    }
    private boolean diskCacheAd;
    @Override
    public boolean isDiskCacheAd() {
        return diskCacheAd;
    }
    @Override
    public void setDiskCacheAd(boolean value) {
        this.diskCacheAd = value;
    }
    private boolean destroyed;

    public void setAdSource(String value) {
        this.adSource = value;
    }

    public void setMatSpec(int value) {
        this.matSpec = value;
    }

    public void setUiType(int value) {
        this.uiType = value;
    }

    public AdData() {
    }

    /** Expired when an end time is set and has passed. */
    @Override
    public boolean isAdExpired() {
        return endTime > 0 && System.currentTimeMillis() > endTime;
    }

    @Override
    public boolean isAdValid() {
        return !destroyed && !isAdExpired() && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(posId);
    }

    @Override
    public boolean isVideo() {
        return !TextUtils.isEmpty(videoUrl);
    }

    @Override
    public List<String> getEventUrlList(int eventType) {
        List<String> urls;
        switch (eventType) {
            case TRACK_TYPE_EXPOSE_BEGIN:
                urls = exposeBeginUrls;
                break;
            case TRACK_TYPE_EXPOSE_END:
                urls = exposeEndUrls;
                break;
            case TRACK_TYPE_CLICK:
                urls = clickUrls;
                break;
            default:
                urls = null;
        }
        return urls == null ? Collections.emptyList() : urls;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    @Override
    public void reportClickArea(Context context, String targetLink, String clickArea) {
        onClickArea(clickArea);
    }

    @Override
    public void onClickArea(String clickArea) {
        TrackingUrlReporter.report(getEventUrlList(TRACK_TYPE_CLICK));
    }

    @Override
    public void reportExpose(Context context) {
        onExpose();
    }

    @Override
    public void onExpose() {
        TrackingUrlReporter.report(getEventUrlList(TRACK_TYPE_EXPOSE_BEGIN));
    }

    @Override
    public void reportInstall(Context context) {
    }

    @Override
    public void reportDownload(Context context, String url, boolean success, boolean status) {
    }

    @Override
    public void reportClose(Context context) {
        TrackingUrlReporter.report(getEventUrlList(TRACK_TYPE_EXPOSE_END));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(posId);
        dest.writeString(reqId);
        dest.writeString(chainId);
        dest.writeString(title);
        dest.writeString(adDesc);
        dest.writeString(btnText);
        dest.writeString(picUrl);
        dest.writeString(videoUrl);
        dest.writeString(targetUrl);
        dest.writeString(typeCode);
        dest.writeString(styleCode);
        dest.writeString(adSource);
        dest.writeString(advertiser);
        dest.writeString(placementId);
        dest.writeInt(posType);
        dest.writeInt(posStyle);
        dest.writeInt(creative);
        dest.writeInt(h5OpenMethod);
        dest.writeLong(endTime);
        dest.writeStringList(exposeBeginUrls);
        dest.writeStringList(exposeEndUrls);
        dest.writeStringList(clickUrls);
    }

    protected AdData(Parcel in) {
        id = in.readString();
        posId = in.readString();
        reqId = in.readString();
        chainId = in.readString();
        title = in.readString();
        adDesc = in.readString();
        btnText = in.readString();
        picUrl = in.readString();
        videoUrl = in.readString();
        targetUrl = in.readString();
        typeCode = in.readString();
        styleCode = in.readString();
        adSource = in.readString();
        advertiser = in.readString();
        placementId = in.readString();
        posType = in.readInt();
        posStyle = in.readInt();
        creative = in.readInt();
        h5OpenMethod = in.readInt();
        endTime = in.readLong();
        exposeBeginUrls = in.createStringArrayList();
        exposeEndUrls = in.createStringArrayList();
        clickUrls = in.createStringArrayList();
    }

    public static final Creator<AdData> CREATOR = new Creator<AdData>() {
        @Override
        public AdData createFromParcel(Parcel in) {
            return new AdData(in);
        }

        @Override
        public AdData[] newArray(int size) {
            return new AdData[size];
        }
    };

    @Override
    public String toString() {
        return "AdData{id=" + id + ", posId=" + posId + ", title=" + title + ", targetUrl=" + targetUrl + "}";
    }
}
