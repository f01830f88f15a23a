/*
 * Maps a filter type number to a new strategy instance on each call: 1 time, 2 and 3 to 7 to two
 * data-helper filters, 8 drive, 9 third-party app, 11 remote file.
 */
package com.oplus.filemanager.category.globalsearch.manager.filter;

public final class FilterFactory {
    public static final FilterFactory INSTANCE = new FilterFactory();

    public static FilterStrategy createFilter(int filterType) {
        if (filterType == 1) {
            return new TimeFilter();
        }
        if (filterType == 2) {
            return new FilterFromDataHelper();
        }
        if (filterType == 11) {
            return new RemoteFileFilter();
        }
        if (filterType == 8) {
            return new DriveFileFilter();
        }
        // Only 9 skips the switch and reaches ThirdAppFilter; any type not listed, such as 0 or
        // 10, returns null, which callers must handle.
        if (filterType != 9) {
            switch (filterType) {
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    return new FilterExtensionDataHelper();
                default:
                    return null;
            }
        }
        return new ThirdAppFilter();
    }
}
