/*
 * Retrofit interface that declares every HTTP call this network layer makes. The form-encoded
 * POSTs send a string map as form fields to a relative path and return an Observable of
 * LPShortResult wrapping a typed model. The other calls take a full @Url or header values per
 * call. The two downloads and the ranged fetch return a Call instead, so the caller decides when
 * to run them.
 */
package com.baijiayun.network;

import com.baijiayun.network.model.LPShortResult;
import com.baijiayun.playback.bean.ExpressionData;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.bean.mixplayback.PBMixedInfoModel;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.bean.VideoQuizListModel;
import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIService {
    /**
     * Relative paths like this one resolve against the Retrofit base URL, and each map entry
     * becomes one form field.
     */
    @POST("appapi/playback/getPlayInfo")
    @FormUrlEncoded
    Observable<LPShortResult<PBRoomData>> getLoadRoomInfoObservable(@FieldMap Map<String, String> params);

    @POST("appapi/playback/getRoomOutline")
    @FormUrlEncoded
    Observable<LPShortResult<RoomOutlineListBean>> getRoomOutline(@FieldMap Map<String, String> params);

    @POST("vod/video/getPlayUrl")
    @FormUrlEncoded
    Observable<LPShortResult<VideoItem>> getLoadVideoInfoObservable(@FieldMap Map<String, String> params);

    @POST("appapi/mixed_playback/getInfo")
    @FormUrlEncoded
    Observable<LPShortResult<PBMixedInfoModel>> getPBMixedInfoObservable(@FieldMap Map<String, String> params);

    @POST("appapi/playback/getExpressionInfo")
    @FormUrlEncoded
    Observable<LPShortResult<ExpressionData>> getEmojiInfoObservable(@FieldMap Map<String, String> params);

    @POST("appapi/video/getVideoQuizList")
    @FormUrlEncoded
    Observable<LPShortResult<VideoQuizListModel>> getVideoQuizList(@FieldMap Map<String, String> params);

    @POST("appapi/video/saveVideoQuizStuAnswer")
    @FormUrlEncoded
    Observable<LPShortResult<String>> saveVideoQuizAnswer(@FieldMap Map<String, String> params);

    /**
     * Returns the data as a raw JsonElement, so the caller parses it into whatever shape the reply
     * has.
     */
    @POST("appapi/playback/getVideoPlayInfo")
    @FormUrlEncoded
    Observable<LPShortResult<JsonElement>> getCloudVideoItem(@FieldMap Map<String, String> body);

    /**
     * No path is fixed; the whole address comes from url, and each entry of the map named headers
     * is appended as a query parameter.
     */
    @GET
    Observable<ResponseBody> reportSDKVersion(@Url String url, @QueryMap Map<String, String> headers);

    /**
     * Both fixed headers go on every call, and dataSize is sent as x-log-bodyrawsize next to the
     * body, so the caller must pass the size that matches body.
     */
    @Headers({"x-log-apiversion: 0.6.0", "Content-Type: application/json"})
    @POST
    Observable<ResponseBody> requestToAliYunLogServer(@Url String url, @Header("x-log-bodyrawsize") String dataSize, @Body RequestBody body);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * part of the base URL; userAgent replaces the User-Agent header per call.
     */
    @GET("/gs.gif")
    Observable<ResponseBody> requestToStatisticsServer(@Header("User-Agent") String userAgent, @QueryMap Map<String, String> params);

    /**
     * Multipart upload: each entry of params becomes a string part and each entry of fileParams a
     * RequestBody part, all posted to url.
     */
    @Multipart
    @POST
    Observable<ResponseBody> uploadIjkLog(@Url String url, @PartMap Map<String, String> params, @PartMap Map<String, RequestBody> fileParams);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     * Same streaming download, with each map entry added as a request header.
     */
    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url, @HeaderMap Map<String, String> params);


    @GET
    Call<ResponseBody> getXorSourceData(@Url String url, @Header("Range") String range);

}
