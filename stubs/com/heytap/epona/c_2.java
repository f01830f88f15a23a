package com.heytap.epona;

/*
 * Stand-in for the framework entry of the phone maker's IPC framework (Epona; no registry serves it; minified
 * names kept as the code calls them). It works in this process only: providers and channels are
 * registered and looked up here, and a call runs through the interceptors to its provider.
 */
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class c_2 {
    private static final Map<String, b_2> PROVIDERS = new ConcurrentHashMap<>();
    private static final Map<String, sb.a_2> CHANNELS = new ConcurrentHashMap<>();
    private static final List<e_2> INTERCEPTORS = new CopyOnWriteArrayList<>();
    private static volatile g_2 repository;
    private static volatile Context context;

    /** Starts the framework. */
    public static void i(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** A repository asked after this process's own registrations. */
    public static void setRepository(g_2 other) {
        repository = other;
    }

    public static void registerProvider(String name, b_2 provider) {
        PROVIDERS.put(name, provider);
    }

    public static void registerChannel(String name, sb.a_2 channel) {
        CHANNELS.put(name, channel);
    }

    public static void addInterceptor(e_2 interceptor) {
        INTERCEPTORS.add(interceptor);
    }

    public static b_2 findProvider(String name) {
        b_2 provider = PROVIDERS.get(name);
        return provider != null || repository == null ? provider : repository.a(name);
    }

    public static sb.a_2 findChannel(String name) {
        sb.a_2 channel = CHANNELS.get(name);
        return channel != null || repository == null ? channel : repository.b(name);
    }

    /** Runs the request through the interceptors, then to its provider or channel. */
    public static void call(Request request, a_2 callback) {
        new Chain(0, request, callback).proceed();
    }

    private static final class Chain implements e_2.a_2 {
        private final int index;
        private final Request request;
        private final a_2 callback;

        Chain(int index, Request request, a_2 callback) {
            this.index = index;
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Request a() {
            return request;
        }

        @Override
        public a_2 b() {
            return callback;
        }

        @Override
        public boolean c() {
            return false;
        }

        @Override
        public void proceed() {
            if (index < INTERCEPTORS.size()) {
                INTERCEPTORS.get(index).a(new Chain(index + 1, request, callback));
                return;
            }
            b_2 provider = findProvider(request.getComponentName());
            if (provider != null) {
                callback.L0(provider.a(request));
                return;
            }
            sb.a_2 channel = findChannel(request.getComponentName());
            callback.L0(channel != null ? channel.a(request) : Response.c());
        }
    }
}
