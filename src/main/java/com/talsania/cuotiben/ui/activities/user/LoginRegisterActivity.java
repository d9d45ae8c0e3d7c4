/*
 * Hosts the phone-entry and verification screens in one frame and owns a countdown that both
 * screens can share. switchFragment swaps them with back-stacked transactions and passes the
 * previous phone number to each new verify screen. The countdown is a runnable posted on
 * mTimeHandler once a second. It decrements the activity's mCurrentTime and reports each value to
 * a TimerCountDown listener. startTimerCountDown only rebinds the listener of a timer that is
 * still running, while restartTimerCountDown replaces it. Back on the first screen asks for
 * confirmation when isNeedUpload is set, and onDestroy stops the timer.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.ui.activities.BaseActivity;
import com.talsania.cuotiben.ui.fragments.BaseFragment;
import com.talsania.cuotiben.ui.fragments.user.LoginPhoneFragment_;
import com.talsania.cuotiben.ui.fragments.user.LoginVerifyFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

/**
 *  手机注册，绑定登陆界面
 */
@EActivity(R.layout.activity_fragment)
public class LoginRegisterActivity extends BaseActivity {

    /**
     * 限制30秒
     **/
    protected final static int MAX_DURATION = 30;
    /**
     * 当前剩余时间
     */
    private int mCurrentTime = MAX_DURATION;
    /**
     * 定时发送
     */
    private Handler mTimeHandler = new Handler();
    /**
     * 时间执行器
     */
    private TimeHandlerRunnable mTimeHandlerRunnable;
    /**
     * 是否需要上传
     */
    @Extra(Constants.EXTRA_IS_NEED_UPLOAD)
    protected boolean isNeedUpload;

    /**
     * Phone number from the latest verify-screen switch that had a bundle; the next such switch
     * hands it on as the old number.
     */
    private String oldPhone;

    @AfterViews
    protected void afterViews() {
        mHeaderView.setVisibility(View.GONE);
        switchFragment(Constants.FRAGMENT_FLAG_PHONE, null);
    }

    /**
     * Flag 0 shows the phone screen and flag 1 the verify screen; any other flag changes nothing.
     * For flag 1 the bundle first gets the phone number from the previous switch under
     * "extra_old_phone_num", and only then does oldPhone take this bundle's "extra_phone_num".
     * Swapping those two steps would hand the new number back as the old one. A null bundle leaves
     * oldPhone as it was.
     */
    public void switchFragment(int fragmentFlag, Bundle bundle) {

        BaseFragment targetFragment = null;

        switch (fragmentFlag) {
            case Constants.FRAGMENT_FLAG_PHONE:
                targetFragment = new LoginPhoneFragment_();
                if (bundle != null) {
                    targetFragment.setArguments(bundle);
                }
                break;
            case Constants.FRAGMENT_FLAG_VERIFY:
                targetFragment = new LoginVerifyFragment_();
                if (bundle != null) {
                    bundle.putString(Constants.EXTRA_OLD_PHONE_NUM, oldPhone);
                    targetFragment.setArguments(bundle);
                    oldPhone = bundle.getString(Constants.EXTRA_PHONE_NUM);
                }
                break;
        }

        if (targetFragment != null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();

            // The first screen is added with an empty back stack and so appears without animation;
            // later switches use the open/close animations, including for popping back.
            if (supportFragmentManager.getBackStackEntryCount() != 0) {
                beginTransaction.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit);
            }

            beginTransaction.replace(R.id.activity_framelayout, targetFragment);
            // Every switch is pushed, so Back from the verify screen returns to the phone screen,
            // and a back-stack count of 1 means only the first screen is showing.
            beginTransaction.addToBackStack(null);
            beginTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // With one entry left, default Back would close the activity, so when isNeedUpload is set
        // a dialog is shown instead; only its left button continues closing.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 && isNeedUpload) {

            String confirmMsg = getString(R.string.dialog_msg_close_login);

            String leftBtnMsg = getString(R.string.app_logout);
            DialogInterface.OnClickListener leftOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    superOnBackPressed();
                }
            };

            String rightBtnMsg = getString(R.string.app_login);
            DialogInterface.OnClickListener rightOnClickListener = null;

            showObbelixDialog(confirmMsg, null, leftBtnMsg, leftOnClickListener, rightBtnMsg, rightOnClickListener, false, Gravity.CENTER);

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs the default Back handling 300 ms later on the UI thread, after the dialog has been
     * dismissed.
     */
    @UiThread(delay = 300)
    protected void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        stopTimerCountDown();
        super.onDestroy();
    }

    /**
     * 定时器
     */
    public class TimeHandlerRunnable implements Runnable {

        /**
         * 是否中止
         */
        private boolean stop;
        private TimerCountDown timerCountDown;

        public TimeHandlerRunnable(int time, TimerCountDown timerCountDown) {
            setTime(time);
            setTimerCountDown(timerCountDown);
        }

        public void setTime(int time) {
            // This writes the activity's mCurrentTime, not a field of the runnable, so all
            // runnables share one remaining-time value and each new one resets it to MAX_DURATION.
            mCurrentTime = time;
        }

        public void setTimerCountDown(TimerCountDown timerCountDown) {
            this.timerCountDown = timerCountDown;
        }

        public void stop() {
            this.stop = true;
        }

        public boolean isRunning() {
            return !this.stop;
        }

        @Override
        public void run() {
            // Trace from 30: the first run, posted at once, drops to 29 and reports 29; ticks
            // report 28 down to 1 a second apart; the run that finds 1 calls onDone and stops,
            // about 29 seconds after start.
            if (!stop && mCurrentTime > 1) {
                mCurrentTime--;
                if (timerCountDown != null) {
                    timerCountDown.processing(mCurrentTime);
                }
                mTimeHandler.postDelayed(this, 1000L);
            } else {
                timerCountDown.onDone();
                // Leaves the shared count at its floor so a later start with a running check sees
                // a finished timer via the stop flag.
                mCurrentTime = 1;
                stop = true;
            }
        }
    }

    public void startTimerCountDown(TimerCountDown timerCountDown) {
        if (!isTimerCountDownRunning()) {
            mTimeHandlerRunnable = new TimeHandlerRunnable(MAX_DURATION, timerCountDown);
            mTimeHandler.post(mTimeHandlerRunnable);
        } else {
            // A running timer is not restarted: the new listener immediately gets the current
            // remaining time and then receives the later ticks.
            timerCountDown.processing(mCurrentTime);
            mTimeHandlerRunnable.setTimerCountDown(timerCountDown);
        }
    }

    public void restartTimerCountDown(TimerCountDown timerCountDown) {
        // The old runnable is stopped and unposted first, so two runnables never decrement the
        // shared mCurrentTime together.
        stopTimerCountDown();
        mTimeHandlerRunnable = new TimeHandlerRunnable(MAX_DURATION, timerCountDown);
        mTimeHandler.post(mTimeHandlerRunnable);
    }

    public void stopTimerCountDown() {
        if (isTimerCountDownRunning()) {
            mTimeHandlerRunnable.stop();
        }
        // Removing the pending post keeps a stopped runnable from running again and reaching its
        // onDone branch.
        mTimeHandler.removeCallbacks(mTimeHandlerRunnable);
    }

    public boolean isTimerCountDownRunning() {
        // No runnable yet counts as not running, so the first start always creates one.
        return mTimeHandlerRunnable == null ? false : mTimeHandlerRunnable.isRunning();
    }

    /**
     * 倒计时
     */
    public interface TimerCountDown {
        /**
         * 倒计时中
         *
         * @param rest 倒计时剩余时间
         */
        void processing(int rest);

        /**
         * 倒计时结束
         */
        void onDone();
    }
}
