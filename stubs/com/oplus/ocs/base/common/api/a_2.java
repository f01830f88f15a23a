/*
 * Stand-in for the capability-service SDK's API descriptor (com.oplus.ocs, absent; the code calls
 * it by its minified name): the client builder the app extends (a_3), the client type (e_2) and
 * the options holder (c_2.a_3).
 */
package com.oplus.ocs.base.common.api;

import android.content.Context;
import android.os.Looper;

import data.holder.ItemRecord;

public class a_2 {
    /** A client built by a_3. */
    public interface e_2 {
    }

    /** Options of an API. */
    public static class c_2 {
        public interface a_3 {
        }
    }

    /** Builds the API's client for a context and looper. */
    public abstract static class a_3 {
        public abstract e_2 a(Context context, Looper looper, ItemRecord clientSettings, Object options);
    }
}
