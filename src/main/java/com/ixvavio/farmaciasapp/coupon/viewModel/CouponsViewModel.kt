/*
 * Fetches promotions from the repository and publishes them through a LiveData inside a state
 * object that fragments observe. Both constructor parameters have defaults, so the view model can
 * be created without arguments.
 */
package com.ixvavio.farmaciasapp.coupon.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.Promotions
import com.ixvavio.farmaciasapp.io.repository.PromotionRepository
import kotlinx.coroutines.Job

class CouponsViewModel(
        private val promotionRepository: PromotionRepository = PromotionRepository.create(),
        val state: CouponsState = CouponsState()
) : ViewModel() {


    /**
     * Runs the fetch inside withLoading and returns its Job; pharmacyId defaults to null. The
     * result replaces the whole LiveData value.
     */
    fun getCoupons(pharmacyId: List<Long>? = null, isActive: Boolean): Job = withLoading{
        val list = promotionRepository.getPromotions(pharmacyId,isActive)
        state.couponsInfo.value = list
    }

    data class CouponsState(
            val couponsInfo: MutableLiveData<List<Promotions>> = MutableLiveData()
    )

}
