/*
 * Creates a cart for a user through the service; a null user or non-numeric id sends a null id,
 * and a missing token is sent empty.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.User

internal suspend fun createShoppingCartForUser(
    impl: ShoppingCartRepositoryImpl,
    user: User?
) = impl.shoppingCartService.createShoppingCart(user?.id?.toLongOrNull(), user?.userToken.orEmpty())
