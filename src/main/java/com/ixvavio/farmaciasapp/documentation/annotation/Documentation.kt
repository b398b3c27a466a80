package com.ixvavio.farmaciasapp.documentation.annotation

/**
 * @param mustUpdate Indicates whether updating the related documentation is mandatory.
 *
 * Annotation to associate Kotlin Classes or Functions with their documentation.
 *
 * Usage:
 * Apply this annotation to document and link your code elements with their corresponding documentation pages.
 *
 *
 * Example:
 *
 * ```kotlin
 *
 * @Documentation(mustUpdate = true)
 * class Cart (){
 *
 *   @Documentation(mustUpdate = true)
 *   fun handleCartDoc (){
 *
 *   }
 *
 *   fun sayHello (){
 *
 *   }
 *
 * }
 *
 * ```
 */


@MustBeDocumented
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.SOURCE)
annotation class Documentation(
    val mustUpdate: Boolean = false,
)
