/*
 * Reads the region code and name from system properties through PropertyReader. It tries
 * RegionKeys keys in a fixed fallback order and returns the first non-empty value.
 */
package app.support2;

import json.RegionKeys;

/**
 * 通过读取系统属性获取地区码和地区名称
 */
public final class RegionUtil {
    public static final RegionUtil INSTANCE;

    public static String TAG = "Track.RegionUtil";

    public final String getRegionCode() {
        PropertyReader propertyReader = PropertyReader.INSTANCE;
        RegionKeys regionKeys = RegionKeys.INSTANCE;
        String regionC = propertyReader.getString(regionKeys.regionCodeKey(), "");
        // Falls back to the backup key only when the primary value is empty; if the backup is
        // empty too, that empty value is returned.
        return regionC.length() == 0 ? propertyReader.getString(regionKeys.regionCodeBackupKey(), "") : regionC;
    }

    public final String getRegionName() {
        PropertyReader propertyReader = PropertyReader.INSTANCE;
        RegionKeys regionKeys = RegionKeys.INSTANCE;
        String regionName = propertyReader.getString(regionKeys.regionNameKey(), "");
        // Four keys are tried in order: name, backup, third, last. The last key's value is
        // returned as is, even when it is empty.
        if (regionName.length() > 0) {
            return regionName;
        } else {
            String regionName_Backup = propertyReader.getString(regionKeys.regionNameBackupKey(), "");
            if (regionName_Backup.length() > 0) {
                return regionName_Backup;
            } else {
                String regionName_Third = propertyReader.getString(regionKeys.regionNameThirdKey(), "");
                if (regionName_Third.length() > 0) {
                    return regionName_Third;
                } else {
                    return propertyReader.getString(regionKeys.regionNameLastKey(), "");
                }
            }
        }
    }

    private RegionUtil() {
    }

    static {
        INSTANCE = new RegionUtil();
    }
}
