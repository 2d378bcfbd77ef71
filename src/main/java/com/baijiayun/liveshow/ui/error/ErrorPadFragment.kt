/*
 * Shows an error screen from the activity's ErrorFragmentModel with one button. Every type but
 * finish offers reentry: the button dismisses the error and asks the router to reenter, passing
 * the model's checkUnique; the finish type closes the activity instead.
 */
package com.baijiayun.liveshow.ui.error

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel

class ErrorPadFragment : Fragment() {

    enum class ErrorType {
        ERROR_HANDLE_CONFILICT, ERROR_HANDLE_FINISH, ERROR_HANDLE_REENTER
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bjy_show_fragment_error_pad, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val model = ViewModelProvider(requireActivity()).get(ErrorFragmentModel::class.java)
        val reEnter = model.type != ErrorType.ERROR_HANDLE_FINISH
        view.findViewById<TextView>(R.id.bjy_show_error_title).text =
            if (model.type == ErrorType.ERROR_HANDLE_CONFILICT) getString(R.string.bjy_show_error_conflict) else model.title
        // A null content leaves the text empty.
        view.findViewById<TextView>(R.id.bjy_show_error_content).text = model.content
        view.findViewById<Button>(R.id.bjy_show_error_button).apply {
            setText(if (reEnter) R.string.bjy_show_error_reenter else R.string.bjy_show_error_exit)
            setOnClickListener {
                if (reEnter) {
                    val routerViewModel = ViewModelProvider(requireActivity()).get(LiveShowRouterViewModel::class.java)
                    // Dismissal is posted before reentry so observers get them in that order; the
                    // pair carries checkUnique and true.
                    routerViewModel.actionDismissError.value = Unit
                    routerViewModel.actionReEnterRoom.value = model.checkUnique to true
                } else {
                    requireActivity().finish()
                }
            }
        }
    }
}
