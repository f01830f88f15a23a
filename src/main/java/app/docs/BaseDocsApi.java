package app.docs;

/**
 * Common type of the online-docs Retrofit services (TencentDocsApi, CalviRoApi) that
 * DriveNetworkHelper hands out by browser type.
 */
public interface BaseDocsApi {
}
