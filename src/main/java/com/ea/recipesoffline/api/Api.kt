package com.ea.recipesoffline.api

import com.ea.recipesoffline.model.GetAdsResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface Api {

    /**
     * Sends the identifier as a form field; the call is named login but posts to getAds/ and
     * yields a GetAdsResponse.
     */
    @FormUrlEncoded
    @POST("getAds/")
    fun login(@Field("identifier") identifier: String?): Call<GetAdsResponse>

}
