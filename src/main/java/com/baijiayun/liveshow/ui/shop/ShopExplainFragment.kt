/*
 * Inflates the shop explanation layout; newInstance takes no arguments, so every instance starts
 * the same.
 */
package com.baijiayun.liveshow.ui.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.baijiayun.liveshow.ui.R

class ShopExplainFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bjy_show_fragment_shop_explain, container, false)

    companion object {
        @JvmStatic
        fun newInstance() = ShopExplainFragment()
    }
}
