package com.quadania.mobileappsdk.sdk.report;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown that writes the whole seconds left plus startText into tv and keeps tv disabled until
 * the count ends. The default run is 50000 ms, ticking every 1000 ms.
 */
public class GupCountTimer extends CountDownTimer {

    private static final long MILLIS_IN_FUTURE = 50000;
    private static final long COUNT_DOWN_INTERVAL = 1000;
    private TextView tv;
    private String endText="重新发送";
    private String startText="后重新发送";
    private TimeOverNotify timeOverNotify;

    public GupCountTimer(long millisInFuture, long countDownInterval, TextView tv,String startText,String endText) {
        super(millisInFuture, countDownInterval);
        this.tv = tv;
        this.endText=endText;
        this.startText=startText;
    }

    public GupCountTimer(long millisInFuture, TextView tv) {
        super(millisInFuture, COUNT_DOWN_INTERVAL);
        this.tv = tv;
    }
    public GupCountTimer(long millisInFuture, TextView tv,TimeOverNotify timeOverNotify) {
        super(millisInFuture, COUNT_DOWN_INTERVAL);
        this.tv = tv;
        this.timeOverNotify=timeOverNotify;
    }
    public GupCountTimer(TextView tv) {
        super(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        this.tv = tv;
    }
    public GupCountTimer(TextView tv,TimeOverNotify timeOverNotify) {
        super(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        this.tv = tv;
        this.timeOverNotify=timeOverNotify;
    }
    public void setEndText(String endText) {
        this.endText = endText;
    }
    public void setStartText(String startText) {
        this.startText = startText;
    }

    @Override
    public void onFinish() {
        // On finish the view shows endText and is enabled again. The callback gets 0 because no
        // time is left.
        tv.setText(endText);
        tv.setEnabled(true);
        if(timeOverNotify!=null){
            timeOverNotify.notify(0);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates the seconds: 49400 ms left shows "49s" followed by startText.
        tv.setText(millisUntilFinished / 1000 + "s"+startText);
        tv.setEnabled(false);
    }

    /**
     * CountDownTimer.cancel() does not call onFinish, so tv keeps the last tick text and stays
     * disabled.
     */
    public void cancelTime(){
        cancel();
    }

    public interface TimeOverNotify {
        void notify(long millisUntilFinished);
    }

}
