/*
 * Calls the wrapped producer afresh on each invocation and returns whatever owner it gives,
 * without caching it.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider(
  private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
  override fun invoke(): ViewModelStoreOwner {
    return ownerProducer.invoke();
  }
}
