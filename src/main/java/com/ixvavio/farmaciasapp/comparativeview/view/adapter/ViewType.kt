/*
 * Three constants that tell store rows, product rows and NONE apart.
 */
package com.ixvavio.farmaciasapp.comparativeview.view.adapter

enum class ViewType {
    STORE_VIEW_TYPE,
    PRODUCT_VIEW_TYPE,
    NONE
}
