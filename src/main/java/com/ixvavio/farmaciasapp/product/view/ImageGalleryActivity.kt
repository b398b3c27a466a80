/*
 * Shows a full-screen, swipeable gallery of image URLs. The activity reads a start index and a
 * list of URLs from its intent extras, hands the list to ImageGalleryAdapter, and selects the
 * starting page. The adapter inflates one row per page and loads each URL with Picasso into a
 * zoomable TouchImageView. A page-change listener keeps a "current/total" label in step with the
 * pager, and the close button finishes the activity.
 */
package com.ixvavio.farmaciasapp.product.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ortiz.touchview.TouchImageView
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.product.R
import com.squareup.picasso.Picasso

/**
 * This suppression covers the unchecked cast of the "IMAGES" extra to ArrayList<String>.
 */
@Suppress("UNCHECKED_CAST")
class ImageGalleryActivity : AppCompatActivity() {

    private val adapter = ImageGalleryAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_image_gallery)

        // Both extras must be present: the !! throws if the intent has no extras at all.
        val index = intent.extras!!.getInt("INDEX")

        val images = intent.extras!!.getSerializable("IMAGES") as ArrayList<String>

        findViewById<ViewPager>(R.id.viewPagerImageGallery)
            .apply {
                adapter = this@ImageGalleryActivity.adapter
            }

        // The setter calls notifyDataSetChanged, so the pager fills in its pages once the list is
        // assigned here.
        adapter.images = images

        findViewById<ImageView>(R.id.imageCloseImageGallery)
            .setOnClickListener {
                finish()
            }

        findViewById<ViewPager>(R.id.viewPagerImageGallery)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {

                    findViewById<Label>(R.id.labelImageGalleryCurrentTotal)
                        .text = "${position + 1}/${images.size}"

                }
            })

        findViewById<ViewPager>(R.id.viewPagerImageGallery)
            .setCurrentItem(index)

        // The label is also set directly, because selecting the page the pager already shows (such
        // as index 0) may not fire onPageSelected. For example, index 2 with 5 images shows "3/5".
        findViewById<Label>(R.id.labelImageGalleryCurrentTotal)
            .text = "${index + 1}/${images.size}"

    }

    class ImageGalleryAdapter : PagerAdapter() {

        var images: ArrayList<String>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * instantiateItem returns the page view itself, so a page matches its key by identity.
         */
        override fun isViewFromObject(view: View, `object`: Any) : Boolean
                = `object` == view

        override fun getCount() : Int
                = images?.size ?: 0

        override fun destroyItem(container: ViewGroup, position: Int, any: Any): Unit {
            // The cast assumes the root of row_image_gallery is a RelativeLayout.
            container.removeView(any as RelativeLayout)
        }

        /**
         * PagerAdapter requires this method to add the page to the container itself, so the row is
         * inflated without a parent and then added below.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageUrl = images?.get(position)

            val view: View = View.inflate(container.context, R.layout.row_image_gallery, null)

            if (imageUrl != null) {

                Picasso.get()
                    .load(imageUrl)
                    .into(view.findViewById<TouchImageView>(R.id.imageGalleryImage))

            }

            container.addView(view)

            return view

        }

        /**
         * Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
         * assigning a new list replaces all images.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

    }

}
