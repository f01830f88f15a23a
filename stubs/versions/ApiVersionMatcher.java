/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree; minified names): picks the API version both sides speak.
 */
package versions;

public final class ApiVersionMatcher {
    private ApiVersionMatcher() {
    }

    /** The highest version in both arrays, or -1 when they share none (or either is null). */
    public static int matchVersion(int[] clientVersions, int[] serverVersions) {
        int matched = -1;
        if (clientVersions == null || serverVersions == null) {
            return matched;
        }
        for (int client : clientVersions) {
            for (int server : serverVersions) {
                if (client == server && client > matched) {
                    matched = client;
                }
            }
        }
        return matched;
    }
}
