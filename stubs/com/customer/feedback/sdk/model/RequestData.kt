/*
 * Stand-in for the vendor feedback SDK's record of one piece of data a feedback request sent.
 */
package com.customer.feedback.sdk.model

sealed class RequestData(val content: String) {
    class Brand(content: String) : RequestData(content)
    class Model(content: String) : RequestData(content)
    class Os(content: String) : RequestData(content)
    class Contact(content: String) : RequestData(content)
    class Log(content: String) : RequestData(content)
    class Statistics(content: String) : RequestData(content)
    class Feedback(content: String) : RequestData(content)
    class OpenId(content: String) : RequestData(content)

    companion object {
        /** The record for one key of the feedback page's request JSON, or null for a key it does not send. */
        fun fromString(key: String, value: String): RequestData? = when (key) {
            "brand" -> Brand(value)
            "model" -> Model(value)
            "os" -> Os(value)
            "contact" -> Contact(value)
            "log" -> Log(value)
            "statistics" -> Statistics(value)
            "feedback" -> Feedback(value)
            "openId" -> OpenId(value)
            else -> null
        }
    }
}
