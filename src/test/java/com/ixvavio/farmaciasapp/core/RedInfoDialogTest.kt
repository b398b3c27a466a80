/*
 * A Robolectric test of RedInfoDialog. It checks that the title passed to newInstance is shown,
 * and that the confirm button sends the args value back as a fragment result under the LISTENER
 * key.
 */
package com.ixvavio.farmaciasapp.core

import android.os.Bundle
import android.os.Looper
import com.ixvavio.farmaciasapp.core.dialog.RedInfoDialog
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.view.NoInternetActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A core bottom sheet inflates its layout of core views in its theme and reports the choice. */
@RunWith(RobolectricTestRunner::class)
class RedInfoDialogTest {

    @Test
    fun confirmingReportsTheArgumentsToTheScreen() {
        val activity = Robolectric.buildActivity(NoInternetActivity::class.java).setup().get()
        var result: Bundle? = null
        // The listener is registered before the dialog is shown, so no result can arrive while
        // nothing is listening for it.
        activity.supportFragmentManager.setFragmentResultListener(RedInfoDialog.LISTENER, activity) { _, bundle -> result = bundle }
        val dialog = RedInfoDialog.newInstance("Sair da conta?", "Você precisará entrar de novo.", "Cancelar", "Sair", args = "logout")
        dialog.show(activity.supportFragmentManager, "RED_INFO")
        // Idling lets the dialog create its view, which requireView needs.
        shadowOf(Looper.getMainLooper()).idle()

        val view = dialog.requireView()
        assertEquals("Sair da conta?", view.findViewById<Label>(R.id.labelTitle).text.toString())
        view.findViewById<PrimaryButton>(R.id.buttonConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // result stays null if no result arrives, so the safe call makes that case fail the
        // assertion instead of throwing.
        assertEquals("logout", result?.getString("ARGS"))
    }
}
