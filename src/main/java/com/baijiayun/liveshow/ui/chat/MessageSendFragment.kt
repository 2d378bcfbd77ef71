/*
 * Bottom dialog where the user types a chat message and sends it through the room's chat view
 * model. An emoji bar, switched on by the SHOW_EMOJI argument, appends its labels to the input. A
 * send clears the input and closes the dialog.
 */
package com.baijiayun.liveshow.ui.chat

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel

class MessageSendFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bjy_show_dialog_message_send, container, false)
        val input = view.findViewById<EditText>(R.id.bjy_show_message_input)
        val emojiBar = view.findViewById<LinearLayout>(R.id.bjy_show_message_emoji_bar)
        // Missing arguments or a false flag hide the bar.
        emojiBar.visibility = if (arguments?.getBoolean("SHOW_EMOJI") == true) View.VISIBLE else View.GONE
        for (i in 0 until emojiBar.childCount) {
            // Every child of the bar must be a TextView for the cast; its text is appended at the
            // end of the input, not at the cursor.
            emojiBar.getChildAt(i).setOnClickListener { input.append((it as TextView).text) }
        }
        view.findViewById<View>(R.id.bjy_show_message_send).setOnClickListener {
            val message = input.text.toString()
            // Empty input is ignored and the dialog stays open; whitespace alone is still sent.
            if (message.isNotEmpty()) {
                ViewModelProvider(requireActivity()).get(LiveShowRouterViewModel::class.java)
                    .liveRoom.chatVM.sendMessage(message)
                input.setText("")
                // Unlike dismiss(), this does not throw when called after the state was saved.
                dismissAllowingStateLoss()
            }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // Done in onStart because the dialog window exists only then; it makes the sheet full
            // width and pins it to the bottom.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = MessageSendFragment()
    }
}
