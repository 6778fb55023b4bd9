/*
 * Decides which mobile service platform the device is treated as having. Google Play services win
 * when available. Huawei services are chosen only when the Google check fails and the Huawei check
 * succeeds. A device with neither still gets GOOGLE_SERVICES. A single shared instance is exposed.
 */
package com.ea.recipesoffline.helper

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.huawei.hms.api.HuaweiApiAvailability

class CheckServiceAvailability {

    fun getAvailableService(context: Context): DistributeType {
        val googlePlayServices = GoogleApiAvailability.getInstance()
        return if (googlePlayServices.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) DistributeType.GOOGLE_SERVICES
        else {
            val huaweiMobileServices = HuaweiApiAvailability.getInstance()
            if (huaweiMobileServices.isHuaweiMobileServicesAvailable(context) == com.huawei.hms.api.ConnectionResult.SUCCESS) DistributeType.HUAWEI_SERVICES
            else DistributeType.GOOGLE_SERVICES
        }
    }

    companion object {
        val shared = CheckServiceAvailability()
    }
}
