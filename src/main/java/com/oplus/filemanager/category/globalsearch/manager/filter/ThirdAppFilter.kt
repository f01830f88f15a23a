/*
 * Narrows a search result list to the entries whose source package exactly equals one fixed
 * package string, which applyFilter picks from the filter item's id. Each filter method first
 * drops every entry that is not a ThirdAppFileWrapper, then compares packages, writes one debug
 * log line and returns a new list. Any id without a mapping returns the input list itself.
 */
package com.oplus.filemanager.category.globalsearch.manager.filter

import android.util.Log
import app.base.BaseFileBean
import app.base.ThirdAppFileWrapper

/**
 * 第三方APP过滤实现 (QQ/微信/企业微信/钉钉/飞书)
 *
 */
class ThirdAppFilter : FilterStrategy {

    /**
     * 根据筛选项过滤数据列表
     *
     * @param filterItem 筛选项
     * @param dataList 待筛选的数据列表
     * @return 筛选后的数据列表
     */
    override fun applyFilter(filterItem: FilterItem, dataList: List<BaseFileBean>): List<BaseFileBean> {
        // Each mapped id is a single power of two, and each maps to exactly one method. Any other
        // id, including a sum of these values, falls to else and returns the same dataList
        // instance unfiltered.
        return when (filterItem.id) {
            2048 -> filterQQ(dataList)
            4096 -> filterWeChat(dataList)
            8192 -> filterWeWork(dataList)
            16384 -> filterDingTalk(dataList)
            32768 -> filterFeiShu(dataList)
            else -> dataList
        }
    }

    /**
     * 筛选QQ来源的文件
     *
     * @param list 待筛选的文件列表
     * @return QQ文件列表
     */
    fun filterQQ(list: List<BaseFileBean>): List<BaseFileBean> {
        // Plain BaseFileBean entries are discarded here, so an empty input, or one with no
        // ThirdAppFileWrapper, yields an empty list.
        return list.filterIsInstance<ThirdAppFileWrapper>()
            .filter {
                // contentEquals compares the characters exactly, so a package that differs in case
                // or has an extra suffix does not match.
                it.getSourcePackage().contentEquals("com.tencent.mobileqq")
            }
            .toList().also {
                // Logged once per call after filtering, whatever the size of the result.
                Log.d(TAG, "filterQQFile")
            }
    }

    /**
     * 筛选微信来源的文件
     *
     * @param list 待筛选的文件列表
     * @return 微信文件列表
     */
    fun filterWeChat(list: List<BaseFileBean>): List<BaseFileBean> {
        return list.filterIsInstance<ThirdAppFileWrapper>()
            .filter {
                // Same steps as filterQQ; only the package string and the log text differ.
                it.getSourcePackage().contentEquals("com.tencent.mm")
            }
            .toList().also {
                Log.d(TAG, "filterWeChatFile")
            }
    }

    /**
     * 筛选企业微信来源的文件
     *
     * @param list 待筛选的文件列表
     * @return 企业微信文件列表
     */
    fun filterWeWork(list: List<BaseFileBean>): List<BaseFileBean> {
        return list.filterIsInstance<ThirdAppFileWrapper>()
            .filter {
                it.getSourcePackage().contentEquals("com.tencent.wework")
            }
            .toList().also {
                Log.d(TAG, "filterWeWorkFile")
            }
    }

    /**
     * 筛选钉钉来源的文件
     *
     * @param list 待筛选的文件列表
     * @return 钉钉文件列表
     */
    fun filterDingTalk(list: List<BaseFileBean>): List<BaseFileBean> {
        return list.filterIsInstance<ThirdAppFileWrapper>()
            .filter {
                it.getSourcePackage().contentEquals("com.alibaba.android.rimet")
            }
            .toList().also {
                Log.d(TAG, "filterDingTalkFile")
            }
    }

    /**
     * 筛选飞书来源的文件
     *
     * @param list 待筛选的文件列表
     * @return 飞书文件列表
     */
    fun filterFeiShu(list: List<BaseFileBean>): List<BaseFileBean> {
        return list.filterIsInstance<ThirdAppFileWrapper>()
            .filter {
                it.getSourcePackage().contentEquals("com.ss.android.lark")
            }
            .toList().also {
                Log.d(TAG, "filterFeiShuFile")
            }
    }

    companion object {
        /**
         * Shared by every log call in this class; logs appear under this tag, not under the class
         * name.
         */
        private const val TAG = "FilterThirdAppDataHelper"
    }
}
