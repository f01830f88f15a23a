package crashreport;

import meta.tag.KvProperties;

/**
 * Supplies crash filtering, extra key-value properties and the module version for crash reports.
 */
public interface CrashListener {

    boolean filter(Thread thread, Throwable throwable);

    KvProperties getKvProperties();

    String getModuleVersion();
}
