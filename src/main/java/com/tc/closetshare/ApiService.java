/*
 * Retrofit generates the implementation of this interface. Each method returns an unexecuted Call,
 * which the caller runs synchronously or with enqueue.
 */
package com.tc.closetshare;

import com.tc.closetshare.model.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

//클래스 설명 : Api Response와 관련된 서비스 인터페이스 클래스
public interface ApiService {

    @GET("/sampleshop/front/member/selectMnoFromMid")
    Call<String> selectMnoFromMid(@Query("mid") String userId );

    /**
     * Sends the four values as a form-encoded POST body rather than as query parameters.
     */
    @FormUrlEncoded
    @POST("/sampleshop/app/insertUpdatePushToken")
    Call<BaseResponse> insertUpdatePushToken(@Field("mId") String userId,
                                              @Field("token") String token,
                                              @Field("deviceType") String deviceType,
                                              @Field("useYn") String useYn);

}
