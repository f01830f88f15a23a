/*
 * Builds request bundles for the main endpoint. The version check sends the client's versions
 * under "versions" and reduces the server reply to one int through ApiVersionMatcher. The update
 * and clear dictionary requests go through processRemoteDict, are tagged with the calling package
 * and the doInstantly flag, and return the reply bundle unchanged.
 */
package search.proxy;

import android.net.Uri;
import android.os.Bundle;

import app.bundle.call.BundleCallBase;

import com.oplus.dmp.sdk.GlobalContext;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.utils.GsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import providercall.BundleProviderCall;
import versions.ApiVersionMatcher;

/**
 * Calls the "main" endpoint of the dmp server for API version checks and remote dictionaries.
 */
public class SearchManager2 {

    public final BundleCallBase client = new BundleProviderCall("com.oplus.dmp.server", "main");

    /**
     * <p>
     * This method is used to check the server API version.
     *</p>
     * @param searchApiVersionArray , the client api version array.
     * @return result:
     *          -1 -- the call failed or the server reported no API version.
     *          otherwise -- the result of {@link ApiVersionMatcher#matchVersion}
     */
    public int checkApiVersion(int[] searchApiVersionArray) {
        int[] versionArray = searchApiVersionArray;
        Bundle bundle = new Bundle();
        bundle.putIntArray("versions", versionArray);
        Bundle bundle2 = (Bundle)this.client.invoke("checkVersion", bundle);
        if (bundle2 == null) {
            return -1;
        }
        int[] dmpVersionArray = bundle2.getIntArray("api_versions");
        // An api_versions array takes precedence; if it is absent or empty, the single int stored
        // under result is used instead.
        if (dmpVersionArray != null && dmpVersionArray.length > 0) {
            Logger.d("SearchManager", "checkApiVersion, dmpVersionArray: " + Arrays.toString(dmpVersionArray));
            return ApiVersionMatcher.matchVersion(versionArray, dmpVersionArray);
        }
        int dmpOldVersion = bundle2.getInt("result");
        // getInt gives 0 for a missing key, so an absent, zero or negative result is mapped to -1.
        if (dmpOldVersion <= 0) {
            return -1;
        }
        Logger.d("SearchManager", "checkApiVersion, dmpVersion: " + dmpOldVersion);
        // The single server version is wrapped in a one-element array so both paths use the same
        // matcher; for example, a result of 3 is matched as {3}.
        return ApiVersionMatcher.matchVersion(versionArray, new int[]{dmpOldVersion});
    }



    public Bundle updateDictionaries(List<?> list, List<Uri> uris, boolean z) {
        Bundle bundle = new Bundle();
        // The URIs are copied into an ArrayList because putParcelableArrayList needs that type; a
        // null uris list would throw here.
        bundle.putParcelableArrayList("uris", new ArrayList<>(uris));
        bundle.putString("method", "update");
        // The dictionary configs are sent as a single JSON string rather than as parcelables.
        bundle.putString("dictConfigs", GsonHelper.toJson(list));
        bundle.putString("callingPackage", GlobalContext.getPackageName());
        bundle.putBoolean("doInstantly", z);
        return (Bundle) this.client.invoke("processRemoteDict", bundle);
    }

    public Bundle clearDictionaries(List<String> list, boolean z) {
        Bundle bundle = new Bundle();
        bundle.putString("callingPackage", GlobalContext.getPackageName());
        bundle.putBoolean("doInstantly", z);
        bundle.putString("method", "clear");
        // The names are copied into an ArrayList for putStringArrayList; this call differs from
        // the update only in its method string and payload keys.
        bundle.putStringArrayList("dictNames", new ArrayList(list));
        return (Bundle) this.client.invoke("processRemoteDict", bundle);
    }

}
