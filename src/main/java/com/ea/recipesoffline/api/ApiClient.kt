package com.ea.recipesoffline.api

import android.os.Handler
import android.os.Looper
import com.ea.recipesoffline.BuildConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit instance for the ad server, shared through ApiClient.shared.
 */
class ApiClient {

    /**
     * Callbacks are posted to the main thread, so they may touch views.
     */
    val client: Retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.AD_SERVER_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor(Handler(Looper.getMainLooper())::post)
        .build()

    companion object {
        val shared = ApiClient()
    }
}
