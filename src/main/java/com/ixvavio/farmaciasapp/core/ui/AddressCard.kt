/*
 * A card view that shows one Address and reports taps through three callbacks: select, edit and
 * delete. Assigning userAddress or mainAddress re-runs renderAddress. That call restyles the card
 * for the main or ordinary case, fills the labels and rebinds every click listener, so no separate
 * refresh call is needed. The ellipsize button flips between showEditOrDeleteListener and
 * hideEditOrDeleteListener, and each one installs the other after its click. Any re-render returns
 * the card to its collapsed state.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.io.model.Address

class AddressCard @JvmOverloads constructor (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Each assignment, including null, redraws the whole card and collapses any open edit and
     * delete buttons.
     */
    var userAddress: Address? = null
        set(value) {
            field = value
            renderAddress()
        }
    var mainAddress: Boolean = false
        set(value) {
            field = value
            renderAddress()
        }

    /**
     * The click lambdas read userAddress when they run, so listeners receive the address held at
     * tap time, not at render time. The defaults do nothing.
     */
    var onUserAddressSelected: ((address: Address?) -> Unit) = {}
    var onEditUserAddress: ((address: Address?) -> Unit) = {}
    var onDeleteUserAddress: ((address: Address?) -> Unit) = {}

    init{
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.address_card, this)
        // These attributes are read only once. Both default to false, so the arrow and ellipsize
        // images stay GONE unless the layout turns them on, and renderAddress never changes their
        // visibility.
        context.obtainStyledAttributes(attrs, R.styleable.AddressCard).apply {
            try {
                val showRightArrow =
                    getBoolean(R.styleable.AddressCard_showRightArrow, false)
                val showEllipsize =
                    getBoolean(R.styleable.AddressCard_showEllipsize, false)
                findViewById<ImageView>(R.id.imageViewMoreAddress).visibility = if (showRightArrow)
                    View.VISIBLE else View.GONE
                val btnEllipsize = findViewById<ImageView>(R.id.buttonMinimizeAdressCard)
                btnEllipsize.visibility = if (showEllipsize) View.VISIBLE else View.GONE
                // The property initializers above have already run, so this first render sees a
                // null address and non-main styling.
                renderAddress()
            } finally {
                recycle()
            }
        }
    }

    private fun renderAddress() {
        if(mainAddress){
            val backgroundConstraint = findViewById<ConstraintLayout>(R.id.backgroundUserAddressCard)
            backgroundConstraint.background = ContextCompat.getDrawable(context, R.drawable.default_button_enabled)
            findViewById<ImageView>(R.id.buttonMinimizeAdressCard).setColorFilter(ContextCompat.getColor(context, R.color.green_2), PorterDuff.Mode.SRC_IN)
        }else {
            val backgroundConstraint = findViewById<ConstraintLayout>(R.id.backgroundUserAddressCard)
            backgroundConstraint.background = ContextCompat.getDrawable(context, R.drawable.background_user_address_card)
            findViewById<ImageView>(R.id.buttonMinimizeAdressCard).setColorFilter(ContextCompat.getColor(context, R.color.label_gray), PorterDuff.Mode.SRC_IN)
        }
        // Resetting the icon and hiding both action buttons puts the card back in its collapsed
        // state on every render.
        findViewById<ImageView>(R.id.buttonMinimizeAdressCard).setImageDrawable(
            ContextCompat.getDrawable(context, R.drawable.ic_ellipsize)
        )
        findViewById<ImageView>(R.id.buttonUserAddressEdit).visibility = View.GONE
        findViewById<ImageView>(R.id.buttonUserAddressDelete).visibility = View.GONE
        // The show listener has to be re-installed here. Otherwise, if the last tap had left the
        // hide listener in place, the icon would look collapsed but the next tap would try to
        // hide.
        showEditOrDeleteListener(mainAddress)
        findViewById<ImageView>(R.id.buttonUserAddressDelete).setOnClickListener {
            onDeleteUserAddress(userAddress)
        }
        findViewById<ImageView>(R.id.buttonUserAddressEdit).setOnClickListener {
            onEditUserAddress(userAddress)
        }
        // Street, number, neighborhood, city and state are passed in that order as format
        // arguments, so the string resource decides their layout and punctuation.
        findViewById<Label>(R.id.labelAddressName).text = context.getString(R.string.label_full_address,
            userAddress?.street,
            userAddress?.number,
            userAddress?.neighborhood,
            userAddress?.city,
            userAddress?.state
        )
        // The title check uses isNullOrEmpty, so a title of only spaces is still shown. The
        // complement check below uses isNullOrBlank, so a complement of " " falls back to
        // postalCode.
        if(!userAddress?.title.isNullOrEmpty()) {
            findViewById<Label>(R.id.labelTitle).visibility = View.VISIBLE
            findViewById<Label>(R.id.labelTitle).text = userAddress?.title
        } else {
            findViewById<Label>(R.id.labelTitle).visibility = View.GONE
        }
        if(!userAddress?.complement.isNullOrBlank())
        findViewById<Label>(R.id.labelAddressSubtitle).text = userAddress?.complement
        else findViewById<Label>(R.id.labelAddressSubtitle).text = userAddress?.postalCode
        findViewById<ConstraintLayout>(R.id.backgroundUserAddressCard).setOnClickListener {
            onUserAddressSelected(userAddress)
        }
    }

    // The ellipsize button toggles between showing and hiding the edit/delete buttons;
    // the delete button is never shown for the main address.
    private fun showEditOrDeleteListener(main: Boolean) {
        findViewById<ImageView>(R.id.buttonMinimizeAdressCard).setOnClickListener {
            findViewById<ImageView>(R.id.buttonMinimizeAdressCard).setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_more)
            )
            findViewById<ImageView>(R.id.buttonUserAddressEdit).visibility = View.VISIBLE
            if(!main) findViewById<ImageView>(R.id.buttonUserAddressDelete).visibility = View.VISIBLE
            hideEditOrDeleteListener(main)
        }
    }

    /**
     * Collapses the card again and hands the button back to showEditOrDeleteListener with the same
     * main flag. That flag is fixed for each render, so a change to mainAddress takes effect
     * through the renderAddress re-run.
     */
    private fun hideEditOrDeleteListener(main: Boolean) {
        findViewById<ImageView>(R.id.buttonMinimizeAdressCard).setOnClickListener {
            findViewById<ImageView>(R.id.buttonMinimizeAdressCard).setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_ellipsize)
            )
            findViewById<ImageView>(R.id.buttonUserAddressEdit).visibility = View.GONE
            findViewById<ImageView>(R.id.buttonUserAddressDelete).visibility = View.GONE
            showEditOrDeleteListener(main)
        }
    }

}
