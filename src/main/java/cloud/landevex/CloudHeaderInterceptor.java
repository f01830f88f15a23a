/*
 * Adds the common cloud headers to each request the helper does not skip: device and ROM details,
 * app versions, standard ids, account fields, a timestamp and nonce, and an HMAC-SHA1 signature.
 * The static fields are process-wide state, set through the static setters and read on each
 * intercept, so values such as the trace id, force-allow flag, process state and init time apply
 * to every later request. signRequest builds the signature from the request path, the configured
 * app ids and an MD5 of the body as written into a 1024-limited sink, keyed by the configured
 * secret.
 */
package cloud.landevex;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudForceAllow;
import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudNeedEncrypt;
import com.heytap.cloudkit.libcommon.netrequest.bean.ICloudRequestBody;
import com.heytap.cloudkit.libcommon.utils.CloudDeviceInfoUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.cloudid.CloudStdIdUtil;
import cloud.melberio.AccountInfo;
import cloud.melberio.CloudAccountManager;
import cloudcontext.CloudAppContext;
import io.buffer.LimitedSink;
import app.logging.Logger2;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import settings.SwitchManager;
import util.HashUtil;
import util.InterceptorHelper;
import util.NetworkUtil;

public class CloudHeaderInterceptor implements Interceptor {

    /**
     * Global force flag; it is ORed with the per-method CloudForceAllow annotation into the
     * FORCE-ALLOW header. It is volatile so a value set on one thread is seen by the threads
     * running intercept.
     */
    public static volatile boolean forceAllow = false;
    /**
     * Sent as the TRACEID header only when non-empty.
     */
    public static volatile String traceId = "";
    /**
     * Sent unchanged in the SCHR header on each intercepted request; empty by default.
     */
    public static volatile String schr = "";
    /**
     * Written by setProcState and sent as the PROCSTATE header; it is 0 until set.
     */
    public static int procState;
    /**
     * Sent as the INIT-TIME header; it is 0 until setInitTime is called.
     */
    public static long initTime;

    private static final String TAG = "Interceptor.CloudHeader";
    public Context context;

    public CloudHeaderInterceptor(Context context) {
        // Keeps the application context rather than the passed one, so the interceptor does not
        // hold on to a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Writes the body into a LimitedSink created with a 1024 limit and MD5-hashes the bytes it
     * buffered. An ICloudRequestBody is first told it is writing for the header, with a write
     * length of 1024. A null body, or an IOException during the write, leaves bytes null and
     * yields an empty string.
     */
    public static String bodyMd5(RequestBody body) {
        byte[] bytes = null;
        boolean isLimit = body instanceof ICloudRequestBody;

        if (isLimit) {
            ((ICloudRequestBody) body).setWriteForHead(true);
            ((ICloudRequestBody) body).setWriteLengthForHead(1024);
        }
        try {
            if (null != body) {
                io.buffer.LimitedSink limitedSink = new LimitedSink(1024);
                body.writeTo(limitedSink);
                bytes = limitedSink.buffer().readByteArray();
                limitedSink.close();
            }
        } catch (IOException e) {
            Logger2.error(TAG, "calculateBodyMd5 Exception " + e.getMessage());
        }

        // Cleared even when the write threw, since the IOException is caught above.
        if (isLimit) {
            ((ICloudRequestBody) body).setWriteForHead(false);
        }

        if (null != bytes) {
            String md5 = HashUtil.md5(bytes);
            Logger2.info(TAG, "calculate  bytes.length:" + bytes.length + ", md5:" + md5);
            return md5;
        } else {
            Logger2.error(TAG, "calculateBodyMd5 readByteArray empty");
            return "";
        }
    }

    public static long getInitTime() {
        return initTime;
    }

    /**
     * Puts six parameters into a TreeMap, so they are sorted by key: appId, appPkgId, requestBody,
     * requestTime, resourceId, signAlgorithm. Null values are dropped, and the rest are joined as
     * key=value with '&', without URL encoding. The result is the Base64 HMAC-SHA1 of that string
     * under the app secret key.
     */
    public static String signRequest(Request request, String signAlgorithm, String time) {
        // 拿到请求接口
        List<String> pathSegments = request.url().pathSegments();
        // For a path /v1/files/list the segments are v1, files and list, so the resource id is
        // "files". With fewer than two segments there is no resource id, and an empty signature is
        // sent.
        if (pathSegments.size() < 2) {
            Logger2.debug(TAG, "singStr is empty ! pathSegments < 2");
            return "";
        }
        String resourceId = pathSegments.get(1);
        String appId = CloudAppContext.getConfig().getAppId();
        String appPkgId = CloudAppContext.getConfig().getAppPkgId();
        TreeMap<String, String> paramAll = new TreeMap();
        paramAll.put("appId", appId);
        paramAll.put("appPkgId", appPkgId);
        paramAll.put("signAlgorithm", signAlgorithm);
        paramAll.put("resourceId", resourceId);
        // bodyMd5 returns an empty string for a null or unreadable body, so this entry is kept
        // rather than filtered out.
        String body = CloudHeaderInterceptor.bodyMd5(request.body());
        paramAll.put("requestBody", body);
        paramAll.put("requestTime", time);
        // Keys whose value is null, for example an unset app id, are left out of the sign string
        // entirely.
        Predicate<Map.Entry<String, String>> filterEntry = CloudHeaderInterceptor::isNonNullValue;

        String queryParams = paramAll.entrySet().stream().filter(filterEntry).map(CloudHeaderInterceptor::toQueryPair).collect(Collectors.joining("&"));
        String singStr;
        // The algorithm name is matched ignoring case, and only HMAC1_SK appends the app key;
        // intercept always passes HMAC1_SK.
        if ("HMAC1_SK".equalsIgnoreCase(signAlgorithm)) {
            singStr = queryParams + CloudAppContext.getConfig().getAppKey();
        } else {
            singStr = queryParams;
        }
        // If the HMAC fails, this returns an empty string, which is then sent as the SIGN header.
        return hmacSha1(singStr, CloudAppContext.getConfig().getAppSecretKey());
    }

    public static boolean isNonNullValue(Map.Entry<String, String> entry) {
        return entry.getValue() != null;
    }

    public static String toQueryPair(Map.Entry<String, String> e) {
        return e.getKey() + "=" + e.getValue();
    }

    public static int getUserId() {
        // Android gives each user a block of 100000 uids, so the quotient is the user number: uid
        // 1010123 gives 10, and uid 10123 gives 0.
        return Process.myUid() / 100000;
    }

    public static String getSchr() {
        return schr;
    }

    /**
     * Encrypt signature by HMAC Sha1
     *
     * @param data signature data
     * @param key signature key
     * @return string if encrypt error return empty string
     */
    public static String hmacSha1(String data, String key) {
        // A null key or null data throws NullPointerException, which the catch also turns into the
        // empty result.
        try {
            // get an hmac_sha1 key from the raw key bytes
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            // get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            // compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // encode hmac java byte[] into base64
            return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger2.error(TAG, "hmacSHA1Encrypt Exception " + e.getMessage());
            return "";
        }
    }

    public static boolean isForceAllow() {
        return forceAllow;
    }

    public static void setProcState(int procState) {
        CloudHeaderInterceptor.procState = procState;
    }

    public static void setInitTime(long initTime) {
        CloudHeaderInterceptor.initTime = initTime;
    }

    public static void setForceAllow(boolean forceAllow) {
        CloudHeaderInterceptor.forceAllow = forceAllow;
    }

    public static void setSchr(String schr) {
        CloudHeaderInterceptor.schr = schr;
    }

    public static void setTraceId(String traceId) {
        CloudHeaderInterceptor.traceId = traceId;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Skipped requests pass through unchanged, with none of the headers below.
        if (InterceptorHelper.shouldSkip(this, chain)) {
            return chain.proceed(chain.request());
        }
        Request originalRequest = chain.request();
        Request.Builder newRequest = originalRequest.newBuilder(); // 操作new Request,在CloudKitHeaderInterceptor上做添加公用header
        // The same timestamp string goes into the TIMESTAMP header and into the signed
        // requestTime, so the two always match.
        String requestTimeStamp = String.valueOf(TimeUtils.getCurrentTime());
        CloudNeedEncrypt needEncrypt = (CloudNeedEncrypt) InterceptorHelper.getMethodAnnotation(originalRequest, CloudNeedEncrypt.class);
        CloudForceAllow forceAllow = (CloudForceAllow) InterceptorHelper.getMethodAnnotation(originalRequest, CloudForceAllow.class);
        // Without CloudNeedEncrypt the ENVELOPE header is v1.
        String envelope = needEncrypt != null ? needEncrypt.version() : "v1"; // 标注使用哪一种加密方式
        boolean allowRequest = forceAllow != null ? forceAllow.value() : false; // 标注是否可以强制请求

        // add common header
        newRequest.header("CLOUD-KIT-OS-VERSION", CloudDeviceInfoUtil.getOsRomVersion());
        newRequest.header("CLOUD-KIT-OTA-VERSION", CloudDeviceInfoUtil.getOsOtaVersion());
        newRequest.header("CLOUD-KIT-INIT-TIME", "" + getInitTime());
        newRequest.header("CLOUD-KIT-TIMESTAMP", requestTimeStamp);
        // A fresh random nonce in 0..99999999 for each request.
        newRequest.header("CLOUD-KIT-NONCE", String.valueOf(new SecureRandom().nextInt(100000000)));
        newRequest.header("CLOUD-KIT-VERSION", CloudDeviceInfoUtil.getCloudKitVersionName());
        newRequest.header("CLOUD-KIT-APP-VERSIONNAME", CloudDeviceInfoUtil.getIntegrationAppVersionName(context));
        newRequest.header("CLOUD-KIT-APP-VERSION", CloudDeviceInfoUtil.getIntegrationAppVersionCode(context));
        // 处理机型中文
        newRequest.header("CLOUD-KIT-MODEL", URLEncoder.encode(CloudDeviceInfoUtil.getDeviceName(), StandardCharsets.UTF_8.name()));
        newRequest.header("CLOUD-KIT-BUILD-MODEL", CloudDeviceInfoUtil.getDeviceModel());
        newRequest.header("CLOUD-KIT-REGION", CloudDeviceInfoUtil.getDeviceRegionMark(context));
        newRequest.header("CLOUD-KIT-BRAND", CloudDeviceInfoUtil.getDeviceBrand());
        newRequest.header("CLOUD-KIT-LANGUAGE", CloudDeviceInfoUtil.getDeviceLocaleLanguage());
        newRequest.header("CLOUD-KIT-LANGTAG", CloudDeviceInfoUtil.getDeviceLanguageTag());
        newRequest.header("CLOUD-KIT-APP-PACKAGE", CloudDeviceInfoUtil.getIntegratedAppPackagename(context));

        // 如果配置开启，才使用GUID
        if (CloudAppContext.getConfig().isEnableGuid()) {
            newRequest.header("CLOUD-KIT-STDID-GUID", CloudStdIdUtil.getGuid(context));
        }
        newRequest.header("CLOUD-KIT-STDID-OUID", CloudStdIdUtil.getOuid(context));
        newRequest.header("CLOUD-KIT-STDID-DUID", CloudStdIdUtil.getDuid(context));
        newRequest.header("CLOUD-KIT-OS-UID", String.valueOf(getUserId()));
        // Account info is read fresh on each request. TOKEN is always sent, empty when there is no
        // token, while the ID-* headers are added only when their values are non-empty.
        AccountInfo accountInfo = CloudAccountManager.getInstance().getAccountInfo();
        newRequest.header("CLOUD-KIT-TOKEN", TextUtils.isEmpty(accountInfo.getToken()) ? "" : accountInfo.getToken());
        if (!TextUtils.isEmpty(accountInfo.getDeviceId())) newRequest.header("CLOUD-KIT-ID-DEVICEID", accountInfo.getDeviceId());
        if (!TextUtils.isEmpty(accountInfo.getBrand())) newRequest.header("CLOUD-KIT-ID-BRAND", accountInfo.getBrand());
        if (!TextUtils.isEmpty(accountInfo.getCountry())) newRequest.header("CLOUD-KIT-ID-COUNTRY", accountInfo.getCountry());
        if (!TextUtils.isEmpty(accountInfo.getUid())) newRequest.header("CLOUD-KIT-ID-UID", accountInfo.getUid());

        newRequest.header("CLOUD-KIT-SCHR", CloudHeaderInterceptor.getSchr());
        newRequest.header("CLOUD-KIT-APP-ID", CloudAppContext.getConfig().getAppId());
        newRequest.header("CLOUD-KIT-APP-PKGID", CloudAppContext.getConfig().getAppPkgId());
        newRequest.header("CLOUD-KIT-SIGN-ALGORITHM", "HMAC1_SK");
        // Signed from the original request, so the signature covers the caller's path and body but
        // none of these headers.
        newRequest.header("CLOUD-KIT-SIGN", signRequest(originalRequest, "HMAC1_SK", requestTimeStamp));
        newRequest.header("CLOUD-KIT-ENVELOPE", envelope);
        // The header is the string "true" when either the method annotation or the global flag
        // allows forcing, and "false" otherwise.
        newRequest.header("CLOUD-KIT-FORCE-ALLOW", "" + (allowRequest || isForceAllow()));
        newRequest.header("CLOUD-KIT-ANDROID-OS", CloudDeviceInfoUtil.getAndroidVersion());
        newRequest.header("CLOUD-KIT-NETSTATE", "" + NetworkUtil.getNetState(CloudAppContext.getContext()));
        newRequest.header("CLOUD-KIT-PROCSTATE", "" + procState);

        // URL-encoded in UTF-8, like the model name, because OkHttp rejects non-ASCII characters
        // in header values.
        newRequest.header("CLOUD-KIT-APP-NAME", URLEncoder.encode(CloudDeviceInfoUtil.getIntegratedAppName(context), StandardCharsets.UTF_8.name()));
        newRequest.header("CLOUD-KIT-OTA-ROM-ID", URLEncoder.encode(CloudDeviceInfoUtil.getRomDisplayId(), StandardCharsets.UTF_8.name()));
        newRequest.header("CLOUD-KIT-OTA-ROM-NAME", URLEncoder.encode(CloudDeviceInfoUtil.getRomDisplayOTA(), StandardCharsets.UTF_8.name()));
        newRequest.header("CLOUD-KIT-DEVICE-ID", CloudDeviceInfoUtil.getDeviceId(context));
        if (!TextUtils.isEmpty(traceId)) {
            newRequest.header("CLOUD-KIT-TRACEID", traceId);
        }

        // The switch state is looked up using this class's TAG as the key and is sent only when
        // non-empty.
        String switchValue = SwitchManager.getInstance().getSwitchState(TAG);
        if (!TextUtils.isEmpty(switchValue)) {
            newRequest.header("CLOUD-KIT-SWITCH-STATE", switchValue);
        }

        return chain.proceed(newRequest.build());
    }

}
