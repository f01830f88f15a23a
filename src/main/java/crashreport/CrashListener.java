/*
 * Contract for filtering crashes and supplying activity properties and module version.
 */
package crashreport;

import crashprops.ActivityParams;

public interface CrashListener {

    boolean filter(Thread thread, Throwable throwable);

    ActivityParams getKvProperties();

    String getModuleVersion();
}
