/*
 * Second deep-link path segments that choose a policy page or the contact screen.
 */
package com.ixvavio.farmaciasapp.home.view

enum class DeeplinkStep(val step: String) {
    ABOUT_STEP("about"),
    QUESTIONS_STEP("questions"),
    SUMMARY_STEP("summary"),
    CONTACT_STEP("contact"),
    PRIVACY_STEP("privacy"),
    EXCHANGE_STEP("exchange"),
    USE_STEP("use")
}
