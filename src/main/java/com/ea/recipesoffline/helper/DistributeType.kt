/*
 * The mobile service platform the device is treated as using.
 */
package com.ea.recipesoffline.helper

enum class DistributeType {

    GOOGLE_SERVICES,
    HUAWEI_SERVICES,
}
