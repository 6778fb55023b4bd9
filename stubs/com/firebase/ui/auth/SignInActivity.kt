// Stand-in for FirebaseUI Auth's sign-in screen: signs in the e-mail address typed here.
package com.firebase.ui.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import java.util.UUID

class SignInActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val editText = EditText(this)
        editText.id = android.R.id.edit
        editText.hint = "E-mail"
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        val button = Button(this)
        button.id = android.R.id.button1
        button.text = "Sign in"
        button.setOnClickListener {
            val email = editText.text.toString().trim()
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                editText.error = "Enter a valid e-mail address"
                return@setOnClickListener
            }
            // The uid here is a name-based UUID of the lower-cased address, with no password,
            // unlike Firebase Auth, whose server assigns uids.
            val uid = UUID.nameUUIDFromBytes(email.lowercase().toByteArray()).toString()
            FirebaseAuth.getInstance().currentUser = FirebaseUser(uid, null, email, null)
            setResult(RESULT_OK, Intent().putExtra("email", email))
            finish()
        }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(editText)
        layout.addView(button)
        setContentView(layout)
    }

    companion object {
        const val ACTION = "com.firebase.ui.auth.SIGN_IN"
    }
}
