/*
 * Holds lists of relative directory paths grouped by sharing source, each ending in the platform
 * separator so they can be joined onto a root or matched as path prefixes. It also forwards
 * category-name lookups to FileCategoryNames.
 */
package app.category;

import java.io.File;

public abstract class SharePaths {
    /**
     * With a '/' separator the second entry becomes "Download/Bluetooth/", a nested path built
     * from two segments.
     */
    public static final String[] bluetoothDirs = {"bluetooth" + File.separator, "Download" + File.separator + "Bluetooth" + File.separator};
    /**
     * This array and the next two share one shape: a top-level share folder plus the same folder
     * name under Documents, Movies, Music, Pictures and Download, six entries in all.
     */
    public static final String[] onePlusDirs = {"FabrikamShare" + File.separator, "Documents" + File.separator + "Fabrikam Share" + File.separator, "Movies" + File.separator + "Fabrikam Share" + File.separator, "Music" + File.separator + "Fabrikam Share" + File.separator, "Pictures" + File.separator + "Fabrikam Share" + File.separator, "Download" + File.separator + "Fabrikam Share" + File.separator};
    public static final String[] realmeDirs = {"Contoso Share" + File.separator, "Documents" + File.separator + "Contoso Share" + File.separator, "Movies" + File.separator + "Contoso Share" + File.separator, "Music" + File.separator + "Contoso Share" + File.separator, "Pictures" + File.separator + "Contoso Share" + File.separator, "Download" + File.separator + "Contoso Share" + File.separator};
    public static final String[] oppoDirs = {"Northwind Share" + File.separator, "Documents" + File.separator + "Northwind Share" + File.separator, "Movies" + File.separator + "Northwind Share" + File.separator, "Music" + File.separator + "Northwind Share" + File.separator, "Pictures" + File.separator + "Northwind Share" + File.separator, "Download" + File.separator + "Northwind Share" + File.separator};
    public static final String[] downloadDirs = {"Download" + File.separator};

    /**
     * Static shortcut to the shared FileCategoryNames instance, so callers need not reach it
     * directly.
     */
    public static String getCategoryName(int category) {
        return FileCategoryNames.instance.getCategoryName(category);
    }

}
