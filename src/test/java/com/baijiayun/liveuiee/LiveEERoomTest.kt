/*
 * Opens the EE room through LiveEESDKWithUI.enterRoom from a plain host activity. The tests then
 * emit media-publish, presenter, user-update and class-end events into the room's speakQueueVM and
 * onlineUserVM subjects. After each emission they drain the main looper and check the speaker-list
 * container, the main-video container and the award views. Every emission is followed by idle
 * because the room applies these changes on the main looper, so reading the views before draining
 * it would show the previous state.
 */
package com.baijiayun.liveuiee

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleRegistry
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel
import com.baijiayun.livecore.models.LPMediaModel
import com.baijiayun.livecore.models.LPUserModel
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The EE room's speaker tiles, driven on the live core stand-in's subjects. */
@RunWith(RobolectricTestRunner::class)
class LiveEERoomTest {
    /**
     * Runs every task queued on Robolectric's main looper so that posted view updates take effect
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The name "name-id" and the number "n" plus the id are the values the label and toast
     * assertions are built from.
     */
    private fun user(id: String) = LPUserModel().apply { userId = id; name = "name-$id"; number = "n$id" }

    /**
     * Audio defaults to on, so media(user, false) still keeps the speaker in the list with its
     * camera closed.
     */
    private fun media(user: LPUserModel, video: Boolean, audio: Boolean = true) =
        LPMediaModel().apply { this.user = user; isVideoOn = video; isAudioOn = audio }

    private fun ViewGroup.tiles() = (0 until childCount).map { getChildAt(it) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Checks that the intent recorded on the host targets LiveEERoomActivity, then builds that
     * activity from the same intent so it receives the join-code extras. The final idle lets
     * start-up work settle.
     */
    private fun enter(): LiveEERoomActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiveEESDKWithUI.enterRoom(host, LPJoinCodeEnterRoomModel("code", "me"))
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(LiveEERoomActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LiveEERoomActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun speakerTiles() {
        val activity = enter()
        val room = activity.routerViewModel.liveRoom
        val list = activity.findViewById<ViewGroup>(R.id.fragment_speakers_container)
        val main = activity.findViewById<ViewGroup>(R.id.bjy_ee_main_video_container)
        val publish = room.speakQueueVM.observableOfMediaPublish
        val presenter = room.speakQueueVM.observableOfPresenterChange

        // the local tile follows the camera
        room.recorder.attachVideo()
        idle()
        // With no remote speaker, the local tile is child 0, and the camera view sits one
        // container inside that tile, hence parent.parent.
        val local = list.getChildAt(0)
        assertEquals("me", local.text(R.id.item_local_speaker_name))
        assertTrue(room.recorder.getCameraView(activity).parent.parent === local)
        room.recorder.detachVideo()
        idle()
        // Detaching the camera with no other speaker removes the local tile altogether rather than
        // leaving an empty one.
        assertEquals(0, list.childCount)
        room.recorder.attachVideo()
        idle()
        assertTrue(room.recorder.getCameraView(activity).parent.parent === list.getChildAt(0))
        room.recorder.detachVideo()
        // Detaching again ensures the remote tiles below start at index 0.
        idle()

        // a tile that leaves is released: off the activity's lifecycle, its warming-up progress timer stopped
        val timers = TestScheduler()
        // Routes computation-scheduler timers to a TestScheduler so that the warming-up progress
        // timer only advances on demand. It has to be installed before the publish so that the
        // timer is created on it.
        RxJavaPlugins.setComputationSchedulerHandler { timers }
        val observers = (activity.lifecycle as LifecycleRegistry).observerCount
        publish.onNext(media(user("w"), true).apply { isWarmingUpVideo = true })
        idle()
        // A live tile registers exactly one observer on the activity lifecycle.
        assertEquals(observers + 1, (activity.lifecycle as LifecycleRegistry).observerCount)
        // With both video and audio off, the speaker leaves and its tile is released.
        publish.onNext(media(user("w"), false, false))
        idle()
        timers.advanceTimeBy(1, TimeUnit.SECONDS)
        // After a second of virtual time the looper is still idle, which shows that the removed
        // tile's timer posted no further work.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle)
        assertEquals(observers, (activity.lifecycle as LifecycleRegistry).observerCount)
        // Restores the default schedulers so that later tests do not share the TestScheduler.
        RxJavaPlugins.reset()

        // a remote publish adds a tile with its name; video off shows the media state's placeholder
        publish.onNext(media(user("1"), true))
        idle()
        // The local camera is detached, so the first remote speaker's tile is child 0.
        val tile = list.getChildAt(0)
        assertEquals("name-1", tile.text(R.id.item_local_speaker_name))
        publish.onNext(media(user("1"), false))
        idle()
        assertEquals(activity.getString(R.string.pad_camera_closed), tile.text(R.id.item_status_placeholder_tv))
        // A user update alone, with no new publish, switches the placeholder to the backstage
        // text.
        room.onlineUserVM.observableOfUserUpdate.onNext(user("1").apply { videoState = LPConstants.MediaState.Backstage })
        idle()
        assertEquals(activity.getString(R.string.pad_camera_backstage), tile.text(R.id.item_status_placeholder_tv))

        // at most six tiles; an assistant made presenter moves to the main video with the presenter label
        publish.onNext(media(user("2").apply { type = LPConstants.LPUserType.Assistant }, true))
        // Eight speakers publish (1 to 8) but only six tiles are created, for speakers 1 to 6 in
        // arrival order, so the assistant, speaker 2, is tile 1.
        for (id in 3..8) publish.onNext(media(user("$id"), true))
        idle()
        assertEquals(6, list.childCount)
        val bobTile = list.getChildAt(1)
        presenter.onNext("2")
        idle()
        // The same tile view is moved into the main container, not recreated.
        assertTrue(main.getChildAt(0) === bobTile)
        assertEquals("name-2(主讲)", bobTile.text(R.id.item_local_speaker_name))
        // the tile it freed goes to a speaker that waits
        assertEquals((listOf(1) + (3..7)).map { "name-$it" }, list.tiles().map { it.text(R.id.item_local_speaker_name) })
        // a speaker leaving frees a tile for one that waits, the presenter's stays in the main video
        publish.onNext(media(user("3"), false, false))
        idle()
        // Speaker 3 leaves and speaker 8 takes the freed tile, so the count stays at six.
        assertEquals(6, list.childCount)
        assertTrue(main.getChildAt(0) === bobTile)
        // An empty presenter id clears the presenter: the tile loses its suffix and the main
        // container shows its placeholder.
        presenter.onNext("")
        idle()
        assertEquals("name-2", bobTile.text(R.id.item_local_speaker_name))
        assertEquals(activity.getString(R.string.bjy_base_main_placeholder), (main.getChildAt(0) as TextView).text)
        publish.onNext(media(user("4"), false, false))
        idle()
        assertEquals(6, list.childCount)
        // Speaker 4 leaves and the former presenter's tile returns to the list, keeping six tiles.
        assertTrue(bobTile in list.tiles())

        // the close/open switch hides and shows the tiles
        val close = activity.findViewById<View>(R.id.speaks_switch_iv_close)
        val open = activity.findViewById<View>(R.id.speaks_switch_iv_open)
        close.performClick()
        assertEquals(View.GONE, list.visibility)
        assertEquals(View.VISIBLE, open.visibility)
        open.performClick()
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, open.visibility)

        // class end clears the tiles and the presenter's main video shows the light placeholder again
        presenter.onNext("2")
        idle()
        // Class end is requested on the room with speaker 2 as presenter, so the presenter's tile
        // must also leave the main video.
        room.requestClassEnd()
        idle()
        assertEquals(0, list.childCount)
        assertEquals(View.GONE, open.visibility)
        val placeholder = main.getChildAt(0) as TextView
        assertEquals(activity.getString(R.string.bjy_base_main_placeholder), placeholder.text)
        assertEquals(Color.WHITE, placeholder.currentTextColor)
    }

    @Test
    fun awards() {
        val activity = enter()
        val router = activity.routerViewModel
        val room = router.liveRoom
        val list = activity.findViewById<ViewGroup>(R.id.fragment_speakers_container)
        // Attaching the camera first makes the local tile child 0, and the remote speaker "1"
        // becomes child 1.
        room.recorder.attachVideo()
        room.speakQueueVM.observableOfMediaPublish.onNext(media(user("1"), true))
        idle()
        val (local, tile) = list.tiles()

        // awards go through the room, which counts them and brings them back with a message
        router.requestAward(room.currentUser)
        router.requestAward(user("1"), "flower")
        router.requestAward(user("1"), "flower")
        // One award went to the current user and two to speaker 1, which gives the counts "1" and
        // "2".
        idle()
        assertEquals("1", local.text(R.id.item_award_count))
        assertEquals("2", tile.text(R.id.item_award_count))
        val flower = activity.getString(R.string.bjy_base_award_flower)
        // The toast is the formatted award message with the speaker's name and the flower label.
        assertEquals(activity.getString(R.string.bjy_ee_award_message, "name-1", flower), ShadowToast.getTextOfLatestToast())
        // the own tile's award opens the award popup
        local.findViewById<View>(R.id.item_award_container).performClick()
        // The popup is looked up on the application's shadow, which records the latest popup
        // window shown.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
    }
}
