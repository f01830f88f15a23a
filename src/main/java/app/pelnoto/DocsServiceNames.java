package app.pelnoto;

import com.velvatra.common.FileManagerStringIds;
import com.velvatra.common.utils.ResourceUtils2;

public abstract class DocsServiceNames {

    public static final String getOnlineDocsName(int chooseAppType) {
        String name;
        // Only type 2052 selects the tencent_docs name. Every other value, including 0, gets
        // calviro.
        if (chooseAppType == 2052) {
            name = ResourceUtils2.getStringRes(FileManagerStringIds.tencent_docs);
        } else {
            name = ResourceUtils2.getStringRes(FileManagerStringIds.calviro);
        }
        return name;
    }
}
