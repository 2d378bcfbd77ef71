/*
 * Base of the room screen. It keeps the enter models from the intent, tracks whether the screen is
 * in the foreground, provides the router view model and the live room, and offers helpers to show
 * dialogs, red packet screens and fragments. Most room hooks here are empty and take effect only
 * when a subclass overrides them. The fragment helpers commit while allowing state loss, so they
 * can be called after the state is saved without throwing.
 */
package com.baijiayun.liveuibase.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;

/**
 * The room screen base. onCreate only reads the enter model from the intent extras; a subclass
 * sets its content and calls enterRoom() itself.
 */
public class LiveRoomActivity extends LiveRoomBaseActivity {
    /**
     * Intent extra keys from which onCreate reads the two enter models.
     */
    public static final String EXTRA_JOIN_CODE_MODEL = "joinCodeEnterRoomModel";
    public static final String EXTRA_SIGN_MODEL = "signEnterRoomModel";

    public interface ShareListener {
        void getShareData(Context context, long roomId, int group);
    }

    protected LPJoinCodeEnterRoomModel joinCodeEnterRoomModel;
    protected LPSignEnterRoomModel signEnterRoomModel;
    protected BaseWindow redPacketPublishWindow;
    protected ShareListener shareListener;
    protected boolean isForeground;
    private Dialog redPacketDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, so either model may be null.
        joinCodeEnterRoomModel = (LPJoinCodeEnterRoomModel) getIntent().getSerializableExtra(EXTRA_JOIN_CODE_MODEL);
        signEnterRoomModel = (LPSignEnterRoomModel) getIntent().getSerializableExtra(EXTRA_SIGN_MODEL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isForeground is true only between onResume and onPause.
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * The router view model of this screen. A subclass that keeps its own (sub)type of router view
     * model overrides this to return it, so both names reach one instance.
     */
    public RouterViewModel getRouterViewModel() {
        // A new provider on each call still returns the single instance kept in this activity's
        // ViewModelStore.
        return new ViewModelProvider(this).get(RouterViewModel.class);
    }

    public LiveRoom getLiveRoom() {
        // Returns null until the live room of the router view model is initialized, so callers
        // must check for null.
        return getRouterViewModel().isLiveRoomInitialized() ? getRouterViewModel().getLiveRoom() : null;
    }

    /**
     * Safe to read while the activity is being constructed.
     */
    public boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected void onStatusBarSpecify(DrawerLayout drawerLayout, ViewGroup rootLayout) {
    }

    protected void initView() {
    }

    protected void enterRoom() {
        enterRoom(null);
    }

    protected void enterRoom(LiveRoom liveRoom) {
    }

    protected void observeActions() {
    }

    protected void initLiveRoomListener() {
    }

    protected void doReEnterRoom(boolean checkTeacherUnique, boolean reEnterRoom) {
    }

    protected void navigateToMain() {
    }

    protected void afterNavigateToMain() {
    }

    protected void removeObservers() {
    }

    public void showRedPacketPublish() {
    }

    public void switchRedPacketUI(boolean isShow, LPRedPacketModel lpRedPacketModel) {
    }

    public void onRepublishRedPacket() {
    }

    public void showWindow(BaseWindow window, int windowWidth, int windowHeight) {
        // Shows the window without centering it.
        showWindow(window, windowWidth, windowHeight, false);
    }

    /**
     * This method and destroyWindow are empty here, so placing and removing windows is left to a
     * subclass.
     */
    public void showWindow(BaseWindow window, int windowWidth, int windowHeight, boolean center) {
    }

    public void destroyWindow(BaseWindow window) {
    }

    /**
     * Shows the red packet screen as a dialog in the given theme.
     */
    public void showRedPacketUI(LPRedPacketModel lpRedPacketModel, int themeResId) {
        // Any red packet dialog already showing is closed first, so at most one is held at a time.
        dismissRedPacketUI();
        redPacketDialog = new Dialog(this, themeResId);
        View view = View.inflate(this, R.layout.bjy_base_layout_red_packet, null);
        // A tap anywhere on the screen closes it.
        view.setOnClickListener(v -> dismissRedPacketUI());
        redPacketDialog.setContentView(view);
        redPacketDialog.show();
    }

    public void dismissRedPacketUI() {
        if (redPacketDialog != null) redPacketDialog.dismiss();
        // The field is cleared even when it is already null, so a second call does nothing.
        redPacketDialog = null;
    }

    /**
     * @return whether the dialog was shown: false for null or one already added.
     */
    public boolean showDialogFragment(DialogFragment dialogFragment) {
        // isAdded prevents adding the same instance twice, which the fragment manager would
        // reject.
        if (dialogFragment == null || dialogFragment.isAdded()) return false;
        getSupportFragmentManager().beginTransaction()
                .add(dialogFragment, dialogFragment.getClass().getName())
                .commitAllowingStateLoss();
        return true;
    }

    public void replaceFragment(int containerId, Fragment fragment) {
        if (fragment == null) return;
        // replace removes whatever the container held before it adds the fragment.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    public void addFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    public void removeFragment(Fragment fragment) {
        if (fragment == null) return;
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    public void removeAllFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every fragment of the manager is removed in one transaction, including dialogs shown by
        // showDialogFragment.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
