/*
 * requestScope always returns the same CompletableSubject, and destroy completes it. A completed
 * subject stays completed, so subscriptions bound after destroy end at once. subscribe is an empty
 * hook.
 */
package com.baijiayun.liveuibase.base

import androidx.lifecycle.ViewModel
import com.uber.autodispose.ScopeProvider
import io.reactivex.CompletableSource
import io.reactivex.subjects.CompletableSubject

/**
 * A view model whose subscriptions made with autoDisposable(this) end on destroy() or onCleared.
 */
open class BaseViewModel : ViewModel(), ScopeProvider {
    private val scope = CompletableSubject.create()

    override fun requestScope(): CompletableSource = scope

    open fun subscribe() {}

    open fun destroy() {
        scope.onComplete()
    }

    override fun onCleared() {
        destroy()
    }
}
