/*
 * Stand-in for the device-connect SDK's service detector (outside this program; no registry serves
 * it). The device-connect system service is absent here: it reports no service and every version
 * comparison falls below. The README names it.
 */
package detection;

public final class ServiceDetector {
    private ServiceDetector() {}

    public static boolean isServiceExisted() {
        return false;
    }

    /** Sign of (installed service version - version); negative when the service is absent. */
    public static int compareVersion(int version) {
        return -1;
    }

    public static int getServiceVersion(int version) {
        return compareVersion(version);
    }
}
