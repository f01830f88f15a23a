/*
 * Declares the data contract for a single ad: request ids, creative and placement codes, display
 * text and media, tracking URL lists, timing and validity checks. Many properties pair a getter
 * with a setter, so an implementation acts as a mutable holder that callers fill in and read back.
 * Codes for tracking events, order types, logo display, video caching and H5 opening are fixed as
 * int constants. The nested Companion repeats them with identical values. IAdData extends this
 * contract with string codes and reporting calls.
 */
package com.ixtavio.overseas.ad.api;

import com.heytap.ad.show.gateway.overseas.AdFormat;
import com.ixtavio.overseas.ad.api.entity.AdmData;
import com.ixtavio.overseas.ad.api.entity.MatData;
import com.ixtavio.overseas.ad.strategy.api.response.AdResponse;
import com.ixtavio.overseas.ad.biz.strategy.proto.AppInfo;

import java.util.List;
import java.util.Map;

public interface IAdEntity {
    /**
     * No accessor in this interface takes or returns these values or the logo pair below;
     * getAdLogo returns a MatData, not an int.
     */
    int VIDEO_LTE_CANOT_CACHE = 0;
    int VIDEO_LTE_CAN_CACHE = 1;
    int TYPE_NOT_SHOW_LOGO = 0;
    int TYPE_SHOW_LOGO = 1;

    /**
     * These are the int codes carried by getH5OpenMethod and setH5OpenMethod.
     */
    int H5_OPEN_METHOD_WEBVIEW = 0;//h5 内置webview打开
    int H5_OPEN_METHOD_BROWSER = 1;//h5 系统浏览器打开

    //上报事件类型
    int TRACK_TYPE_EXPOSE_BEGIN = 1;//曝光开始
    /**
     * Track codes are not contiguous: expose begin 1, click 2, expose end 5, then a separate 101
     * to 105 block for video. Compare against these names rather than assuming a range or an
     * index.
     */
    int TRACK_TYPE_CLICK = 2;//点击
    int TRACK_TYPE_EXPOSE_END = 5;//曝光结束
    /**
     * Video codes step by one through playback: start 101, then 25% is 102, 50% is 103, 75% is 104
     * and end is 105.
     */
    int TRACK_TYPE_VIDEO_START = 101;//视频开始
    int TRACK_TYPE_VIDEO_PROGRESS_25 = 102;//视频四分之一进度
    int TRACK_TYPE_VIDEO_PROGRESS_50 = 103;//视频二分之一进度
    int TRACK_TYPE_VIDEO_PROGRESS_75 = 104;//视频四分之三进度
    int TRACK_TYPE_VIDEO_END = 105;//视频结束

    //订单类型
    int ORDER_TYPE_SALES_ORDER = 1;
    /**
     * Order types run 1 to 4 and match the values listed on getOrderType.
     */
    int ORDER_TYPE_SUPPLEMENT_ORDER = 2;
    int ORDER_TYPE_TEST_ORDER = 3;
    int ORDER_TYPE_OPERATION_ORDER = 4;

    /**
     * Gives access to the single Companion object; Companion.INSTANCE is package-private, so code
     * outside this package reaches it only through this field.
     */
    Companion COMPANION = Companion.INSTANCE;


    /**
     * 获取广告id
     */
    String getId();

    void setId(String id);

    /**
     * 获取广告类型
     */
    String getTypeCode();

    void setTypeCode(String typeCode);

    /**
     * Paired with setCreative further down; IBaseAd marks its own getCreative as deprecated.
     */
    int getCreative();

    /**
     * 获取渲染模板Id
     */
    String getTemplateId();

    void setTemplateId(String templateId);

    /**
     * 获取广告样式标识:1-原生大图 2-原生小图 4-视频 5-原生banner 8-激励视频广告
     * 11-小Banner 12-大Banner 13-中Banner  105-浮窗广告 106-开屏广告
     */
    String getStyleCode();

    /**
     * Style codes are strings such as "1" or "106", not ints, so comparisons need string equality;
     * IAdData holds STYLE_CODE_* constants for them.
     */
    void setStyleCode(String styleCode);

    /**
     * 获取换量位id
     */
    String getPosId();

    void setPosId(String posId);

    /**
     * 获取广告SDK请求自己服务器的请求id
     */
    String getReqId();

    /**
     * 设置SDK请求自己服务器的请求id
     *
     * @param reqId
     */
    void setReqId(String reqId);

    /**
     * Its setter is declared further down. IBaseAd and IErrorResult expose the same reqId,
     * customReqId and chainId trio, so an ad and an error from one request can be matched by these
     * ids.
     */
    String getChainId();

    String getTraceId();

    void setTraceId(String traceId);

    String getChannel();

    void setChannel(String channel);

    /**
     * 获取广告标题
     */
    String getTitle();

    /**
     * 获取跳过文案
     */
    String getSkipText();

    /**
     * 获取图片地址
     */
    String getPicUrl();

    /**
     * 获取视频地址
     */
    String getVideoUrl();

    /**
     * 获取图片素材列表
     */
    List<MatData> getMats();

    /**
     * 获取视频时长
     */
    int getVideoDuration();

    void setVideoDuration(int videoDuration);

    /**
     * 获取广告来源
     */
    String getAdSource();

    /**
     * 获取广告主
     */
    String getAdvertiser();

    void setAdvertiser(String advertiser);

    /**
     * 获取跳转类型 1-web跳转，2-下载，3-deeplink跳转
     */
    int getUiType();

    /**
     * 广告跳转地址
     */
    String getTargetUrl();

    /**
     * 商店跳转地址
     */
    String getStoreUri();

    void setStoreUri(String storeUri);

    /**
     * IBaseAd declares the same int getter.
     */
    int getStoreType();

    void setStoreType(int storeType);

    boolean getOfflineShow();

    void setOfflineShow(boolean offlineShow);

    /**
     * 应用包名
     */
    String getPkg();

    void setPkg(String pkg);

    /**
     * 获取目标来源
     */
    int getPosType();

    /**
     * 获取打底请求类型
     */
    Integer getAdRequestType();

    /**
     * 设置打底请求类型
     *
     * @param adRequestType
     */
    void setAdRequestType(Integer adRequestType);

    /**
     * 获取可投放的国家列表
     */
    List<String> getCountryList();

    void setCountryList(List<String> countryList);


    /**
     * 获取动态物料内容
     */
    String getAdm();

    /**
     * Raw material string; getAdmData exposes a structured AdmData through its own separate
     * accessor pair.
     */
    void setAdm(String adm);

    /**
     * 获取more按钮文案
     */
    String getMoreBtnText();

    void setMoreBtnText(String moreBtnText);

    /**
     * 获取ecpm
     */
    long getEcpm();

    /**
     * The value is a long, so ecpm is a whole number with no fractional part.
     */
    void setEcpm(long ecpm);

    /**
     * 获取按钮文案
     */
    String getBtnText();

    /**
     * 本次广告展示结束时间
     */
    long getEndTime();

    /**
     * 耗时
     */
    long getCostTime();

    /**
     * 用户应用安装包大小（单位KB）
     */
    int getAppSize();

    /**
     * 本次广告开始展示时间
     */
    long getBeginTime();

    /**
     * 扩展参数，以键值对形式存放
     */
    Map<String, String> getExt();

    /**
     * 自定义请求id
     */
    String getCustomReqId();

    AdmData getAdmData();

    void setAdmData(AdmData admData);

    String getEdlUrl();

    void setEdlUrl(String edlUrl);

    String getDplUrl();

    void setDplUrl(String dplUrl);

    /**
     * 是否为video类型
     */
    boolean isVideo();

    /**
     * Setter for getTargetUrl declared above.
     */
    void setTargetUrl(String targetUrl);

    /**
     * 获取曝光地址
     */
    List<String> getExposeBeginUrls();

    /**
     * The expose-begin, expose-end and click lists each have their own setter; getEventUrlList
     * instead takes an int event type and returns a list.
     */
    void setExposeBeginUrls(List<String> exposeList);

    /**
     * 获取曝光结束地址
     */
    List<String> getExposeEndUrls();

    void setExposeEndUrls(List<String> exposeEndUrls);

    /**
     * 获取点击地址
     */
    List<String> getClickUrls();

    void setClickUrls(List<String> clickList);

    String getTransparent();

    void setTransparent(String transparent);

    /**
     * 展示条件标置位
     */
    long getShowFlag();

    /**
     * 设置展示条件标置位
     */
    void setShowFlag(long showFlag);

    /**
     * 是否强制跳转webview全屏
     */
    boolean getVideoFullScreenSwitch();

    /**
     * 设置是否强制跳转webview全屏
     *
     * @param videoFullScreenSwitch 是否全屏
     */
    void setVideoFullScreenSwitch(boolean videoFullScreenSwitch);

    /**
     * IAdData defines onelink codes alongside this URL: TYPE_ONELINK "10", URL_ONELINK 2 and
     * JUMP_ERR_ONELINK "-4".
     */
    String getOnelinkUrl();

    void setOnelinkUrl(String onelinkUrl);

    String getSubTitle();

    void setSubTitle(String title);

    /**
     * An int kept apart from getH5OpenMethod, which has its own 0 and 1 codes.
     */
    int getH5Engine();

    void setH5Engine(int h5Engine);

    int getCountDown();

    void setCountDown(int countDown);

    boolean isBrandAd();

    void setBrandAd(boolean brandAd);

    /**
     * This getter has no matching setter here, unlike getGlobalSpec.
     */
    int getMatSpec();

    /**
     * orderType。 1-销售单。2-补量单。3-测试单。4-运营单
     */
    int getOrderType();

    /**
     * Takes one of the ORDER_TYPE_* codes 1 to 4 listed on getOrderType.
     */
    void setOrderType(int orderType);

    /**
     * 是否是硬缓存
     */
    boolean isDiskCacheAd();

    void setDiskCacheAd(boolean isDiskCacheAd);

    int getAdmSource();

    void setAdmSource(int source);

    int getGlobalSpec();

    void setGlobalSpec(int globalSpec);

    /**
     * 广告是否过期
     */
    boolean isAdExpired();

    /**
     * 广告是否有效
     */
    boolean isAdValid();

    /**
     * 合规信息
     */
    AdResponse getComplianceInfo();

    /**
     * 合规信息
     * @param adResponse
     */
    void setComplianceInfo(AdResponse adResponse);

    /**
     * 设置自定义请求id
     * @param reqId
     */
    void setCustomReqId(String reqId);

    /**
    * 设置chainId
     * */
    void setChainId(String chainId);

    /**
     * 设置广告标题
     *
     * @param title
     */
    void setTitle(String title);

    /**
     * 设置详情描述
     *
     * @param desc
     */
    void setAdDesc(String desc);

    /**
     * 设置按钮文案
     */
    void setBtnText(String btnText);

    /**
     * 设置跳过文案
     */
    void setSkipText(String skipText);

    /**
     * 设置图片地址
     */
    void setPicUrl(String picUrl);

    /**
     * 设置视频地址
     */
    void setVideoUrl(String videoUrl);

    /**
     * 设置本次广告展示结束时间
     * @param endTime
     */
    void setEndTime(long endTime);

    /**
     * 设置耗时
     */
    void setCostTime(long costTime);

    /**
     * 设置本次广告开始展示时间
     * @param beginTime
     */
    void setBeginTime(long beginTime);

    /**
     * 设置用户应用安装包大小(单位KB)
     * @param appSize
     */
    void setAppSize(int appSize);

    void setCreative(int creative);

    /**
     * 服务端 图片id
     *
     * @param id
     */
    void setPicId(int id);

    int getPicId();

    /**
     * 过期毫秒数
     */
    long getExpireMilliSeconds();

    /**
     * 设置过期毫秒数
     */
    void setExpireMilliSeconds(long expireMilliSeconds);

    /**
     * 设置广告类型
     * @param bizType
     */
    void setBizType(int bizType);

    /**
     * 获取广告类型
     */
    int getBizType();

    /**
     * 设置广告展示类型
     */
    void setPosType(int posType);

    /**
     * IBaseAd declares the same int getter for posStyle.
     */
    void setPosStyle(int posStyle);

    int getPosStyle();

    /**
     * 广告位ID
     */
    String getPlacementId();

    /**
     * 媒体位
     */
    String getBidPlacementId();

    /**
     * 设置placementId
     * @param placementId
     */
    void setPlacementId(String placementId);

    /**
     * 设置bidPlacementId
     * @param bindPlacementId
     */
    void setBidPlacementId(String bindPlacementId);

    /**
     * 获取h5打开方式
     */
    int getH5OpenMethod();

    /**
     * 设置h5打开方式
     */
    void setH5OpenMethod(int h5OpenMethod);

    /**
     * Ad text and ad description use separate accessors; setAdDesc is declared further up.
     */
    String getAdText();

    void setAdText(String adText);

    String getAdDesc();

    String getAdMarkup();

    /**
     * The parameter is named value and holds the markup returned by getAdMarkup.
     */
    void setAdMarkup(String value);

    /**
     * 设置广告物料类型
     * @param adFormat IMAGE为图片类型，VIDEO为视频
     */
    void setAdFormat(AdFormat adFormat);

    /**
     * 获取广告是视频还是图片
     */
    AdFormat getAdFormat();

    /**
     * 设置广告Logo
     */
    void setAdLogo(MatData adLogo);

    /**
     * 获取广告Logo
     */
    MatData getAdLogo();

    /**
     * Setter for the material list returned by getMats.
     */
    void setMats(List<MatData> mats);

    /**
     * 设置扩展参数
     */
    void setExt(Map<String, String> ext);


    /**
     * App信息
     */
    AppInfo getAppInfo();

    /**
     * 设置App信息
     */
    void setAppInfo(AppInfo appInfo);

    /**
     * 获取不同事件对应的链接列表
     */
    List<String> getEventUrlList(int eventType);

    /**
     * IBaseAd also declares destroy, so a class implementing both needs one method to serve both.
     */
    void destroy();

    /**
     * Repeats the interface's numeric constants with identical values. A private constructor plus
     * the static INSTANCE keep it to a single object, and changing a value in one set without the
     * other would split the two.
     */
    final class Companion {

        /**
         * Same track codes as the interface: 1, 2 and 5 for expose and click, 101 to 105 for
         * video.
         */
        public static final int TRACK_TYPE_EXPOSE_BEGIN = 1;
        public static final int TRACK_TYPE_CLICK = 2;
        public static final int TRACK_TYPE_EXPOSE_END = 5;
        public static final int TRACK_TYPE_VIDEO_START = 101;
        public static final int TRACK_TYPE_VIDEO_PROGRESS_25 = 102;
        public static final int TRACK_TYPE_VIDEO_PROGRESS_50 = 103;
        public static final int TRACK_TYPE_VIDEO_PROGRESS_75 = 104;
        public static final int TRACK_TYPE_VIDEO_END = 105;

        // 订单类型
        public static final int ORDER_TYPE_SALES_ORDER = 1;
        public static final int ORDER_TYPE_SUPPLEMENT_ORDER = 2;
        public static final int ORDER_TYPE_TEST_ORDER = 3;
        public static final int ORDER_TYPE_OPERATION_ORDER = 4;

        public static final int VIDEO_LTE_CANOT_CACHE = 0;
        public static final int VIDEO_LTE_CAN_CACHE = 1;

        public static final int TYPE_NOT_SHOW_LOGO = 0;
        public static final int TYPE_SHOW_LOGO = 1;

        public static final int H5_OPEN_METHOD_WEBVIEW = 0;
        public static final int H5_OPEN_METHOD_BROWSER = 1;

        /**
         * Package-private; outside callers use IAdEntity.COMPANION.
         */
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
