/*
 * Concrete WebActivity that wires up its helpers, reads intent extras into the fields, finds the
 * views, binds the header clicks, and offers a builder for starting it. onCreate prepares the
 * helpers and extras, calls the base onCreate, then sets the layout. Setting content notifies
 * onViewChanged, which binds the views and only then calls baseAfterViews and afterViews, so both
 * run with views and extras in place. setIntent re-reads the extras, which is how onNewIntent in
 * WebActivity sees new values. IntentBuilder_ puts each extra under the same key that
 * injectExtras_ reads.
 */
package com.talsania.cuotiben.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
 * A web activity
 *
 */
public final class WebActivity_
    extends WebActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key under which a User is read back from result data in onActivityResult.
     */
    public final static String EXTRA_USER_EXTRA = "extra_user";
    public final static String HTML_EXTRA = "extra_web_html";
    public final static String URL_EXTRA = "extra_web_url";
    public final static String M_MSG_ID_EXTRA = "extra_msgid";
    public final static String TITLE_EXTRA = "extra_web_title";
    public final static String IS_NOTITLE_EXTRA = "extra_web_is_notitle";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current only around init_ and the base onCreate, so the
        // listener registration in init_ lands on it. The previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last so that onViewChanged, and with it afterViews, runs after the extras and
        // helpers exist.
        setContentView(R.layout.activity_web);
    }

    /**
     * Window features are requested here, before any content is set, as Android requires.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGoHelper = GoHelper_.getInstance_(this);
        mAPIHelper = APIHelper_.getInstance_(this);
        mApkDownloadManager = ApkDownloadManager_.getInstance_(this);
        injectExtras_();
        requestWindowFeature(1);
        requestWindowFeature(5);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change rebinds all views and reruns the after-views hooks through
        // onViewChanged.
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

    public static WebActivity_.IntentBuilder_ intent(Context context) {
        return new WebActivity_.IntentBuilder_(context);
    }

    /**
     * Builder tied to a fragment, so a screen started for a result reports back to that fragment.
     */
    public static WebActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new WebActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is looked up by id and may be null when the layout lacks it. The click
        // listeners below are attached only to views that exist.
        mHeaderView = hasViews.findViewById(R.id.header);
        mLeftView = ((ImageView) hasViews.findViewById(R.id.header_left));
        mTitleView = ((TextView) hasViews.findViewById(R.id.header_txt));
        mRightView = ((ImageView) hasViews.findViewById(R.id.header_right));
        mTitleLayoutView = hasViews.findViewById(R.id.header_title_layout);
        mTitleLayout = hasViews.findViewById(R.id.web_title);
        mWebView = ((WebView) hasViews.findViewById(R.id.web_content));
        if (mLeftView != null) {
            mLeftView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WebActivity_.this.onHeaderLeftClick();
                }
            });
        }
        if (mRightView != null) {
            mRightView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WebActivity_.this.onHeaderRightClick();
                }
            });
        }
        // The base class hook runs before this screen's afterViews, and both run after every view
        // field above is assigned.
        baseAfterViews();
        afterViews();
    }

    private void injectExtras_() {
        // With no extras bundle, the fields keep their current values. Otherwise only keys present
        // in the bundle overwrite a field, so a missing key never resets one.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_NOTITLE_EXTRA)) {
                isNotitle = extras_.getBoolean(IS_NOTITLE_EXTRA);
            }
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(HTML_EXTRA)) {
                html = extras_.getString(HTML_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(M_MSG_ID_EXTRA)) {
                mMsgId = extras_.getLong(M_MSG_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading extras here lets onNewIntent in WebActivity, which calls setIntent before
        // afterViews, pick up the new values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. The User under extra_user is read from the result data,
        // or from an empty bundle when there is none, so the user passed on may be null.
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
        // The base dialog is posted to the UI thread with a 700 ms delay, so callers return at
        // once and the dialog appears later.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                WebActivity_.super.showObbelixDialogDelay(title, msg, leftBtnText, leftOnClickListener, rightBtnText, rightOnClickListener, cancelable, canBack, gravity);
            }
        }, 700L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WebActivity_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor. When present, results are delivered to that
         * fragment instead of an activity.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WebActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's hosting activity as the context for the intent.
            super(fragment.getActivity(), WebActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A context that is not an activity is started with plain startActivity, so the
            // request code and lastOptions are not used and no result comes back.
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

        /**
         * Each setter stores its value under the key injectExtras_ reads and returns the builder
         * for chaining.
         */
        public WebActivity_.IntentBuilder_ isNotitle(boolean isNotitle) {
            return super.extra(IS_NOTITLE_EXTRA, isNotitle);
        }

        public WebActivity_.IntentBuilder_ url(String url) {
            return super.extra(URL_EXTRA, url);
        }

        public WebActivity_.IntentBuilder_ html(String html) {
            return super.extra(HTML_EXTRA, html);
        }

        public WebActivity_.IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        public WebActivity_.IntentBuilder_ mMsgId(long mMsgId) {
            return super.extra(M_MSG_ID_EXTRA, mMsgId);
        }

    }

}
