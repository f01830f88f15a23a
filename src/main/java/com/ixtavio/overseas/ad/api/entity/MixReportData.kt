package com.ixtavio.overseas.ad.api.entity

data class MixReportData @JvmOverloads constructor(
    var adId: String = "", //广告id
    var admSource: String = "", //广告数据源 真实广告  or 用于支撑推荐的广告数据
    var offlineShow: String = "", //是否是离线广告
    var posType: String = "", // repsone中返回的ad type
    var posStyle: String = "", // 物料样式
    var matSpec: String = ""  //物料分辨率的字典值
)
