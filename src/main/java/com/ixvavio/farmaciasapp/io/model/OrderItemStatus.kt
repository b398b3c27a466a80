/*
 * Names three item states. Reordering the constants would change their ordinal values.
 */
package com.ixvavio.farmaciasapp.io.model

enum class OrderItemStatus {
    ADDED,
    DELETED,
    MODIFIED;
}
