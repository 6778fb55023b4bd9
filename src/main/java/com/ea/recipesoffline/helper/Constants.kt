/*
 * Picks the store page URL to open. When Huawei services are detected, it returns the AppGallery
 * page for the offlinerecipes flavor or a second AppGallery page for any other flavor. Otherwise
 * it returns the one Google Play page used by every flavor.
 */
package com.ea.recipesoffline.helper

import android.content.Context
import com.ea.recipesoffline.BuildConfig

class Constants {

    fun getStoreUrl(context: Context): String {
        val distributeType = CheckServiceAvailability.shared.getAvailableService(context)
        return if (distributeType == DistributeType.HUAWEI_SERVICES) {
            if (BuildConfig.FLAVOR == FLAVOR_offlinerecipes)
                "https://appgallery.huawei.com/#/app/C101677343"
            else "https://appgallery.huawei.com/#/app/C101608019"
        } else "https://play.google.com/store/apps/details?id=com.ea.internetsizyemektarifleri"
    }

    companion object {
        const val FLAVOR_internetsizyemektarifleri = "internetsizyemektarifleri"
        const val FLAVOR_offlinerecipes = "offlinerecipes"

        val shared = Constants()
    }
}
