/*
 * Builds a payment label from a provider code. The label starts with a type word chosen by DEBIT
 * or CREDIT in the code and, when a brand is known, adds the brand name after a dash. A non-empty
 * cardName is used as the brand as given; otherwise the brand comes from the first brand token
 * found in the provider.
 */
package com.ixvavio.farmaciasapp.core.useCase

object CardBrandUC {

    fun getBrandNameForProvider(provider: String?, cardName: String? = null): String? {

        // A null or empty provider yields null instead of a label.
        if (provider.isNullOrEmpty()) return null

        // These checks are case-sensitive substring tests. DEBIT is tested first, and any code
        // with neither word, such as "PIX", gets "Dinheiro".
        var finalBrander = if (provider.contains("DEBIT")) {
            "Débito"
        } else if (provider.contains("CREDIT")) {
            "Crédito"
        } else {
            "Dinheiro"
        }

        var brandName = cardName
        if (brandName.isNullOrEmpty()) {
            // The first match wins, so HIPERCARD must stay before HIPER, whose text it contains.
            // For example, "CREDIT_HIPERCARD" gives "Crédito - Hipercard".
            if (provider.contains("VISA")) {
                brandName = "Visa"
            } else if (provider.contains("MASTERCARD")) {
                brandName = "Mastercard"
            } else if (provider.contains("ELO")) {
                brandName = "Elo"
            } else if (provider.contains("AMEX")) {
                brandName = "American Express"
            } else if (provider.contains("AURA")) {
                brandName = "Aura"
            } else if (provider.contains("JCB")) {
                brandName = "JCB"
            } else if (provider.contains("DINERS")) {
                brandName = "Diners Club"
            } else if (provider.contains("DISCOVER")) {
                brandName = "Discover"
            } else if (provider.contains("HIPERCARD")) {
                brandName = "Hipercard"
            } else if (provider.contains("HIPER")) {
                brandName = "Hiper"
            }
        }

        // When no brand is found, only the type word is returned; for example, "DEBIT_XYZ" gives
        // "Débito".
        if (!brandName.isNullOrEmpty()) {
            finalBrander += " - $brandName"
        }

        return finalBrander

    }

}
