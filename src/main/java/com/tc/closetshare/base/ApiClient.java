/*
 * Builds a new Retrofit client on every get, so a change to AppConst.server_url applies to the
 * next caller. The scalars converter is added before Gson, so String and primitive bodies are read
 * as plain text and other types as JSON.
 */
package com.tc.closetshare.base;

import com.tc.closetshare.ApiService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

//클래스 설명 : AppConst.server_url 위에 ApiService를 만든다
public class ApiClient {
    public static ApiService get() {
        return new Retrofit.Builder()
                .baseUrl(AppConst.server_url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
