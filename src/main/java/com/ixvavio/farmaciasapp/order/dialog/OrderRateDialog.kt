/*
 * Shows a bottom sheet where the user rates an order by tapping one of five stars worth 20, 40,
 * 60, 80 and 100. A tap stores that value in rate, enables the send button and repaints every
 * star. Only the send button copies rate into finalRate. Every dismissal then posts the order id
 * and finalRate under LISTENER, so closing the sheet without sending reports a null rate. The
 * order comes from the arguments set by newInstance; when it is absent, the header is left
 * unfilled and no result is posted.
 */
package com.ixvavio.farmaciasapp.order.dialog

import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixvavio.farmaciasapp.core.dialog.BaseBottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.order.R
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat

class OrderRateDialog : BaseBottomSheetDialogFragment() {

    companion object {
        private const val ORDER_KEY = "ORDER"
        const val ORDER_ID_KEY = "ORDER_ID"
        const val LISTENER = "OrderRateDialog_Listener"
        const val RATE_KEY = "RATE"

        /**
         * The order is stored in the arguments under ORDER_KEY. bundleOf throws for value types a
         * Bundle cannot hold, so Order has to be a type it accepts.
         */
        fun newInstance(order: Order): OrderRateDialog {
            val instance = OrderRateDialog()
            instance.arguments = bundleOf(ORDER_KEY to order)
            return instance
        }
    }

    /**
     * The as? cast yields null when the key is missing or holds another type, which is why every
     * use goes through order?.let.
     */
    private val order: Order? by lazy {
        arguments?.get(ORDER_KEY) as? Order
    }

    /**
     * This is the value reported on dismissal; it stays null unless the send button is pressed.
     */
    private var finalRate: Int? = null
    /**
     * This holds the value of the last tapped star and is null until the user taps one.
     */
    private var rate: Int? = null

    /**
     * The show listener is attached only if the dialog already exists at this call; otherwise the
     * sheet opens in its default state.
     */
    override fun onCreateBaseView(savedInstanceState: Bundle?): Int {
        // Open the bottom sheet fully expanded
        dialog?.setOnShowListener {
            (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheet ->
                BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        return R.layout.fragment_order_rate
    }

    override fun getTheme(): Int = R.style.BottomSheetTheme

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        setupButtons()
        setupStars()
    }

    /**
     * This runs for the send button and for any other way the sheet closes, so the listener must
     * handle a null RATE_KEY.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        order?.let { order ->
            setFragmentResult(LISTENER, bundleOf(
                ORDER_ID_KEY to order.id,
                RATE_KEY to finalRate
            ))
        }
    }

    private fun setupUI() {
        order?.let { order ->
            requireView().findViewById<Label>(R.id.labelPharmacyName).text = order.pharmacy.name
            // The pharmacy id is put into a string resource to form the image address, and Picasso
            // loads it into the view asynchronously.
            Picasso.get().load(getString(R.string.image_url_pharmacy_small, order.pharmacy.id.toString()))
                .into(requireView().findViewById<ImageView>(R.id.imagePharmacy))
            // The quoted word is printed literally between the date and the time, and the
            // formatter uses the device's default locale.
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy '\u00e1s' HH:mm")
            requireView().findViewById<Label>(R.id.labelOrderDate).text = getString(
                R.string.order_created_at_date,
                simpleDateFormat.format(order.createdAt)
            )
        }
    }

    /**
     * A tap on a star enables this button, so once it is pressed finalRate holds that star's
     * value.
     */
    private fun setupButtons() {
        requireView().findViewById<PrimaryButton>(R.id.buttonSendRate).setOnClickListener {
            finalRate = rate
            dismiss()
        }
    }

    /**
     * These five values must match those in fillStars; otherwise a tap would grey the wrong stars.
     */
    private fun setupStars() {
        val imageStarOne = requireView().findViewById<ImageView>(R.id.imageStarOne)
        setupImageStar(imageStarOne, 20)

        val imageStarTwo = requireView().findViewById<ImageView>(R.id.imageStarTwo)
        setupImageStar(imageStarTwo, 40)

        val imageStarThree = requireView().findViewById<ImageView>(R.id.imageStarThree)
        setupImageStar(imageStarThree, 60)

        val imageStarFour = requireView().findViewById<ImageView>(R.id.imageStarFour)
        setupImageStar(imageStarFour, 80)

        val imageStarFive = requireView().findViewById<ImageView>(R.id.imageStarFive)
        setupImageStar(imageStarFive, 100)
    }

    /**
     * Each tap replaces rate outright, so tapping a lower star lowers the rating.
     */
    private fun setupImageStar(imageStar: ImageView, rateNote: Int) {
        imageStar.setOnClickListener {
            rate = rateNote
            requireView().findViewById<PrimaryButton>(R.id.buttonSendRate).isEnabled = true
            fillStars()
        }
    }

    /**
     * All five stars are repainted against the current rate; for example, a rate of 60 leaves
     * stars one to three untinted and greys four and five.
     */
    private fun fillStars() {
        fillStar(requireView().findViewById<ImageView>(R.id.imageStarOne), 20)
        fillStar(requireView().findViewById<ImageView>(R.id.imageStarTwo), 40)
        fillStar(requireView().findViewById<ImageView>(R.id.imageStarThree), 60)
        fillStar(requireView().findViewById<ImageView>(R.id.imageStarFour), 80)
        fillStar(requireView().findViewById<ImageView>(R.id.imageStarFive), 100)
    }

    // Stars above the current rate are tinted gray, the others keep their own color
    private fun fillStar(imageStar: ImageView, rateNote: Int) {
        // The drawable is reset before tinting, so each repaint starts from the same image.
        imageStar.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_star))
        if (rateNote > rate.orZero()) imageStar.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(requireContext(), R.color.gray_d3), PorterDuff.Mode.SRC_IN)
        else imageStar.colorFilter = null
    }

}
