/*
 * Declares TOKEN_PUSH_LAST_VERSION, a single top-level integer constant equal to 3.
 */
package com.ixvavio.farmaciasapp.io.util

const val TOKEN_PUSH_LAST_VERSION = 3
