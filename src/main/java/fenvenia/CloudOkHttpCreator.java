/*
 * Turns a ClientConfig and an interceptor list into an OkHttpClient. It applies the fixed
 * timeouts, passes httpControl to the builder's config method by reflection, and adds interceptors
 * in list order. On request it also enables speed limiting and a small IO connection pool.
 */
package fenvenia;

import util.ReflectUtil;

import com.heytap.okhttp.extension.HeyConfig;

import cloudcontext.CloudAppContext;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import app.logging.Logger2;

/**
 * Create and customize various Okhttp clients(buildClient)
 */
public abstract class CloudOkHttpCreator {

    /**
     * Timeouts are in seconds and final. httpControl is untyped and is handed to the reflected
     * config(HeyConfig) call.
     */
    public static class ClientConfig {
        public final int connectTimeout = 30;
        public final int writeTimeout = 40;
        public final int readTimeout = 40;
        public Object httpControl;
    }

    public static OkHttpClient createClient(ClientConfig config,List interceptors){
        return buildClient(config, interceptors, false, false);
    }


    public static OkHttpClient buildClient(ClientConfig config, List interceptors, boolean hasSpeedLimit, boolean isIoClient)
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A null config skips both the timeouts and the reflective config call, leaving OkHttp's
        // defaults.
        if (config != null)
        {
            builder.connectTimeout(config.connectTimeout, TimeUnit.SECONDS);
            builder.writeTimeout(config.writeTimeout, TimeUnit.SECONDS);
            builder.readTimeout(config.readTimeout, TimeUnit.SECONDS);
            try
            {
                // Only ClassNotFoundException is caught here; it is printed, and the build
                // continues without that config.
                ReflectUtil.invokeMethod(builder, "config", new Class[]{HeyConfig.class}, new Object[]{config.httpControl});
            } catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        // Each element is cast to Interceptor, so a non-Interceptor entry throws
        // ClassCastException.
        if(interceptors != null)
        {
            Iterator it = interceptors.iterator();
            while(it.hasNext())
            {
                Interceptor okHttpInterceptor = (Interceptor)it.next();
                builder.addInterceptor(okHttpInterceptor);
            }
        }

        if(hasSpeedLimit)
        {
            enableSpeedLimitByReflection(builder);
        }

        // The pool applies only to IO clients, and only when maxIoIdleConnections is 1 to 5. For
        // example, 3 gives a pool of 3 idle connections kept alive for 5 minutes, while 0 or 6
        // leaves OkHttp's default pool.
        if(isIoClient && CloudAppContext.getCloudServerConfig()!=null && CloudAppContext.getCloudServerConfig().maxIoIdleConnections > 0
                && CloudAppContext.getCloudServerConfig().maxIoIdleConnections <=5)
        {
            final int MaxIdleConnections = CloudAppContext.getCloudServerConfig().maxIoIdleConnections;
            final long KeepAliveDuration = 5;
            builder.connectionPool(new ConnectionPool(MaxIdleConnections, KeepAliveDuration, TimeUnit.MINUTES));
        }

        OkHttpClient client = builder.build();
        return client;
    }

    public static void enableSpeedLimitByReflection(OkHttpClient.Builder builder)
    {
        // Scans only the methods declared on the builder's own class and calls the first one named
        // enableSpeedLimit with true. If none exists nothing happens, and any reflection failure
        // is logged rather than thrown.
        Method[] builderMethods = builder.getClass().getDeclaredMethods();
        try
        {
            for (Method method : builderMethods)
            {
                if ("enableSpeedLimit".equals(method.getName()))
                {
                    method.invoke(builder, true);
                    break;
                }
            }
        } catch (Exception e)
        {
            Logger2.error("CloudOkHttpCreator", "CloudReflectUtil enableSpeedLimit failed, " + e.getMessage());
        }
    }
}
