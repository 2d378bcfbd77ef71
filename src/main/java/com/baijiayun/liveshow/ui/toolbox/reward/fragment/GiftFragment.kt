/*
 * Shows the configured gifts in pages of two rows by four columns and lets the user pick one.
 * Tapping a row selects it and shows its send button, which passes the gift's price to
 * clickToStartReward in the base fragment. The gift list is read from the router view model on
 * every bind. A gift config change clears the selection and redraws the list. Once the base checks
 * pass, rewardModelOf sends the selected gift itself rather than a model that carries only a
 * price.
 */
package com.baijiayun.liveshow.ui.toolbox.reward.fragment

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.toolbox.reward.RewardViewModel
import com.baijiayun.liveshow.ui.view.HorizontalPageLayoutManager
import com.bumptech.glide.Glide

class GiftFragment(rewardViewModel: RewardViewModel) : RewardBaseFragment(rewardViewModel) {
    private val adapter = GiftAdapter()
    /**
     * This is null until a row is tapped, and it is set back to null whenever the gift config
     * changes.
     */
    private var selectedGift: LPLiveRewardConfigModel? = null

    override fun getLayoutId() = R.layout.bjy_show_fragment_cash

    override fun init(view: View) {
        super.init(view)
        val recyclerView = view.findViewById<RecyclerView>(R.id.cash_recyclerView)
        // Each page holds eight cells, so a ninth gift starts a second page to the right.
        recyclerView.layoutManager = HorizontalPageLayoutManager(2, 4)
        recyclerView.adapter = adapter
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun observeActions() {
        super.observeActions()
        rewardViewModel.routerViewModel.notifyGiftConfigChange.observe(viewLifecycleOwner) {
            // The selection is compared by identity, so it is cleared here rather than matched
            // against the objects of the new list.
            selectedGift = null
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * With no gift selected, this falls back to the base model, which carries only the price.
     */
    override fun rewardModelOf(price: Float) = selectedGift ?: super.rewardModelOf(price)

    inner class GiftAdapter : RecyclerView.Adapter<GiftViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            GiftViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bjy_show_item_cash, parent, false))

        override fun getItemCount() = liveShowRouterViewModel.giftModels.size

        @SuppressLint("NotifyDataSetChanged")
        override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
            val gift = liveShowRouterViewModel.giftModels[position]
            holder.ivGift.visibility = View.VISIBLE
            Glide.with(holder.ivGift).load(gift.imgUrl).into(holder.ivGift)
            holder.tvPrice.text = "¥${gift.price}"
            // The comparison is by identity, not equality, so two gifts with equal values are
            // still told apart.
            val selected = gift === selectedGift
            holder.itemView.isSelected = selected
            holder.tvSend.visibility = if (selected) View.VISIBLE else View.GONE
            // The button is shown only on the selected row, so selectedGift is this row's gift. A
            // null price makes the base fragment ask the user to choose a gift.
            holder.tvSend.setOnClickListener { clickToStartReward(selectedGift?.price) }
            holder.itemView.setOnClickListener {
                selectedGift = gift
                // The whole list is rebound so the row that was selected before loses its
                // highlight and its send button.
                notifyDataSetChanged()
            }
        }
    }

    class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivGift: ImageView = itemView.findViewById(R.id.ivRewardGift)
        val tvPrice: TextView = itemView.findViewById(R.id.tvCashPrice)
        val tvSend: TextView = itemView.findViewById(R.id.tvCashSend)

        init {
            itemView.background = ContextCompat.getDrawable(itemView.context, R.drawable.bjy_show_bg_reward_item)
        }
    }
}
