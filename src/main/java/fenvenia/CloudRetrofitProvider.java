/*
 * Lazily created singleton that owns the Retrofit instances for cloud calls. Construction at once
 * builds a default Retrofit on the basic client and a support Retrofit on the default client, both
 * from the app context. IO Retrofits are built on demand for each infoType/bodyType pair on the
 * speed-limited client and then cached. When bodyType is 0, the underlying client is also stored
 * by type in limitClients and the registered listener is notified. The plain Retrofit on the
 * minimal client is rebuilt on every createCurrentRetrofit call.
 */
package fenvenia;

import android.content.Context;

import com.heytap.cloudkit.libcommon.netrequest.converter.CloudGsonConverterFactory;
import com.heytap.cloudkit.libcommon.netrequest.converter.CalraDexConverterFactory;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

import cloudcontext.CloudAppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

import app.logging.Logger2;

/**
 *  Provides the Retrofit instances used for cloud requests
 */
public class CloudRetrofitProvider
{
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * provider.
     */
    public static volatile CloudRetrofitProvider instance;
    /**
     * registerListener sets this only while it is still null, so the first non-null registration
     * wins and later ones are ignored.
     */
    public volatile RetrofitSuccessListener listener;
    public Retrofit defaultRetrofit = null;
    /**
     * Keyed by "infoType_bodyType" strings, and read and written only inside synchronized
     * getIoRetrofit.
     */
    public HashMap ioRetrofits;
    public Retrofit supportRetrofit = null;
    /**
     * getLimitClient reads this without a lock while getIoRetrofit writes to it under the instance
     * lock; ConcurrentHashMap allows that without extra locking.
     */
    public ConcurrentHashMap<Integer, OkHttpClient> limitClients;

    public CloudRetrofitProvider() {
        ioRetrofits = new HashMap();
        limitClients = new ConcurrentHashMap();
        // Both Retrofits are built eagerly, so the first getInstance call needs CloudAppContext's
        // context and config to be set, because the client builders read the config's env.
        defaultRetrofit = createDefaultRetrofit(CloudAppContext.getAppContext());
        supportRetrofit = createSupportRetrofit(CloudAppContext.getAppContext());
    }

    public static CloudRetrofitProvider getInstance()
    {
        if (instance == null)
        {
            synchronized (CloudRetrofitProvider.class)
            {
                if (instance == null)
                {
                    instance = new CloudRetrofitProvider();
                }
            }
        }
        return instance;
    }

    // General Retrofit
    public final Retrofit createDefaultRetrofit(Context context)
    {
        CloudRetrofitProvider.RetrofitParams params = new CloudRetrofitProvider.RetrofitParams();
        CloudRetrofitProvider.RetrofitParams.setBaseUrl(params,
                CloudServiceFactory.buildBaseUrl(context));
        CloudRetrofitProvider.RetrofitParams.setClient(params,
                CloudClientFactory.createBasicClient(context));
        List converterFactoryList = new ArrayList();
        converterFactoryList.add(CloudGsonConverterFactory.create());
        Retrofit retrofit = buildRetrofit(params, converterFactoryList,
                new ArrayList());
        return retrofit;
    }

    // Retrofit for IO transfers, built on the speed-limited client
    public final Retrofit createIoRetrofit(Context context, int type, boolean isLimitMax)
    {
        CloudRetrofitProvider.RetrofitParams params = new CloudRetrofitProvider.RetrofitParams();
        CloudRetrofitProvider.RetrofitParams.setBaseUrl(params, CloudServiceFactory.buildBaseUrl(context));
        OkHttpClient ioClient = CloudClientFactory.createSpeedLimitClient(context);
        // Only the limit-max client is cached and announced; other IO clients live only inside
        // their Retrofit.
        if (isLimitMax)
        {
            cacheLimitClient(type, ioClient);
        }

        CloudRetrofitProvider.RetrofitParams.setClient(params, ioClient);
        List converterFactoryList = new ArrayList();
        // Retrofit asks converter factories in the order they were added, so
        // CalraDexConverterFactory gets the first chance at each type and Gson handles the rest.
        converterFactoryList.add(CalraDexConverterFactory.create());
        converterFactoryList.add(CloudGsonConverterFactory.create());
        return buildRetrofit(params, converterFactoryList,
                new ArrayList());
    }

    // Customize Support Retrofit
    public final Retrofit createSupportRetrofit(Context context)
    {
        CloudRetrofitProvider.RetrofitParams params = new CloudRetrofitProvider.RetrofitParams();
        CloudRetrofitProvider.RetrofitParams.setBaseUrl(params,
                CloudServiceFactory.getSupportBaseUrl());
        CloudRetrofitProvider.RetrofitParams.setClient(params,
                CloudClientFactory.createDefaultClient(context));
        List converterFactoryList = new ArrayList();
        converterFactoryList.add(CloudGsonConverterFactory.create());
        return buildRetrofit(params, converterFactoryList,
                new ArrayList());
    }

    // Retrofit on the client without the schr and 428 checks
    public final Retrofit createNoInterceptorRetrofit(Context context)
    {
        CloudRetrofitProvider.RetrofitParams params = new CloudRetrofitProvider.RetrofitParams();
        CloudRetrofitProvider.RetrofitParams.setBaseUrl(params,
                CloudServiceFactory.buildBaseUrl(context));
        CloudRetrofitProvider.RetrofitParams.setClient(params,
                CloudClientFactory.createMinimalClient(context));
        List converterFactoryList = new ArrayList();
        converterFactoryList.add(CloudGsonConverterFactory.create());
        Retrofit retrofit = buildRetrofit(params, converterFactoryList,
                new ArrayList());
        return retrofit;
    }

    // General Retrofit created at construction
    public Retrofit getDefaultRetrofit()
    {
        return defaultRetrofit;
    }

    // IO Retrofit, cached per type and limit type
    public synchronized Retrofit getIoRetrofit(int infoType, int bodyType)
    {
        // Example: infoType 2 and bodyType 0 give the key "2_0". A miss builds a Retrofit with
        // isLimitMax true and caches its client under type 2, and later calls for "2_0" reuse the
        // stored Retrofit.
        String key = infoType + "_" + bodyType;
        Retrofit ioRetrofit = (Retrofit)ioRetrofits.get(key);
        if (ioRetrofit == null)
        {
            ioRetrofit = createIoRetrofit(CloudAppContext.getAppContext(), infoType, bodyType == 0);
            ioRetrofits.put(key, ioRetrofit);
        }

        return ioRetrofit;
    }

    // Speed limit client cached for the given type
    public OkHttpClient getLimitClient(int bodyType)
    {
        // Keys are the infoType values passed to cacheLimitClient, so this returns null until a
        // bodyType-0 IO Retrofit has been built for that type.
        return (OkHttpClient)limitClients.get(Integer.valueOf(bodyType));
    }

    // Support Retrofit created at construction
    public Retrofit getSupportRetrofit()
    {
        return supportRetrofit;
    }

    public interface RetrofitSuccessListener
    {
        void setSuccess();
    }

    public static class RetrofitParams
    {
        public String baseUrl;
        public OkHttpClient client;

        public RetrofitParams() {
        }

        public static String getBaseUrl(CloudRetrofitProvider.RetrofitParams params) {
            return params.baseUrl;
        }

        public static String setBaseUrl(CloudRetrofitProvider.RetrofitParams params, String baseUrl) {
            return params.baseUrl = baseUrl;
        }

        public static OkHttpClient getClient(CloudRetrofitProvider.RetrofitParams params) {
            return params.client;
        }

        public static OkHttpClient setClient(CloudRetrofitProvider.RetrofitParams params, OkHttpClient client) {
            return params.client = client;
        }
    }

    // Build Retrofit
    public final Retrofit buildRetrofit(CloudRetrofitProvider.RetrofitParams retrofitParams, List converterFactoryList, List callFactories) {
        Retrofit.Builder builder = new Retrofit.Builder();
        // The base URL must already be set in params, because Retrofit rejects a null base URL.
        builder.baseUrl(CloudRetrofitProvider.RetrofitParams.getBaseUrl(retrofitParams));
        builder.client(CloudRetrofitProvider.RetrofitParams.getClient(retrofitParams));
        Iterator it;
        if (converterFactoryList != null) {
            it = converterFactoryList.iterator();
            while(it.hasNext()) {
                Converter.Factory converterFactory = (Converter.Factory)it.next();
                builder.addConverterFactory(converterFactory);
            }
        }

        // Every caller in this class passes an empty list, so only Retrofit's built-in call
        // adapters are used.
        if (callFactories != null) {
            it = callFactories.iterator();
            while(it.hasNext()) {
                CallAdapter.Factory callFactory = (CallAdapter.Factory)it.next();
                builder.addCallAdapterFactory(callFactory);
            }
        }

        Retrofit retrofit = builder.build();
        return retrofit;
    }

    /**
     * Not cached: each call builds a new minimal client and a new Retrofit.
     */
    public Retrofit createCurrentRetrofit() {
        return createNoInterceptorRetrofit(CloudAppContext.getAppContext());
    }

    public final void cacheLimitClient(int listType, OkHttpClient ioClient) {
        limitClients.put(listType, ioClient);
        // Notified every time a client is cached, including repeats for the same type, not only
        // the first time.
        if (listener != null) {
            listener.setSuccess();
        }

        Logger2.debug("CloudRetrofitProvider", "setLimitIOHttpClient");
    }

    public void registerListener(CloudRetrofitProvider.RetrofitSuccessListener successListener) {
        if (listener == null) {
            listener = successListener;
        }

    }
}
