/*
 * Extension helpers shared by the app's screens. Observers read one-shot Event values from
 * LiveData and turn them into UI: loading views, message dialogs, snackbars and error routing.
 * Toolbar setup fills optional title, image, search and back-button parts of a shared action-bar
 * layout. Masked-input watchers report the text as the user edits, and formatters cover currency,
 * hours, days, kilometres and phone numbers. The rest covers view animation, card-brand lookups on
 * CreditPayment, tooltip timing kept in SharedPreferences, and remote-config flags. The observers
 * call getContentIfNotHandled and do nothing when it yields null.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toolbar
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.dialog.ExceptionDialog
import com.ixvavio.farmaciasapp.core.dialog.MessageDialog
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.view.UnknownErrorFragment
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.exception.isLocationErrorLngOrLat
import com.ixvavio.farmaciasapp.exception.isPageNotFound
import com.ixvavio.farmaciasapp.exception.isUserUnauthorized
import com.ixvavio.farmaciasapp.io.common.RemoteConfigInitializer
import com.ixvavio.farmaciasapp.io.model.Cart
import com.ixvavio.farmaciasapp.io.model.CreditPayment
import com.ixvavio.farmaciasapp.io.model.InstallmentOption
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import com.ixvavio.farmaciasapp.io.util.unmask
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.squareup.picasso.Picasso
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.Normalizer
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil
import kotlinx.coroutines.runBlocking

/**
 * Matches runs of characters from the Unicode combining diacritical marks block. After NFD
 * decomposition an accented letter becomes a base letter plus such marks, so removing the matches
 * leaves only the base letter (used by Char.unaccent).
 */
private val REGEX_UNACCENT = "\\p{InCombiningDiacriticalMarks}+".toRegex()

/**
 * This function shows loading view
 */
fun Fragment.showLoadingView(loadingViewId: Int) {
    // view is null before onCreateView and after onDestroyView, and findViewById returns null for
    // an unknown id. In either case the call does nothing.
    view?.apply {
        findViewById<View>(loadingViewId)?.apply {
            visibility = View.VISIBLE
        }
    }
}

/**
 * This function hides loading view
 */
fun Fragment.hideLoadingView(loadingViewId: Int) {
    // GONE also removes the loading view from layout, so it takes no space while hidden.
    view?.apply {
        findViewById<View>(loadingViewId)?.apply {
            visibility = View.GONE
        }
    }
}

/**
 * This function shows loading view
 */
fun FragmentActivity.showLoadingView(loadingViewId: Int) {
    // Searches the activity's whole window hierarchy. A missing id leaves everything unchanged.
    findViewById<View>(loadingViewId)?.apply {
        visibility = View.VISIBLE
    }
}

/**
 * This function hides loading view
 */
fun FragmentActivity.hideLoadingView(loadingViewId: Int) {
    // Mirror of the show call above; both only flip visibility, so repeated calls are harmless.
    findViewById<View>(loadingViewId)?.apply {
        visibility = View.GONE
    }
}

/**
 * Builds the error screen with the reload callback it runs on retry, then places it over the
 * current screen.
 */
private fun Fragment.goToUnknownErrorFragment(reload: () -> Unit) {
    val unknownErrorFragment = UnknownErrorFragment().also {
        it.setReload(reload)
    }

    // A navigation destination is covered by replacing its NavHostFragment (the FragmentNavigator
    // rejects fragments it did not add); any other fragment by replacing its own container.
    val screen = parentFragment as? NavHostFragment ?: this
    // fragmentManager is null when the fragment is not attached; then no transaction is made and
    // nothing is shown. screen.id is the id of the container the fragment was added to, which is
    // what replace needs.
    screen.fragmentManager?.beginTransaction()?.apply {
        // Lets the manager optimise the operations in this transaction together.
        setReorderingAllowed(true)
        // The back-stack entry lets back return to the screen.
        replace(screen.id, unknownErrorFragment)
        // null names no back-stack entry; popping it brings back the replaced screen.
        addToBackStack(null)
        // Commit the transaction
        commit()
    }
}

/**
 * Fragment's extension method to error handler
 */
fun Fragment.errorObserver(): Observer<Event<Exception>?> = Observer { ex ->
    val className = javaClass.name
    // Without a fragment manager getContentIfNotHandled is never called, so the event is not
    // consumed here.
    fragmentManager?.let { manager ->
        ex?.getContentIfNotHandled()?.let {
            // ApiUnreachable opens the no-internet activity, ApiRequestError is routed by the
            // checks below, and any other exception is shown in an ExceptionDialog.
            when (it) {
                is IoException.ApiUnreachable -> {
                    context?.let { c -> startActivity(Actions.openNoInternet(c)) }
                }
                is IoException.ApiRequestError -> {
                    // Any exception thrown while routing, including from the checks themselves,
                    // falls to the catch below, which opens the unknown-error activity with this
                    // fragment's class name.
                    try {
                        // The first matching branch wins. A response that is both page-not-found
                        // and has code 500 or more takes the page-not-found branch.
                        when {
                            it.isUserUnauthorized() -> {
                                // runBlocking blocks the calling thread until logout returns. If
                                // logout throws, return@runBlocking skips the sign-in navigation.
                                runBlocking {
                                    try {
                                        UserRepository.create().logout()
                                    } catch (ex: java.lang.Exception) {
                                        return@runBlocking
                                    }
                                    try {
                                        context?.let { c -> startActivity(Actions.openSignIn(c, true)) }
                                    } catch (ex: java.lang.Exception) {
                                    }
                                }
                            }
                            it.isPageNotFound(it.message, it.code) -> {
                                // Retrying from the error screen opens the home activity instead
                                // of reloading this one.
                                goToUnknownErrorFragment {
                                    activity?.let { a -> startActivity(Actions.openHome(a)) }
                                }
                            }
                            it.isLocationErrorLngOrLat() -> {
                                activity?.let { a -> startActivity(Actions.openSignIn(a, true)) }
                            }
                            // Server errors (code 500 and above) show the error screen; its retry
                            // pops this destination off the navigation back stack.
                            it.code.toInt() >= 500 -> {
                                goToUnknownErrorFragment {
                                    if (activity != null) {
                                        // popBackStack is only attempted while the fragment still
                                        // has an activity.
                                        findNavController().popBackStack()
                                    }
                                }
                            }
                            else -> {
                                // Client errors not matched above are shown in a dialog.
                                ExceptionDialog(it).show(manager, "NO_INTERNET_TAG")
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // className identifies the screen on which routing failed.
                        context?.let { c -> startActivity(Actions.openUknownError(c, it, className)) }
                    }
                }
                else -> {
                    // Uses the fragment's own tag as the dialog tag.
                    ExceptionDialog(it).show(manager, tag)
                }
            }
        }
    }
}

/**
 * Activity's extension method to error handler
 */
fun FragmentActivity.errorObserver(
    onApiUnreachable: (() -> Unit)? = null
): Observer<Event<Exception>?> = Observer { ex ->
    val className = javaClass.name
    // supportFragmentManager is never null, so unlike the fragment version the event is always
    // consumed.
    supportFragmentManager.let { manager ->
        ex?.getContentIfNotHandled()?.let {
            when (it) {
                is IoException.ApiUnreachable -> {
                    // The caller's callback runs before the no-internet activity is started.
                    onApiUnreachable?.invoke()
                    startActivity(Actions.openNoInternet(this))
                }
                is IoException.ApiRequestError -> {
                    try {
                        when {
                            // Only the unauthorized case is routed specially for activities. Every
                            // other API error is shown in a dialog.
                            it.isUserUnauthorized() -> {
                                runBlocking {
                                    try {
                                        UserRepository.create().logout()
                                    } catch (ex: java.lang.Exception) {
                                        return@runBlocking
                                    }
                                    try {
                                        startActivity(
                                            Actions.openSignIn(
                                                this@errorObserver,
                                                true
                                            )
                                        )
                                    } catch (ex: java.lang.Exception) {
                                    }
                                }
                            }
                            else -> {
                                ExceptionDialog(it).show(manager, "NO_INTERNET_TAG")
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // Reached only when the routing above throws.
                        startActivity(Actions.openUknownError(this, it, className))
                    }
                }
                else -> {
                    ExceptionDialog(it).show(manager, "NO_INTERNET_TAG")
                }
            }
        }
    }
}

/**
 * Fragment's extension method to message handler
 */
fun Fragment.messageObserver(@StringRes messageTitle: Int = R.string.label_message_dialog_title):
    Observer<Event<Int>?> {
    // Both the title and the event's content are string resource ids. showMessage resolves them
    // and shows a MessageDialog.
    return Observer {
        it?.getContentIfNotHandled()?.let { message ->
            showMessage(messageTitle, message)
        }
    }
}

/**
 * Fragment's extension method to message handler
 */
fun Fragment.snackBarMessageObserver():
    Observer<Event<Int>> {
    // The snackbar is attached to the fragment's view, so nothing is shown when the view is gone.
    return Observer {
        it?.getContentIfNotHandled()?.let { message ->
            view?.apply {
                val snack = Snackbar.make(this, message, Snackbar.LENGTH_LONG)
                val snackBackgroundView = snack.view
                // snackbar_text is the text view inside the Material snackbar layout; the cast
                // throws if it is not a TextView.
                val snackText = snackBackgroundView.findViewById(R.id.snackbar_text) as TextView
                // Background and text colours come from fixed hex values, not from theme
                // resources.
                snackBackgroundView.setBackgroundColor(Color.parseColor("#C5E9E9"))
                snackText.setTextColor(Color.parseColor("#098C86"))
                // Fixes the text height at 60dp converted to pixels; gravity then centres the text
                // vertically in that height.
                snackText.layoutParams.height = snackBackgroundView.getPixelFromDp(60)
                snackText.gravity = Gravity.CENTER_VERTICAL
                snackText.textSize = 16f
                snack.show()
            }
        }
    }
}

/**
 * Show's a message by its ID, as title and body
 */
fun Fragment.showMessage(
    @StringRes titleRes: Int,
    @StringRes messageRes: Int,
    closeListener: (() -> Unit)? = null
) {
    // Nothing is shown while the fragment has no fragment manager. The dialog gets the fragment's
    // tag.
    fragmentManager?.also {
        val title = getString(titleRes)
        val message = getString(messageRes)
        MessageDialog(title, message, closeListener).show(it, tag)
    }
}

/**
 * Shows the given error message under the default error title
 */
fun Fragment.showErrorMessage(
    messageRes: String,
    closeListener: (() -> Unit)? = null
) {
    // messageRes is already text and is shown as it is, under the title_error_dialog string.
    fragmentManager?.also {
        val title = getString(R.string.title_error_dialog)
        MessageDialog(title, messageRes, closeListener).show(it, tag)
    }
}

/**
 * Fragment's extension method to loading handler
 */
fun Fragment.loadingObserver(loadingViewId: Int):
    Observer<Event<Boolean>> {
    return Observer {
        // A null content, returned for an event already handled, matches else and leaves the
        // loading view as it is.
        when (it.getContentIfNotHandled()) {
            true -> showLoadingView(loadingViewId)
            false -> hideLoadingView(loadingViewId)
            else -> {
            }
        }
    }
}

/**
 * Activity's extension method to loading handler
 */
fun FragmentActivity.loadingObserver(loadingViewId: Int):
    Observer<Event<Boolean>> {
    return Observer {
        // Same mapping as the fragment version, but the view is looked up in the activity.
        when (it.getContentIfNotHandled()) {
            true -> showLoadingView(loadingViewId)
            false -> hideLoadingView(loadingViewId)
            else -> {
            }
        }
    }
}

// The same handlers in the form most screens call them: the fragment or activity as first argument.
@JvmName("errorObserverOf")
fun errorObserver(fragment: Fragment) = fragment.errorObserver()

/**
 * Needs no JvmName, because the extension also takes the onApiUnreachable parameter, so the two
 * JVM signatures differ. This wrapper passes no callback.
 */
fun errorObserver(activity: FragmentActivity) = activity.errorObserver()

/**
 * The extension compiles to loadingObserver(Fragment, int), the same JVM signature as this
 * wrapper, so the wrapper needs another JVM name.
 */
@JvmName("loadingObserverOf")
fun loadingObserver(fragment: Fragment, loadingViewId: Int) = fragment.loadingObserver(loadingViewId)

/**
 * The wrapper keeps the extension's default title, R.string.label_message_dialog_title.
 */
@JvmName("messageObserverOf")
fun messageObserver(fragment: Fragment, @StringRes messageTitle: Int = R.string.label_message_dialog_title) =
    fragment.messageObserver(messageTitle)

/**
 * This function sets the action bar and it's options
 */

fun Fragment.setupActionBar(
    @StringRes titleRes: Int? = -1,
    titleString: String ? = null,
    subtitleString: String ? = null,
    imageRes: Int? = null,
    imageSrc: String? = null,
    @StringRes searchHint: Int? = -1,
    backgroundColor: Int = R.color.white_color,
    showBack: Boolean = true,
    usePopBack: Boolean = false,
    fullTitle: Boolean = false,
    onlyBackListener: Boolean = false,
    left: Int = 0,
    backListener: (() -> Unit)? = null,
    vararg titleParams: Any?,
) {
    // Everything below depends on the default_action_bar toolbar existing in the fragment's view.
    // Without it the function only finds nothing and returns.
    val toolbar = view?.findViewById<Toolbar>(R.id.default_action_bar)

    toolbar?.setBackgroundResource(backgroundColor)
    toolbar?.apply {
        // Installs the platform android.widget.Toolbar as the activity's action bar, then clears
        // the default title so only the custom labels show text.
        activity?.setActionBar(toolbar)
        title = ""

        titleRes?.apply {

            // -1, the default, means no title resource; any id from 0 up is shown.
            if(this > -1) {
                val label = view?.findViewById<Label>(R.id.labelToolbarTitle)
                val container = view?.findViewById<LinearLayout>(R.id.ContainerToolbarTitle)
                container?.visibility = View.VISIBLE

                label?.visibility = View.VISIBLE
                // titleParams fill the format arguments of the string resource.
                label?.text = getString(this, *titleParams)
                // fullTitle makes the label MATCH_PARENT wide; otherwise it is a fixed 170dp. Both
                // use WRAP_CONTENT height (-2) and a left margin of left dp, converted with the
                // toolbar's display metrics.
                if (fullTitle) {
                    // -1 equals MATCH_PARENT
                    val params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(-1, -2)
                    params.setMargins(getPixelFromDp(left), 0, 0, 0)
                    label?.layoutParams = params
                } else {
                    val params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(getPixelFromDp(170), -2)
                    params.setMargins(getPixelFromDp(left), 0, 0, 0)
                    label?.layoutParams = params
                }
            }
        }

        // A drawable resource icon. If imageSrc is also given, that branch runs later and
        // Picasso's load replaces this image.
        imageRes?.apply {
            val container = view?.findViewById<RelativeLayout>(R.id.containerImageActionbarIcon)
            container?.visibility = View.VISIBLE
            val image = view?.findViewById<ImageView>(R.id.imageActionBarIcon)
            image?.visibility = View.VISIBLE
            image?.setImageResource(this)
        }

        imageSrc?.apply {
            val container = view?.findViewById<RelativeLayout>(R.id.containerImageActionbarIcon)
            container?.visibility = View.VISIBLE

            val image = view?.findViewById<ImageView>(R.id.imageActionBarIcon)
            image?.visibility = View.VISIBLE

            // Picasso loads the URL asynchronously and sets the bitmap on the image view when it
            // arrives.
            Picasso.get().load(this).into(image)
        }

        // A literal title goes to labelPharmacyTitle and hides ContainerToolbarTitle. This branch
        // runs after the titleRes branch, so passing both leaves that container hidden.
        titleString?.apply {
            val label = view?.findViewById<Label>(R.id.labelPharmacyTitle)
            val container = view?.findViewById<LinearLayout>(R.id.ContainerToolbarTitle)
            container!!.visibility = View.GONE

            label?.visibility = View.VISIBLE
            label?.text = this
            if (fullTitle) {
                // -1 equals MATCH_PARENT
                val params: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(-1, -2)
                params.setMargins(getPixelFromDp(left), 0, 0, 0)
                label?.layoutParams = params
            } else {
                val params: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(getPixelFromDp(170), -2)
                params.setMargins(getPixelFromDp(left), 0, 0, 0)
                label?.layoutParams = params
            }
        }

        // Shown as given, with no formatting arguments.
        subtitleString?.apply {
            val label = view?.findViewById<Label>(R.id.labelToolbarSubtitle)

            label?.visibility = View.VISIBLE
            label?.text = subtitleString
        }

        // Same -1 sentinel as titleRes. Only the hint of the search field is set here.
        searchHint?.apply {
            if(this > -1) {
                val input = view?.findViewById<EditText>(R.id.searchableActionBarEditText)
                input?.hint = getString(this)
            }
        }

        val buttonBack = view?.findViewById<RelativeLayout>(R.id.buttonBack)
        // On tap, backListener runs first. Then, unless onlyBackListener is set, the screen
        // navigates back by popping the navigation stack (usePopBack) or by the activity's back
        // handling.
        if (showBack) {
            buttonBack?.visibility = View.VISIBLE
            buttonBack?.setOnClickListener {
                backListener?.invoke()
                if (!onlyBackListener) {
                    if (usePopBack) findNavController().popBackStack() else {
                        activity?.onBackPressed()
                    }
                }
            }
        } else {
            // INVISIBLE keeps the button's space, so the title does not shift when back is hidden.
            buttonBack?.visibility = View.INVISIBLE
        }
    }
}

/**
 * This function sets the action bar and it's options
 */

fun AppCompatActivity.setupActionBar(
    @StringRes titleRes: Int? = -1,
    titleString: String ? = null,
    subtitleString: String ? = null,
    backTitle: String = "Voltar",
    imageRes: Int? = null,
    imageSrc: String? = null,
    @StringRes searchHint: Int? = -1,
    backgroundColor: Int = R.color.white_color,
    showBack: Boolean = true,
    fullTitle: Boolean = false,
    left: Int = 0,
    backListener: (() -> Unit)? = null,
    vararg titleParams: Any?,
) {
    // The activity version looks views up in the activity's window rather than a fragment view.
    val toolbar = findViewById<Toolbar>(R.id.default_action_bar)
    toolbar?.setBackgroundResource(backgroundColor)
    toolbar?.apply {
        setActionBar(toolbar)
        title = ""

        // Same sentinel, layout and sizing rules as the fragment version.
        titleRes?.apply {
            if(this > -1) {
                val label = this@setupActionBar.findViewById<Label>(R.id.labelToolbarTitle)
                val container = this@setupActionBar.findViewById<LinearLayout>(R.id.ContainerToolbarTitle)
                container.visibility = View.VISIBLE

                label?.visibility = View.VISIBLE
                label?.text = getString(this, *titleParams)
                if (fullTitle) {
                    // -1 equals MATCH_PARENT
                    val params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(-1, -2)
                    params.setMargins(getPixelFromDp(left), 0, 0, 0)
                    label?.layoutParams = params
                } else {
                    val params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(getPixelFromDp(170), -2)
                    params.setMargins(getPixelFromDp(left), 0, 0, 0)
                    label?.layoutParams = params
                }
            }
        }

        // Unlike the fragment version, a literal title goes into the same labelToolbarTitle and
        // the title container is not touched.
        titleString?.apply {
            val label = this@setupActionBar.findViewById<Label>(R.id.labelToolbarTitle)
            label?.visibility = View.VISIBLE
            label?.text = this
            if (fullTitle) {
                // -1 equals MATCH_PARENT
                val params: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(-1, -2)
                params.setMargins(getPixelFromDp(left), 0, 0, 0)
                label?.layoutParams = params
            } else {
                val params: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(getPixelFromDp(170), -2)
                params.setMargins(getPixelFromDp(left), 0, 0, 0)
                label?.layoutParams = params
            }
        }

        imageRes?.apply {
            val container = this@setupActionBar.findViewById<RelativeLayout>(R.id.containerImageActionbarIcon)
            container?.visibility = View.VISIBLE

            val image = this@setupActionBar.findViewById<ImageView>(R.id.imageActionBarIcon)
            image?.visibility = View.VISIBLE

            image?.setImageResource(this)
        }

        imageSrc?.apply {
            val container = this@setupActionBar.findViewById<RelativeLayout>(R.id.containerImageActionbarIcon)
            container?.visibility = View.VISIBLE

            val image = this@setupActionBar.findViewById<ImageView>(R.id.imageActionBarIcon)
            image?.visibility = View.VISIBLE

            Picasso.get().load(this).into(image)
        }

        subtitleString?.apply {
            val label = this@setupActionBar.findViewById<Label>(R.id.labelToolbarSubtitle)
            label?.visibility = View.VISIBLE
            label?.text = this
        }

        searchHint?.apply {
            if(this > -1) {
                val input = this@setupActionBar.findViewById<EditText>(R.id.searchableActionBarEditText)
                input?.hint = getString(this)
            }
        }

        val buttonBack = this@setupActionBar.findViewById<RelativeLayout>(R.id.buttonBack)
        // The back button always calls onBackPressed after the optional listener; there is no
        // pop-only or listener-only mode.
        if (showBack) {
            buttonBack?.visibility = View.VISIBLE
            buttonBack?.setOnClickListener {
                backListener?.invoke()
                onBackPressed()
            }
        } else {
            buttonBack?.visibility = View.INVISIBLE
        }
    }
}

/**
 * applyDimension multiplies dp by the display density, and toInt truncates. For example, 170dp at
 * density 2.625 gives 446.25, returned as 446.
 */
fun View.getPixelFromDp(value: Int) : Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), this.context.resources.displayMetrics).toInt()
}

/**
 * A JVM name separate from the extension's compiled getPixelFromDp(View, int), which has the same
 * parameters.
 */
@JvmName("getPixelFromDpOf")
fun getPixelFromDp(view: View, value: Int): Int = view.getPixelFromDp(value)

/**
 * Same conversion with an explicit Context, for callers that have no View.
 */
fun Int.getPixelFromDp(context: Context) : Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), context.resources.displayMetrics).toInt()
}

/**
 * The keyboard is judged open when the root view is taller than the content view by more than
 * 200dp. For example, root 2000px and content 1200px give a difference of 800px; at density 3 the
 * threshold is 600px, so the result is true. Without a fragment view the threshold becomes 0.
 */
fun Fragment.isKeyboardOpen(): Boolean {
    val view = activity?.findViewById<View>(android.R.id.content)
    val rootView = view?.rootView
    val heightDiff = (rootView?.height ?: 0) - (view?.height ?: 0)
    return heightDiff > this.view?.getPixelFromDp(200) ?: 0
}

fun Fragment.hideKeyboard() {
    val inputMethodManager =
        activity?.getSystemService(
            Activity.INPUT_METHOD_SERVICE
        ) as InputMethodManager?
    // Only hide when a view has focus
    val currentFocusedView = activity?.currentFocus
    // hideSoftInputFromWindow needs a window token, so nothing is done when no view has focus.
    currentFocusedView?.let {
        inputMethodManager?.hideSoftInputFromWindow(
            currentFocusedView.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }
}

/**
 * From API 24 the two-argument form with legacy mode is used; older versions only have the
 * deprecated single-argument form.
 */
fun String.toSpanned(): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(this)
    }
}

/**
 * Splits on single spaces, passes each word through HyphenationWrapper, rejoins with single
 * spaces, then parses the result as HTML.
 */
fun String.toHyphenation(): Spanned =
    split(" ").joinToString(" ", transform = HyphenationWrapper).toSpanned()

fun TextArea.addAfterTextChanged(
    listener: (String) -> Unit
) {
    // Without a mask, the listener gets the final text after each edit. With a mask, it is fed
    // from beforeTextChanged and onTextChanged instead, so an insertion can reach the listener
    // from both callbacks.
    addTextWatcher(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (!hasMask()) {
                listener(s?.toString().orEmpty())
            }
        }

        override fun beforeTextChanged(textBefore: CharSequence?, start: Int, countBefore: Int, countAfter: Int) {
            if (hasMask()) {
                // For a deletion within the mask length whose old text ends in a separator, the
                // trailing separators and the character before them are dropped. For example,
                // "(11) " starts with countToSub 2, it[3] is ')' so countToSub becomes 3, it[2] is
                // '1', and the result is "(1".
                if (
                    textBefore != null &&
                    countAfter < countBefore &&
                    textBefore[textBefore.length - 1].isPartOfMask() &&
                    textBefore.length > 1 &&
                    textBefore.toString().length <= maskLength()
                ) {
                    listener(
                        textBefore.toString().let {
                            var countToSub = 2
                            while (it[it.length - countToSub].isPartOfMask()) {
                                countToSub += 1
                            }
                            it.substring(
                                0, it.length - countToSub
                            )
                        }
                    )
                } else if (
                    countAfter < countBefore && textBefore?.toString().orEmpty().length <= maskLength()
                ) {
                    listener(
                        textBefore?.toString().orEmpty().let {
                            it.substring(
                                0, it.length - 1
                            )
                        }
                    )
                } else {
                    // Insertions, and text longer than the mask, report the widget's current text
                    // cut to maskLength characters.
                    listener(text.substring(0, if (text.length < maskLength()) text.length else maskLength()))
                }
            }
        }

        override fun onTextChanged(textOnChange: CharSequence?, start: Int, countBefore: Int, countAfter: Int) {
            // An insertion that keeps the new text within maskLength reports that text as it is
            // and returns, skipping the capped report below.
            if (hasMask() && countAfter > countBefore) {
                if (
                    textOnChange?.toString().orEmpty().length <= maskLength()
                ) {
                    listener(
                        textOnChange?.toString().orEmpty()
                    )
                    return
                }
            }
            if (hasMask()) {
                listener(text.substring(0, if (text.length < maskLength()) text.length else maskLength()))
            }
        }
    })
}

fun EditText.addAfterTextChanged(
    listener: (String) -> Unit
) {
    // Same masked and unmasked reporting as the TextArea version above, applied to this EditText
    // type.
    addTextWatcher(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (!hasMask()) {
                listener(s?.toString().orEmpty())
            }
        }

        // Deletion rules match the TextArea version: strip a trailing separator with the character
        // before it, or else the last character.
        override fun beforeTextChanged(textBefore: CharSequence?, start: Int, countBefore: Int, countAfter: Int) {
            if (hasMask()) {
                if (
                    textBefore != null &&
                    countAfter < countBefore &&
                    textBefore[textBefore.length - 1].isPartOfMask() &&
                    textBefore.length > 1 &&
                    textBefore.toString().length <= maskLength()
                ) {
                    listener(
                        textBefore.toString().let {
                            var countToSub = 2
                            while (it[it.length - countToSub].isPartOfMask()) {
                                countToSub += 1
                            }
                            it.substring(
                                0, it.length - countToSub
                            )
                        }
                    )
                } else if (
                    countAfter < countBefore && textBefore?.toString().orEmpty().length <= maskLength()
                ) {
                    listener(
                        textBefore?.toString().orEmpty().let {
                            it.substring(
                                0, it.length - 1
                            )
                        }
                    )
                } else {
                    listener(text.substring(0, if (text.length < maskLength()) text.length else maskLength()))
                }
            }
        }

        // An insertion within maskLength reports the new text; otherwise, with a mask, the text
        // capped at maskLength.
        override fun onTextChanged(textOnChange: CharSequence?, start: Int, countBefore: Int, countAfter: Int) {
            if (hasMask() && countAfter > countBefore) {
                if (
                    textOnChange?.toString().orEmpty().length <= maskLength()
                ) {
                    listener(
                        textOnChange?.toString().orEmpty()
                    )
                    return
                }
            }
            if (hasMask()) {
                listener(text.substring(0, if (text.length < maskLength()) text.length else maskLength()))
            }
        }
    })
}

fun EditPassword.addAfterTextChanged(
    listener: (String) -> Unit
) {
    // Watches the inner customEditPassword field and reports the full text after every change; no
    // mask handling applies.
    findViewById<EditText>(R.id.customEditPassword).addTextWatcher(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            listener(s?.toString().orEmpty())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

/**
 * Watches the inner customEditText field and enables the given view exactly when the text is six
 * characters long. For example, 5 characters leave it disabled, 6 enable it, and 7 disable it
 * again.
 */
fun EditText.verifyNumberCharacters(view: View) {
    findViewById<TextInputEditText>(R.id.customEditText)
        ?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ){ }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                view.isEnabled = s?.length.toString().toInt() == 6
            }

            override fun afterTextChanged(s: Editable?) { }
        })

}

/**
 * From API 23 the theme-aware overload is used with a null theme; older versions fall back to the
 * deprecated one.
 */
fun View.getColor(color: Int): Int {
    return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        this.resources.getColor(color, null)
    } else {
        @Suppress("DEPRECATION")
        this.resources.getColor(color)
    }
}

/**
 * Tints the view's current background drawable with the resolved colour. A view with no background
 * is left unchanged.
 */
fun View.setBackgroundTint(color: Int) {
    val bg: Drawable? = this.background
    bg?.setTint(ContextCompat.getColor(context, color))
}

/**
 * The keyboard is hidden first, while the focused view still belongs to the window.
 */
fun Fragment.finish() {
    hideKeyboard()
    activity?.onBackPressed()
}

/**
 * Opens the system chooser with the URL as plain text; nothing happens when the fragment has no
 * activity.
 */
fun Fragment.shareUrl(url: String) {
    activity?.let {
        ShareCompat.IntentBuilder.from(it)
            .setType("text/plain")
            .setChooserTitle("Share URL")
            .setText(url)
            .startChooser()
    }
}

/**
 * Opens a url on an external activity
 */
fun Fragment.openUrl(url: String?) {
    // A null url does nothing. Otherwise the system picks an app to view the parsed URI.
    url?.apply {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(this)))
    }
}

fun Char.unaccent(): Char {
    // NFD splits a letter such as 'ç' into 'c' plus a combining cedilla, which the regex removes,
    // so [0] returns 'c'. A letter with no decomposition comes back unchanged.
    val temp: String = Normalizer.normalize("$this", Normalizer.Form.NFD)
    return REGEX_UNACCENT.replace(temp, "")[0]
}

/**
 * Formats with Brazilian Portuguese currency rules, e.g. 12.5 gives R$ 12,50.
 */
fun Double.toCurrency(): String =
    NumberFormat.getCurrencyInstance(Locale("pt", "BR")).format(this)

/**
 * Whole units, e.g. 3 gives R$ 3,00.
 */
fun Int.toCurrency(): String = toDouble().toCurrency()

/**
 * Runs block only when every argument is non-null, passing them as non-null types; otherwise
 * returns null without calling block.
 */
fun <T1 : Any, T2 : Any, R : Any> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
    return if (p1 != null && p2 != null) block(p1, p2) else null
}

fun <T1 : Any, T2 : Any, T3 : Any, R : Any> safeLet(
    p1: T1?,
    p2: T2?,
    p3: T3?,
    block: (T1, T2, T3) -> R?
): R? {
    return if (p1 != null && p2 != null && p3 != null) block(p1, p2, p3) else null
}

fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, R : Any> safeLet(
    p1: T1?,
    p2: T2?,
    p3: T3?,
    p4: T4?,
    block: (T1, T2, T3, T4) -> R?
): R? {
    return if (p1 != null && p2 != null && p3 != null && p4 != null) block(p1, p2, p3, p4) else null
}

/**
 * Measures the view at its parent's exact width with unbounded height to get its natural height,
 * then makes it visible and animates from initialHeight up to that height. The parent must be a
 * View, or the cast throws.
 */
fun View.expand(initialHeight: Int) {
    val matchParentMeasureSpec = View.MeasureSpec.makeMeasureSpec(
        (parent as View).width,
        View.MeasureSpec.EXACTLY
    )
    val wrapContentMeasureSpec = View.MeasureSpec.makeMeasureSpec(
        0,
        View.MeasureSpec.UNSPECIFIED
    )

    measure(matchParentMeasureSpec, wrapContentMeasureSpec)
    val targetHeight = measuredHeight

    visibility = View.VISIBLE

    animateView(initialHeight, targetHeight)
}

fun View.collapse(targetHeight: Int) {
    // Starts from the last measured height, so the view must have been measured. Visibility is not
    // changed.
    val initialHeight = measuredHeight

    animateView(initialHeight, targetHeight)
}

/**
 * Each frame writes the animated value into layoutParams.height and requests a layout.
 */
fun View.animateView(initialHeight: Int, targetHeight: Int) {
    ValueAnimator.ofInt(initialHeight, targetHeight).apply {
        addUpdateListener {
            layoutParams.height = it.animatedValue as Int
            requestLayout()
        }

        addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // At the end the height returns to WRAP_CONTENT, so after collapse the view takes
                // its content height again unless the caller hides it.
                layoutParams.height = WRAP_CONTENT
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })

        // Every expand and collapse lasts 500 ms and slows down toward the end.
        duration = 500
        interpolator = DecelerateInterpolator()
        start()
    }
}

fun View.rotateView(from: Float, to: Float) {
    // The pivot is the view's centre in absolute pixels, taken from the current width and height.
    val rotate = RotateAnimation(
        from,
        to,
        (width / 2).toFloat(),
        (height / 2).toFloat()
    )
    rotate.duration = 500
    // fillAfter keeps the final angle after the 500 ms animation ends instead of snapping back.
    rotate.fillAfter = true
    startAnimation(rotate)
}

/**
 * The literal separators that a mask inserts between typed characters.
 */
fun Char.isPartOfMask() =
    this == '.' || this == '-' || this == '(' || this == ')' || this == '/' || this == ' ' || this == '*'

/**
 * Each '#' in the mask takes the next character of the unmasked input, and every other mask
 * character is copied as it is. For example, with unmask yielding "1234", the mask
 * "###.###.###-##" gives "123.4", because output stops at the first '#' with no character left.
 */
fun String.applyMask(mask: String): String {
    var result = ""
    val numbers = this.unmask()
    var nIndex = 0

    for (c in mask.toCharArray()) {
        if (c == '#') {
            try {
                // Reading past the end throws, which ends the result there and drops the rest of
                // the mask.
                result += numbers[nIndex++]
            } catch (ex: Exception) {
                return result
            }
        } else {
            result += c
        }
    }

    return result
}

/**
 * Keeps only the digits, then splits them as 2, 5 and the rest. For example, "(11) 98765-4321"
 * becomes "+55 (11) 98765-4321". With fewer than 8 digits the pattern does not match and only the
 * digits are returned.
 */
fun String.phoneNumberFormat(): String {
    val regp = "(\\d{2})(\\d{5})(\\d+)"
    return this.filter {
        it.isDigit()
    }.replace(
        regp.toRegex(),
        "+55 ($1) $2-$3"
    )
}

/**
 * The text is parsed as UTC but the hour is formatted in the device's default time zone. For
 * example, "14:30" on a UTC-3 device gives 11. Text that does not match HH:mm throws a
 * ParseException.
 */
fun String.getHour(): Int {
    val formatter = SimpleDateFormat("HH:mm")
    formatter.timeZone = TimeZone.getTimeZone("UTC")
    val date = formatter.parse(this)
    val calendar = SimpleDateFormat("HH").format(date)
    return calendar.toInt()
}

fun Int.getHourAndMinute(): String {
    // Minutes above 60 are split into hours and minutes. For example, 150 gives "2h 30m" and 120
    // gives "2 horas", while exactly 60 stays "60 minutos".
    return if (this > 60) {
        val remainder = this.rem(60)
        if (remainder == 0) {
            "${this / 60} horas"
        } else {
            "${this / 60}h ${remainder}m"
        }
    } else {
        "$this minutos"
    }
}

fun Int.getHourAndDay(): String {
    // Both values round up. For example, 61 minutes gives 2 hours; 1440 gives hours 24, so "1
    // dia"; 1441 gives hours 25 and days 2, so "2 dias". Zero and negative input give "1 hora".
    val hours = ceil(this.div(60.0)).toInt()
    val days = ceil(this.div(1440.0)).toInt()
    return when {
        this <= 60 -> {
            "1 hora"

        }
        hours < 24 -> {
            "$hours horas"
        }
        hours == 24 -> {
            "1 dia"
        }
        else -> {
            "$days dias"
        }
    }
}

fun Float.getKilometers(): String {
    // Metres to kilometres with at most one decimal, cut off rather than rounded. For example,
    // 1570 gives 1.57, shown as 1.5 with the default locale's separator; 2000 gives 2.
    val df = DecimalFormat("0.#")
    df.roundingMode = RoundingMode.DOWN
    return df.format(
        this.div(1000)
    )
}

/**
 * Adds a (brand name, installment options) pair for each brand whose list is non-null and
 * non-empty, in the fixed order below.
 */
fun CreditPayment.validProviders(): List<Pair<String, List<InstallmentOption>>> {
    val result = mutableListOf<Pair<String, List<InstallmentOption>>>()

    this.creditAmex?.apply {
        if (this.isNotEmpty()) {
            result.add(Pair("CREDIT_AMEX", this))
        }
    }

    this.creditAura?.apply {
        if (this.isNotEmpty()) {
            result.add(Pair("CREDIT_AURA", this))
        }
    }

    this.creditDiners?.apply {
        if (this.isNotEmpty()) {
            result.add(Pair("CREDIT_DINERS", this))
        }
    }

    this.creditDiscover?.apply {
        if (this.isNotEmpty()) {
            result.add(Pair("CREDIT_DISCOVER", this))
        }
    }

    this.creditElo?.apply {
        if (this.isNotEmpty()) {
            result.add(Pair("CREDIT_ELO", this))
        }
    }

    this.creditHiper?.apply {
        if (this.isNotEmpty()) {
            result.add(Pair("CREDIT_HIPER", this))
        }
    }

    this.creditHipercard?.apply {
        if (this.isNotEmpty()) {
            result.add(Pair("CREDIT_HIPERCARD", this))
        }
    }

    this.creditJcb?.apply {
        if (this.isNotEmpty()) {
            result.add(Pair("CREDIT_JCB", this))
        }
    }

    this.creditMastercard?.apply {
        if (this.isNotEmpty()) {
            result.add(Pair("CREDIT_MASTERCARD", this))
        }
    }

    this.creditVisa?.apply {
        if (this.isNotEmpty()) {
            result.add(Pair("CREDIT_VISA", this))
        }
    }

    return result
}

fun CreditPayment.containsBrand(cardBrand: String?): Boolean {

    // Null or empty brand text is never a match.
    if (cardBrand?.isEmpty() == true || cardBrand.isNullOrEmpty()) {
        return false
    }

    // Case-sensitive substring checks, first match wins. HIPERCARD is tested before HIPER because
    // "HIPERCARD" also contains "HIPER". A brand counts as present when its list is non-null, even
    // if empty, unlike validProviders.
    val result: Boolean? = when {
        cardBrand.contains("VISA") -> {
            this.creditVisa != null
        }
        cardBrand.contains("MASTERCARD") -> {
            this.creditMastercard != null
        }
        cardBrand.contains("ELO") -> {
            this.creditElo != null
        }
        cardBrand.contains("AMEX") -> {
            this.creditAmex != null
        }
        cardBrand.contains("AURA") -> {
            this.creditAura != null
        }
        cardBrand.contains("JCB") -> {
            this.creditJcb != null
        }
        cardBrand.contains("DINERS") -> {
            this.creditDiners != null
        }
        cardBrand.contains("DISCOVER") -> {
            this.creditDiscover != null
        }
        cardBrand.contains("HIPERCARD") -> {
            this.creditHipercard != null
        }
        cardBrand.contains("HIPER") -> {
            this.creditHiper != null
        }
        else -> {
            null
        }
    }

    // Unknown brands give null here and therefore false.
    return result == true
}

/**
 * Removes every ", null" occurrence. For example, "Rua A, null, 10" gives "Rua A, 10", and a null
 * string gives "".
 */
fun String?.toAddressWithoutNull(): String =
    this?.replace(", null","") ?: ""

/**
 * The argument is read on first access and cached. Accessing it before arguments are set caches
 * null, and a value of another type also yields null.
 */
inline fun <reified T> Fragment.argument(key: String): Lazy<T?> =
    lazy {
        val value = arguments?.get(key)
        if (value is T) value else null
    }

/**
 * Fragment's extension method to fragment result listener
 */
fun Fragment.setFragmentResultListener(
    requestKey: String,
    listener: (String, Bundle) -> Unit
) {
    // Registers on the activity's fragment manager with this fragment as lifecycle owner, so
    // results arrive only while the fragment is started. setFragmentResult below must use the same
    // manager for the key to reach it. Without an activity nothing is registered.
    activity?.supportFragmentManager?.setFragmentResultListener(
        requestKey,
        this
    ) { key, bundle ->
        listener(key, bundle)
    }
}

/**
 * Fragment's extension method to fragment result
 */
fun Fragment.setFragmentResult(
    requestKey: String,
    result: Bundle
) {
    // Delivers the bundle to the listener registered under requestKey on the activity's fragment
    // manager.
    activity?.supportFragmentManager?.setFragmentResult(requestKey, result)
}

/**
 * The JVM name keeps this wrapper apart from the extension, which compiles to the same parameters.
 */
@JvmName("setFragmentResultListenerOf")
fun setFragmentResultListener(fragment: Fragment, requestKey: String, listener: (String, Bundle) -> Unit) =
    fragment.setFragmentResultListener(requestKey, listener)

@JvmName("setFragmentResultOf")
fun setFragmentResult(fragment: Fragment, requestKey: String, result: Bundle) =
    fragment.setFragmentResult(requestKey, result)

/**
 * Fragment's extension method to evaluate if a tooltip must be shown
 */
fun Fragment.ifTooltipNeeded(key: String, visibleOnce: Boolean = false, block: () -> Unit) {
    // A preferences file named after key stores when the tooltip was last seen. block runs if that
    // was more than 15 days ago or never; with visibleOnce, only if never. The time is rewritten
    // on every call, shown or not. For example, a check 10 days after the last one shows nothing
    // and restarts the 15 days.
    requireActivity().getSharedPreferences(key, Context.MODE_PRIVATE).apply {
        val lastSeen = getLong(key, 0)
        val lastSeenCalendar = Calendar.getInstance()
        lastSeenCalendar.timeInMillis = lastSeen
        val today = Calendar.getInstance()
        today.add(Calendar.DATE, -15)

        if (lastSeenCalendar.before(today) && (!visibleOnce || lastSeen == 0L)) {
            block()
        }

        with(edit()) {
            putLong(key, Date().time)
            apply()
        }
    }
}

/**
 * View's extension method to evaluate if a tooltip must be shown, using the given context
 */
fun View.ifTooltipNeededWithContext(key: String, context: Context, visibleOnce: Boolean = false, block: () -> Unit) {
    // Same rule as the fragment version, using the given context's preferences.
    context.getSharedPreferences(key, Context.MODE_PRIVATE).apply {
        val lastSeen = getLong(key, 0)
        val lastSeenCalendar = Calendar.getInstance()
        lastSeenCalendar.timeInMillis = lastSeen
        val today = Calendar.getInstance()
        today.add(Calendar.DATE, -15)

        if (lastSeenCalendar.before(today) && (!visibleOnce || lastSeen == 0L)) {
            block()
        }

        with(edit()) {
            putLong(key, Date().time)
            apply()
        }
    }
}

fun NestedScrollView.getScrollBounds(view : View, block: () -> Unit) {

    val scrollBounds = Rect()
    // Only the boolean from getLocalVisibleRect decides below: it tells whether any part of view
    // is on screen, and it overwrites the same rect.
    this.getGlobalVisibleRect(scrollBounds)

    if (view.getLocalVisibleRect(scrollBounds)
    ) {
        // If the view is visible now, block runs once. Otherwise block runs on every scroll event
        // while the view is visible, which can be many times. This replaces any scroll listener
        // already set on the scroll view.
        block()
    } else {

        this.setOnScrollChangeListener { _, _, _, _, _ ->
            if (view.getLocalVisibleRect(scrollBounds)
            ) {
                block()
            }
        }
    }
}

fun NestedScrollView.componentIsVisible(view: View, block: () -> Unit) {

    val scrollBounds = Rect()
    this.getGlobalVisibleRect(scrollBounds)

    // A one-time check that sets no listener.
    if (view.getLocalVisibleRect(scrollBounds)
    ) {
        block()
    }
}

fun NestedScrollView.onTouchListener(block: () -> Unit) {
    // block runs when a finger lifts. Returning false lets the scroll view still handle the touch,
    // so scrolling works.
    this.setOnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                block()
            }
        }
        false
    }
}

/**
 * Shows the virtual stock dialog when the pharmacy's cart has exactly one virtual stock
 * product and it is the last one added
 */
fun List<Cart>.showVirtualStockDialogIfNeeded(context: Context, pharmacyId: Long) {
    var virtualStockCount = 0
    var isVirtualStock = false

    // Uses the first cart for the pharmacy and counts its virtual-stock products. isVirtualStock
    // reflects only the last product and stays false for an empty list.
    this.find {
        it.pharmacy.id == pharmacyId
    }?.let { cart ->
        cart.products.forEach {
            if (it.isVirtualStock) {
                virtualStockCount += 1
            }
            isVirtualStock = cart.products.lastOrNull()?.isVirtualStock == true
        }
    }

    // Shows the dialog only when exactly one product is virtual stock and it is the last. For
    // example, [normal, virtual] shows it, and [virtual, virtual] does not.
    if (isVirtualStock && virtualStockCount == 1) {
        MaterialAlertDialogBuilder(context)
            .setTitle(context.resources.getString(R.string.virtual_stock_title))
            .setMessage(context.resources.getString(R.string.virtual_stock_message))
            .setPositiveButton(context.resources.getString(R.string.label_understand)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }
}

fun NestedScrollView.scrollToBottomView(view : View, heightSum: Int = 0) {

    // Adds up top offsets from the view to this scroll view. The view must be a descendant, or the
    // casts fail once the walk passes the root.
    var parent = view.parent as View
    var offsetY = view.top
    while (parent != this) {
        offsetY += parent.top
        parent = parent.parent as View
    }

    // Scrolls so the view's bottom meets the scroll view's bottom, plus heightSum. For example,
    // offset 1500, scroll height 800 and view height 100 give scrollTo(0, 800).
    this.scrollTo(0, offsetY - this.height + view.height + heightSum)
}

/**
 * Remote-config flags are read on every call, so callers get the value currently held by
 * RemoteConfigInitializer.
 */
fun isCouponActivated() = RemoteConfigInitializer.getBoolean(
    "android_enable_coupon"
)

fun isDonateActivated() = RemoteConfigInitializer.getBoolean(
    "enable_donate_mobile"
)

fun getPollingTime() = RemoteConfigInitializer.getLong(
    "freshdesk_pooling_time"
)

/**
 * Starts from the shared style below and adds the per-call text, dismissal, focus and lifecycle
 * settings. A null owner leaves the balloon unbound to any lifecycle.
 */
fun getTooltipsBalloon(
    context: Context,
    tooltipsText: String,
    viewLifecycleOwner: LifecycleOwner? = null,
    dismissWhenTouchOutside: Boolean = true,
    focusable: Boolean = false
) = getBaseBalloonBuilder(context).apply {
    setDismissWhenTouchOutside(dismissWhenTouchOutside)
    setText(tooltipsText)
    setLifecycleOwner(viewLifecycleOwner)
    setFocusable(focusable)
}.build()

// Int.MIN_VALUE lets the balloon wrap its content
private fun getBaseBalloonBuilder(context: Context) = Balloon.Builder(context)
    .setHeight(Int.MIN_VALUE)
    .setWidth(Int.MIN_VALUE)
    .setArrowSize(12)
    .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
    .setArrowPosition(0.5f)
    .setCornerRadius(10f)
    .setPadding(10)
    .setTextColor(ContextCompat.getColor(context, R.color.label_color))
    .setTextSize(12f)
    .setBackgroundColorResource(R.color.yellow_3)
    .setBalloonAnimation(BalloonAnimation.ELASTIC)
    .setAutoDismissDuration(6000L)
    .setDismissWhenLifecycleOnPause(true)

/**
 * viewLifecycleOwner throws when the fragment has no view; that case returns null here instead.
 */
fun Fragment.getSafeLifeCycleOwner() =
    try {
        viewLifecycleOwner
    } catch (ex: Exception) {
        null
    }

/**
 * The JVM name gives Java callers a plain safeLifeCycleOwner getter.
 */
val Fragment.safeLifeCycleOwner: LifecycleOwner?
    @JvmName("safeLifeCycleOwner")
    get() = getSafeLifeCycleOwner()

/**
 * GONE frees the view's space in layout, unlike INVISIBLE.
 */
fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}
