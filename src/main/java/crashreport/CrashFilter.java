/*
 * Abstract hook that decides per StatisticsEntity whether to filter; one instance is kept
 * statically.
 */
package crashreport;

import crashstore.StatisticsEntity;

public abstract class CrashFilter {

    public static CrashFilter instance;

    public abstract boolean shouldFilter(StatisticsEntity properties);

}
