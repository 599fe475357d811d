package com.ixrizo.softexpoondemand.Services

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher: its layout holds the Login and signup_fragment forms.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing else is set up here; the layout alone brings in both forms.
        setContentView(R.layout.activity_login)
    }
}
