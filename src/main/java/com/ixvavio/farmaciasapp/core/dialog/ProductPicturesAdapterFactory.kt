/*
 * Shared factory function that builds a fresh ProductPicturesAdapter each time it is invoked.
 */
package com.ixvavio.farmaciasapp.core.dialog

import com.ixvavio.farmaciasapp.core.adapter.ProductPicturesAdapter

internal object ProductPicturesAdapterFactory : () -> ProductPicturesAdapter {
    override fun invoke(): ProductPicturesAdapter = ProductPicturesAdapter()
}
