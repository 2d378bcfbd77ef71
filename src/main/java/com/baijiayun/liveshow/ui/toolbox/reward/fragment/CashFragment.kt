/*
 * Shows a paged grid of preset cash reward amounts followed by one custom entry, and turns a tap
 * on a row's send button into a reward request. The fragment builds the adapter in init and
 * refills it from the router view model's cash list each time the cash config notification fires.
 * Clicking a row records it as selected, shows that row's send button wired to clickToStartReward
 * with the row's parsed amount, and rebinds every row so only the selected one keeps its button.
 * clickToStartReward checks the amount, the minimum, phone binding, balance and the send interval,
 * in that order, before calling startReward.
 */
package com.baijiayun.liveshow.ui.toolbox.reward.fragment

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel
import com.baijiayun.liveshow.ui.LiveShowActivity
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.toolbox.reward.RewardViewModel
import com.baijiayun.liveshow.ui.toolbox.reward.dialog.CustomCashDialog
import com.baijiayun.liveshow.ui.view.HorizontalPageLayoutManager

class CashFragment(rewardViewModel: RewardViewModel) : RewardBaseFragment(rewardViewModel) {

    /**
     * Null until init runs, which is why the config observer uses a safe call.
     */
    private var cashAdapter: CashAdapter?= null

    override fun getLayoutId(): Int {
        return R.layout.bjy_show_fragment_cash
    }

    override fun init(view: View) {
        super.init(view)
        cashAdapter = CashAdapter()
        val recyclerView = view.findViewById<RecyclerView>(R.id.cash_recyclerView)
        recyclerView.layoutManager = HorizontalPageLayoutManager(2, 3)
        recyclerView.adapter = cashAdapter
        cashAdapter?.setDatas(rewardViewModel.routerViewModel.cashModels)
    }

    override fun observeActions() {
        super.observeActions()
        // setDatas rebuilds the list and appends the custom placeholder again, so any custom
        // amount entered earlier is dropped, while selectedPosition keeps its old index.
        rewardViewModel.routerViewModel.notifyCashConfigChange.observe(this) {
            cashAdapter?.setDatas(rewardViewModel.routerViewModel.cashModels)
        }
    }

    //重写该方法，由于自定义金额是String类型，且如果选择了最后一个自定义金额按钮，price可能为null
    override fun clickToStartReward(price: Float?) {
        // A null price comes from the custom row while it still holds its non-numeric placeholder
        // text.
        if (price == null || price <= 0) {
            showToastMessage("请选择打赏金额")
            return
        }

        //检查金额是否低于最低设置金额
        if(price < liveShowRouterViewModel.minSetupMoney){
            showToastMessage("自定义金额低于最低额度¥${liveShowRouterViewModel.minSetupMoney}")
            return
        }

        // lastClickTimeMillis is updated only when a reward is actually sent, so rejected attempts
        // do not restart the interval. For example, if getGiftSendTimeOut returned 3000 and the
        // last send was at 10000 ms, a click at 12000 ms gives 2000 < 3000 and is refused.
        if(isNotBindPhone()){
            rewardViewModel.notifyPhoneBind.value = Unit
        }else if (isNotEnoughBalance(price)) {
            rewardViewModel.notifyRecharge.value = Unit
        } else {
            val now = System.currentTimeMillis()
            if((now - liveShowRouterViewModel.lastClickTimeMillis) < LiveShowActivity.getGiftSendTimeOut()){
                showToastMessage("请勿频繁打赏")
                return
            }
            liveShowRouterViewModel.lastClickTimeMillis = now
            val model = LPLiveRewardConfigModel(null, false)
            model.price = price
            startReward(model)
        }
    }

    // a zero balance is treated as not enough
    override fun isNotEnoughBalance(price: Float): Boolean {
        // The !! throws if coinBalance has no value yet. With a balance of 5 and a price of 10,
        // this returns true and the recharge flow is triggered.
        return rewardViewModel.coinBalance.value!!.second == 0f ||
                rewardViewModel.coinBalance.value!!.second < price
    }

    inner class CashAdapter : RecyclerView.Adapter<CashViewHolder>() {
        private var COMMON_CASH = 0
        private val CUSTOM_CASH = 1
        private var selectedPosition = -1

        /**
         * setDatas always stores a mutable list, which the custom dialog callback relies on when
         * it casts items and writes into it.
         */
        var items: List<String> = ArrayList()

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CashViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.bjy_show_item_cash, parent, false)
            return CashViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            // The last position is always the custom entry, because setDatas appends it.
            return if(position == items.size - 1) CUSTOM_CASH else COMMON_CASH
        }

        override fun onBindViewHolder(viewHolder: CashViewHolder, position: Int) {
            val item = items[position]
            if(viewHolder.itemViewType == CUSTOM_CASH){
                // A custom row shows "自定义" as it is until an amount is entered. After that, a
                // value such as "12.5" is shown as "¥12.5".
                viewHolder.tvPrice.text = if(item.toFloatOrNull() == null) item else "¥$item"
            }else{
                viewHolder.tvPrice.text = "¥$item"
            }
            if (selectedPosition == position) {
                viewHolder.itemView.isSelected = true
                // The placeholder parses to null, and clickToStartReward rejects null with a
                // toast.
                updateViewSelected(viewHolder, item.toFloatOrNull())
            } else {
                viewHolder.itemView.isSelected = false
                updateViewNormal(viewHolder)
            }
            viewHolder.itemView.setOnClickListener {
                it.isSelected = true
                if (viewHolder.itemViewType == CUSTOM_CASH) {
                    showCustomCashDialog{
                        (items as ArrayList<String>)[position] = it.toString()
                        viewHolder.tvPrice.text = "¥$it"
                        updateViewSelected(viewHolder, it)
                    }
                }else{
                    updateViewSelected(viewHolder, item.toFloatOrNull())
                }
                // This is set right away, before the custom dialog returns. The listener call
                // below also receives the item text captured at bind time, not the amount entered
                // in the dialog.
                selectedPosition = position
                LiveShowActivity.lpRoomCashClickListener?.onClick(
                    it,
                    liveShowRouterViewModel.liveRoom,
                    null,
                    item,
                    position
                )
                // Rebinding every row hides the send button on the previously selected row.
                notifyDataSetChanged()
            }
        }

        fun setDatas(items: List<String>) {
            // With an empty input list, only the custom entry is shown.
            this.items = items.toMutableList().apply { add("自定义") }
            this.notifyDataSetChanged()
        }

        fun updateViewSelected(viewHolder: CashViewHolder, cash:Float?){
            viewHolder.tvGiftSend.visibility = View.VISIBLE
            // Each call replaces the listener, so the button sends the most recent amount passed
            // in.
            viewHolder.tvGiftSend.setOnClickListener{
                clickToStartReward(cash)
            }
        }

        private fun updateViewNormal(viewHolder: CashViewHolder?) {
            if (viewHolder != null) {
                viewHolder.tvGiftSend.visibility = View.GONE
                viewHolder.tvGiftSend.setOnClickListener(null)
            }
        }

        private fun showCustomCashDialog(action:((Float) -> Unit)? = null){
            val context: Context = requireContext()
            CustomCashDialog(context) { dialog: Dialog, price: Float ->
                dialog.dismiss()
                action?.invoke(price)
            }.show()
        }
    }

    class CashViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvPrice: TextView = itemView.findViewById(R.id.tvCashPrice)
        val tvGiftSend: TextView = itemView.findViewById(R.id.tvCashSend)

        init {
            // The background is set once, when the holder is created, not on every bind.
            itemView.background = ContextCompat.getDrawable(itemView.context, R.drawable.bjy_show_bg_reward_item)
        }
    }
}
