/*
 * Wires UserCentreActivity into AndroidAnnotations. Helper beans and window features are set up
 * before the base onCreate. Setting the layout then fires the notifier, and onViewChanged binds
 * the header and user fields, forwards taps from the header buttons, the four entry rows and the
 * logout button, and then calls baseAfterViews and afterViews. onActivityResult unpacks request 1
 * into a User for onBaseResult and request 51 into an unread count for onMsgCentreResult. The
 * dialog method defers its work 700 ms on the UI thread, and IntentBuilder_ launches the screen
 * from a Context or a support Fragment.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.User;
import com.talsania.cuotiben.helpers.GoHelper_;
import com.talsania.cuotiben.managers.ApkDownloadManager_;
import com.talsania.cuotiben.network.APIHelper_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds view binding, click handling, result dispatch, intent building and the UI-thread delay to
 * UserCentreActivity.
 */
public final class UserCentreActivity_
    extends UserCentreActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key for a User returned under request 1.
     */
    public final static String EXTRA_USER_EXTRA = "extra_user";
    /**
     * Key for the unread count returned under request 51.
     */
    public final static String EXTRA_MSG_UNREAD_COUNT_EXTRA = "extra_msg_unread_count";
    /**
     * Instance notifier on which this activity registers in init_; it is fired after each
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Temporarily makes this instance's notifier the current one so init_ registers onto it;
        // the earlier notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans are injected and window features requested before the base onCreate, ahead of any
        // content being added.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires the notifier and so onViewChanged, binding views and calling afterViews once base
        // creation is complete.
        setContentView(R.layout.activity_user_centre);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGoHelper = GoHelper_.getInstance_(this);
        mAPIHelper = APIHelper_.getInstance_(this);
        mApkDownloadManager = ApkDownloadManager_.getInstance_(this);
        // Window features must precede setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so views bind whichever way the content is set.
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

    public static UserCentreActivity_.IntentBuilder_ intent(Context context) {
        return new UserCentreActivity_.IntentBuilder_(context);
    }

    public static UserCentreActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new UserCentreActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null for ids missing from the layout; only the click wiring checks for
        // that.
        mHeaderView = hasViews.findViewById(R.id.header);
        mLeftView = ((ImageView) hasViews.findViewById(R.id.header_left));
        mTitleView = ((TextView) hasViews.findViewById(R.id.header_txt));
        mRightView = ((ImageView) hasViews.findViewById(R.id.header_right));
        mTitleLayoutView = hasViews.findViewById(R.id.header_title_layout);
        mPhoneView = ((TextView) hasViews.findViewById(R.id.user_centre_phone_tv));
        mEmailView = ((TextView) hasViews.findViewById(R.id.user_centre_email_tv));
        mMsgCountView = ((TextView) hasViews.findViewById(R.id.user_centre_msg_count_tv));
        // Rows and the logout button are kept only as locals because they are needed just to
        // attach click listeners.
        View view_user_centre_msg_layout = hasViews.findViewById(R.id.user_centre_msg_layout);
        View view_user_centre_email_layout = hasViews.findViewById(R.id.user_centre_email_layout);
        View view_user_centre_about_layout = hasViews.findViewById(R.id.user_centre_about_layout);
        View view_user_centre_feedback_layout = hasViews.findViewById(R.id.user_centre_feedback_layout);
        View view_user_centre_logout_btn = hasViews.findViewById(R.id.user_centre_logout_btn);
        if (mLeftView!= null) {
            mLeftView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserCentreActivity_.this.onHeaderLeftClick();
                }

            }
            );
        }
        if (mRightView!= null) {
            mRightView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserCentreActivity_.this.onHeaderRightClick();
                }

            }
            );
        }
        // With the null check, a layout without this row still loads; the tap simply does nothing.
        if (view_user_centre_msg_layout!= null) {
            view_user_centre_msg_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserCentreActivity_.this.onMsgCentreClick();
                }

            }
            );
        }
        if (view_user_centre_email_layout!= null) {
            view_user_centre_email_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserCentreActivity_.this.onEmailClick();
                }

            }
            );
        }
        if (view_user_centre_about_layout!= null) {
            view_user_centre_about_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserCentreActivity_.this.onAboutClick();
                }

            }
            );
        }
        if (view_user_centre_feedback_layout!= null) {
            view_user_centre_feedback_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserCentreActivity_.this.onFeedbackClick();
                }

            }
            );
        }
        if (view_user_centre_logout_btn!= null) {
            view_user_centre_logout_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserCentreActivity_.this.onLogoutClick();
                }

            }
            );
        }
        // Base setup runs first, so afterViews sees every bound field, including mTitleView and
        // mRightView.
        baseAfterViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A missing intent or extras bundle is replaced by an empty Bundle, so the User
                // passed on is null.
                Bundle extras_ = ((data == null)||(data.getExtras() == null))?new Bundle():data.getExtras();
                User resultObj = ((User) extras_.getSerializable(EXTRA_USER_EXTRA));
                onBaseResult(resultCode, resultObj);
                break;
            // Request 51 carries the unread count back from the message centre.
            case 51:
                Bundle extras_1 = ((data == null)||(data.getExtras() == null))?new Bundle():data.getExtras();
                // getInt gives 0 when the key is missing, so with a matching result code the badge
                // is hidden.
                int unreadCount = extras_1.getInt(EXTRA_MSG_UNREAD_COUNT_EXTRA);
                onMsgCentreResult(resultCode, unreadCount);
                break;
        }
    }

    @Override
    public void showObbelixDialogDelay(final String title, final String msg, final String leftBtnText, final DialogInterface.OnClickListener leftOnClickListener, final String rightBtnText, final DialogInterface.OnClickListener rightOnClickListener, final boolean cancelable, final boolean canBack, final int gravity) {
        // The base dialog method runs 700 ms later on the UI thread, so this call returns before
        // the dialog appears.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserCentreActivity_.super.showObbelixDialogDelay(title, msg, leftBtnText, leftOnClickListener, rightBtnText, rightOnClickListener, cancelable, canBack, gravity);
            }

        }
        , 700L);
    }

    /**
     * Intent builder for this activity; a set fragment field makes the result go to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserCentreActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UserCentreActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment must be attached, since getActivity supplies the launch context.
            super(fragment.getActivity(), UserCentreActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // Results from this start reach the fragment's onActivityResult.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    // Passes along any activity options stored on the builder.
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A plain context cannot receive results, so the screen starts without the
                    // request code.
                    context.startActivity(intent);
                }
            }
            // Returned so the caller can chain a transition after starting.
            return new PostActivityStarter(context);
        }

    }

}
