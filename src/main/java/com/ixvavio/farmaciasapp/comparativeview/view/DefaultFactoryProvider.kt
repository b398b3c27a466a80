/*
 * Chooses the ViewModelProvider.Factory for a lazily resolved owner: the owner's own default
 * factory when it offers one, else the fragment's default factory.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class DefaultFactoryProvider(
  private val fragment: Fragment,
  private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {
  override fun invoke(): ViewModelProvider.Factory {
    val owner = ownerDelegate.value
    // An owner without HasDefaultViewModelProviderFactory makes the cast yield null, which selects
    // the fragment.
    return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
        ?: fragment.defaultViewModelProviderFactory;
  }
}
