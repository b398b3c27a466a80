package com.ixvavio.farmaciasapp.home.view

/**
 * Deeplink delay in milliseconds: 1000L is one second.
 */
private const val DEEPLINK_DELAYED_TIME = 1000L
