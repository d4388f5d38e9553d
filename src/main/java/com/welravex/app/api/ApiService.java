/*
 * Declares the Retrofit endpoints used with the clients built in ApiRetrofit; the base URL comes
 * from whichever Retrofit instance creates the proxy. The face and firmware downloads return Call
 * for synchronous execution. The other methods return Flowable through the RxJava2 call adapter.
 * Every method except downloadResources takes the Authorization header value from its caller, and
 * QueryMap entries are sent as query parameters.
 */
package com.welravex.app.api;

import com.welravex.app.http.bean.BaseEntity;
import com.welravex.app.http.bean.ClientKeyEntity;
import com.welravex.app.http.bean.DialTotalBean;
import com.welravex.app.http.bean.FirmwareBean;
import com.welravex.app.http.bean.ModelBean;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

public interface ApiService {

    /**
     * 下载资源包
     */
    @Streaming
    @GET("drive/d/f/webapi/entry.cgi/CH920_RES_DT_IW300_V1.1.0_20200403.zip?api=SYNO.SynologyDrive.Files&method=download&version=2&files=%5B%22id%3A547468600911339609%22%5D&force_download=true&json_error=true&_dc=1586429549060")
    Flowable<ResponseBody> downloadResources();

    /**
     * 下载表盘文件
     */
    @GET("firmware/ftp/download/faces")
    Call<ResponseBody> downloadFaceFile(@Header(value = "Authorization") String token, @Query("file") String file);

    /**
     * 下载固件文件
     */
    @GET("firmware/ftp/download/firmwares")
    Call<ResponseBody> downloadFirmwareFile(@Header(value = "Authorization") String token, @Query("file") String file);

    // ---------------------- 以上为 Call接口，直接同步返回----------------------


    /**
     * 获取token
     */
    @POST("auth/oauth/token")
    Flowable<ClientKeyEntity> requestToken(@Header(value = "Authorization") String basicToken, @Query("grant_type") String grantType, @Query("client") String clientType);


    /**
     * 获取设备列表
     */
    @GET("firmware/model")
    Flowable<BaseEntity<List<ModelBean>>> getModels(@Header(value = "Authorization") String token, @Query("modelName") String modelName);

    /**
     * 获取最新的固件数据
     */
    @GET("firmware/new")
    Flowable<BaseEntity<FirmwareBean>> getNewFirmware(@Header(value = "Authorization") String token, @QueryMap HashMap<String, String> params);

    /**
     * 获取表盘列表信息
     */
    @GET("firmware/face")
    Flowable<Response<BaseEntity<DialTotalBean>>> getFaces(@Header(value = "Authorization") String token, @QueryMap HashMap<String, Object> params);
}
