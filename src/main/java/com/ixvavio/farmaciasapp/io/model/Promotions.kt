package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

// ----- Promotions -----

data class Promotions(
    val id           : String?      = null,
    val amountUsed   : Long?        = null,
    val count        : Long?        = null,
    val title        : String?      = null,
    val description  : String?      = null,
    val rules        : List<String>?= null,
    val minAmount    : Double?      = null,
    val limit        : Long?        = null,
    val discount     : Double?      = null,
    val reason        : String?      = null
) : Serializable
