/*
 * Holds a direct-find result from one of two platform classes, creating the one that matches
 * isAndroid11OrLater() and passing toString() through to it.
 */
package com.heytap.addon.direct;

import com.color.direct.ColorDirectFindResult;
import com.oplus.direct.OplusDirectFindResult;

import app.compat3.CompatChecks;

public class DirectFindResult {

    public static String directFindErrorKey;

    public OplusDirectFindResult oplusResult;
    public ColorDirectFindResult colorResult;

    static {
        if (CompatChecks.isAndroid11OrLater()) {
            directFindErrorKey = "direct_find_error";
        } else {
            directFindErrorKey = "direct_find_error";
        }
    }


    public DirectFindResult() {
        if (CompatChecks.isAndroid11OrLater()) {
            oplusResult = new OplusDirectFindResult();
        } else {
            colorResult = new ColorDirectFindResult();
        }
    }

    /**
     * This replaces only the newer-platform result; on the other branch toString() reads
     * colorResult, so a value set here is not used there.
     */
    public void setOplusResult(OplusDirectFindResult oplusResult) {
        this.oplusResult = oplusResult;
    }

    @Override
    public String toString() {
        return CompatChecks.isAndroid11OrLater() ? oplusResult.toString() : colorResult.toString();
    }
}
