/*
 * Assembles OkHttp clients for cloud requests by stacking a fixed sequence of interceptors and
 * handing them to CloudOkHttpCreator, together with a TapHttpControl built from the context.
 * buildClient is the shared path: the default, basic and minimal clients differ only in whether
 * the schr/428 pair is inserted and in whether LogQpsInterceptor or ClientQpsInterceptor is used.
 * The speed-limit client has its own shorter chain, with a random-host step where the others
 * replace the host. It also asks the creator to enable speed limiting and the IO connection pool.
 * Logging detail depends on whether the configured CloudEnv is RELEASE.
 */
package fenvenia;

import android.content.Context;

import com.heytap.cloudkit.libcommon.config.CloudEnv;
import com.heytap.cloudkit.libcommon.netrequest.TapHttpControl;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.CloudLoggingInterceptor;

import cloudcontext.CloudAppContext;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import cloud.landevex.CtaInterceptor;
import cloud.landevex.ShutDownInterceptor;
import cloud.landevex.SwitchCloseInterceptor;
import cloud.landevex.CheckTokenInterceptor;
import cloud.landevex.TokenExpireRetryInterceptor;
import cloud.landevex.Code222Interceptor;
import cloud.landevex.Code301Interceptor;
import cloud.landevex.Code402Interceptor;
import cloud.landevex.Code403Interceptor;
import cloud.landevex.Code407Interceptor;
import cloud.landevex.Code428Interceptor;
import cloud.landevex.Code429Interceptor;
import cloud.landevex.DeniedTimeInterceptor;
import cloud.landevex.GzipRequestInterceptor;
import cloud.landevex.CloudHeaderInterceptor;
import cloud.landevex.HttpRetryInterceptor;
import interceptor.InnermostInterceptor;
import cloud.landevex.RandomHostInterceptor;
import cloud.landevex.ServerErrorRetryInterceptor;
import cloud.landevex.ReplaceHostInterceptor;
import interceptor.ResponseCheckInterceptor;
import cloud.landevex.RespDecryptInterceptor;
import cloud.landevex.RegionStateInterceptor;
import cloud.landevex.CheckSchrInterceptor;
import cloud.landevex.LogQpsInterceptor;
import cloud.landevex.ClientQpsInterceptor;

import app.logging.Logger2;

/**
 *  Responsible for creating Okhttp client
 */
public abstract class CloudClientFactory {

    // Customize ordinary Okhttp request client
    public static OkHttpClient createDefaultClient(Context context)
    {
        // Full chain: includes the schr and 428 checks, and uses the log-QPS interceptor instead
        // of the client-QPS one.
        return buildClient(context, true, true);
    }

    // Customize logging session template
    public static CloudLoggingInterceptor createLoggingInterceptor() {
        // Routes every logged message to Logger2 at debug level under the "Net" tag; the callers
        // set the level afterwards.
        CloudLoggingInterceptor logInterceptor = new CloudLoggingInterceptor(new CloudLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger2.debug("Net", message);
            }
        });
        return logInterceptor;
    }

    // Customize the most basic Okhttp request client
    public static OkHttpClient createBasicClient(Context context)
    {
        // Keeps the schr and 428 checks but uses ClientQpsInterceptor; CloudRetrofitProvider
        // builds its default Retrofit on this client.
        return buildClient(context, true, false);
    }

    /**
     * hasSchr inserts CheckSchrInterceptor and Code428Interceptor right after the QPS step, and
     * hasLogQps picks LogQpsInterceptor over ClientQpsInterceptor. Every other interceptor is
     * always added, so the chain holds 23 entries, or 25 with hasSchr.
     */
    public static OkHttpClient buildClient(Context context, boolean hasSchr, boolean hasLogQps)
    {
        // Raw list: CloudOkHttpCreator casts each element to Interceptor, so only Interceptor
        // instances may be added.
        List interceptors = new ArrayList();
        CtaInterceptor ctaInterceptor = new CtaInterceptor();
        ShutDownInterceptor shutDownInterceptor = new ShutDownInterceptor();
        RegionStateInterceptor regionStateInterceptor = new RegionStateInterceptor();
        ReplaceHostInterceptor replaceHostInterceptor = new ReplaceHostInterceptor();
        CloudHeaderInterceptor headerInterceptor = new CloudHeaderInterceptor(context);
        HttpRetryInterceptor headerRetryInterceptor = new HttpRetryInterceptor();
        CheckTokenInterceptor tokenInterceptor = new CheckTokenInterceptor();
        CheckSchrInterceptor schrInterceptor = new CheckSchrInterceptor();
        ServerErrorRetryInterceptor serverErrorRetryInterceptor = new ServerErrorRetryInterceptor();
        Code403Interceptor code403Interceptor = new Code403Interceptor();
        Code407Interceptor code407Interceptor = new Code407Interceptor();
        TokenExpireRetryInterceptor tokenExpireInterceptor = new TokenExpireRetryInterceptor();
        Code402Interceptor code402Interceptor = new Code402Interceptor();
        Code428Interceptor code428Interceptor = new Code428Interceptor();

        ResponseCheckInterceptor respCheckInterceptor = new ResponseCheckInterceptor();
        Code222Interceptor code222Interceptor = new Code222Interceptor();
        Code301Interceptor code301Interceptor = new Code301Interceptor();
        Code429Interceptor code429Interceptor = new Code429Interceptor();
        ClientQpsInterceptor clientQpsInterceptor = new ClientQpsInterceptor();
        LogQpsInterceptor logQpsInterceptor = new LogQpsInterceptor();
        DeniedTimeInterceptor deniedTimeInterceptor = new DeniedTimeInterceptor();
        RespDecryptInterceptor respDecryptInterceptor = new RespDecryptInterceptor();
        GzipRequestInterceptor gzipInterceptor = new GzipRequestInterceptor();
        InnermostInterceptor innermostInterceptor = new InnermostInterceptor();

        CloudLoggingInterceptor loggingInterceptor = createLoggingInterceptor();
        // Any env other than RELEASE logs at BODY level, and RELEASE logs at BASIC level.
        if (CloudAppContext.getCloudConfig().getEnv() != CloudEnv.RELEASE)
        {
            loggingInterceptor.setLevel(CloudLoggingInterceptor.Level.BODY);
        }
        else
        {
            loggingInterceptor.setLevel(CloudLoggingInterceptor.Level.BASIC);
        }

        // Order matters: OkHttp runs application interceptors in the order they are added. The
        // CTA, switch, shutdown and region steps therefore see each request before the host,
        // header and token steps, and InnermostInterceptor, added last, sits closest to the
        // network.
        interceptors.add(ctaInterceptor);
        interceptors.add(new SwitchCloseInterceptor());
        interceptors.add(shutDownInterceptor);
        interceptors.add(regionStateInterceptor);
        interceptors.add(replaceHostInterceptor);
        interceptors.add(headerInterceptor);
        interceptors.add(tokenInterceptor);
        interceptors.add(deniedTimeInterceptor);
        if (hasLogQps)
            interceptors.add(logQpsInterceptor);
        else
            interceptors.add(clientQpsInterceptor);
        // When present, the schr and 428 checks sit between the QPS step and
        // ResponseCheckInterceptor, so they wrap everything added after them.
        if (hasSchr)
        {
            interceptors.add(schrInterceptor);
            interceptors.add(code428Interceptor);
        }
        interceptors.add(respCheckInterceptor);
        interceptors.add(headerRetryInterceptor);
        interceptors.add(serverErrorRetryInterceptor);
        interceptors.add(code222Interceptor);
        interceptors.add(code402Interceptor);
        interceptors.add(code403Interceptor);
        interceptors.add(code407Interceptor);
        interceptors.add(tokenExpireInterceptor);
        interceptors.add(code301Interceptor);
        interceptors.add(code429Interceptor);
        // Placed inside the retry and status-code interceptors, so every attempt they issue passes
        // through logging. Placed outside RespDecryptInterceptor and GzipRequestInterceptor, so it
        // sees requests before the gzip step and responses after the decrypt step.
        interceptors.add(loggingInterceptor);
        interceptors.add(respDecryptInterceptor);
        interceptors.add(gzipInterceptor);
        interceptors.add(innermostInterceptor);

        // ClientConfig carries fixed 30, 40 and 40 second connect, write and read timeouts; only
        // httpControl is filled in here.
        CloudOkHttpCreator.ClientConfig config = new CloudOkHttpCreator.ClientConfig();
        config.httpControl = TapHttpControl.with(context).build();

        // createClient passes false for both the speed limit and the IO connection pool.
        OkHttpClient client = CloudOkHttpCreator.createClient(config, interceptors);
        return client;
    }

    // Customize a client with speed limit
    public static OkHttpClient createSpeedLimitClient(Context context)
    {
        // Shorter chain with no host replacement, no 222 or 301 handling, and no decrypt, gzip or
        // innermost step. The two retry interceptors come right after the region check, so they
        // sit outside the header, token and status-code steps.
        List interceptors = new ArrayList();
        CtaInterceptor ctaInterceptor = new CtaInterceptor();
        ShutDownInterceptor shutDownInterceptor = new ShutDownInterceptor();
        RegionStateInterceptor regionStateInterceptor = new RegionStateInterceptor();
        HttpRetryInterceptor headerRetryInterceptor = new HttpRetryInterceptor();
        ServerErrorRetryInterceptor serverErrRetryInterceptor = new ServerErrorRetryInterceptor();
        CloudHeaderInterceptor headerInterceptor = new CloudHeaderInterceptor(context);
        RandomHostInterceptor randomHostInterceptor = new RandomHostInterceptor();
        CheckTokenInterceptor tokenInterceptor = new CheckTokenInterceptor();
        CheckSchrInterceptor schrInterceptor = new CheckSchrInterceptor();
        Code402Interceptor code402Interceptor = new Code402Interceptor();
        Code403Interceptor code403Interceptor = new Code403Interceptor();
        Code407Interceptor code407Interceptor = new Code407Interceptor();
        TokenExpireRetryInterceptor tokenExpireInterceptor = new TokenExpireRetryInterceptor();
        CloudLoggingInterceptor loggingInterceptor = createLoggingInterceptor();

        ClientQpsInterceptor clientQpsInterceptor = new ClientQpsInterceptor();
        DeniedTimeInterceptor deniedTimeInterceptor = new DeniedTimeInterceptor();
        Code428Interceptor code428Interceptor = new Code428Interceptor();
        ResponseCheckInterceptor respCheckInterceptor = new ResponseCheckInterceptor();
        Code429Interceptor code429Interceptor = new Code429Interceptor();
        // Outside RELEASE this client logs HEADERS rather than BODY, unlike the chain in
        // buildClient.
        if (CloudAppContext.getCloudConfig().getEnv() != CloudEnv.RELEASE)
        {
            loggingInterceptor.setLevel(CloudLoggingInterceptor.Level.HEADERS);
        }
        else
        {
            loggingInterceptor.setLevel(CloudLoggingInterceptor.Level.BASIC);
        }
        interceptors.add(ctaInterceptor);
        interceptors.add(new SwitchCloseInterceptor());
        interceptors.add(shutDownInterceptor);
        interceptors.add(regionStateInterceptor);
        interceptors.add(headerRetryInterceptor);
        interceptors.add(serverErrRetryInterceptor);
        // Here the schr check is always on and runs before RandomHostInterceptor, earlier than in
        // buildClient, where it follows the QPS step.
        interceptors.add(schrInterceptor);
        interceptors.add(randomHostInterceptor);
        interceptors.add(headerInterceptor);
        interceptors.add(tokenInterceptor);
        interceptors.add(code402Interceptor);
        interceptors.add(code403Interceptor);
        interceptors.add(code407Interceptor);
        interceptors.add(tokenExpireInterceptor);
        interceptors.add(deniedTimeInterceptor);
        interceptors.add(clientQpsInterceptor);
        interceptors.add(code428Interceptor);
        interceptors.add(respCheckInterceptor);
        interceptors.add(code429Interceptor);
        // Logging is added last, so in this chain it is the interceptor nearest the network.
        interceptors.add(loggingInterceptor);

        CloudOkHttpCreator.ClientConfig config = new CloudOkHttpCreator.ClientConfig();
        config.httpControl =  TapHttpControl.with(context).build();

        // The two true flags enable speed limiting by reflection and let the creator install the
        // IO connection pool when the server config allows it.
        OkHttpClient client = CloudOkHttpCreator.buildClient(config, interceptors, true, true);
        return client;
    }

    // Customize an Okhttp request client without the schr and 428 checks
    public static OkHttpClient createMinimalClient(Context context)
    {
        // Both flags off: no schr or 428 checks, and ClientQpsInterceptor;
        // CloudRetrofitProvider.createNoInterceptorRetrofit builds on this client.
        return buildClient(context, false, false);
    }
}
