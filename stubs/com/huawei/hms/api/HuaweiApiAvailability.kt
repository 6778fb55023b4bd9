// Stand-in for Huawei Mobile Services' availability check: asks the package manager whether HMS Core is installed.
package com.huawei.hms.api

import android.content.Context
import android.content.pm.PackageManager

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
}

class HuaweiApiAvailability {

    /**
     * Presence only; HMS also reports an outdated HMS Core.
     */
    fun isHuaweiMobileServicesAvailable(context: Context) = try {
        context.packageManager.getPackageInfo("com.huawei.hwid", 0)
        ConnectionResult.SUCCESS
    } catch (e: PackageManager.NameNotFoundException) {
        ConnectionResult.SERVICE_MISSING
    }

    companion object {
        private val shared = HuaweiApiAvailability()

        @JvmStatic
        fun getInstance() = shared
    }
}
