/*
 * Supplies the base ClientQpsInterceptor with limits for log requests. The count and the time
 * window come from the server config's clientLogQps, and both are 0 when the config or
 * clientLogQps is missing. Request times are kept in one static CopyOnWriteArrayList shared by all
 * instances, so several request threads can read and add to it together.
 */
package cloud.landevex;

import com.heytap.cloudkit.libcommon.netrequest.bean.CloudServerConfig;

import java.util.concurrent.CopyOnWriteArrayList;

import cloudcontext.CloudAppContext;

public class LogQpsInterceptor extends ClientQpsInterceptor{

    public static volatile CopyOnWriteArrayList qpsRecords = new CopyOnWriteArrayList<>();

    @Override
    public int getClientQpsCount() {
        CloudServerConfig cloudServerConfig = CloudAppContext.getCloudServerConfig();
        if (cloudServerConfig == null ||  cloudServerConfig.clientLogQps == null){
            return 0;
        }
        return cloudServerConfig.clientLogQps.count;
    }

    @Override
    public long getClientQpsTime() {
        CloudServerConfig cloudServerConfig = CloudAppContext.getCloudServerConfig();
        if (cloudServerConfig == null ||  cloudServerConfig.clientLogQps == null){
            return 0;
        }
        return cloudServerConfig.clientLogQps.time;
    }

    @Override
    public String getLogTag() {
        return "Interceptor.LogQps";
    }

    @Override
    public CopyOnWriteArrayList getRequestTimes() {
        return qpsRecords;
    }
}
