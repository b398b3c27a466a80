/*
 * Gathers the comparative view model's observable outputs in one holder. MutableLiveData fields
 * keep their latest value for observers, while listDeleted, loading and exception are
 * SingleLiveEvent fields whose values are wrapped in Event.
 */
package com.ixvavio.farmaciasapp.comparativeview.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.ComparativeView
import com.ixvavio.farmaciasapp.io.model.FavoriteItem
import com.ixvavio.farmaciasapp.io.model.Favorites
import com.ixvavio.farmaciasapp.io.model.User

/**
 * Every default builds a new holder, so each ComparativeState() starts empty; copy() reuses the
 * same holder objects, since data class copies are shallow.
 */
data class ComparativeState(
    val comparativeViewList: MutableLiveData<List<ComparativeView>> = MutableLiveData(),
    val editListNameSuccess: MutableLiveData<Event<Boolean>> = MutableLiveData(),
    val term: MutableLiveData<String> = MutableLiveData(),

    val comparativeViewListAutoComplete: MutableLiveData<List<FavoriteItem>> = MutableLiveData(),
    val comparativeViewListCreateList: MutableLiveData<ComparativeView> = MutableLiveData(),

    val favoriteItemList: MutableLiveData<Favorites> = MutableLiveData(),
    val listDeleted: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val user: MutableLiveData<User> = MutableLiveData(),

    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
