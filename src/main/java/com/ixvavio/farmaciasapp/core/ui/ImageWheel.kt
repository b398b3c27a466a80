/*
 * Shows a horizontally paged set of images loaded from URL strings, with page dots and a shared
 * click callback. Setting images hands the list to the nested adapter, which calls
 * notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every page is then rebuilt
 * by instantiateItem, which inflates a row, loads its URL with Picasso and wires the tap to
 * onClick. A page-change listener keeps currentIndex in step with the page the user lands on.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.io.model.Tag
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.image_wheel.view.*

class ImageWheel @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    // Index of the selected page, written only by onPageSelected; setting it from outside does not
    // move the pager.
    var currentIndex = 0
    private val adapter = ImageWheelAdapter()

    var images: List<String>? = null
        set(value) {
            field = value
            // Dots are attached only for two or more images; a null list counts as zero, so one
            // image or none shows no dots.
            if ((value?.size ?: 0) > 1) {
                imageWheelTabDots.setupWithViewPager(viewPagerImages, true)
            }
            adapter.images = value
        }

    var onClick: (() -> Unit)? = null
        set(value) {
            field = value
            // Forwarded to the adapter, whose page listeners read onClick at tap time, so pages
            // already built also use the new value.
            adapter.onClick = value
        }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.image_wheel, this)

        viewPagerImages.adapter = adapter
        viewPagerImages.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentIndex = position
            }
        })
    }

    private fun renderTag() {
        val tag = Tag(
            title = "${images?.size ?: 0} Fotos",
            textColor = "#FFFFFF",
            backgroundColor = "#C8C8C8"
        )
        imageWheelTag.tag = tag
    }

    class ImageWheelAdapter: PagerAdapter() {

        var images: List<String>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        var onClick: (() -> Unit)? = null

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as its key, so a view belongs to a key
            // only when they are the same object.
            return `object` == view
        }

        override fun getCount(): Int {
            return images?.size ?: 0
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The key is cast to RelativeLayout, so the root of row_image_wheel must be one or
            // this throws.
            container.removeView(`object` as RelativeLayout)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageUrl = images?.get(position)

            val itemView = View.inflate(container.context, R.layout.row_image_wheel, null)
            if (imageUrl != null) {
                val imageWheelImage = itemView.findViewById<ImageView>(R.id.imageWheelImage)
                imageWheelImage.setOnClickListener { onClick?.invoke() }

                Picasso.get().load(imageUrl).into(imageWheelImage)
            }

            container.addView(itemView)

            return itemView
        }

        // Makes every page be recreated when the data set changes
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }
}
