/*
 * Attaches the crop screen's guide image to MyCropActivity. A tap on it is forwarded to
 * handleGuidePage once the base class has set its content. onCreate makes this instance's notifier
 * current while the listener registers and the base onCreate runs, and the setContentView
 * overrides report each new layout to onViewChanged. The nested builder builds intents aimed at
 * this subclass and chooses how to start it from the caller it was built from.
 */
package com.talsania.cuotiben.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.talsania.cuotiben.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that binds the guide click. The layout is set by the camera base class
 * (setContentView(View) in onCreate), so the binding runs there, before initView; the extras
 * (pic_url, pic_type) are read by CropPictureActivity itself.
 */
public final class MyCropActivity_
    extends MyCropActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Kept per instance and called directly by every setContentView override, so restoring the
     * static notifier does not cut off binding.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier first means registerOnViewChangedListener in init_ and the
        // layout set inside super.onCreate both go through it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores whichever notifier was current before, leaving shared static state as it was
        // found.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * The non-generic form that HasViews (AndroidAnnotations 4.2) declares; the camera base
     * classes do not have it.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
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

    public static MyCropActivity_.IntentBuilder_ intent(Context context) {
        return new MyCropActivity_.IntentBuilder_(context);
    }

    public static MyCropActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new MyCropActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the guide image is looked up here; no view fields are stored by this class.
        View view_crop_guide_imageview = hasViews.findViewById(R.id.crop_guide_imageview);
        // A layout without crop_guide_imageview is tolerated; the click is simply not bound.
        if (view_crop_guide_imageview != null) {
            view_crop_guide_imageview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyCropActivity_.this.handleGuidePage(view);
                }
            });
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MyCropActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyCropActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MyCropActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // When built from a fragment, the fragment starts the activity and receives the
            // result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // An Activity context uses ActivityCompat with requestCode and lastOptions. A
                // plain Context falls back to startActivity, so requestCode is dropped and no
                // result is delivered.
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
