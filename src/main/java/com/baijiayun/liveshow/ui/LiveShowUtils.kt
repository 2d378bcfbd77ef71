/*
 * Gathers small helpers for the live-show UI: screen and system-bar checks, a progress dialog, Rx
 * disposal, image loading and a lottery animation callback. They share no state; each works only
 * on the Window, Context or view it is given.
 */
package com.baijiayun.liveshow.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.baijiayun.glide.Glide
import com.baijiayun.livecore.models.LPLotteryResultModel
import com.baijiayun.liveuibase.toolbox.lottery.LotteryAnimFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

object ConfigurationUtils {
    /**
     * 600dp smallest width is the common Android tablet threshold; it is read from the current
     * configuration, so it can change with display settings.
     */
    fun isTablet(context: Context) = context.resources.configuration.smallestScreenWidthDp >= 600
}

object WindowUtils {
    // Hides the navigation bar; the status bar keeps dark icons unless isDark.
    fun hideSystemUI(window: Window, isDark: Boolean) {
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // The light-status-bar flag was added in API 23, so below that it is left out.
        if (!isDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Assigning replaces every earlier flag, so when isDark is true a light status bar set
        // elsewhere is dropped.
        window.decorView.systemUiVisibility = flags
    }

    fun showSystemUI(window: Window) {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }
}

object FlymeUtils {
    /**
     * Matches when the build display string contains the name, in any letter case.
     */
    fun isFlyme() = Build.DISPLAY.contains("Flyme", ignoreCase = true)
}

// dark: dark (black) status bar icons.
fun FlymeSetStatusBarLightMode(window: Window, dark: Boolean) {
    val decorView = window.decorView
    // Unlike hideSystemUI, this keeps all other flags and toggles only the light-status-bar bit.
    decorView.systemUiVisibility = if (dark) decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    else decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
}

class ShowProgressbarDialog(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener, tip: String) :
    Dialog(context, cancelable, cancelListener) {
    init {
        setContentView(R.layout.bjy_show_dialog_progressbar_tip)
        findViewById<TextView>(R.id.bjy_show_progressbar_tip).text = tip
    }
}

// Removing from the composite disposes; one that was never added is disposed directly.
fun Disposable?.removeFromCompositeDisposable(compositeDisposable: CompositeDisposable?) {
    // remove returns true only when the composite held it, so false or a null composite falls
    // through to dispose(); a null receiver does nothing.
    if (this != null && compositeDisposable?.remove(this) != true) dispose()
}

fun Dialog.dismissWithAnimation() {
    if (isShowing) dismiss()
}

fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

object DatabindingUtils {
    fun loadImg(imageView: ImageView, url: String?) {
        Glide.with(imageView.context).load(url).into(imageView)
    }
}

class LotteryAnimListener(private val activity: LiveShowActivity, private val model: LPLotteryResultModel) :
    LotteryAnimFragment.AnimListener {
    /**
     * The result is shown on the activity only once the animation has ended.
     */
    override fun onAnimEnd() = activity.showLotteryInfo(model)
}
