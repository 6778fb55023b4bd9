/*
 * The reply type of Api.getAds, pairing the status BaseResponse with one Advertisement.
 */
package com.ea.recipesoffline.model

data class GetAdsResponse(

    @com.google.gson.annotations.SerializedName("BaseResponse") val baseResponse: BaseResponse,
    @com.google.gson.annotations.SerializedName("Advertisement") val advertisement: Advertisement
)
