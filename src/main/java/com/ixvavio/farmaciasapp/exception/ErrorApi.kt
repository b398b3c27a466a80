package com.ixvavio.farmaciasapp.exception

import java.util.ArrayList

/**
 * Error API.
 * Holds the list of errors returned by the api.
 */
data class ErrorApi(
    val errors: ArrayList<com.ixvavio.farmaciasapp.exception.Error>
)
