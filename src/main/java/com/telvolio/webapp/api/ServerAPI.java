/*
 * Retrofit interface for two GET calls, advertising info and update info, each taking its full URL
 * per call and sending inid with its own query parameters.
 */
package com.telvolio.webapp.api;

import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.UpdateMode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 服务器接口：广告与升级信息
 */
public interface ServerAPI {

    @GET
    Call<AdveMode> getAdvInfo(@Url String url, @Query("inid") String id, @Query("position") String position);

    @GET
    Call<UpdateMode> getUpdateInfo(@Url String url, @Query("inid") String inid,
                                   @Query("versionCode") String versionCode, @Query("baseInfo") String baseInfo);
}
