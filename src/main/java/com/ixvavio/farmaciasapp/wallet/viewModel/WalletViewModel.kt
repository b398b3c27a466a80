/*
 * Backs the wallet screen: it loads, adds, renames and deletes the user's payment cards through
 * the user repository and keeps the results in the shared WalletState. Each onChange handler
 * writes one form field into the state and then reruns validFields, which recomputes the single
 * fieldsValid flag from all fields together. A change to the card number also triggers
 * getCardInfo, which looks up card data that validFields then uses to check the number's length.
 * Operations that change the server list set state.changed to true, and getPaymentCards sets it
 * back to false after a fresh load.
 */
package com.ixvavio.farmaciasapp.wallet.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.useCase.ValidCpfUC
import com.ixvavio.farmaciasapp.core.utils.isValidUserNameCompleted
import com.ixvavio.farmaciasapp.core.utils.validCvv
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.PaymentCard
import com.ixvavio.farmaciasapp.io.model.Settings
import com.ixvavio.farmaciasapp.io.model.UserLinx
import com.ixvavio.farmaciasapp.io.repository.EventRepository
import com.ixvavio.farmaciasapp.io.repository.SettingsRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository

class WalletViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    private val eventRepository: EventRepository = EventRepository.create(),
    val state: WalletState = WalletState(),
    private val settingsRepository: SettingsRepository = SettingsRepository.create()
) : ViewModel() {

    /**
     * Set once a card-info lookup has succeeded for the current number, so later keystrokes don't
     * repeat it; it resets when the number drops to six characters or fewer, or when the lookup
     * throws.
     */
    var cardValidated: Boolean = false
    /**
     * Guards getCardInfo against reentry: a call that finds it true only clears it and skips the
     * lookup.
     */
    var isValidating: Boolean = false

    fun sendEventOtherLinx() = withLoading {
        // A missing current user still sends the event, with a null id and a null email.
        val user = userRepository.getCurrentUser()
        eventRepository.sendEventLinx(
            "other", UserLinx(user?.id, user?.email)
        )
    }

    fun getPaymentCards() = withLoading(state.loading, state.exception) {
        val cards = userRepository.getPaymentCards()
        state.changed.value = false
        state.paymentCards.value = cards
    }

    fun deletePaymentCard(cardId: String) = withLoading(state.loading, state.exception) {
        userRepository.deletePaymentCard(cardId)
        state.changed.value = true
        // If no list has been loaded yet, the value stays null; otherwise the card with this id is
        // dropped locally, with no reload from the server.
        state.paymentCards.value = state.paymentCards.value?.filter { it.id != cardId }
        state.cardRemoved.value = true
    }

    fun clearBaseState() {
        // Loading is reset to an Event wrapping false rather than to null.
        state.loading.value = Event(false)
        state.exception.value = null
        state.message.value = null
    }

    /**
     * Clears every card form field, the card info and the validity flag; cardFavorite and the
     * tooltip flags are left as they are.
     */
    fun onNewPaymentCard() {
        state.cardNumber.value = ""
        state.cardCpf.value = ""
        state.cardHolderName.value = ""
        state.cardNickname.value = ""
        state.cardCvv.value = ""
        state.cardExpiration.value = ""
        state.cardInfo.value = null
        state.fieldsValid.value = false
        state.exception.value = null
        state.message.value = null
    }

    fun addPaymentCard(callback: (PaymentCard) -> Unit) = withLoading(state.loading, state.exception) {
        // Any null field ends the call silently, without sending anything or reporting an error.
        val cardCvv = state.cardCvv.value?.trim() ?: return@withLoading
        state.cardCpf.value ?: return@withLoading
        val cardNumber = state.cardNumber.value ?: return@withLoading
        val cardCpf = state.cardCpf.value ?: return@withLoading
        val cardName = state.cardHolderName.value ?: return@withLoading
        val cardExpiration = state.cardExpiration.value ?: return@withLoading
        if (state.cardNickname.value.isNullOrEmpty()) {
            state.cardNickname.value = ""
        }
        // Expects month and year separated by a slash, as in "08/2027", which gives month "08" and
        // year "2027".
        val expirationSplit = cardExpiration.split("/")
        val cards = userRepository.addPaymentCard(
            number = cardNumber.replace(" ", ""),
            cpf = cardCpf,
            holderName = cardName.trim(),
            cvv = cardCvv,
            expirationMonth = expirationSplit[0],
            expirationYear = expirationSplit[1],
            cardName = state.cardNickname.value
        )
        state.changed.value = true
        state.paymentCards.value = cards
        // The callback receives the first card of the list the server returns, and is not called
        // if that list is null.
        cards?.let {
            callback(it.first())
        }
    }

    fun updatePaymentCard(cardId: String, cardNickname: String?) = withLoading(state.loading, state.exception) {
        userRepository.updatePaymentCard(
            id = cardId,
            nickName = cardNickname
        )
        // The local card list is not refreshed here; only the changed flag records the edit.
        state.changed.value = true
    }

    private fun getCardInfo() = withLoading {

        if (isValidating) {
            isValidating = false
            return@withLoading
        }

        isValidating = true

        val cardUserNumber = state.cardNumber.value
        // The length includes spaces, so "4111 11" (seven characters) passes and is looked up as
        // "411111".
        if (cardUserNumber == null || cardUserNumber.length <= 6) {
            cardValidated = false
        } else {
            if (!cardValidated) {
                cardValidated = true
                // Card info is looked up by the first six digits of the number
                val cardNumberAsString = cardUserNumber.replace(" ", "").substring(0, 6)
                val card = try {
                    userRepository.getCardInfo(cardNumberAsString)
                } catch (e: Exception) {
                    // Both flags are cleared so that the next keystroke retries the lookup, and
                    // the error is rethrown to withLoading.
                    cardValidated = false
                    isValidating = false
                    throw e
                }
                state.cardInfo.value = card
                // Revalidates once cardInfo is filled, since the call in onChangeCardNumber ran
                // before the lookup finished.
                validFields()
            }
        }
        isValidating = false
    }

    fun onChangeCardName(cardName: String) {
        state.cardHolderName.value = cardName
        validFields()
    }

    fun onChangeCardNickname(cardNickname: String?) {
        state.cardNickname.value = cardNickname
    }

    fun onChangeCardNumber(cardNumber: String) {
        state.cardNumber.value = cardNumber
        // The lookup runs first, but validFields runs right after it with whatever cardInfo is
        // present at that point.
        getCardInfo()
        validFields()
    }

    fun onChangeCardExpiration(cardExpiration: String) {
        state.cardExpiration.value = cardExpiration
        validFields()
    }

    fun onChangeCardCvv(cardCvv: String) {
        state.cardCvv.value = cardCvv
        validFields()
    }

    fun onChangeCardCpf(cardCpf: String) {
        state.cardCpf.value = cardCpf
        validFields()
    }

    private fun validFields() {
        // Parsed only for seven-character input: "08/2027" gives 8, which is valid, and "13/2027"
        // gives 13, which fails the 1..12 check.
        val month =
            state.cardExpiration.value?.let { if (it.length == 7) it.split("/")[0].toInt() else null }
        val validName = state.cardHolderName.value?.trim().isValidUserNameCompleted()
        val validCardNumber = !state.cardNumber.value.isNullOrEmpty()
        val validMonth = (month ?: 0) in 1..12
        val validCvv = state.cardCvv.value?.validCvv() ?: false
        val validCpf = state.cardCpf.value?.let { cpf -> ValidCpfUC.isValidCpf(cpf) } ?: false
        // Because it is lazy and sits later in the && chain, this is only computed when name,
        // number, CVV, month and CPF are already valid. The first two characters of numberLength
        // give the required digit count, so "16" demands at least 16 digits once spaces are
        // removed.
        val validCardCircuit by lazy {
            state.cardInfo.value?.numberLength?.let { numberLength ->
                (state.cardNumber.value?.replace(" ", "")?.length ?: 0) >= numberLength.substring(0, 2).toInt()
            } ?: false
        }

        val validExpiration = state.cardExpiration.value?.let { it.length == 7 } ?: false
        val cvvLeastThanThree = state.cardCvv.value?.let { it.length >= 3 } ?: false
        val cpfLengthEqualsFourteenChars =
            state.cardCpf.value?.let { it.length == 14 } ?: false

        // The form is valid only when all nine checks hold. A null field makes its own check
        // false.
        state.fieldsValid.value = validName
                && validCardNumber
                && validCvv
                && validMonth
                && validCpf
                && validCardCircuit
                && validExpiration
                && cvvLeastThanThree
                && cpfLengthEqualsFourteenChars
    }

    // The callback runs only when the server sends the settings.
    fun getSettings(callback: (Settings) -> Unit) = withLoading(state.loading, state.exception) {
        settingsRepository.getSettings()?.let(callback)
    }

    // The callback runs once the server has emptied the list.
    fun deleteAllCards(callback: () -> Unit) = withLoading(state.loading, state.exception) {
        state.paymentCards.value = userRepository.deleteAllPaymentCards()
        state.changed.value = true
        callback()
    }

    fun onChangeCardFavorite(cardFavorite: Boolean) {
        state.cardFavorite.value = cardFavorite
    }

    fun toogleTooltipCvv() {
        // Flips the value, and a null tooltip state counts as false, so the first toggle sets it
        // to true.
        state.tooltipCvv.value = state.tooltipCvv.value != true
    }

    fun toogleTooltipCpf() {
        state.tooltipCpf.value = state.tooltipCpf.value != true
    }
}
