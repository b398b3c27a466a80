/*
 * A bottom sheet that lets the user pick a gallery image or take a camera photo, then posts the
 * image Uri as a fragment result under LISTENER with the bundle key "URI". Each card click first
 * checks the matching runtime permission. If the permission is granted, the activity launches at
 * once; otherwise the permission is requested and onRequestPermissionsResult launches the activity
 * after approval. Both result launchers are created as property initializers, so they are
 * registered before the fragment starts, and each dismisses the sheet after posting. The view
 * model's loading and exception streams drive a loading view and error handling.
 */
package com.ixvavio.farmaciasapp.chat.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.chat.R
import com.ixvavio.farmaciasapp.chat.viewModel.FreshdeskViewModel
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class GetResourceDialog : BottomSheetDialogFragment() {
    private lateinit var freshdeskViewModel: FreshdeskViewModel

    /**
     * The two request codes tell the permission answers apart in onRequestPermissionsResult.
     */
    private val REQUEST_CODE_CAMERA = 200
    private val REQUEST_CODE_READ_FILE = 300


    private val pickImage = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // There are no request codes
            val data: Intent? = result.data
            val ttrUri = data?.data
            // A successful result without a data Uri posts nothing and leaves the sheet open.
            ttrUri?.let { Uri ->
                setFragmentResult(LISTENER, bundleOf("URI" to Uri))
                dismiss()
            }
        }
    }

    private val takePicture = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // There are no request codes
            val data: Intent? = result.data
            // openCamera sets no output location, so the photo arrives as a Bitmap in the "data"
            // extra. A missing or non-Bitmap extra posts nothing.
            val imageBitmap = data?.extras?.get("data") as? Bitmap
            imageBitmap?.let { Bitmap ->
                val fileUri: Uri? = bitmapToUri(Bitmap)
                // If bitmapToUri returned null, the listener still gets a result, with a null
                // value under "URI".
                setFragmentResult(LISTENER, bundleOf("URI" to fileUri))
                dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_get_resource, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    private fun setupViewModel() {
        // The view model is scoped to this dialog, so its state lasts only as long as the sheet.
        freshdeskViewModel = ViewModelProviders.of(this).get(FreshdeskViewModel::class.java)
        freshdeskViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
        freshdeskViewModel.state.exception.observe(this, errorObserver(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        this.view!!.findViewById<CardView>(R.id.openCamera).setOnClickListener {
            checkPermissionAndTakePhoto()
        }

        this.view!!.findViewById<CardView>(R.id.openGallery).setOnClickListener {
            checkPermissionAndPickImageFromGallery()
        }
    }

    private fun checkPermissionAndPickImageFromGallery() {
        val readExternalStoragePermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES // Nueva manera de acceder a las imágenes en Android 13 y superior
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE // Para versiones anteriores a Android 13
        }

        // The same permission string is used for both the check and the request, so the answer is
        // matched to it by request code alone.
        if (ContextCompat.checkSelfPermission(requireContext(), readExternalStoragePermission) == PackageManager.PERMISSION_GRANTED) {
            pickImageFromGallery() // Permiso ya otorgado, abrir la galería
        } else {
            // The answer comes back to this fragment's onRequestPermissionsResult with
            // REQUEST_CODE_READ_FILE.
            requestPermissions(arrayOf(readExternalStoragePermission), REQUEST_CODE_READ_FILE)
        }
    }



    private fun pickImageFromGallery() {
        // ACTION_PICK on the external images collection returns the chosen image's content Uri in
        // the result's data.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickImage.launch(intent)
    }

    private fun checkPermissionAndTakePhoto() {
        val permission = Manifest.permission.CAMERA
        if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            // Permiso ya otorgado, abrir la cámara
            openCamera()
        } else {
            // Permiso no otorgado, solicitar
            requestPermissions(arrayOf(permission), REQUEST_CODE_CAMERA)
        }
    }

    private fun openCamera() {
        val intent =  Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePicture.launch(intent)
    }

    /**
     * Reacts to the camera and gallery request codes. An empty grantResults array, as from a cancelled
     * request, opens nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_CAMERA -> {
                // Each request code asks for exactly one permission, so grantResults[0] holds its
                // answer. A denial does nothing and the sheet stays open.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permiso de cámara otorgado, abrir la cámara
                    openCamera()
                }
            }
            REQUEST_CODE_READ_FILE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery()
                }
            }
        }
    }



     /**
      * Writes the bitmap as a JPEG at quality 90 into the app's external Pictures directory and
      * returns a file Uri to it. The file name comes from the current time in milliseconds, so a
      * time of 1000 gives file_1000.jpg.
      */
     private fun bitmapToUri(bitmap: Bitmap): Uri? {
         val file = File(context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "file_${System.currentTimeMillis()}.jpg")
         try {
             // use closes the stream even if compress throws.
             FileOutputStream(file).use { out ->
                 bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
             }
         } catch (e: IOException) {
             e.printStackTrace()
             // On an IOException the stack trace is printed and null is returned instead of a Uri.
             return null
         }
         return Uri.fromFile(file)
     }

    companion object {
        /**
         * The result key a caller must listen on. The Uri itself is stored in that result's bundle
         * under "URI".
         */
        const val LISTENER = "GetResourceDialog_Listener"
    }
}
