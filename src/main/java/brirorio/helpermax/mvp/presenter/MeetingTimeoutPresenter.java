/*
 * Connects a MeetingTimeoutModel to an IMeetingTimeoutView. startTimeoutCheck hands the model a
 * listener whose onTimeOut forwards to the view's onMeetingTimeout, and stopTimeoutCheck asks the
 * model to stop checking.
 */
package brirorio.helpermax.mvp.presenter;

import brirorio.helpermax.mvp.model.MeetingTimeoutModel;
import brirorio.helpermax.mvp.view.IMeetingTimeoutView;

/**
 * 会议链接检测超时逻辑
 */
public class MeetingTimeoutPresenter extends BasePresenter<IMeetingTimeoutView>{
    /**
     * The view that receives the timeout callback. It is set once in the constructor and read from
     * the listener's callback.
     */
    private IMeetingTimeoutView mViewImp;
    private MeetingTimeoutModel mMeetingTimeoutModel = new MeetingTimeoutModel();
    public MeetingTimeoutPresenter(IMeetingTimeoutView viewImp){
        mViewImp = viewImp;
    }

    /**
     * 启动会议链接时间检测任务
     */
    public void startTimeoutCheck(){
        mMeetingTimeoutModel.startTimeOutChecker(new MeetingTimeoutModel.MeetingTimeoutListener() {
            @Override
            public void onTimeOut() {
                mViewImp.onMeetingTimeout();
            }
        });
    }
    public void stopTimeoutCheck(){
        mMeetingTimeoutModel.stopTimeOutChecker();
    }
}
