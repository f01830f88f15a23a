/*
 * Declares Retrofit calls for the king-docs backend, split between authorization routes under auth
 * and document operations under person-space. Each method takes a Kotlin Continuation as its last
 * parameter, which Retrofit treats as a suspend function; the Object return carries either the
 * result or the suspension marker. Every payload comes back wrapped in BaseResponse. The leading
 * slash on each path makes it resolve against the base URL's host, dropping any path the base URL
 * has.
 */
package app.docs;

import com.oplus.filemanager.melvirex.data.model.calviro.DocumentListsRequest;
import com.oplus.filemanager.melvirex.data.model.calviro.CalviRoBatchDeleteRequest;
import com.oplus.filemanager.melvirex.data.model.calviro.CalviRoDocumentListsResponse;
import com.oplus.filemanager.melvirex.data.model.calviro.CalviRoFileEditUrlResp;
import com.oplus.filemanager.melvirex.data.model.calviro.CalviRoRenameRequest;
import com.oplus.filemanager.melvirex.data.model.calviro.CalviRoSearchRequest;

import app.model.AuthorizationPath;
import app.model.AuthorizationState;
import app.model.BaseResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

public interface CalviRoApi extends BaseDocsApi {

    @GET("/owork-server/mobile/king-docs/v1/auth/info")
    Object getAuthInfo(Continuation<? super BaseResponse<AuthorizationState>> continuation);

    /**
     * code and state go out as query parameters, and Retrofit leaves a parameter out of the URL
     * when its value is null.
     */
    @GET("/owork-server/mobile/king-docs/v1/auth/callback")
    Object authCallback(
        @Query("code") String code,
        @Query("state") String state,
        Continuation<? super BaseResponse<Object>> continuation
    );

    /**
     * Unlike TencentDocsApi.clearAuth, the response body here is typed as String.
     */
    @POST("/owork-server/mobile/king-docs/v1/person-space/clear-auth")
    Object clearAuth(Continuation<? super BaseResponse<String>> continuation);

    @GET("/owork-server/mobile/king-docs/v1/auth/check")
    Object checkAuth(@Query("redirectUrl") String redirectUrl, Continuation<? super BaseResponse<AuthorizationPath>> continuation);

    /**
     * Sits under the mini-program prefix rather than the plain mobile one, and takes no arguments.
     */
    @GET("/owork-server/mobile/mini-program/king-docs/v1/auth/build")
    Object buildAuthUrl(Continuation<? super BaseResponse<AuthorizationPath>> continuation);

    @POST("/owork-server/mobile/king-docs/v1/person-space/file-list")
    Object getFileList(@Body DocumentListsRequest request, Continuation<? super BaseResponse<CalviRoDocumentListsResponse>> continuation);

    @POST("/owork-server/mobile/king-docs/v1/person-space/bach-delete")
    Object batchDeleteCalviRoFiles(@Body CalviRoBatchDeleteRequest request, Continuation<? super BaseResponse<Object>> continuation);

    /**
     * The file id travels as a query parameter on a POST that has no body.
     */
    @POST("/owork-server/mobile/king-docs/v1/person-space/recycled-file")
    Object recycleFile(@Query("fileId") String fileId, Continuation<? super BaseResponse<Object>> continuation);

    @POST("/owork-server/mobile/king-docs/v1/person-space/rename-file")
    Object renameCalviRoFile(@Body CalviRoRenameRequest request, Continuation<? super BaseResponse<Object>> continuation);

    @POST("/owork-server/mobile/king-docs/v1/person-space/search-title-list")
    Object searchTitleList(@Body CalviRoSearchRequest request, Continuation<? super BaseResponse<CalviRoDocumentListsResponse>> continuation);

    /**
     * Like the other fileId lookups below, this is a GET that carries only the query parameter.
     */
    @GET("/owork-server/mobile/king-docs/v1/person-space/get-editUrl-custom")
    Object getEditUrl(@Query("fileId") String fileId, Continuation<? super BaseResponse<CalviRoFileEditUrlResp>> continuation);

    @GET("/owork-server/mobile/king-docs/v1/person-space/get-permission-file")
    Object getPermissionFile(@Query("fileId") String fileId, Continuation<? super BaseResponse<Object>> continuation);

    @GET("/owork-server/mobile/king-docs/v1/person-space/download-file/check")
    Object checkDownloadFile(@Query("fileId") String fileId, Continuation<? super BaseResponse<Object>> continuation);
}
