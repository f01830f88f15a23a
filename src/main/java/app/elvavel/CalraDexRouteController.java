/*
 * Picks one route host at random from a JSON route description and holds a process-wide mgc
 * string. getHttpRandomHost parses the JSON and passes the address list to getRandomHostFromList,
 * which indexes it through randomIndex; an unparsable route or an empty list gives an empty
 * string. setMgc sets the value, clearMgc sets it to null, and getMgc turns null into an empty
 * string and logs when the value is empty.
 */
package app.elvavel;

import android.text.TextUtils;

import com.heytap.cloudkit.libcommon.netrequest.bean.CalraDexRoute;

import java.security.SecureRandom;
import java.util.List;

import json.JsonUtil;
import app.logging.Logger2;

public abstract class CalraDexRouteController {
    /**
     * Volatile so a value set on one thread is seen on the others; it starts empty and is null
     * after clearMgc.
     */
    public static volatile String mgc = "";

    public static void clearMgc() {
        mgc = null;
    }

    public static String getHttpRandomHost(String str) {
        CalraDexRoute calraDexRoute = (CalraDexRoute) JsonUtil.fromJson(str, CalraDexRoute.class);
        if (calraDexRoute == null) {
            Logger2.error("CalraDexRouteController", "getHttpRandomHost cloudUserRoute is empty");
            return "";
        }
        return getRandomHostFromList(calraDexRoute.getAddress());
    }

    /**
     * The raw list's entries are cast to String, so a non-string entry throws ClassCastException.
     */
    public static String getRandomHostFromList(List list) {
        if (list == null || list.isEmpty()) {
            Logger2.error("CalraDexRouteController", "getHttpRandomHost error addressList is null");
            return "";
        }
        int size = list.size();
        Logger2.info("CalraDexRouteController", "getHttpRandomHost addressList size:" + size);
        String str = (String) list.get(randomIndex(size));
        Logger2.info("CalraDexRouteController", "getHttpRandomHost address:" + str);
        return str;
    }

    public static String getMgc() {
        String str;
        if (mgc != null) {
            str = mgc;
        } else {
            str = "";
        }
        if (TextUtils.isEmpty(str)) {
            Logger2.error("CalraDexRouteController", "getMgc is empty");
        }
        return str;
    }

    // For a positive size, i % (i + 1) is i itself, so the result lies in [0, i).
    public static int randomIndex(int i) {
        return new SecureRandom().nextInt(i % (i + 1));
    }

    public static void setMgc(String str) {
        Logger2.info("CalraDexRouteController", "setMgc new_mgc:" + str);
        mgc = str;
    }
}
