/*
 * Formats one characteristic as a bullet line by putting a dash and a space before its name.
 */
package com.ixvavio.farmaciasapp.product.view

import com.ixvavio.farmaciasapp.io.model.OfferCharacteristics

object ActivePrincipleBullet : (OfferCharacteristics) -> String {
    override fun invoke(item: OfferCharacteristics): String {
        return "- "+item.name
    }
}
