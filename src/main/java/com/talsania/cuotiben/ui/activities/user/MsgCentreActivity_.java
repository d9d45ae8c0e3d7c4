/*
 * Wires MsgCentreActivity into AndroidAnnotations. Helper beans and window features are set up
 * before the base onCreate runs. Setting the layout then fires the notifier, and onViewChanged
 * binds the header, list, pull-to-refresh and floating views, attaches click forwarding and runs
 * baseAfterViews followed by afterViews. onActivityResult turns request 1 into a User for
 * onBaseResult. The dialog method defers its work by 700 ms on the UI thread, and IntentBuilder_
 * launches the screen from a Context or a support Fragment.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.Page_;
import com.talsania.cuotiben.beans.User;
import com.talsania.cuotiben.helpers.GoHelper_;
import com.talsania.cuotiben.managers.ApkDownloadManager_;
import com.talsania.cuotiben.network.APIHelper_;
import com.talsania.cuotiben.ui.widgets.FloatView;
import com.talsania.cuotiben.ui.widgets.PullToRefreshFrameLayout;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds view binding, bean injection, intent building and the UI-thread delay to
 * MsgCentreActivity.
 */
public final class MsgCentreActivity_
    extends MsgCentreActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key under which a returned User is read in onActivityResult.
     */
    public final static String EXTRA_USER_EXTRA = "extra_user";
    /**
     * Notifier owned by this instance; this activity registers on it during init_, and it fires
     * after every setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registration inside init_ lands on it
        // rather than on whatever notifier was active; the previous one is put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the beans exist when the base class starts and the window
        // features are requested before any content is added, as Android requires.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires the notifier, which calls onViewChanged, so views are bound and
        // afterViews runs only after super.onCreate has finished.
        setContentView(R.layout.activity_msg_centre);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGoHelper = GoHelper_.getInstance_(this);
        mAPIHelper = APIHelper_.getInstance_(this);
        mApkDownloadManager = ApkDownloadManager_.getInstance_(this);
        mPage = Page_.getInstance_(this);
        // Both features must be requested before setContentView; requesting them afterwards throws
        // at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so views are rebound whichever form a caller
        // uses.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MsgCentreActivity_.IntentBuilder_ intent(Context context) {
        return new MsgCentreActivity_.IntentBuilder_(context);
    }

    public static MsgCentreActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MsgCentreActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup returns null if the layout lacks that id; the click wiring below checks for
        // null, but the fields are stored as found.
        mHeaderView = hasViews.findViewById(R.id.header);
        mLeftView = ((ImageView) hasViews.findViewById(R.id.header_left));
        mTitleView = ((TextView) hasViews.findViewById(R.id.header_txt));
        mRightView = ((ImageView) hasViews.findViewById(R.id.header_right));
        mTitleLayoutView = hasViews.findViewById(R.id.header_title_layout);
        mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.msg_list));
        mFrameLayout = ((PullToRefreshFrameLayout) hasViews.findViewById(R.id.msg_ptrframe));
        mFloat = ((FloatView) hasViews.findViewById(R.id.msg_cen_float));
        if (mLeftView!= null) {
            mLeftView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MsgCentreActivity_.this.onHeaderLeftClick();
                }

            }
            );
        }
        if (mRightView!= null) {
            mRightView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MsgCentreActivity_.this.onHeaderRightClick();
                }

            }
            );
        }
        if (mFloat!= null) {
            mFloat.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MsgCentreActivity_.this.onFloatViewClicked();
                }

            }
            );
        }
        // The base hook runs before the subclass hook, so afterViews can rely on every bound field
        // and on whatever baseAfterViews prepares.
        baseAfterViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is dispatched here; any other code stops after the base handling.
        switch (requestCode) {
            case 1:
                // A missing intent or extras bundle becomes an empty Bundle, so getSerializable
                // yields null and onBaseResult receives a null User instead of the call throwing.
                Bundle extras_ = ((data == null)||(data.getExtras() == null))?new Bundle():data.getExtras();
                User resultObj = ((User) extras_.getSerializable(EXTRA_USER_EXTRA));
                onBaseResult(resultCode, resultObj);
                break;
        }
    }

    /**
     * Returns at once; the base implementation shows the dialog 700 ms later on the UI thread,
     * which is why every argument is final for capture by the task, and callers must not expect
     * the dialog to exist when this returns.
     */
    @Override
    public void showObbelixDialogDelay(final String title, final String msg, final String leftBtnText, final DialogInterface.OnClickListener leftOnClickListener, final String rightBtnText, final DialogInterface.OnClickListener rightOnClickListener, final boolean cancelable, final boolean canBack, final int gravity) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MsgCentreActivity_.super.showObbelixDialogDelay(title, msg, leftBtnText, leftOnClickListener, rightBtnText, rightOnClickListener, cancelable, canBack, gravity);
            }

        }
        , 700L);
    }

    /**
     * Builds the launch intent for this activity; when the fragment field is set, results are
     * routed to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MsgCentreActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MsgCentreActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment must be attached so that getActivity supplies the context for the
            // intent.
            super(fragment.getActivity(), MsgCentreActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // Starting through the fragment sends the result to the fragment's
                // onActivityResult instead of the host activity's.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    // lastOptions carries any activity options set on the builder.
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A non-activity context cannot receive a result, so the request code is
                    // dropped and the screen is started plainly.
                    context.startActivity(intent);
                }
            }
            // Lets the caller chain further steps, such as a transition, after the start.
            return new PostActivityStarter(context);
        }

    }

}
