/*
 * Builds the tooltip balloon shown for view holders, using the label_add_all_products_ string as
 * its text. Styling is left to getTooltipsBalloon, and the balloon is tied to a lifecycle owner
 * that may be null.
 */
package com.ixvavio.farmaciasapp.comparativeview.view.adapter

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.ixvavio.farmaciasapp.core.ui.getTooltipsBalloon
import com.skydoves.balloon.Balloon

class ViewHolderBalloonFactory : Balloon.Factory() {
    override fun create(context: Context, lifecycle: LifecycleOwner?): Balloon {
        return getTooltipsBalloon(
            context,
            context.getString(com.ixvavio.farmaciasapp.comparativeview.R.string.label_add_all_products_),
            lifecycle,
            false,
            true
        )
    }
}
