// Stand-in for the live core's tool box view model: lotteries.
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPLotteryResultModel;

import io.reactivex.subjects.PublishSubject;

public class ToolBoxVM {
    private final PublishSubject<LPLotteryResultModel> lottery = PublishSubject.create();
    private final PublishSubject<LPCommandLotteryModel> commandLotteryStart = PublishSubject.create();

    public PublishSubject<LPLotteryResultModel> getObservableOfLottery() {
        return lottery;
    }

    public PublishSubject<LPCommandLotteryModel> getObservableOfCommandLotteryStart() {
        return commandLotteryStart;
    }
}
