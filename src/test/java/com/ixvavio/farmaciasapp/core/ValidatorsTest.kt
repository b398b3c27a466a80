/*
 * Table-style checks of the input validators on sample strings: CPF numbers, phones, names,
 * e-mails, birth dates and card expiry dates. The card case is built from the current month and
 * year.
 */
package com.ixvavio.farmaciasapp.core

import android.app.Application
import com.ixvavio.farmaciasapp.core.useCase.ValidCpfUC
import com.ixvavio.farmaciasapp.core.useCase.ValidUserBirthDate
import com.ixvavio.farmaciasapp.core.utils.isValidEmail
import com.ixvavio.farmaciasapp.core.utils.isValidPhone
import com.ixvavio.farmaciasapp.core.utils.isValidUserName
import com.ixvavio.farmaciasapp.core.utils.isValidUserNameCompleted
import com.ixvavio.farmaciasapp.core.utils.validDateCard
import java.util.Calendar
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ValidatorsTest {

    @Test
    fun cpf() {
        assertTrue(ValidCpfUC.isValidCpf("529.982.247-25"))
        // Same number with the last check digit changed by one, so it must fail.
        assertFalse(ValidCpfUC.isValidCpf("529.982.247-24"))
        // A CPF made of one repeated digit is rejected, whatever its check digits give.
        assertFalse(ValidCpfUC.isValidCpf("111.111.111-11"))
        // Ten digits instead of eleven.
        assertFalse(ValidCpfUC.isValidCpf("5299822472"))
    }

    @Test
    fun phoneNameAndEmail() {
        assertTrue("(11) 98765-4321".isValidPhone())
        // An eight-digit number after the area code fails, while the nine-digit one above passes.
        assertFalse("(11) 8765-4321".isValidPhone())
        assertTrue("José da Silva".isValidUserName() && "José da Silva".isValidUserNameCompleted())
        assertFalse("José".isValidUserNameCompleted())
        // Digits inside a name make it invalid.
        assertFalse("J0sé 5ilva".isValidUserName())
        assertTrue("cliente@exemplo.com".isValidEmail())
        assertFalse("cliente@".isValidEmail())
        // A null receiver gives false rather than throwing.
        assertFalse((null as String?).isValidEmail())
    }

    @Test
    fun birthDate() {
        assertTrue(ValidUserBirthDate.checkDateFormat("29/02/2000"))
        // 29 February exists in 2000, a leap year, but not in 2001.
        assertFalse(ValidUserBirthDate.checkDateFormat("29/02/2001"))
        // A well-formed date in the future is rejected.
        assertFalse(ValidUserBirthDate.checkDateFormat("01/01/2999"))
        // Day and month must have two digits each.
        assertFalse(ValidUserBirthDate.checkDateFormat("1/1/2000"))
    }

    @Test
    fun cardExpiry() {
        val now = Calendar.getInstance()
        // Formats the current month as MM/yyyy, for example 03/2025. Expecting false means a card
        // that ends this month already counts as invalid.
        val thisMonth = "%02d/%d".format(now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR))
        assertFalse(thisMonth.validDateCard())
        assertTrue("01/${now.get(Calendar.YEAR) + 1}".validDateCard())
        assertFalse("13/${now.get(Calendar.YEAR) + 1}".validDateCard())
        // Month 12 with a two-digit year is rejected.
        assertFalse("12/20".validDateCard())
    }
}
