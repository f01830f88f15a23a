/*
 * Keeps an in-memory list of prefetch position ids that is loaded from shared preferences and
 * written back to them as one comma-separated string. init must run before updatePrefetchPos or
 * removePrefetchPos change anything, because both do nothing while the list is null. Each change
 * rewrites the whole stored string from the list, and all state is static.
 */
package com.ixtavio.acs.base.core.utils;

import android.content.Context;

import com.ixtavio.acs.base.ad.api.utils.SharePrefsUtils;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class PosManager {
    private static final String TAG = "PosManager";
    private static final String SPLIT_COMMA = ",";
    private static final String SPLIT_UNDER_LINE = "_";

    private static List<String> prefetchPos;

    public static final PosManager INSTANCE = new PosManager();
    public static final void init(Context context) {
        String originPos = SharePrefsUtils.getPrefetchPos(context);
        List<String> splHttpPos = null;
        if (originPos != null) {
            // For example, a stored "a,,b," splits into "a", "", "b", "" and keeps ["a", "b"]; a
            // null preference leaves the list null rather than empty.
            List<String> parts = StringsKt.split(originPos, new String[]{SPLIT_COMMA}, false, 0);
            if (parts != null) {
                // keep only non-empty entries
                Collection<String> nonEmptyParts = new ArrayList<>();
                for (String part : parts) {
                    if (part.length() > 0) {
                        nonEmptyParts.add(part);
                    }
                }
                List<String> list = CollectionsKt.toList(nonEmptyParts);
                if (list != null) {
                    // Made mutable so updatePrefetchPos and removePrefetchPos can edit it in
                    // place.
                    splHttpPos = CollectionsKt.toMutableList(list);
                }
            }
        }
        prefetchPos = splHttpPos;
        AdLogUtils.d(TAG, "init spAdPos = " + originPos + ", prefetchPos = " + splHttpPos);
    }

    /**
     * Returns the text before the first underscore, so "123_banner" gives "123"; a string with no
     * underscore comes back whole, because split then yields a single element.
     */
    public static final String splitPos(String pos) {
        if (pos != null) {
            List<String> parts = StringsKt.split(pos, new String[]{SPLIT_UNDER_LINE}, false, 0);
            if (parts != null) {
                return CollectionsKt.first(parts);
            }
        }
        return null;
    }

    public static final void updatePrefetchPos(Context context, String pos) {
        if (pos != null && pos.length() != 0) {
            String prefetchPosString;
            // A pos that is already present is ignored and nothing is written, so each id appears
            // once in the stored string.
            if (prefetchPos != null && !prefetchPos.contains(pos)) {
                if (prefetchPos != null) {
                    prefetchPos.add(pos);
                }
                if (prefetchPos != null) {
                    // Joined with a bare comma, the format init splits on; limit -1 means no
                    // truncation.
                    prefetchPosString = CollectionsKt.joinToString(
                            prefetchPos, SPLIT_COMMA, "", "", -1
                    , "...", null
                    );
                } else {
                    prefetchPosString = null;
                }
                SharePrefsUtils.setPrefetchPos(context, prefetchPosString);
                AdLogUtils.d(TAG, "update spAdPos = " + prefetchPosString);
            }
            AdLogUtils.d(TAG, "update prefetchPos = " + prefetchPos);
        }
    }

    public static final void removePrefetchPos(Context context, String pos) {

        String prefetchPosString;
        if (pos != null && pos.length() != 0) {
            if (prefetchPos != null && prefetchPos.contains(pos)) {
                if (prefetchPos != null) {
                    prefetchPos.remove(pos);
                }
                if (prefetchPos != null) {
                    prefetchPosString = CollectionsKt.joinToString(prefetchPos, SPLIT_COMMA, "", "", -1, "...", null);
                } else {
                    prefetchPosString = null;
                }
                String spAdPos = prefetchPosString;
                SharePrefsUtils.setPrefetchPos(context, spAdPos);
                AdLogUtils.d(TAG, "remove spAdPos = " + spAdPos);
            }
        }

    }


    public static final List<String> getPrefetchPos() {
        return prefetchPos;
    }

    public static void getPrefetchPos$annotations() {
    }

    public static final String getPrefetchPosStr() {
        String prefetchPosString;
        List<String> it = prefetchPos;
        if (it != null) {
            // Joined with ", " for display only; this is not the stored format, since init would
            // keep the leading spaces.
            prefetchPosString = CollectionsKt.joinToString(it, ", ", "", "", -1, "...", null);
        } else {
            prefetchPosString = null;
        }
        return prefetchPosString;
    }

    /**
     * Replaces the in-memory list without writing preferences, so the stored string only catches
     * up on the next update or remove.
     */
    public static final void setPrefetchPos(List<String> list) {
        prefetchPos = list;
    }

    private PosManager() {
    }

}
