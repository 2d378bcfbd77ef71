// Stand-in for the live core's chat view model: a message sent comes back as received.
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;

import io.reactivex.subjects.PublishSubject;

public class ChatVM {
    private final LiveRoom room;
    private final PublishSubject<IMessageModel> receiveMessage = PublishSubject.create();

    public ChatVM(LiveRoom room) {
        this.room = room;
    }

    public void sendMessage(String content) {
        LPMessageModel message = new LPMessageModel();
        message.messageType = LPConstants.MessageType.Text;
        message.content = content;
        message.from = room.getCurrentUser();
        receiveMessage.onNext(message);
    }

    public void removeObserver(Object observer) {
    }

    public PublishSubject<IMessageModel> getObservableOfReceiveMessage() {
        return receiveMessage;
    }
}
