/*
 * Returns the ViewModelStore of the lazily resolved owner; reading value forces the Lazy, so the
 * owner is produced on the first call.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
  private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
  override fun invoke(): ViewModelStore {
    return ownerDelegate.value.viewModelStore;
  }
}
