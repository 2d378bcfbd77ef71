// Stand-in for the live core's online user view model.
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPKickOutModel;
import com.baijiayun.livecore.models.LPUserInModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.subjects.PublishSubject;

public class OnlineUserVM {
    private final List<IUserModel> users = new ArrayList<>();
    private final PublishSubject<LPKickOutModel> kickOut = PublishSubject.create();
    private final PublishSubject<LPUserInModel> userIn = PublishSubject.create();
    private final PublishSubject<Integer> onLineUserCount = PublishSubject.create();
    private final PublishSubject<List<IUserModel>> onlineUser = PublishSubject.create();
    private final PublishSubject<LPUserModel> userUpdate = PublishSubject.create();
    private int allCount = 1;

    public OnlineUserVM() {
        userIn.subscribe(it -> users.add(it.user));
        onLineUserCount.subscribe(it -> allCount = it);
    }

    public int getAllCount() {
        return allCount;
    }

    public IUserModel getUserByNumber(String number) {
        for (IUserModel user : users) {
            if (user.getNumber().equals(number)) return user;
        }
        return null;
    }

    public boolean enableMyGroupUsersPublish() {
        return false;
    }

    public void updateMediaState() {
    }

    public PublishSubject<LPKickOutModel> getObservableOfKickOut() {
        return kickOut;
    }

    public PublishSubject<LPUserInModel> getObservableOfUserIn() {
        return userIn;
    }

    public PublishSubject<Integer> getObservableOfOnLineUserCount() {
        return onLineUserCount;
    }

    public PublishSubject<List<IUserModel>> getObservableOfOnlineUser() {
        return onlineUser;
    }

    public PublishSubject<LPUserModel> getObservableOfUserUpdate() {
        return userUpdate;
    }
}
