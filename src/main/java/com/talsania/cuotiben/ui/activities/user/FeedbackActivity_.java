/*
 * Concrete subclass that binds FeedbackActivity's layout and annotations at runtime. onCreate sets
 * up helper fields and a view-change notifier; every setContentView then fires onViewChanged,
 * which finds each view, attaches the click and text listeners, and calls baseAfterViews and then
 * afterViews. It also runs the delayed UI methods through UiThreadExecutor, turns results for
 * request code 1 into onBaseResult calls, and offers IntentBuilder_ for starting this screen.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public final class FeedbackActivity_
  extends FeedbackActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * The key under which a User is read from result extras; onActivityResult uses the same string.
   */
  public static final String EXTRA_USER_EXTRA = "extra_user";
  /**
   * Fires onViewChanged for this activity each time content is set.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This notifier is swapped in before init_ so that the registration there goes to it, and the
    // previous one is put back once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_feedback);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The helper fields inherited from the base class are filled before super.onCreate runs.
    mGoHelper = GoHelper_.getInstance_(this);
    mAPIHelper = APIHelper_.getInstance_(this);
    mApkDownloadManager = ApkDownloadManager_.getInstance_(this);
    // Window features have to be requested before any content is set, which is why this happens
    // here, ahead of setContentView.
    requestWindowFeature(1);
    requestWindowFeature(5);
  }

  /**
   * All three overloads notify, so views get bound whichever form is used.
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

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Header fields belong to the base class; any id missing from the layout leaves its field
    // null.
    mHeaderView = hasViews.findViewById(R.id.header);
    mLeftView = ((ImageView) hasViews.findViewById(R.id.header_left));
    mTitleView = ((TextView) hasViews.findViewById(R.id.header_txt));
    mRightView = ((ImageView) hasViews.findViewById(R.id.header_right));
    mTitleLayoutView = hasViews.findViewById(R.id.header_title_layout);
    mFeedbackView = hasViews.findViewById(R.id.feedback_layout);
    mSucceedView = hasViews.findViewById(R.id.feedback_succeed_layout);
    mPic1 = ((ImageView) hasViews.findViewById(R.id.feedback_iv_pic_1));
    mPic2 = ((ImageView) hasViews.findViewById(R.id.feedback_iv_pic_2));
    mPic3 = ((ImageView) hasViews.findViewById(R.id.feedback_iv_pic_3));
    mAddView = hasViews.findViewById(R.id.feedback_btn_iv_add);
    mSubmit = ((Button) hasViews.findViewById(R.id.feedback_btn_submit));
    mInputEt = ((EditText) hasViews.findViewById(R.id.feedback_et_input));
    mInputTip = ((TextView) hasViews.findViewById(R.id.feedback_tv_input_tip));
    mPicsTip = ((TextView) hasViews.findViewById(R.id.feedback_tv_pics_tip));
    {
      // A listener is attached only when the view exists in the layout.
      View view = hasViews.findViewById(R.id.header_left);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            FeedbackActivity_.this.onHeaderLeftClick();
          }

        }
        );
      }
    }
    {
      View view = hasViews.findViewById(R.id.header_right);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            FeedbackActivity_.this.onHeaderRightClick();
          }

        }
        );
      }
    }
    // All five feedback buttons forward to btnClickEvents, which branches on the view id.
    if (mSubmit!= null) {
      mSubmit.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          FeedbackActivity_.this.btnClickEvents(view);
        }

      }
      );
    }
    if (mAddView!= null) {
      mAddView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          FeedbackActivity_.this.btnClickEvents(view);
        }

      }
      );
    }
    if (mPic1!= null) {
      mPic1.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          FeedbackActivity_.this.btnClickEvents(view);
        }

      }
      );
    }
    if (mPic2!= null) {
      mPic2.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          FeedbackActivity_.this.btnClickEvents(view);
        }

      }
      );
    }
    if (mPic3!= null) {
      mPic3.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          FeedbackActivity_.this.btnClickEvents(view);
        }

      }
      );
    }
    {
      // Of the three text-watcher hooks, only the after-change one forwards, to inputEtChange.
      TextView view = ((TextView) hasViews.findViewById(R.id.feedback_et_input));
      if (view != null) {
        view.addTextChangedListener(new TextWatcher() {


          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

          @Override
          public void afterTextChanged(Editable s) {
            FeedbackActivity_.this.inputEtChange(s);
          }

        }
        );
      }
    }
    // Both after-view hooks run only after every field and listener is set, so afterViews can use
    // mTitleView and the input.
    baseAfterViews();
    afterViews();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // super runs first, so FeedbackActivity's picker and camera handling sees every result; code 1
    // additionally reads a User.
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 1:
        {
          // Missing data or extras become an empty Bundle, so user_ is null rather than causing an
          // exception.
          Bundle extras_ = ((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle();
          User user_ = ((User) extras_.getSerializable("extra_user"));
          onBaseResult(resultCode, user_);
        }
        break;
      default:
    }
  }

  @Override
  public void showObbelixDialogDelay(final String title, final String msg, final String leftBtnText, final DialogInterface.OnClickListener leftOnClickListener, final String rightBtnText, final DialogInterface.OnClickListener rightOnClickListener, final boolean cancelable, final boolean canBack, final int gravity) {
    // Runs the base dialog method 700 ms later on the UI thread.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        FeedbackActivity_.super.showObbelixDialogDelay(title, msg, leftBtnText, leftOnClickListener, rightBtnText, rightOnClickListener, cancelable, canBack, gravity);
      }

    }
    , 700);
  }

  @Override
  protected void showSucceedView() {
    // This is where the 700 ms delay on showSucceedView actually takes effect.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        FeedbackActivity_.super.showSucceedView();
      }

    }
    , 700);
  }

  /**
   * Builds the intent that opens FeedbackActivity_ from a Context or a support Fragment.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, FeedbackActivity_.class);
    }

    /**
     * The fragment is kept so that a started-for-result screen reports back to it.
     */
    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), FeedbackActivity_.class);
      fragmentSupport_ = fragment;
    }

    /**
     * Prefers the fragment, then an Activity context; any other context starts the screen without
     * a result, dropping the request code.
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
  }

}
