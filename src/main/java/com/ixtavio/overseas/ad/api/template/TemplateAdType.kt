package com.ixtavio.overseas.ad.api.template

/** Whether a template result holds one ad or a list of them. */
enum class TemplateAdType {
    TEMPLATE_TYPE_SINGLE,
    TEMPLATE_TYPE_MULTI
}
