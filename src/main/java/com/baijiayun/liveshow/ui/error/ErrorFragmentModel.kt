/*
 * Holds what ErrorPadFragment shows and passes on; init replaces every field at once, so omitted
 * arguments reset to their defaults.
 */
package com.baijiayun.liveshow.ui.error

import androidx.lifecycle.ViewModel

class ErrorFragmentModel : ViewModel() {
    var type = ErrorPadFragment.ErrorType.ERROR_HANDLE_REENTER
    var checkUnique = true
    var title = ""
    var content: String? = null

    fun init(type: ErrorPadFragment.ErrorType, checkUnique: Boolean = true, title: String = "", content: String? = null) {
        this.type = type
        this.checkUnique = checkUnique
        this.title = title
        this.content = content
    }
}
