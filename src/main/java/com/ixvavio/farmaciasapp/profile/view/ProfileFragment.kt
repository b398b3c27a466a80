/*
 * Shows a user's profile from ProfileViewModel and lets the person edit full name, birth date,
 * gender and picture, passing each edit to the view model. Data flows one way from the view
 * model's LiveData into userObserver, which fills the fields and decides whether Update is
 * enabled. The field listeners compare each edit with oldUser, the first user received, and set
 * the matching changed flag. A picked image is shrunk, turned upright and sent as Base64 PNG.
 * Update calls updateUser(true), and on success the flags and the oldUser baseline are cleared.
 */
package com.ixvavio.farmaciasapp.profile.view

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.media.ExifInterface
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.ixvavio.farmaciasapp.core.dialog.PickImageFragment
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.ActionBarTop
import com.ixvavio.farmaciasapp.core.ui.DropDown
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.Feedback
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.finish
import com.ixvavio.farmaciasapp.core.ui.hideKeyboard
import com.ixvavio.farmaciasapp.core.ui.isKeyboardOpen
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.messageObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.useCase.ValidUserBirthDate
import com.ixvavio.farmaciasapp.core.utils.isValidUserName
import com.ixvavio.farmaciasapp.core.utils.isValidUserNameCompleted
import com.ixvavio.farmaciasapp.io.common.format
import com.ixvavio.farmaciasapp.io.common.toDate
import com.ixvavio.farmaciasapp.io.model.Gender
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.profile.R
import com.ixvavio.farmaciasapp.profile.viewModel.ProfileViewModel
import java.io.ByteArrayOutputStream

class ProfileFragment : Fragment() {

    private lateinit var profileViewModel: ProfileViewModel

    /**
     * mapOf keeps insertion order, so the dropdown positions, keys.toList() and
     * values.forEachIndexed all use the same index for each gender.
     */
    private val genders = mapOf(
        "Masculino" to Gender(0, 1, "male"),
        "Feminino" to Gender(1, 2, "female"),
        "Prefiro não informar" to Gender(2, 3, "undisclosed")
    )
    /**
     * Baseline for change detection: only the first non-null user is stored, and resetAuxVars
     * clears it so the next emission becomes the new baseline.
     */
    private var oldUser: User? = null
    /**
     * Per-field flags, ORed in userObserver to decide whether Update is enabled.
     */
    private var phoneChanged = false
    private var pictureChanged = false
    private var birthDateChanged = false
    private var genderChanged = false
    private var fullNameChanged = false
    /**
     * Index of the gender loaded from the user; choosing that same index in the dropdown is
     * ignored.
     */
    private var genderPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners and dropdown options are set up before getUser is requested, so they are
        // already in place when user data is written into the fields.
        setupUI(R.string.label_title_personal_data)
        setupEditTexts()
        setupButtons()

        profileViewModel.getUser()

        hideKeyboard()

        setupFragmentListener()

        profileViewModel.sendEventUserProfileLinx()
    }

    private fun setupUI(titleRes: Int) {
        requireView().findViewById<ActionBarTop>(R.id.actionBarProfile).apply {
            title = requireContext().getString(titleRes)
            arrowBack = {
                this@ProfileFragment.finish()
            }
        }
    }

    private fun setupViewModel() {
        // Scoped to this fragment. Observers are tied to the fragment lifecycle, and LiveData only
        // delivers once the fragment is started, which is after onViewCreated. That is why the
        // observers can call requireView.
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        // Common elements
        profileViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
        profileViewModel.state.exception.observe(this, errorObserver(this))
        profileViewModel.state.user.observe(this, userObserver())
        profileViewModel.state.message.observe(this, messageObserver(this, R.string.label_success_dialog_title))
        profileViewModel.state.picture.observe(this, pictureObserver())
        profileViewModel.state.birthDateError.observe(this, birthDateErrorObserver())
    }

    /**
     * Runs on every user emission, not just the first load. The Update button state is therefore
     * recomputed each time.
     */
    private fun userObserver() = Observer<User?> { user ->
        user ?: return@Observer

        if (oldUser == null) oldUser = user

        // Enabled only if at least one field changed, the birth date text passes the format check,
        // and the full name is valid.
        requireView().findViewById<PrimaryButton>(R.id.buttonUpdate).isEnabled =
            (birthDateChanged
                    || phoneChanged
                    || pictureChanged
                    || genderChanged
                    || fullNameChanged
                    ) && ValidUserBirthDate.checkDateFormat(requireView().findViewById<EditText>(R.id.editBirth).text) == true && checkFullName()

        // Shows the baseline name, so the header keeps the loaded name while the edit field
        // changes.
        requireView().findViewById<Label>(R.id.labelUserName).text = oldUser?.name
        requireView().findViewById<Label>(R.id.labelUserEmail).text = user.email
        requireView().findViewById<EditText>(R.id.editFullName).apply {
            // Skips rewriting when the text already matches, and never overwrites the field with
            // an empty or null name.
            if (user.name != text.toString() && !user.name.isNullOrEmpty()) {
                setText(user.name, true)
            }
        }
        user.birthdate?.let { date ->
            requireView().findViewById<EditText>(R.id.editBirth).setText(date.format(getString(R.string.short_date_format)), true)
        }
        // Matches the server's description string against the map values. The match index is both
        // stored as genderPosition and selected in the dropdown.
        user.gender?.let { gender ->
            genders.values.forEachIndexed { index, genderItem ->
                if (genderItem.genderDescription == gender) {
                    genderPosition = index
                    requireView().findViewById<DropDown>(R.id.editGender).optionSelectedIndex = index
                }
            }
        }
        user.cpf?.let {
            requireView().findViewById<EditText>(R.id.editCpf).setText(it, false)
        }
        user.phone?.let {
            requireView().findViewById<EditText>(R.id.editPhone).setText(it, false)
        }
    }

    private fun birthDateErrorObserver() = Observer<Boolean> { error ->
        if (error) {
            requireView().findViewById<EditText>(R.id.editBirth).setError(getString(R.string.label_error_invalid_date))
            // Resetting to false keeps the error from being applied again on the next delivery;
            // the false emission itself does nothing here.
            profileViewModel.state.birthDateError.value = false
        }
    }

    private fun pictureObserver() = Observer<String> {

    }

    private fun setupEditTexts() {

        // Runs after every edit of the birth date field. The first edit clears any earlier error.
        requireView().findViewById<EditText>(R.id.editBirth).addAfterTextChanged {
            requireView().findViewById<EditText>(R.id.editBirth).setError(null)
            val date = it.toDate(getString(R.string.short_date_format), null)


            // A partial entry, whose length differs from the format pattern string, counts as no
            // change and clears the view model's birth date. Empty text skips this branch and goes
            // to the format check.
            if (it.length != getString(R.string.short_date_format).length && it.isNotEmpty()) {

                birthDateChanged = false
                profileViewModel.onChangeBirthdate(null)

                requireView().findViewById<EditText>(R.id.editBirth).setText(it, false)
                return@addAfterTextChanged
            }

            // A full-length but invalid date stops here after calling updateUser(false). The
            // changed flag keeps its previous value.
            if (ValidUserBirthDate.checkDateFormat(requireView().findViewById<EditText>(R.id.editBirth).text) == false) {
                profileViewModel.updateUser(false)
                return@addAfterTextChanged
            }

            val auxDate = date?.format(getString(R.string.short_date_format))

            // Both dates are formatted with the same pattern, so they are compared only at that
            // pattern's precision. If the baseline has no birth date, any parsed date counts as
            // changed.
            val modelDate = oldUser?.birthdate?.format(getString(R.string.short_date_format))

            birthDateChanged = auxDate != modelDate

            profileViewModel.onChangeBirthdate(date)
        }

        requireView().findViewById<EditText>(R.id.editFullName).addAfterTextChanged {

            // Every name edit restores the hints on all four fields.
            requireView().findViewById<EditText>(R.id.editFullName).hint = getString(R.string.label_full_name)
            requireView().findViewById<EditText>(R.id.editBirth).hint = getString(R.string.label_birth)
            requireView().findViewById<EditText>(R.id.editCpf).hint = getString(R.string.label_cpf)
            requireView().findViewById<EditText>(R.id.editPhone).hint = getString(R.string.label_phone_number)

            requireView().findViewById<EditText>(R.id.editFullName).setError(null)

            if (checkFullName()) {
                // Compares the untrimmed text with the baseline name, so added surrounding spaces
                // count as a change.
                fullNameChanged = oldUser?.name != requireView().findViewById<EditText>(R.id.editFullName).text.toString()
                profileViewModel.onChangeFullName(it.toString())

            } else {
                fullNameChanged = false
                profileViewModel.onChangeFullName(null)
                requireView().findViewById<EditText>(R.id.editFullName).setError(context?.getString(R.string.error_user_name_invalid))
            }
        }
    }

    private fun onFocusChanged() {
            if (isKeyboardOpen()) {
                requireView().findViewById<Label>(R.id.labelChangeNameAndCpf).visibility = View.GONE
            } else {
                requireView().findViewById<Label>(R.id.labelChangeNameAndCpf).visibility = View.VISIBLE
            }
    }

    /**
     * The trimmed text must pass isValidUserNameCompleted and the untrimmed text must pass
     * isValidUserName. Both are required.
     */
    private fun checkFullName() = requireView().findViewById<EditText>(R.id.editFullName).text.trim().toString().isValidUserNameCompleted() &&
            requireView().findViewById<EditText>(R.id.editFullName).text.isValidUserName()


    private fun setupFragmentListener() {
        // The result is read under these listener and bundle keys; a bundle without a URI is
        // ignored.
        setFragmentResultListener("PickImageFragment_Listener") { _, bundle ->
            bundle.getParcelable<Uri>("URI")?.let { imageUri ->

                pictureChanged = true
                // The picture is marked changed and its URI forwarded before decoding. The Base64
                // copy follows below.
                profileViewModel.onChangePicture(imageUri.toString())

                val bitmapImage = MediaStore.Images.Media.getBitmap(context?.contentResolver, imageUri)

                // Scale the larger side down to at most 200 px
                val ratio = when {
                    // The larger side sets the ratio: 400x300 gives ratio 0.5 and 200x150, while
                    // 300x1000 gives 0.2 and 60x200.
                    bitmapImage.width >= bitmapImage.height && bitmapImage.width > 200 -> 200F / bitmapImage.width.toFloat()
                    // Reached when height is the larger side, or when width is larger but at most
                    // 200. For a 150x150 image both conditions fail and the ratio is 1.
                    bitmapImage.height > 200 -> 200F / bitmapImage.height.toFloat()
                    else -> 1F
                }

                // toInt truncates: 500x333 gives ratio 0.4 and 200x133.
                val resizedBitmap = Bitmap.createScaledBitmap(
                    bitmapImage,
                    (bitmapImage.width * ratio).toInt(),
                    (bitmapImage.height * ratio).toInt(),
                    false
                )
                val stream = ByteArrayOutputStream()

                // Turned upright by the picture's EXIF orientation; a quarter turn swaps the sides,
                // so 200x150 becomes 150x200.
                val orientation = context?.contentResolver?.openInputStream(imageUri)?.use { input ->
                    ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                }
                val angle = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
                // Scaling before rotating keeps the 200 px limit, because a rotation by a multiple
                // of 90 degrees keeps the larger side's length.
                val rotatedBitmapImage = rotateBitmap(resizedBitmap, angle)

                // PNG is lossless, so the quality value of 100 has no effect.
                rotatedBitmapImage.compress(Bitmap.CompressFormat.PNG, 100, stream)

                val imagePerByte = stream.toByteArray()

                // Base64.DEFAULT inserts line breaks into the output, unlike NO_WRAP.
                val base64Picture = Base64.encodeToString(imagePerByte, Base64.DEFAULT)

                profileViewModel.onChangeBase64Picture(base64Picture)
            }
        }
    }

    private fun setupButtons() {
        requireView().findViewById<Label>(R.id.labelTalkSAC).setOnClickListener {
            findNavController().safeNavigation(R.id.action_profileFragment_to_ticket_nav_graph)
        }

        // The option order follows the genders map. The same order is used below to turn an index
        // back into a Gender.
        requireView().findViewById<DropDown>(R.id.editGender).listOptionsItems = genders.keys.toList()
        requireView().findViewById<DropDown>(R.id.editGender).onOptionSelectedIndexListener = { index ->

            if (genderPosition != index) {
                val gender = genders.keys.toList().getOrNull(index)?.let { genders[it] }
                // Compared with the baseline's description, so choosing back the original gender
                // clears the flag. An index outside the list gives a null gender and sends
                // nothing.
                genderChanged = oldUser?.gender != gender?.genderDescription
                gender?.genderDescription?.let { genderDescription ->
                    profileViewModel.onChangeGender(
                        genderDescription
                    )
                }
            }
        }

        requireView().findViewById<PrimaryButton>(R.id.buttonUpdate).setOnClickListener {
            hideKeyboard()
            // On success, resetting clears the baseline so the next user emission sets a new
            // reference point, and the feedback view is shown.
            profileViewModel.updateUser(true) {
                resetAuxVars()
                requireView().findViewById<Feedback>(R.id.feedback).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<ImageView>(R.id.imageUser).setOnClickListener {
            // If fragmentManager is null the click does nothing. The picker's result comes back
            // through setupFragmentListener.
            fragmentManager?.let { fragment -> PickImageFragment().show(fragment, this.tag) }
        }
    }

    private fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // Filtering is on, so non-right-angle rotations are smoothed. For 90 or 270 degrees the
        // result has width and height swapped.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)

    }

    internal fun resetAuxVars() {
        oldUser = null
        phoneChanged = false
        birthDateChanged = false
        pictureChanged = false
        genderChanged = false
        fullNameChanged = false
    }
}
