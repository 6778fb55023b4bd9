// Stand-in for FirebaseUI Auth: its sign-in intent opens the stand-in SignInActivity.
package com.firebase.ui.auth

import android.content.Context
import android.content.Intent
import com.google.firebase.auth.FirebaseAuth

class AuthUI {

    class IdpConfig {
        class EmailBuilder { fun build() = IdpConfig() }
        class PhoneBuilder { fun build() = IdpConfig() }
        class GoogleBuilder { fun build() = IdpConfig() }
        class FacebookBuilder { fun build() = IdpConfig() }
        class TwitterBuilder { fun build() = IdpConfig() }
    }

    /**
     * Each setter ignores its argument and returns the builder, and build only targets
     * SignInActivity, unlike FirebaseUI, where providers, logo, theme and policy links shape the
     * sign-in screen.
     */
    class SignInIntentBuilder {
        fun setAvailableProviders(providers: List<IdpConfig>) = this
        fun setLogo(logo: Int) = this
        fun setTheme(theme: Int) = this
        fun setTosAndPrivacyPolicyUrls(tosUrl: String, privacyPolicyUrl: String) = this
        fun build() = Intent(SignInActivity.ACTION)
    }

    fun createSignInIntentBuilder() = SignInIntentBuilder()

    fun signOut(context: Context) = FirebaseAuth.getInstance().signOut()

    companion object {
        private val shared = AuthUI()

        @JvmStatic
        fun getInstance() = shared
    }
}

class IdpResponse(val email: String?) {

    companion object {
        @JvmStatic
        fun fromResultIntent(data: Intent?) = data?.let { IdpResponse(it.getStringExtra("email")) }
    }
}
