/*
 * Declares the tencent-docs counterpart of CalviRoApi: the same five authorization calls, followed
 * by drive operations that tell files apart from folders. Listing goes through a POST filter
 * request. Single deletes and renames have separate file and folder routes, and batch deletion
 * uses a self route with its own response type. Export is split into two calls with distinct
 * request and response models. All payloads come back wrapped in BaseResponse.
 */
package app.docs;

import com.oplus.filemanager.melvirex.data.model.tencent.AsyncExportFileRequest;
import com.oplus.filemanager.melvirex.data.model.tencent.AsyncExportFileResponse;
import com.oplus.filemanager.melvirex.data.model.tencent.BaseFileItem;
import com.oplus.filemanager.melvirex.data.model.tencent.BatchDeleteRequest;
import com.oplus.filemanager.melvirex.data.model.tencent.BatchDeleteResponse;
import com.oplus.filemanager.melvirex.data.model.tencent.DeleteFileRequest;
import com.oplus.filemanager.melvirex.data.model.tencent.DeleteFolderRequest;
import com.oplus.filemanager.melvirex.data.model.tencent.DocumentFilterRequest;
import com.oplus.filemanager.melvirex.data.model.tencent.DocumentListsResponse;
import com.oplus.filemanager.melvirex.data.model.tencent.ExportFileProcessRequest;
import com.oplus.filemanager.melvirex.data.model.tencent.ExportFileProcessResponse;
import com.oplus.filemanager.melvirex.data.model.tencent.RenameFileRequest;
import com.oplus.filemanager.melvirex.data.model.tencent.RenameFolderRequest;
import com.oplus.filemanager.melvirex.data.model.tencent.SearchListResp;
import com.oplus.filemanager.melvirex.data.model.tencent.SearchRequest;

import app.model.AuthorizationPath;
import app.model.AuthorizationState;
import app.model.BaseResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

/**
 * Retrofit service for the tencent-docs routes. It uses suspend methods through Continuation like
 * CalviRoApi, with root-relative paths that ignore any base URL path.
 */
public interface TencentDocsApi extends BaseDocsApi {

    @GET("/owork-server/mobile/tencent-docs/v1/auth/info")
    Object getAuthInfo(Continuation<? super BaseResponse<AuthorizationState>> continuation);

    /**
     * Sends code and state as query parameters on a GET; Retrofit leaves a null value out of the
     * URL.
     */
    @GET("/owork-server/mobile/tencent-docs/v1/auth/callback")
    Object authCallback(
        @Query("code") String code,
        @Query("state") String state,
        Continuation<? super BaseResponse<Object>> continuation
    );

    /**
     * clear-auth sits directly under v1, not under auth or person-space as in CalviRoApi.
     */
    @POST("/owork-server/mobile/tencent-docs/v1/clear-auth")
    Object clearAuth(Continuation<? super BaseResponse<Object>> continuation);

    /**
     * redirectUrl is the only argument besides the continuation, and it is sent as a query
     * parameter.
     */
    @GET("/owork-server/mobile/tencent-docs/v1/auth/check")
    Object checkAuth(@Query("redirectUrl") String redirectUrl, Continuation<? super BaseResponse<AuthorizationPath>> continuation);

    /**
     * Uses the mini-program prefix, as the CalviRoApi counterpart does.
     */
    @GET("/owork-server/mobile/mini-program/tencent-docs/v1/auth/build")
    Object buildAuthUrl(Continuation<? super BaseResponse<AuthorizationPath>> continuation);

    /**
     * Listing is a POST whose filter criteria travel in the request body, and it returns
     * DocumentListsResponse.
     */
    @POST("/owork-server/mobile/tencent-docs/v1/drive/filter")
    Object filterDocuments(@Body DocumentFilterRequest request, Continuation<? super BaseResponse<DocumentListsResponse>> continuation);

    /**
     * Files and folders are renamed through separate routes with separate request types, so the
     * caller has to pick the one that matches the item.
     */
    @POST("/owork-server/mobile/tencent-docs/v1/drive/rename-file")
    Object renameFile(@Body RenameFileRequest request, Continuation<? super BaseResponse<Object>> continuation);

    @POST("/owork-server/mobile/tencent-docs/v1/drive/rename-folder")
    Object renameFolder(@Body RenameFolderRequest request, Continuation<? super BaseResponse<Object>> continuation);

    /**
     * As with renaming, deletion is split by item kind, and both single deletes return an untyped
     * Object body.
     */
    @POST("/owork-server/mobile/tencent-docs/v1/drive/delete-file")
    Object deleteFile(@Body DeleteFileRequest request, Continuation<? super BaseResponse<Object>> continuation);

    @POST("/owork-server/mobile/tencent-docs/v1/drive/delete-folder")
    Object deleteFolder(@Body DeleteFolderRequest request, Continuation<? super BaseResponse<Object>> continuation);

    /**
     * Batch deletion lives under self rather than drive, and it is the only delete that returns a
     * typed BatchDeleteResponse.
     */
    @POST("/owork-server/mobile/tencent-docs/v1/self/batch")
    Object batchDelete(@Body BatchDeleteRequest request, Continuation<? super BaseResponse<BatchDeleteResponse>> continuation);

    /**
     * Posts a BaseFileItem as the body to read metadata, which comes back untyped.
     */
    @POST("/owork-server/mobile/tencent-docs/v1/drive/meta-file")
    Object getFileMeta(@Body BaseFileItem request, Continuation<? super BaseResponse<Object>> continuation);

    @POST("/owork-server/mobile/tencent-docs/v1/drive/search")
    Object search(@Body SearchRequest request, Continuation<? super BaseResponse<SearchListResp>> continuation);

    /**
     * Starts an export and returns AsyncExportFileResponse; the related exportProcessFile call
     * takes its own ExportFileProcessRequest.
     */
    @POST("/owork-server/mobile/tencent-docs/v1/drive/async-export-file")
    Object asyncExportFile(@Body AsyncExportFileRequest request, Continuation<? super BaseResponse<AsyncExportFileResponse>> continuation);

    @POST("/owork-server/mobile/tencent-docs/v1/drive/export-process-file")
    Object exportProcessFile(@Body ExportFileProcessRequest request, Continuation<? super BaseResponse<ExportFileProcessResponse>> continuation);

}
