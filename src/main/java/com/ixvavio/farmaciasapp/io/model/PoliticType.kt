/*
 * Lists six fixed document kinds, from PRIVACY_POLICY through ABOUT_US, as enum constants.
 */
package com.ixvavio.farmaciasapp.io.model

enum class PoliticType {
    PRIVACY_POLICY,
    TERM_OF_USER,
    EXCHANGE_RETURN,
    COMMON_QUESTIONS,
    SUMMARY,
    ABOUT_US
}
