/*
 * Hosts the feature-update screen by inflating activity_feature_update. It gets a
 * FeatureUpdateViewModel scoped to this activity, which survives configuration changes.
 */
package com.ixvavio.farmaciasapp.featureUpdate.view

import android.os.Bundle

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import com.ixvavio.farmaciasapp.featureUpdate.R
import com.ixvavio.farmaciasapp.featureUpdate.viewModel.FeatureUpdateViewModel

class FeatureUpdateActivity : AppCompatActivity() {

    /**
     * viewModels() is lazy, so the instance is created only when this property is first read.
     */
    val featureUpdateViewModel: FeatureUpdateViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature_update)
        setupViewModel()
    }

    private fun setupViewModel() {
    }
}
