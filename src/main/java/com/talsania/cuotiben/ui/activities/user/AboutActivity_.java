/*
 * Concrete AboutActivity that prepares its helpers, finds its views, binds the header buttons and
 * the update-check button, and offers a builder to start it. onCreate makes its own view-change
 * notifier current around init_ and the base onCreate, then sets the layout. Setting the layout
 * notifies onViewChanged, which binds the views and then runs baseAfterViews and afterViews.
 * Unlike the web screen, it reads no intent extras.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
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
 * 关于
 *
 */
public final class AboutActivity_
    extends AboutActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key under which onActivityResult reads a User back from result data.
     */
    public final static String EXTRA_USER_EXTRA = "extra_user";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ goes to this instance's notifier because it is current here.
        // The previous notifier is restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged once the helpers are in place.
        setContentView(R.layout.activity_about);
    }

    /**
     * Window features must be requested before content is set, so this runs before setContentView.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGoHelper = GoHelper_.getInstance_(this);
        mAPIHelper = APIHelper_.getInstance_(this);
        mApkDownloadManager = ApkDownloadManager_.getInstance_(this);
        requestWindowFeature(1);
        requestWindowFeature(5);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds the views and reruns the after-views hooks.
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

    public static AboutActivity_.IntentBuilder_ intent(Context context) {
        return new AboutActivity_.IntentBuilder_(context);
    }

    public static AboutActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AboutActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are found by id and may be null if the layout lacks them. Each listener is
        // attached only when its view exists.
        mHeaderView = hasViews.findViewById(R.id.header);
        mLeftView = ((ImageView) hasViews.findViewById(R.id.header_left));
        mTitleView = ((TextView) hasViews.findViewById(R.id.header_txt));
        mRightView = ((ImageView) hasViews.findViewById(R.id.header_right));
        mTitleLayoutView = hasViews.findViewById(R.id.header_title_layout);
        appVersion = ((TextView) hasViews.findViewById(R.id.about_app_version));
        View view_about_btn_checkUpdate = hasViews.findViewById(R.id.about_btn_checkUpdate);
        if (mLeftView != null) {
            mLeftView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AboutActivity_.this.onHeaderLeftClick();
                }
            });
        }
        if (mRightView != null) {
            mRightView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AboutActivity_.this.onHeaderRightClick();
                }
            });
        }
        // The update button forwards clicks to btnCheckUpdateClick, which starts the version
        // check.
        if (view_about_btn_checkUpdate != null) {
            view_about_btn_checkUpdate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AboutActivity_.this.btnCheckUpdateClick();
                }
            });
        }
        // Views are bound before these hooks run, so afterViews can write to mTitleView and
        // appVersion.
        baseAfterViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. A missing result yields an empty bundle and so a null
        // User for onBaseResult.
        switch (requestCode) {
            case  1 :
                Bundle extras = (data!= null && data.getExtras()!= null)?(data.getExtras()):((Bundle) new Bundle());
                User user = ((User) extras.getSerializable("extra_user"));
                onBaseResult(resultCode, user);
                break;
            default:
                break;
        }
    }

    @Override
    public void showObbelixDialogDelay(final String title, final String msg, final String leftBtnText, final DialogInterface.OnClickListener leftOnClickListener, final String rightBtnText, final DialogInterface.OnClickListener rightOnClickListener, final boolean cancelable, final boolean canBack, final int gravity) {
        // The base dialog is shown on the UI thread 700 ms later, so this call returns before the
        // dialog appears.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AboutActivity_.super.showObbelixDialogDelay(title, msg, leftBtnText, leftOnClickListener, rightBtnText, rightOnClickListener, cancelable, canBack, gravity);
            }
        }, 700L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AboutActivity_.IntentBuilder_>
    {

        /**
         * Non-null only for builders made from a fragment, which then receives the result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AboutActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AboutActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment is used first, then an activity context with any stored options. Any
            // other context just starts the screen, so no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
