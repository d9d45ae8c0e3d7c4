/*
 * Subclass that wires BookActivity at run time: it fills the helpers and extras, binds the header
 * views and their clicks once the content view is set, and routes activity results. onCreate makes
 * its notifier current around the parent's onCreate, then setContentView fires onViewChanged,
 * which finds the views, attaches listeners and calls baseAfterViews and then afterViews.
 * setIntent re-reads the extras, which BookActivity.onNewIntent relies on. IntentBuilder_ builds
 * launch intents with the same extra keys, and showObbelixDialogDelay posts the parent's dialog to
 * the UI thread after 700 ms.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.Book;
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

public final class BookActivity_
    extends BookActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys read by injectExtras_; the builder methods below write the same strings.
     */
    public final static String M_BOOK_EXTRA = "extra_book";
    public final static String M_MSG_ID_EXTRA = "extra_msgid";
    public final static String IS_SHOW_IMAGES_EXTRA = "extra_showimage";
    /**
     * Key of the User returned with request code 1.
     */
    public final static String EXTRA_USER_EXTRA = "extra_user";
    /**
     * replaceNotifier makes this notifier current while init_ registers with it, and the previous
     * notifier is restored after the parent's onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so afterViews runs at the end of onCreate with
        // the extras already injected.
        setContentView(R.layout.activity_fragment);
    }

    /**
     * Helpers and extras are filled before the parent's onCreate; window features must be
     * requested before any content view is set, which is why they are here.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGoHelper = GoHelper_.getInstance_(this);
        mAPIHelper = APIHelper_.getInstance_(this);
        mApkDownloadManager = ApkDownloadManager_.getInstance_(this);
        injectExtras_();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    /**
     * Each setContentView form notifies, so views are bound whichever form is used.
     */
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

    /**
     * Starts a builder whose result returns to the given context's activity.
     */
    public static BookActivity_.IntentBuilder_ intent(Context context) {
        return new BookActivity_.IntentBuilder_(context);
    }

    /**
     * Starts a builder whose result returns to the given support fragment.
     */
    public static BookActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new BookActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Looks up the header views and attaches each listener only if its view exists in the layout.
     * Both tab labels share onHeaderTitleClick, which tells them apart by view id. The base
     * class's setup runs before afterViews.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mHeaderView = hasViews.findViewById(R.id.header);
        mLeftView = ((ImageView) hasViews.findViewById(R.id.header_left));
        mTitleView = ((TextView) hasViews.findViewById(R.id.header_txt));
        mRightView = ((ImageView) hasViews.findViewById(R.id.header_right));
        mTitleLayoutView = hasViews.findViewById(R.id.header_title_layout);
        mHeaderTitleTv1 = ((TextView) hasViews.findViewById(R.id.header_title_tv_1));
        mHeaderTitleTv2 = ((TextView) hasViews.findViewById(R.id.header_title_tv_2));
        if (mLeftView!= null) {
            mLeftView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookActivity_.this.onHeaderLeftClick();
                }

            }
            );
        }
        if (mRightView!= null) {
            mRightView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookActivity_.this.onHeaderRightClick();
                }

            }
            );
        }
        if (mHeaderTitleTv1!= null) {
            mHeaderTitleTv1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookActivity_.this.onHeaderTitleClick(view);
                }

            }
            );
        }
        if (mHeaderTitleTv2!= null) {
            mHeaderTitleTv2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookActivity_.this.onHeaderTitleClick(view);
                }

            }
            );
        }
        baseAfterViews();
        afterViews();
    }

    /**
     * A key absent from the extras leaves its field as it was, so after a new intent a book or
     * message id not carried by it keeps its earlier value.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(M_BOOK_EXTRA)) {
                mBook = ((Book) extras_.getSerializable(M_BOOK_EXTRA));
            }
            if (extras_.containsKey(M_MSG_ID_EXTRA)) {
                mMsgId = extras_.getLong(M_MSG_ID_EXTRA);
            }
            if (extras_.containsKey(IS_SHOW_IMAGES_EXTRA)) {
                isShowImages = extras_.getBoolean(IS_SHOW_IMAGES_EXTRA);
            }
        }
    }

    /**
     * Keeps the fields in step with getIntent, so onNewIntent can rerun afterViews with the new
     * values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Request code 1 hands the returned User to onBaseResult; a missing data intent or extras
     * becomes an empty Bundle, so the User is then null. Request code 20 goes to onMailResult, and
     * other codes get only the parent's handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                Bundle extras_ = ((data == null)||(data.getExtras() == null))?new Bundle():data.getExtras();
                User resultObj = ((User) extras_.getSerializable(EXTRA_USER_EXTRA));
                onBaseResult(resultCode, resultObj);
                break;
            case 20:
                onMailResult(resultCode);
                break;
        }
    }

    /**
     * Builder for launch intents; when made from a support fragment, the result comes back to that
     * fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<BookActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BookActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BookActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Order of choice: the fragment, else an Activity context with the stored options, else a
         * plain start with no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
         * Book stored as a serializable extra under the key injectExtras_ reads.
         */
        public BookActivity_.IntentBuilder_ mBook(Book mBook) {
            return super.extra("extra_book", mBook);
        }

        public BookActivity_.IntentBuilder_ mMsgId(long mMsgId) {
            return super.extra("extra_msgid", mMsgId);
        }

        /**
         * True opens the images tab first.
         */
        public BookActivity_.IntentBuilder_ isShowImages(boolean isShowImages) {
            return super.extra("extra_showimage", isShowImages);
        }

    }

    /**
     * The arguments are captured as finals so the posted Runnable can pass them to the parent's
     * dialog method 700 ms later on the UI thread.
     */
    @Override
    public void showObbelixDialogDelay(final String title, final String msg, final String leftBtnText, final DialogInterface.OnClickListener leftOnClickListener, final String rightBtnText, final DialogInterface.OnClickListener rightOnClickListener, final boolean cancelable, final boolean canBack, final int gravity) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookActivity_.super.showObbelixDialogDelay(title, msg, leftBtnText, leftOnClickListener, rightBtnText, rightOnClickListener, cancelable, canBack, gravity);
            }

        }
        , 700L);
    }

}
