package com.ea.recipesoffline.api

import com.ea.recipesoffline.model.GetAdsResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface Api {

    /**
     * Sends the identifier as a form field and yields a GetAdsResponse.
     */
    @FormUrlEncoded
    @POST("getAds/")
    fun getAds(@Field("identifier") identifier: String?): Call<GetAdsResponse>

}
