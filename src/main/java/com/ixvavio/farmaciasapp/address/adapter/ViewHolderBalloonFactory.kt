/*
 * Builds the balloon tooltip that shows label_tooltip_change_delete_address, sized to its text,
 * with the arrow aligned to the anchor and a yellow_3 background. It dismisses itself after 6000
 * ms and, when tied to a lifecycle owner, also when that owner pauses.
 */
package com.ixvavio.farmaciasapp.address.adapter

import android.content.Context

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import com.ixvavio.farmaciasapp.core.R
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.BalloonSizeSpec

class ViewHolderBalloonFactory : Balloon.Factory() {

	/**
	 * The lifecycle argument may be null and is passed straight to setLifecycleOwner.
	 */
	override fun create(context: Context, lifecycle: LifecycleOwner?): Balloon {
		val builder = Balloon.Builder(context)
			.setHeight(BalloonSizeSpec.WRAP)
			.setWidth(BalloonSizeSpec.WRAP)
			.setArrowSize(12)
			.setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
			.setArrowPosition(0.5f)
			.setCornerRadius(10f)
			.setPadding(10)
			.setTextColor(ContextCompat.getColor(context, R.color.label_color))
			.setTextSize(12f)
			.setText(context.getString(R.string.label_tooltip_change_delete_address))
			.setBackgroundColorResource(R.color.yellow_3)
			.setBalloonAnimation(BalloonAnimation.ELASTIC)
			.setAutoDismissDuration(6000L)
			.setLifecycleOwner(lifecycle)
			.setDismissWhenLifecycleOnPause(true)
			.setMarginBottom(530)
		builder.build()
		return builder.build()
	}
}
