package com.ixtavio.overseas.ad.api;

import android.content.Context;
import android.os.Parcelable;

/**
 * Adding Parcelable lets ad data travel in an Intent or Bundle. Every field an implementation
 * needs must survive writing and reading the Parcel.
 */
public interface IAdData extends IAdEntity, Parcelable {

    /**
     * The TYPE_, TEMPLATE_, STYLE_CODE_, EVENT_TYPE_, CLICK_AREA_ and JUMP_ codes are Strings, so
     * compare them with equals, never ==.
     */
    String TYPE_LINK = "1";
    String TYPE_APP = "2";
    String TYPE_DEEPLINK = "3";
    String TYPE_ONELINK = "10";
    String TEMPLATE_SINGLE = "1";
    String TEMPLATE_MULTI = "2";
    String STYLE_CODE_NATIVE_LARGE = "1";
    String STYLE_CODE_NATIVE_SMALL = "2";
    String STYLE_CODE_VIDEO = "4";
    String STYLE_CODE_NATIVE_BANNER = "5";
    String STYLE_CODE_REWARD = "8";//激励视频广告
    String STYLE_CODE_BANNER_SMALL = "11";//小banner
    String STYLE_CODE_BANNER_LARGE = "12";//大banner
    String STYLE_CODE_BANNER_MEDIUM = "13";//中banner
    String STYLE_CODE_INTERSTITIAL = "103";//插屏
    String STYLE_CODE_FULL_SCREEN = "102";//全屏
    String STYLE_CODE_ICON_ADS = "104";//icon广告
    String STYLE_CODE_FLOAT_AD = "105";//浮窗广告
    String STYLE_CODE_SPLASH_AD = "106";//开屏广告
    String STYLE_AD_SERVER_IMAGE_INTERSTITIAL = "107";//大图插屏广告

    /**
     * Event codes do not match TYPE_ codes: onelink is "7" here but TYPE_ONELINK is "10".
     */
    String EVENT_TYPE_APP_DOWNLOAD = "1";//下载成功事件
    String EVENT_TYPE_DEEPLINK = "2";//deeplink 跳转
    String EVENT_TYPE_TARGET_LINK = "3";//targetlink跳转
    String EVENT_TYPE_OPEN_APP = "4";//打开APP
    String EVENT_TYPE_OTHER = "5";//其它点击事件
    String EVENT_TYPE_GP_DOWNLOAD = "6";//gp下载成功
    String EVENT_TYPE_ONELINK = "7";//onelink

    String CLICK_AREA_TITLE = "1";//标题
    String CLICK_AREA_PIC = "2";//大图
    String CLICK_AREA_CTA_BUTTON = "3";//cta按钮
    String CLICK_AREA_AD_LOGO = "4";//广告标识点击
    String CLICK_AREA_ADVERTISER = "5";//广告主
    String CLICK_AREA_OTHER = "6";//其它区域点击
    String CLICK_AREA_ICON = "7";//图标
    String CLICK_AREA_DESC = "8";//描述
    String CLICK_AREA_MORE_BUTTON = "9";//more按钮

    /**
     * Success is "1", unknown is "0" and each specific failure is negative, so the sign separates
     * success from failure.
     */
    String JUMP_SUCC = "1";//跳转成功
    String JUMP_ERR_UNKOWEN = "0";//未知
    String JUMP_ERR_DEEPLINK = "-1";//deeplink 跳转失败
    String JUMP_ERR_TARGETLINK = "-2";//targetlink 跳转失败
    String JUMP_ERR_APP = "-3";//应用 跳转失败
    String JUMP_ERR_ONELINK = "-4";//onelink 跳转失败

    /**
     * URL_ and UI_TYPE_ number deeplink differently (1 versus 3), so the two sets must not be
     * mixed.
     */
    int URL_NORMAL = 0;//普通的点击链接
    int URL_DEEPLINK = 1;//deeplink
    int URL_ONELINK = 2;//onelink

    int UI_TYPE_LINK = 1;//web跳转
    int UI_TYPE_DOWNLOAD = 2;//下载
    int UI_TYPE_DEEPLINK = 3;//deeplink


    //下载状态
    int DOWNLOAD_STATE_NONE = 0;//未开始
    int DOWNLOAD_STATE_DOWNLOADING = 1;//下载中
    int DOWNLOAD_STATE_PAUSE = 2;//暂停
    int DOWNLOAD_STATE_CANCEL = 3;//下载取消
    int DOWNLOAD_STATE_FINISH = 4;//下载完成
    int DOWNLOAD_STATE_FAIL = 5;//下载失败
    int DOWNLOAD_STATE_INSTALLING = 6;//安装中
    int DOWNLOAD_STATE_INSTALLED = 7;//已安装

    /**
     * 上报点击区域
     *
     * @param clickArea  点击区域（详见CLICK_AREA_* 常量）
     */
    @Deprecated
    void reportClickArea(Context context, String targetLink, String clickArea);

    /**
     * 上报点击区域
     *
     * @param clickArea  点击区域（详见CLICK_AREA_* 常量）
     */
    @Deprecated
    void onClickArea(String clickArea);

    /**
     * 展现
     */
    @Deprecated
    void reportExpose(Context context);

    /**
     * 曝光统计
     */
    @Deprecated
    void onExpose();

    /**
     * 安装上报
     */
    @Deprecated
    void reportInstall(Context context);

    /**
     * 上报下载
     */
    @Deprecated
    void reportDownload(Context context, String url, boolean success, boolean status);

    /**
     * 关闭
     */
    @Deprecated
    void reportClose(Context context);

}
