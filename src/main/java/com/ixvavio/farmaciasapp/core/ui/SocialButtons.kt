/*
 * Builds a vertical block of social login buttons whose visibility follows remote config flags
 * read once in the constructor. When its flag is off, the Facebook or Google button is set to
 * GONE. The header shows only when at least one button is visible. Click handling is wired later,
 * from the fragment assigned to socialLoginFragment.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.view.SocialLoginFragment
import com.ixvavio.farmaciasapp.io.common.RemoteConfigInitializer

class SocialButtons: LinearLayout {
    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): this(context, attrs, defStyleAttr, 0)
    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int,
            defStyleRes: Int
    ): super(context, attrs, defStyleAttr, defStyleRes) {
        orientation = LinearLayout.VERTICAL
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.social_buttons, this)

        // remote config
        val isGoogleEnabled = RemoteConfigInitializer.getBoolean("android_enable_google_login")
        val isFacebookEnabled = RemoteConfigInitializer.getBoolean("android_enable_facebook_login")

        // set visibility
        findViewById<LinearLayout>(R.id.buttonFacebook).visibility =
                if (isFacebookEnabled) View.VISIBLE else View.GONE

        findViewById<LinearLayout>(R.id.buttonGoogle).visibility =
                if (isGoogleEnabled) View.VISIBLE else View.GONE

        // With Google on and Facebook off this gives 1 and the header stays visible; with both off
        // it gives 0 and the header is hidden.
        val headerVisibility = if (isGoogleEnabled || isFacebookEnabled) 1 else 0
        findViewById<Label>(R.id.header_title).visibility =
                if (headerVisibility != 0) View.VISIBLE else View.GONE
    }

    /**
     * Each assignment rewires both buttons to this fragment's listeners. Assigning null passes
     * null listeners, so clicks on the buttons no longer reach any handler.
     */
    var socialLoginFragment: SocialLoginFragment? = null
        set(loginFragment) {
            findViewById<LinearLayout>(R.id.buttonFacebook).setOnClickListener(
                    loginFragment?.onFacebookClickListener()
            )
            findViewById<LinearLayout>(R.id.buttonGoogle).setOnClickListener(
                    loginFragment?.onGoogleClickListener()
            )

            field = loginFragment
        }
}
