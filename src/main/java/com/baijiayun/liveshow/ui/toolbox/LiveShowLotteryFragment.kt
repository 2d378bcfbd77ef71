/*
 * Lottery panel whose close button sends actionDismissLottery to the activity's router view model.
 * The result model is handed in from outside through setResultModel.
 */
package com.baijiayun.liveshow.ui.toolbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.models.LPLotteryResultModel
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel

class LiveShowLotteryFragment : Fragment() {

    /**
     * Set only through setResultModel; null is accepted and clears it.
     */
    private var resultModel: LPLotteryResultModel? = null

    fun setResultModel(lpLotteryResultModel: LPLotteryResultModel?) {
        resultModel = lpLotteryResultModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bjy_show_fragment_lottery, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.bjy_show_lottery_close).setOnClickListener {
            ViewModelProvider(requireActivity()).get(LiveShowRouterViewModel::class.java).actionDismissLottery.value = Unit
        }
    }

    companion object {
        const val LOTTERY_LAUNCHED_FLAG = 1
    }
}
