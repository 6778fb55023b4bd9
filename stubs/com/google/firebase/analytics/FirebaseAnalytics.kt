// Stand-in for Firebase Analytics: records nothing.
package com.google.firebase.analytics

/**
 * Has no logEvent or other methods, unlike Firebase Analytics.
 */
class FirebaseAnalytics
