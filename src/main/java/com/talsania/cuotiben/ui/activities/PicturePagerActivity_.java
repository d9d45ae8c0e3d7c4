/*
 * Wires up PicturePagerActivity and starts it with extras. onCreate makes its own notifier current
 * and runs init_, which registers this instance as view listener, fills the helper fields and
 * extras and requests window features. It then lets super.onCreate run, restores the previous
 * notifier and sets the layout. Each setContentView overload fires onViewChanged, which binds
 * header and pager views, attaches header click handlers and calls baseAfterViews, then
 * afterViews. Result handling, delayed or main-thread forwarding and IntentBuilder_ for launching
 * with extras are layered on top.
 */
package com.talsania.cuotiben.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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

import java.util.ArrayList;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PicturePagerActivity_ extends PicturePagerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These names match the literal keys written by IntentBuilder_ and read by injectExtras_. The
     * strings are repeated in each place, so a key change must be made everywhere.
     */
    public static final String EXTRA_USER_EXTRA = "extra_user";
    public static final String IS_NO_DELETE_BTN_EXTRA = "extra_no_delete";
    public static final String M_CURRENT_POSTION_EXTRA = "extra_current_postion";
    public static final String M_IMG_PATHS_EXTRA = "extra_img_path";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this instance's notifier current during init and super.onCreate routes the
        // registration in init_ to it. The previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after extras are injected, so afterViews, reached through
        // onViewChanged, already sees mImgPaths and the other extras.
        setContentView(R.layout.activity_picturepager);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGoHelper = GoHelper_.getInstance_(this);
        mAPIHelper = APIHelper_.getInstance_(this);
        mApkDownloadManager = ApkDownloadManager_.getInstance_(this);
        injectExtras_();
        // Window features must be requested before any content view is set. Running them in init_,
        // ahead of super.onCreate and setContentView, keeps that order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every content change reruns the view binding and the afterViews hooks
        // for the new hierarchy.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Launching through the fragment builder sends the activity result to that fragment instead of
     * its host activity.
     */
    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Header views may be absent from a layout, so the click handlers below are attached only
        // when the view is found.
        mHeaderView = hasViews.findViewById(R.id.header);
        mLeftView = ((ImageView) hasViews.findViewById(R.id.header_left));
        mTitleView = ((TextView) hasViews.findViewById(R.id.header_txt));
        mRightView = ((ImageView) hasViews.findViewById(R.id.header_right));
        mTitleLayoutView = hasViews.findViewById(R.id.header_title_layout);
        mViewPager = ((ViewPager) hasViews.findViewById(R.id.picturepager_vp));
        if (mLeftView != null) {
            mLeftView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onHeaderLeftClick();
                }

            });
        }
        if (mRightView != null) {
            mRightView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onHeaderRightClick();
                }

            });
        }
        // Base header setup runs first, so afterViews can rely on it, for example when it sets the
        // title and the right-hand icon.
        baseAfterViews();
        afterViews();
    }

    /**
     * Only keys present in the bundle are copied. Missing ones leave the fields unchanged, which
     * is null, 0 or false on first launch.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("extra_img_path")) {
                mImgPaths = ((ArrayList<String> ) extras_.getStringArrayList("extra_img_path"));
            }
            if (extras_.containsKey("extra_current_postion")) {
                mCurrentPostion = extras_.getInt("extra_current_postion");
            }
            if (extras_.containsKey("extra_no_delete")) {
                isNoDeleteBtn = extras_.getBoolean("extra_no_delete");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent re-reads the extras, so the fields follow the newest intent.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For request code 1, a missing intent or bundle falls back to an empty Bundle, so
            // mUser becomes null instead of throwing.
            case 1:
                Bundle mSerializableExtra = (data != null && data.getExtras() != null) ? data.getExtras() : new Bundle();
                User mUser = ((User) mSerializableExtra.getSerializable("extra_user"));
                onBaseResult(resultCode, mUser);
                break;
            default:
                break;
        }
    }

    @Override
    public void showObbelixDialogDelay(final String title, final String msg, final String leftBtnText, final DialogInterface.OnClickListener leftOnClickListener, final String rightBtnText, final DialogInterface.OnClickListener rightOnClickListener, final boolean cancelable, final boolean canBack, final int gravity) {
        // The dialog call is handed to UiThreadExecutor with a 700 ms delay and runs on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PicturePagerActivity_.super.showObbelixDialogDelay(title, msg, leftBtnText, leftOnClickListener, rightBtnText, rightOnClickListener, cancelable, canBack, gravity);
            }
        }, 700L);
    }

    @Override
    protected void removePicturePagerItem() {
        // Even when called on the main thread, as from onAnimationEnd, the removal is handed to
        // UiThreadExecutor with zero delay instead of running inline.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PicturePagerActivity_.super.removePicturePagerItem();
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PicturePagerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PicturePagerActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A fragment gets the result itself. An Activity context starts for result with any stored
         * options. Any other context starts plainly, so requestCode is ignored and no result comes
         * back.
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
         * Writes the list under the same key that injectExtras_ reads on launch.
         */
        public IntentBuilder_ mImgPaths(ArrayList<String>  mImgPaths) {
            return super.extra("extra_img_path", mImgPaths);
        }

        public IntentBuilder_ mCurrentPostion(int mCurrentPostion) {
            return super.extra("extra_current_postion", mCurrentPostion);
        }

        public IntentBuilder_ isNoDeleteBtn(boolean isNoDeleteBtn) {
            return super.extra("extra_no_delete", isNoDeleteBtn);
        }

    }

}
