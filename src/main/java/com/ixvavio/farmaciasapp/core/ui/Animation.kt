/*
 * Slides a view down into place, holds it, slides it back up and hides it. The three animations
 * are chained through their end listeners, and callbackEnd runs last.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

fun View.animateTopToBottom(callbackEnd: () -> Unit = {}) {
    clearAnimation()
    // These offsets are absolute pixels. The view starts 100 px above its place and reaches 0 in
    // 300 ms, and animSideClose reverses the move.
    val animSide = TranslateAnimation(
        0f, 0f,
        -100f, 0f
    ).apply {
        duration = 300
        interpolator = AccelerateDecelerateInterpolator()
    }
    // An empty Animation subclass changes nothing and only acts as a 5000 ms timer, so the whole
    // run lasts about 5.6 s before the view goes GONE.
    val waitAnimation = object: Animation() {}.apply {
        duration = 5000
    }
    val animSideClose = TranslateAnimation(
        0f, 0f,
        0f, -100f
    ).apply {
        duration = 300
        interpolator = AccelerateDecelerateInterpolator()
    }
    animSide.setAnimationListener(animateListener{
        startAnimation(waitAnimation)
    })
    waitAnimation.setAnimationListener(animateListener {
        startAnimation(animSideClose)
    })
    animSideClose.setAnimationListener(animateListener {
        visibility = View.GONE
        callbackEnd()
    })
    startAnimation(animSide)
}

private fun animateListener(endBlock: () -> Unit) = object : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) { }
    override fun onAnimationEnd(animation: Animation?) = endBlock()
    override fun onAnimationRepeat(animation: Animation?) { }
}
