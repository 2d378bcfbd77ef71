// Stand-in for the live core's local recorder: camera and microphone state, and a plain view for the camera.
package com.baijiayun.livecore.wrapper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.baijiayun.livecore.context.LPConstants;

import io.reactivex.subjects.PublishSubject;

public class LPRecorder {
    private final PublishSubject<Boolean> cameraOn = PublishSubject.create();
    private boolean videoAttached, audioAttached;
    private View cameraView;

    public LPRecorder() {
        cameraOn.subscribe(it -> videoAttached = it);
    }

    public void setCaptureVideoDefinition(LPConstants.LPResolutionType definition) {
    }

    public void attachVideo() {
        cameraOn.onNext(true);
    }

    public void detachVideo() {
        cameraOn.onNext(false);
    }

    public void attachAudio() {
        audioAttached = true;
    }

    public void detachAudio() {
        audioAttached = false;
    }

    public boolean isAudioAttached() {
        return audioAttached;
    }

    public boolean isVideoAttached() {
        return videoAttached;
    }

    public View getCameraView(Context context) {
        if (cameraView == null) {
            cameraView = new View(context);
            cameraView.setBackgroundColor(Color.DKGRAY);
        }
        return cameraView;
    }

    public PublishSubject<Boolean> getObservableOfCameraOn() {
        return cameraOn;
    }
}
