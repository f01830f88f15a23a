/*
 * Turns a space data response into SpaceDataEntity rows, one per service content entry. Each
 * entry's content JSON is parsed with Gson, and its material type selects "card" or "banner".
 * Title, button, banner and image fields are gathered into a ContentInfo, which is serialized back
 * to JSON for the entity. Module id and timestamp are shared by all rows, while the fillet
 * settings decide each row's corner radius. A null data block gives an empty list.
 */
package com.oplus.questionnaire.utils

import com.google.gson.Gson
import com.oplus.questionnaire.data.bean.Content
import com.oplus.questionnaire.data.bean.ContentInfo
import com.oplus.questionnaire.data.bean.ImageInfo
import com.oplus.questionnaire.data.bean.SpaceDataResponse
import com.oplus.questionnaire.data.bean.TextInfo
import com.oplus.questionnaire.data.entity.SpaceDataEntity

object SpaceDataParser {
    fun parseSpaceData(response: SpaceDataResponse): ArrayList<SpaceDataEntity> {
        val data = response.data
        val moduleId = data?.moduleId
        val timeStampId = data?.timestamp.orEmpty()
        val list = ArrayList<SpaceDataEntity>()

        data?.serviceContentsInfos?.forEach { info ->
            val content = info?.content?.let { Gson().fromJson(it, Content::class.java) }
            // Example: materialType 1 gives "card", 3 gives "banner", and any other value or null
            // gives "".
            val type = when (content?.materialType) {
                1 -> "card"
                3 -> "banner"

                else -> ""
            }

            // Priority is the sort of the first operate position; a null or empty list gives 0.
            val sort = content?.takeIf { !it.operatePositions.isNullOrEmpty() }
                ?.operatePositions?.get(0)?.sort ?: 0

            // Texts are added in a fixed order: for cards the title and then desc, then the close
            // and jump button texts, then for banners the master and slave titles with their font
            // colours. Each `!= null && add(...)` adds an entry only when the field is present.
            val textInfoList = ArrayList<TextInfo>().apply {
                if (content != null) {
                    // 卡片类型处理
                    if (type == "card") {
                        // 添加标题
                        content.title != null && add(TextInfo().apply {
                            text = content.title
                            this.type = "title"
                        })

                        // 添加描述
                        content.desc != null && add(TextInfo().apply {
                            text = content.desc
                            this.type = "desc"
                        })
                    }

                    // 处理附加属性
                    content.convertAttributes()?.let { attr ->
                        // 关闭按钮文本
                        attr.closeBtnText != null && add(TextInfo().apply {
                            text = attr.closeBtnText
                            this.type = "btnClose"
                        })

                        // 跳转按钮文本
                        attr.jumpText != null && add(TextInfo().apply {
                            text = attr.jumpText
                            this.type = "btnJump"
                        })

                        // Banner类型标题处理
                        if (type == "banner") {
                            // 主标题
                            attr.masterTitle != null && add(TextInfo().apply {
                                text = attr.masterTitle
                                color = attr.masterTitleFontColor
                                this.type = "title"
                            })
                            // 副标题
                            attr.slaveTitle != null && add(TextInfo().apply {
                                text = attr.slaveTitle
                                color = attr.slaveTitleFontColor
                                this.type = "desc"
                            })
                        }
                    }
                }
            }
            val imageInfoList = ArrayList<ImageInfo>().apply {
                // The background image entry is added only when picUrl is present; darkPicUrl is
                // copied as it is, even if null.
                if (content?.picUrl != null) {
                    add(ImageInfo().apply {
                        this.picUrl = content.picUrl
                        this.darkPicUrl = content.darkPicUrl
                        this.type = "image_bg"
                    })
                }
            }

            val contentInfo = ContentInfo().apply {
                this.textInfoList = textInfoList
                this.imageInfoList = imageInfoList
                // Link fields and the Banner1/Banner2 type are set only when the attributes
                // convert; otherwise ContentInfo keeps its defaults. convertAttributes runs a
                // second time here.
                content?.convertAttributes()?.let { attr ->
                    this.linkType = attr.linkType ?: 0
                    this.linkUrl = attr.linkUrl
                    this.linkTitle = attr.hLinkTitle
                    this.isContainTitle = attr.isContainTitle ?: false
                    this.bakLinkUrl = attr.bakLinkUrl
                    this.isCloseBtn = attr.isCloseBtn
                    this.type = if(attr.isBanner) "Banner1" else "Banner2"
                }

            }

            // 仅需要裁剪的模板类型才使用圆角大小
            var filletSize = 0.0f
            // Example: with filletSize 12.0 and needCutTemplateTypes [3], a material type 3 row
            // gets 12.0, while a type 1 row, or a null size, keeps 0.0.
            data?.filletSizeConf?.let {
                val curType = content?.materialType
                val size = it.filletSize
                if (curType != null && it.needCutTemplateTypes != null && it.needCutTemplateTypes!!.contains(
                        curType
                    ) && size != null
                ) {
                    filletSize = size
                }

            }

            // Missing ids fall back to 0 or "", and spaceCode is always empty.
            // antifatigueExposureMax falls back to 0, which FatigueStrategyUtil's maximum check
            // treats as already reached.
            val entity = SpaceDataEntity(
                serviceId =  info?.serviceId ?: 0,
                moduleId = moduleId ?: "",
                timestamp = timeStampId,
                version = info?.version ?: 0,
                spaceType = type,
                spaceCode = "",
                priority = sort,
                contentInfo = Gson().toJson(contentInfo),
                contentTypeId = content?.contentTypeId ?: 0,
                antifatigueExposureMax = content?.antifatigueExposureMax ?: 0,
                cornerRadius = filletSize,
            )

            list.add(entity)
        }

        return list
    }
}
