// Stand-in for the live core's room view model.
package com.baijiayun.livecore.viewmodels;

public class RoomVM {
    public void removeObserver(Object observer) {
    }
}
