/*
 * Completes MailActivity with helper fields, view and click binding, a text-change hook and a
 * delayed dialog. init_ fills the helper fields and requests window features before
 * super.onCreate, and onCreate then sets activity_mail. Its setContentView override leads to
 * onViewChanged, which stores the header and mail views. It routes the header icons and save
 * button to their handlers and forwards every edit of mail_et to mailTextChange. Then it runs
 * baseAfterViews and afterViews. Results for request code 1 are read as a User and passed to
 * onBaseResult.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.obbelix.widgets.EmailAutoCompleteView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds view binding, the text-change handler, intent building and the UI-thread delay to
 * MailActivity.
 */
public final class MailActivity_
    extends MailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key under which onActivityResult looks for a returned User.
     */
    public final static String EXTRA_USER_EXTRA = "extra_user";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the static notifier is restored. Binding still reaches onViewChanged because
        // the overrides call this instance's notifier directly.
        setContentView(R.layout.activity_mail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate, so the base onCreate already sees these helpers.
        mGoHelper = GoHelper_.getInstance_(this);
        mAPIHelper = APIHelper_.getInstance_(this);
        mApkDownloadManager = ApkDownloadManager_.getInstance_(this);
        // Must come before any setContentView, which is why it sits in init_ ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static MailActivity_.IntentBuilder_ intent(Context context) {
        return new MailActivity_.IntentBuilder_(context);
    }

    public static MailActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MailActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mHeaderView = hasViews.findViewById(R.id.header);
        mLeftView = ((ImageView) hasViews.findViewById(R.id.header_left));
        mTitleView = ((TextView) hasViews.findViewById(R.id.header_txt));
        mRightView = ((ImageView) hasViews.findViewById(R.id.header_right));
        mTitleLayoutView = hasViews.findViewById(R.id.header_title_layout);
        // mail_et is cast to EmailAutoCompleteView here and to TextView again below; both fields
        // and the watcher refer to the same view.
        mMailEditText = ((EmailAutoCompleteView) hasViews.findViewById(R.id.mail_et));
        mTipTextView = ((TextView) hasViews.findViewById(R.id.mail_tip_tv));
        mBtnSaveMail = hasViews.findViewById(R.id.mail_save_btn);
        // Each click listener is attached only when its view exists, so a missing icon or button
        // leaves that click unbound.
        if (mLeftView!= null) {
            mLeftView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MailActivity_.this.onHeaderLeftClick();
                }

            }
            );
        }
        if (mRightView!= null) {
            mRightView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MailActivity_.this.onHeaderRightClick();
                }

            }
            );
        }
        if (mBtnSaveMail!= null) {
            mBtnSaveMail.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MailActivity_.this.onSaveBtnClick();
                }

            }
            );
        }
        {
            // The watcher is attached before afterViews runs, so any text afterViews puts into
            // mail_et already triggers mailTextChange.
            TextView view = ((TextView) hasViews.findViewById(R.id.mail_et));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Called once per edit with the whole current text. The before and on
                        // callbacks are left empty.
                        MailActivity_.this.mailTextChange(s);
                    }

                }
                );
            }
        }
        // Base after-view setup runs first, then this screen's afterViews, after every listener
        // above is in place.
        baseAfterViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. Other codes are seen only by the superclass call.
        switch (requestCode) {
            case 1:
                // An empty Bundle stands in for null data or missing extras, so resultObj is null
                // instead of throwing. A child that returns no intent gives
                // onBaseResult(resultCode, null).
                Bundle extras_ = ((data == null)||(data.getExtras() == null))?new Bundle():data.getExtras();
                User resultObj = ((User) extras_.getSerializable(EXTRA_USER_EXTRA));
                onBaseResult(resultCode, resultObj);
                break;
        }
    }

    @Override
    public void showObbelixDialogDelay(final String title, final String msg, final String leftBtnText, final DialogInterface.OnClickListener leftOnClickListener, final String rightBtnText, final DialogInterface.OnClickListener rightOnClickListener, final boolean cancelable, final boolean canBack, final int gravity) {
        // The final parameters are captured by the Runnable, and the base dialog is shown on the
        // UI thread 700 ms after this call returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Qualified super reaches the base method. An unqualified call would re-enter this
                // override and keep rescheduling.
                MailActivity_.super.showObbelixDialogDelay(title, msg, leftBtnText, leftOnClickListener, rightBtnText, rightOnClickListener, cancelable, canBack, gravity);
            }

        }
        , 700L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MailActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MailActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // When built from a fragment, the fragment starts the activity and gets the result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // With an Activity context, requestCode and lastOptions are used. Any other
                // context can only start the activity, so no result is returned.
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
