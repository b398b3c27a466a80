package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

// ----- Review -----

data class Review(
    val orderScore : Int? = null
) : Serializable
