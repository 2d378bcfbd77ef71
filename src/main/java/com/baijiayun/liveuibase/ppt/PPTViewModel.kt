/*
 * Keeps the router view model and a Unit LiveData that signals a canceled speak application.
 */
package com.baijiayun.liveuibase.ppt

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baijiayun.liveuibase.viewmodel.RouterViewModel

class PPTViewModel(val routerViewModel: RouterViewModel) : ViewModel() {
    val showSpeakApplyCanceled = MutableLiveData<Unit>()
}
