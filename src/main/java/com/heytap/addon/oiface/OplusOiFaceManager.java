/*
 * Abstract holder for the static getCallBack lookup that OiFaceServiceCallback calls.
 */
package com.heytap.addon.oiface;

public abstract class OplusOiFaceManager {
    public static OiFaceCallback getCallBack(OplusOiFaceManager mIofaceCallBack) {
        throw null;
    }


}
