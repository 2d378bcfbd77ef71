/*
 * Shop panel whose close button asks the activity's router view model to close it, so whatever
 * shows the panel decides how it goes away.
 */
package com.baijiayun.liveshow.ui.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel

class ShopContainerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bjy_show_fragment_shop_container, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.bjy_show_shop_close).setOnClickListener {
            // Sends true on every tap; LiveData notifies observers even when the value is
            // unchanged.
            ViewModelProvider(requireActivity()).get(LiveShowRouterViewModel::class.java).actionCloseShopFragment.value = true
        }
    }
}
