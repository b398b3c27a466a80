/*
 * Four nullable string fields, made Serializable so Java object serialization can write it.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class PharmaceuticalDetail(
    val name: String?,
    val crf: String?,
    val afe: String?,
    val cmvs: String?
): Serializable
