/*
 * Supplies the CreationExtras used when a ViewModel is created: an explicit producer wins, then
 * the owner's default extras, then empty extras.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
  private val extrasProducer: (() -> CreationExtras)?,
  private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
  override fun invoke(): CreationExtras {
    // The producer may be absent or may return null, and only then is the lazy owner resolved.
    val extras: CreationExtras? = extrasProducer?.invoke()
    if (extras != null) {
      return extras;
    }
    // Fall back to the owner's default extras, or empty ones
    val owner = ownerDelegate.value
    return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty;
  }
}
