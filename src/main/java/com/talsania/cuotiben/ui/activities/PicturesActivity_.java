/*
 * Final subclass of PicturesActivity that does its wiring. In onCreate it fills the injected
 * helpers and managers, reads intent extras into mImgPaths and requests window features, and then
 * sets the layout. Each setContentView override notifies onViewChanged, which binds the header and
 * grid views, attaches click handlers and then calls baseAfterViews and afterViews in that order.
 * It also routes activity results by request code to onBaseResult or onResult, runs the delayed
 * dialog and back-press methods on the main thread, and offers IntentBuilder_ for starting the
 * screen with a list of paths.
 */
package com.talsania.cuotiben.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.User;
import com.talsania.cuotiben.helpers.GoHelper_;
import com.talsania.cuotiben.managers.ApkDownloadManager_;
import com.talsania.cuotiben.managers.UploadManager_;
import com.talsania.cuotiben.network.APIHelper_;

import java.util.ArrayList;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PicturesActivity_ extends PicturesActivity implements HasViews, OnViewChangedListener {

    /**
     * The two image path keys hold the same string, so the list the builder stores is the one
     * injectExtras_ and onActivityResult read.
     */
    public static final String EXTRA_IMG_PATH_EXTRA = "extra_img_path";
    public static final String EXTRA_USER_EXTRA = "extra_user";
    public static final String M_IMG_PATHS_EXTRA = "extra_img_path";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is installed while init_ and super.onCreate run, so the
        // listener registration in init_ lands on it; afterwards the previous notifier is put
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate fires onViewChanged, so afterViews runs inside
        // onCreate with the extras already injected.
        setContentView(R.layout.activity_pictures);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGoHelper = GoHelper_.getInstance_(this);
        mAPIHelper = APIHelper_.getInstance_(this);
        mApkDownloadManager = ApkDownloadManager_.getInstance_(this);
        mUploadManager = UploadManager_.getInstance_(this);
        // Extras are injected before the layout is set because afterViews reads mImgPaths.
        injectExtras_();
        // Window features must be requested before any content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so the views are bound whichever one is used.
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

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mHeaderView = hasViews.findViewById(R.id.header);
        mLeftView = ((ImageView) hasViews.findViewById(R.id.header_left));
        mTitleView = ((TextView) hasViews.findViewById(R.id.header_txt));
        mRightView = ((ImageView) hasViews.findViewById(R.id.header_right));
        mTitleLayoutView = hasViews.findViewById(R.id.header_title_layout);
        mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.pictures_rv));
        mCampageGuideView = ((ImageView) hasViews.findViewById(R.id.pictures_guide_imageview));
        // Click handlers go only on views the layout provides; a missing header view is skipped
        // instead of throwing.
        if (mLeftView != null) {
            mLeftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PicturesActivity_.this.onHeaderLeftClick();
                }
            });
        }
        if (mRightView != null) {
            mRightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PicturesActivity_.this.onHeaderRightClick();
                }
            });
        }
        if (mCampageGuideView != null) {
            mCampageGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PicturesActivity_.this.handleGuidePage();
                }
            });
        }
        // The base header setup runs before afterViews, which sets icons and a title on the same
        // header views.
        baseAfterViews();
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Without extras or the key, mImgPaths keeps its old value. On first creation that is
        // null, and afterViews then builds a list that holds only the add tile.
        if (extras_ != null) {
            if (extras_.containsKey(M_IMG_PATHS_EXTRA)) {
                mImgPaths = ((ArrayList<String> ) extras_.getStringArrayList(M_IMG_PATHS_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-injecting here means the setIntent call in onNewIntent refreshes mImgPaths before
        // resetViews runs.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 sends a User to onBaseResult, and request code 10 sends the path list to
        // onResult, which acts only on the result codes it handles.
        switch (requestCode) {
            case 1:
                // A missing result Intent becomes an empty Bundle, so the lookups return null
                // instead of throwing.
                Bundle extras_ = ((data != null && data.getExtras() != null)? data.getExtras(): new Bundle());
                User user = ((User) extras_.getSerializable(EXTRA_USER_EXTRA));
                onBaseResult(resultCode, user);
                break;
            case 10:
                Bundle extras_java = ((data != null && data.getExtras() != null)? data.getExtras(): new Bundle());
                ArrayList<String> imgPaths = ((ArrayList<String> ) extras_java.getStringArrayList(M_IMG_PATHS_EXTRA));
                onResult(resultCode, imgPaths);
                break;
            default:
                break;
        }
    }

    @Override
    public void showObbelixDialogDelay(final String title, final String msg, final String leftBtnText, final DialogInterface.OnClickListener leftOnClickListener, final String rightBtnText, final DialogInterface.OnClickListener rightOnClickListener, final boolean cancelable, final boolean canBack, final int gravity) {
        // Runs the base method on the main thread 700 ms later.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PicturesActivity_.super.showObbelixDialogDelay(title, msg, leftBtnText, leftOnClickListener, rightBtnText, rightOnClickListener, cancelable, canBack, gravity);
            }
        }, 700L);
    }

    @Override
    protected void superOnBackPressed() {
        // Runs the real back press 300 ms later on the main thread; the OK button of the back
        // dialog ends up here.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PicturesActivity_.super.superOnBackPressed();
            }
        }, 300L);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<PicturesActivity_.IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PicturesActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PicturesActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * With a fragment, the result returns to that fragment. An Activity context starts for
         * result with any stored options, and any other context starts the screen plainly and gets
         * no result.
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
         * Stores the list under the key that injectExtras_ reads.
         */
        public PicturesActivity_.IntentBuilder_ mImgPaths(ArrayList<String> mImgPaths) {
            return super.extra(M_IMG_PATHS_EXTRA, mImgPaths);
        }

    }

}
