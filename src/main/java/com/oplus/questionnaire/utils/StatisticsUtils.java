/*
 * Reports an event through StatisticsReporter.sendTrack with the app code from CdpConfig and the
 * fixed tag "questionnaire_stat", then logs the id and parameters at debug level; a null context
 * skips both.
 */
package com.oplus.questionnaire.utils;

import android.content.Context;

import com.oplus.questionnaire.CdpConfig;

import java.util.Map;

import com.velvatra.common.utils.Logger2;
import app.track.core.StatisticsReporter;

public abstract class StatisticsUtils {

    public static final void logEvent(Context context, String eventId, Map paramsMap) {
        if (context != null) {
            StatisticsReporter.sendTrack(context, CdpConfig.INSTANCE.getAppCode(), "questionnaire_stat", eventId, paramsMap);
            Logger2.d("StatisticsUtils", "onCommon eventId = " + eventId + ", paramsMap = " + paramsMap);
        }
    }
}
