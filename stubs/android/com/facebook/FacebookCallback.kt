// Stand-in for the Facebook Login SDK (not served here): the callback a login reports to.
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}
