/*
 * Fetches the house advertisement for the current build flavor over Retrofit and passes it to a
 * callback. The call is asynchronous, and the callback runs on the main thread through ApiClient's
 * callback executor.
 */
package com.ea.recipesoffline.ads

import com.ea.recipesoffline.BuildConfig
import com.ea.recipesoffline.api.Api
import com.ea.recipesoffline.api.ApiClient
import com.ea.recipesoffline.model.Advertisement
import com.ea.recipesoffline.model.GetAdsResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdManager {

    /**
     * Gives the app's advertisement, or null when the server says no or the call fails.
     */
    fun getAds(callback: (Advertisement?) -> Unit) {
        val api = ApiClient.shared.client.create(Api::class.java)
        api.getAds(BuildConfig.FLAVOR).enqueue(object : Callback<GetAdsResponse> {
            override fun onResponse(call: Call<GetAdsResponse>, response: Response<GetAdsResponse>) {
                val body = response.body()
                // For a non-2xx response Retrofit's body() is null, so that case yields null, just
                // as a false or missing success flag does.
                callback(if (body?.baseResponse?.success == true) body?.advertisement else null)
            }

            override fun onFailure(call: Call<GetAdsResponse>, t: Throwable) {
                callback(null)
            }
        })
    }

    companion object {
        val shared = AdManager()
    }
}
