/*
 * The status part of a server reply, mapped by Gson: a success flag, a code and a message.
 */
package com.ea.recipesoffline.model

data class BaseResponse(

    @com.google.gson.annotations.SerializedName("Success") val success: Boolean,
    @com.google.gson.annotations.SerializedName("ResponseCode") val responseCode: Int,
    @com.google.gson.annotations.SerializedName("ResponseMessage") val responseMessage: String
)
