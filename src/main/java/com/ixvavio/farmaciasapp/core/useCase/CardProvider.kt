/*
 * Maps each card provider code to its card drawable and, for every entry except MONEY, a black
 * variant. The codes are the same tokens that CardBrandUC searches for, with HIPERCARD listed
 * before HIPER.
 */
package com.ixvavio.farmaciasapp.core.useCase

import com.ixvavio.farmaciasapp.core.R

enum class CardProvider(val provider: String, val asset: Int, val blackAsset: Int? = null) {
    VISA("VISA", R.drawable.ic_card_visa, R.drawable.ic_card_visa_black),
    MASTERCARD("MASTERCARD", R.drawable.ic_card_mastercard, R.drawable.ic_card_mastercard_black),
    ELO("ELO", R.drawable.ic_card_elo, R.drawable.ic_card_elo_black),
    AMEX("AMEX", R.drawable.ic_card_amex, R.drawable.ic_card_amex_black),
    AURA("AURA", R.drawable.ic_card_aura, R.drawable.ic_card_aura_black),
    JCB("JCB", R.drawable.ic_card_jcb, R.drawable.ic_card_jcb_black),
    DINERS("DINERS", R.drawable.ic_card_dinersclub, R.drawable.ic_card_dinersclub_black),
    DISCOVER("DISCOVER", R.drawable.ic_card_discover, R.drawable.ic_card_discover_black),
    HIPERCARD("HIPERCARD", R.drawable.ic_card_hipercard, R.drawable.ic_card_hipercard_black),
    HIPER("HIPER", R.drawable.ic_card_hiper, R.drawable.ic_card_hiper_black),
    /**
     * MONEY omits blackAsset, so that value stays null and callers that need a black variant must
     * handle the null.
     */
    MONEY("MONEY", R.drawable.ic_new_money),
}
