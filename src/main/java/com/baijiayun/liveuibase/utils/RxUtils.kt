/*
 * Disposes a subscription at most once; a null or already disposed one is left alone.
 */
package com.baijiayun.liveuibase.utils

import io.reactivex.disposables.Disposable

object RxUtils {
    @JvmStatic
    fun dispose(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) disposable.dispose()
    }
}
