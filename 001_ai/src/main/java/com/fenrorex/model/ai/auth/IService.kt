/*
 * Retrofit service whose verify call POSTs a BaseMsg of AuthInfo and returns an unexecuted Call of
 * BaseReply; Creator builds it through HttpModel's Gson Retrofit for a base URL.
 */
package com.fenrorex.model.ai.auth

import com.fenrorex.model.ai.entity.AuthInfo
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.http.HttpModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface IService {

    @POST("/mono-biz-app/authDevice/reportAuthByDeviceInfo")
    fun verify(@Body body: BaseMsg<AuthInfo>): Call<BaseReply<AuthInfo>>

    object Creator {

        // Internal, so only code in this module can create the service.
        internal fun newService(baseUrl: String): IService
                = HttpModel.getRetrofitAsGson(baseUrl).create(IService::class.java)
    }
}
