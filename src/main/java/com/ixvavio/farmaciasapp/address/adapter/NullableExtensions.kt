package com.ixvavio.farmaciasapp.address.adapter

/**
 * Runs block only for a non-empty string; null otherwise.
 */
fun <R> String?.ifNotNullNotEmpty(block: (String) -> R): R? =
    if (this.isNullOrEmpty()) null else block(this)

/**
 * Runs block only when true; null otherwise.
 */
fun <R> Boolean.ifTrue(block: () -> R): R? = if (this) block() else null
