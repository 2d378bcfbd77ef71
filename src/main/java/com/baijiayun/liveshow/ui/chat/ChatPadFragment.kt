/*
 * Shows the room's chat as one text block that is rebuilt on every received message. It shares the
 * activity-scoped ChatViewModel, built with the router view model, and redraws whenever that model
 * signals a change.
 */
package com.baijiayun.liveshow.ui.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import com.baijiayun.liveuibase.base.BaseViewModelFactory

class ChatPadFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bjy_show_fragment_chat_pad, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val routerViewModel = ViewModelProvider(requireActivity()).get(LiveShowRouterViewModel::class.java)
        // The factory runs only when the activity holds no ChatViewModel yet, so every fragment of
        // this activity sees one message list.
        val chatViewModel = ViewModelProvider(requireActivity(), BaseViewModelFactory { ChatViewModel(routerViewModel) })
            .get(ChatViewModel::class.java)
        chatViewModel.notifyMessagesChanged.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.bjy_show_chat_messages).text =
                chatViewModel.messages.joinToString("\n") { "${it.from.name}: ${it.content}" }
            // Scrolling is posted so it runs after the new text is laid out; done at once it would
            // stop at the old bottom.
            view.findViewById<ScrollView>(R.id.bjy_show_chat_scroll).post {
                view.findViewById<ScrollView>(R.id.bjy_show_chat_scroll).fullScroll(View.FOCUS_DOWN)
            }
        }
        // A repeat call keeps the existing subscription, so a recreated view does not double the
        // messages.
        chatViewModel.subscribe()
    }

    companion object {
        @JvmStatic
        fun newInstance() = ChatPadFragment()
    }
}
