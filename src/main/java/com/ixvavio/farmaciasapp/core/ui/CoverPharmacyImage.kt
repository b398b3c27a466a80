/*
 * ImageView that clips its drawing to a rounded rectangle sized to the view's current width and
 * height.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

class CoverPharmacyImage : ImageView {
    private var rect: RectF? = null
    private var path: Path? = null
    /**
     * Corner radius in canvas pixels, not dp.
     */
    private val radius = 18f

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    private fun init() {
        path = Path()
    }

    /**
     * The rectangle is rebuilt on each draw, so it follows size changes. Clipping happens before
     * super.onDraw so the image is drawn inside the rounded shape.
     */
    override fun onDraw(canvas: Canvas) {
        rect = RectF(
            0f, 0f, this.width.toFloat(),
            this.height.toFloat()
        )
        path?.addRoundRect(rect!!, radius, radius, Path.Direction.CW)
        path?.let {
            canvas.clipPath(path!!)
        }
        super.onDraw(canvas)
    }
}
