/*
 * Shows a bottom sheet with a product's name, a horizontal strip of its pictures and one large
 * picture, and tapping a thumbnail loads that picture's full-size image into the large view.
 * newInstance packs the name, picture list and starting picture into the fragment arguments, and
 * lazy properties read them back on first use. onViewCreated wires the adapter, gives it the list,
 * shows the starting picture and sets the title and back button, after the view exists because
 * most of these steps call requireView. Dismissing posts an empty fragment result under LISTENER.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.adapter.ProductPicturesAdapter
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.io.model.Image
import com.squareup.picasso.Picasso
import java.io.Serializable

class ProductImagesDialog : BaseBottomSheetDialogFragment() {

    private val productPicturesAdapter: ProductPicturesAdapter = ProductPicturesAdapter()
    /**
     * Each argument is read once, on first access; as? yields null when the key is absent or holds
     * another type.
     */
    private val productName: String? by lazy { arguments?.get(PRODUCT_NAME) as? String }
    private val pictures: List<Image>? by lazy { arguments?.get(PICTURES) as? List<Image> }
    private val initialMainPicture: Image? by lazy { arguments?.get(MAIN_PICTURE) as? Image }


    override fun onCreateBaseView(savedInstanceState: Bundle?): Int {

        // Open the bottom sheet fully expanded once it is shown
        dialog?.setOnShowListener {
            val dialog = this.dialog as BottomSheetDialog
            // If the sheet view isn't found, the sheet keeps its default state.
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
                ?: return@setOnShowListener
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED)
        }


        return R.layout.fragment_product_images
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getTheme(): Int = R.style.BottomSheetThemeWhite

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAdapter()
        setupPictures()
        // Without a starting picture, the large image stays empty until a thumbnail is tapped.
        initialMainPicture?.let { showPicture(it) }
        setupUI()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The bundle is empty, so a listener learns only that the dialog closed.
        setFragmentResult(LISTENER, bundleOf())
    }

    private fun setupAdapter() {
        requireView().findViewById<RecyclerView>(R.id.listPictures).adapter = productPicturesAdapter
        requireView().findViewById<RecyclerView>(R.id.listPictures).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        productPicturesAdapter.onProductPicturesClicked = { showPicture(it) }
    }

    private fun setupPictures() {
        // A missing list gives the adapter an empty list rather than null.
        productPicturesAdapter.pictures = pictures ?: emptyList()
    }


    private fun showPicture(mainPicture: Image) {
        Picasso.get()
            .load(mainPicture.fullSize)
            .resize(328, 328)
            .centerCrop()
            .into(requireView().findViewById<ImageView>(R.id.imageProduct))
    }

    private fun setupUI() {
        requireView().findViewById<Label>(R.id.labelProductTitle).text = productName
        requireView().findViewById<ImageView>(R.id.imageBack).setOnClickListener { dismiss() }
    }

    companion object {
        fun newInstance(productName: String, pictures: List<Image>, initialMainPicture: Image) = ProductImagesDialog().apply {
            arguments = bundleOf(
                PRODUCT_NAME to productName,
                PICTURES to pictures as Serializable,
                MAIN_PICTURE to initialMainPicture
            )
        }

        const val LISTENER = "ProductImagesDialog_Listener"
        private const val PRODUCT_NAME = "PRODUCT_NAME"
        private const val PICTURES = "PICTURES"
        private const val MAIN_PICTURE = "MAIN_PICTURE"
    }
}
