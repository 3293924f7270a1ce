/*
 * Gates app start on a privacy-consent screen. onCreate forwards straight to the next activity
 * when the module is disabled or PPManager already holds consent. Otherwise it shows text with two
 * clickable spans that open the policy and the agreement in a browser. The accept and decline
 * buttons record the choice through PPManager and close the screen. Launch extras are kept in the
 * static extras field, font scale is pinned to 1.0, manifest meta-data can force landscape, and
 * the navigation bar is hidden on start and on each focus change.
 */
package com.fenvabex.privacypolicy

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class PrivacyPolicyActivity : AppCompatActivity() {
    companion object {
        private const val PRIVACY_POLICY_URL = "https://www.studio.example/showPrivacyPolicyZh"
        private const val USER_AGREEMENT_URL = "https://www.studio.example/terms_of_use_zh.html"
        @JvmStatic
        var extras: Bundle? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any branch, so every path through onCreate gets the manifest orientation.
        setScreenOrientation()

        // 隐私弹框被关闭了
        if (PPManager.isModuleDisabled()) {
            Log.d("WJUtils#Privacy", "Privacy module disabled. skip")
            toNextActivity()
            finish()
            return
        }

        // Kept in the companion so the launch bundle can be read after this activity finishes. It
        // is overwritten on each creation and becomes null when the intent has no extras. The
        // disabled-module path returns before this line, leaving any earlier value in place.
        extras = intent.extras

        // A non-root MAIN/LAUNCHER launch with stored consent forwards only when extras exist;
        // without them it just finishes. If consent is missing, the else branch fails its check
        // too and the dialog is shown.
        if (launcherFromOtherApp() && PPManager.alreadyAuthorized()) {
            Log.w("WJUtils#Privacy", "Launch from other app. skip")
            if (extras != null) {
                toNextActivity()
            }
            finish()
            return
        } else {
            if (PPManager.alreadyAuthorized()) {
                toNextActivity()
                finish()
                return
            }
        }

        setContentView(R.layout.activity_privacy)

        val tvUrl = findViewById<TextView>(R.id.tv_url_content)
        // LinkMovementMethod is needed for ClickableSpan clicks to fire, and the transparent
        // highlight removes the tap highlight from the link text.
        tvUrl.movementMethod = LinkMovementMethod.getInstance()
        tvUrl.highlightColor = Color.TRANSPARENT

        val spannable = SpannableString(getString(R.string.privacy_text_url_content))

        val privacyPolicySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openWebView(PRIVACY_POLICY_URL)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Only the color is replaced; the super call keeps the span's default underline.
                ds.color = resources.getColor(R.color.privacy_hyperlink_color)
            }
        }
        // 6-12 《隐私政策》
        spannable.setSpan(privacyPolicySpan, 6, 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        val userAgreementSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openWebView(USER_AGREEMENT_URL)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.privacy_hyperlink_color)
            }
        }
        // Starts at 12, where the policy span ends, so the agreement title must follow it directly
        // in the resource text and fill offsets 12 to 18.
        spannable.setSpan(userAgreementSpan, 12, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        tvUrl.text = spannable

        findViewById<TextView>(R.id.tv_ok).setOnClickListener { userGranted() }
        findViewById<TextView>(R.id.tv_no).apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener { userDenied() }
        }
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        // Forcing font scale to 1.0 keeps the system font-size setting from resizing this layout.
        // The check skips updateConfiguration once the scale is already 1.0, which matters because
        // this getter is called often.
        if (resources != null && resources.configuration.fontScale != 1.0f) {
            val config = resources.configuration
            config.fontScale = 1.0f

            resources.updateConfiguration(config, resources.displayMetrics)
        }
        return resources
    }

    override fun onStart() {
        super.onStart()
        hideWindowNavigationBar()
    }

    /**
     * Reapplies the flags on every focus change, not only in onStart, so the navigation bar is
     * hidden again after focus returns.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideWindowNavigationBar()
    }

    private fun setScreenOrientation() {
        val ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val meta = ai.metaData
        if (meta != null) {
            // Only a value containing "landscape" in any case, e.g. sensorLandscape, forces
            // landscape. A missing key, missing meta-data or any other value leaves the
            // orientation untouched.
            val orientation = meta.getString("game_orientation", null)
            if (orientation != null) {
                if (orientation.contains("landscape", true)) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        }
    }

    /**
     * Prefers an activity registered for the package's splash_activity action and falls back to
     * com.fenvabex.AppActivity by name, which throws if that class is absent. The bundle argument is
     * never used.
     */
    private fun toNextActivity(bundle: Bundle? = null) {
        val action = "${packageName}.splash_activity"
        val intent = Intent(action)
        val activities = packageManager.queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY)

        // queryIntentActivities gives an empty list when nothing declares the action, so an empty
        // result selects the fallback class.
        val nextIntent = if (activities.size == 0) {
            Intent(this, Class.forName("com.fenvabex.AppActivity"))
        } else {
            intent
        }

        startActivity(nextIntent)
    }

    private fun openWebView(url: String) {
        val webIntent = Intent(Intent.ACTION_VIEW)
        webIntent.data = Uri.parse(url)
        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(webIntent)
    }

    private fun userDenied() {
        // Records 2 and only finishes, so nothing past this screen is started.
        PPManager.update(this, 2)
        finish()
    }

    private fun userGranted() {
        // Records 1, then starts the next activity before finishing this one.
        PPManager.update(this, 1)
        toNextActivity()
        finish()
    }

    private fun hideWindowNavigationBar() {
        // The immersive flags need API 19; on older versions the system bars are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            // Set the content to appear under the status bar so that the
            // content doesn't resize when the system bars hide and show.
            decorView.systemUiVisibility =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or

                    // Hide the nav bar
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or

                    // Bars only reappear temporarily on swipe
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    private fun launcherFromOtherApp(): Boolean {
        // True only when this activity is not the task root and its intent is ACTION_MAIN with
        // CATEGORY_LAUNCHER. A root launch always gives false.
        return if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action == Intent.ACTION_MAIN
        } else {
            false
        }
    }
}
