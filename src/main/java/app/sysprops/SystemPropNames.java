/*
 * Builds system property and service name strings. Each getter that takes a boolean returns a
 * fixed name when it is true; otherwise it fills a %s template through formatPropName, which
 * returns an empty string unless decodeKey was set first. The service name getter picks its branch
 * with isOsVersionSupported, which reads a platform constant and the current version once by
 * reflection. It then caches the answer in two volatile flags.
 */
package app.sysprops;

import android.text.TextUtils;
import android.util.Base64;

import cb.KeyMoveViewModel;

import java.nio.charset.Charset;

public abstract class SystemPropNames {
    public static volatile boolean versionChecked = false;
    public static volatile boolean atLeastOs11_3 = false;

    /**
     * Must be assigned before the templated getters are used; while it is null or empty they
     * return an empty string instead of a property name.
     */
    public static String decodeKey;

    public static String getRomVersionProp(boolean bl) {
        return bl
                ? "ro.build.version.oplusrom"
                : SystemPropNames.formatPropName("ro.build.version.%srom");
    }

    public static String getBuildDisplayOtaProp() {
        return "ro.build.display.ota";
    }

    public static String getBuildDisplayIdProp() {
        return "ro.build.display.id";
    }

    public static String getRegionMarkProp(boolean bl) {
        return bl
                ? "ro.vendor.oplus.regionmark"
                : SystemPropNames.formatPropName("ro.%s.regionmark");
    }

    public static String getBuildOtaVersionProp() {
        return "ro.build.version.ota";
    }

    public static String getPipelineRegionProp() {
        return "ro.oplus.pipeline.region";
    }

    public static String getAftersaleRegionProp(boolean bl) {
        return bl
                ? "ro.vendor.oplus.aftersale.region"
                : SystemPropNames.formatPropName("ro.%s.aftersale.region");
    }

    public static String getMarketNameProp(boolean bl) {
        return bl
                ? "ro.vendor.oplus.market.name"
                : SystemPropNames.formatPropName("ro.%s.market.name");
    }

    public static String getRegionProp(boolean bl) {
        return bl
                ? "persist.sys.oplus.region"
                : SystemPropNames.formatPropName("persist.sys.%s.region");
    }

    public static String getIfacePrefix(boolean bl) {
        return bl
                ? "oplusoiface"
                : "oiface";
    }

    public static String getIfaceServiceName() {
        return SystemPropNames.isOsVersionSupported()
                ? "com.oplus.oiface.IOIfaceService"
                : SystemPropNames.formatPropName("com.%s.oiface.IOIfaceService");
    }

    // Fills the placeholder with a token built from the first two characters of the decoded key.
    public static String formatPropName(String template) {
        if (TextUtils.isEmpty(decodeKey)) {
            return "";
        }
        Object[] objectArray = new Object[1];
        // Flag 2 is Base64.NO_WRAP; the decoded text needs at least two characters, or the charAt
        // calls below throw.
        String decoded = new String(Base64.decode(decodeKey, 2), Charset.forName("UTF-8"));
        Character first = decoded.charAt(0);
        Character second = decoded.charAt(1);
        // The token mirrors the first two characters, so characters a and b give abba, which
        // replaces the single %s in the template.
        objectArray[0] = "" + first + second + second + first;
        return String.format(template, objectArray);
    }

    public static boolean isOsVersionSupported() {
        // After the first call has finished, the cached answer is returned without any further
        // reflection.
        if (versionChecked) {
            return atLeastOs11_3;
        }
        Object object = KeyMoveViewModel.getStaticField("com.oplus.os.OplusBuild", "OplusOS_11_3");
        // A missing constant is cached as unsupported, so the reflective lookup is not retried.
        if (object == null) {
            versionChecked = true;
            atLeastOs11_3 = false;
            return atLeastOs11_3;
        }
        int requiredVersion = (Integer) object;
        Object currentVersion = KeyMoveViewModel.invokeMethod("com.oplus.os.OplusBuild", "getOplusOSVERSION", null, null);
        // Equal versions count as supported; this is the only place the flag becomes true, and it
        // is never reset to false afterwards.
        if ((Integer) currentVersion >= requiredVersion) {
            atLeastOs11_3 = true;
        }
        versionChecked = true;
        return atLeastOs11_3;
    }
}
