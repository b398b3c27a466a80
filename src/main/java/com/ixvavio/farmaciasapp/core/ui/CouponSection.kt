/*
 * Compound coupon input that inflates a code field and an apply button. The host sets
 * buttonClicked and clearListener. It reports outcomes through showDialog or setCouponApplied.
 * couponStatusButton is the shared state. While it holds the applied status, taps on apply are
 * ignored and clearing the field calls clearListener. Assigning showAlert re-runs statusButton,
 * which keeps the feedback text, button enablement, label and background in step.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ixvavio.farmaciasapp.core.R
import kotlinx.android.synthetic.main.cupom_section.view.*
import kotlinx.android.synthetic.main.edit_text.view.*

class CouponSection @JvmOverloads constructor( context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    // Holds the statusButton string of the last recognised CouponValueDialog outcome, or null.
    // Only the applied value changes how clicks, clearing and rendering behave.
    private var couponStatusButton: String? = null

    // Three visual cases. Applied with no alert gives the confirmed background. Applied with an
    // alert gives gray text on the default background. Any other status resets the label to
    // "apply". Whenever the alert is shown, the button is disabled.
    private fun statusButton() {
        couponFeedback.visibility = if(showAlert){
            View.VISIBLE
        } else{
            View.GONE
        }

        btApplyCoupon.isEnabled = !showAlert
        btApplyCoupon.setTextColor(ContextCompat.getColor(this.context, R.color.white_text_color))

        if(couponStatusButton == CouponValueDialog.APPLIED.statusButton){
            btApplyCoupon.text = resources.getString(CouponValueDialog.APPLIED.title)
            if(!showAlert){
                btApplyCoupon.background = ContextCompat.getDrawable(context, R.drawable.primary_button_rounded_confirmed)
            } else{
                btApplyCoupon.setTextColor(ContextCompat.getColor(context, R.color.label_gray))
                btApplyCoupon.background = ContextCompat.getDrawable(context, R.drawable.primary_button_background)
                editCouponCode.customInputLayout.boxBackgroundColor = ContextCompat.getColor(context, android.R.color.transparent)
            }
        } else {
            btApplyCoupon.text = context.getString(R.string.label_apply_coupon)
            btApplyCoupon.background = ContextCompat.getDrawable(context, R.drawable.primary_button_background)
            editCouponCode.customInputLayout.boxBackgroundColor = ContextCompat.getColor(context, android.R.color.transparent)
        }
    }

    // Each assignment restyles the view immediately, even when the value is unchanged.
    var showAlert: Boolean = false
        set(value) {
            field = value
            statusButton()
        }

    var buttonClicked : () -> Unit = { }

    var clearListener : () -> Unit = { }

    var couponCode: String = ""

    init {
        // The layout must be inflated into this view before setupButton, because setupButton
        // touches btApplyCoupon and editCouponCode.
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let {
            (it as LayoutInflater).inflate(R.layout.cupom_section, this)
            setupButton()
        }
    }

    private fun setupButton(){
        btApplyCoupon.setOnClickListener {
            // The field text is copied into couponCode before the callback, so the host can read
            // it inside buttonClicked.
            if(couponStatusButton != CouponValueDialog.APPLIED.statusButton) {
                couponCode =  editCouponCode.text
                buttonClicked()
            }
        }
        // The host is notified only if a coupon was applied. The status is forgotten afterwards,
        // so later taps on apply work again.
        editCouponCode.clearListener = {
            showAlert = false
            if (couponStatusButton == CouponValueDialog.APPLIED.statusButton) {
                clearListener()
            }
            couponStatusButton = null
        }

    }

    fun showDialog(result: String, minimumValue: Double? = null){
        // An unrecognised result string matches no entry. In that case nothing is shown and the
        // status is left unchanged.
        val dialogError = CouponValueDialog.values().firstOrNull { result == it.statusButton }

        dialogError?.let {
            // statusButton is not called here, so the button keeps its current look until
            // showAlert is next assigned.
            couponStatusButton = result
            val message = when(it){
                CouponValueDialog.ORDEM -> {
                    // Only ORDEM formats its message with an argument. A null minimumValue passes
                    // null as that argument.
                    resources.getString(it.message, minimumValue?.toCurrency())
                }
                else -> {
                    resources.getString(it.message)
                }
            }
            MaterialAlertDialogBuilder(context)
                .setTitle(resources.getString(it.title))
                .setMessage(message)
                .setPositiveButton(context.getString(it.textButton)) { dialog, _ ->
                    dialog.dismiss()
                }.show()
        }

    }

    // readonly is reset first, so the null branch leaves the field editable. A non-null code fills
    // the field, marks it applied, locks editing, and renders through the showAlert setter.
    fun setCouponApplied(couponCode: String?, showAlert: Boolean){
        editCouponCode.readonly = false
        editCouponCode.cleanable = true
        couponCode?.let {
            this.couponCode = it
            editCouponCode.setText(it)
            couponStatusButton = CouponValueDialog.APPLIED.statusButton
            editCouponCode.readonly = true
            this.showAlert = showAlert
        } ?: run {
            editCouponCode.setText("")
            couponStatusButton = null
            this.showAlert = false
        }
    }

    fun showTooltipCoupon(){
        context?.let{
            val text = it.getString(R.string.label_tooltip_insert_cupom)
            val balloon = getTooltipsBalloon(it, text)

            // The tooltip is anchored above cardCoupon.
            balloon.showAlignTop(cardCoupon)
        }
    }
}
