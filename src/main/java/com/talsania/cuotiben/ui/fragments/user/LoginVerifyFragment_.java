/*
 * Wraps LoginVerifyFragment so its arguments, helpers and views are filled in without hand-written
 * lookups. onCreate installs this fragment's notifier, injects the two phone-number arguments and
 * the GoHelper and APIHelper instances, then runs the superclass onCreate. After onViewCreated the
 * notifier calls onViewChanged, which binds the views, attaches click and text listeners, and
 * finally runs baseAfterViews and afterViews. onDestroyView drops every bound view, and the nested
 * builder is the way to create the fragment with its arguments.
 */
package com.talsania.cuotiben.ui.fragments.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.helpers.GoHelper_;
import com.talsania.cuotiben.network.APIHelper_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginVerifyFragment_
  extends LoginVerifyFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Argument key for oldPhoneNum; the builder and injectFragmentArguments_ use the same literal,
   * so changing one means changing all three places.
   */
  public static final String OLD_PHONE_NUM_ARG = "extra_old_phone_num";
  public static final String PHONE_NUM_ARG = "extra_phone_num";
  /**
   * Each fragment instance has its own notifier, so view binding is never shared with another
   * fragment.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Root view returned by onCreateView; it is null before that and again after onDestroyView,
   * which makes findViewById return null in those windows.
   */
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The fragment's notifier is made current so the registration inside init_ attaches to it, and
    // the previous notifier is restored afterwards so other objects built later are not affected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so phoneNum, oldPhoneNum and both helpers are already set when
    // the superclass onCreate executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  /**
   * Lookups go through the stored root; with no root every lookup yields null, and the null checks
   * in onViewChanged then skip the matching listener.
   */
  public View findViewById(int id) {
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view supplied by the superclass wins; the fragment_login_verify layout is inflated only
    // when the superclass returns null, with attachToRoot false because the fragment manager adds
    // the view itself.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_login_verify, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    // Clearing the root and all bound views lets the old view hierarchy be freed while the
    // fragment object itself lives on, for example on the back stack.
    super.onDestroyView();
    contentView_ = null;
    mEtVerify = null;
    mTvTip1 = null;
    mTvTip2 = null;
    verifyTv1 = null;
    verifyTv2 = null;
    verifyTv3 = null;
    verifyTv4 = null;
    verify1 = null;
    verify2 = null;
    verify3 = null;
    verify4 = null;
    verifyLayout = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    mGoHelper = GoHelper_.getInstance_(getActivity());
    mAPIHelper = APIHelper_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged only after the view exists, so every findViewById call inside it can
    // succeed.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    mEtVerify = ((EditText) hasViews.findViewById(R.id.verify_code_tempEt));
    mTvTip1 = ((TextView) hasViews.findViewById(R.id.login_verify_tv_tip1));
    mTvTip2 = ((TextView) hasViews.findViewById(R.id.login_verify_tv_tip2));
    verifyTv1 = ((TextView) hasViews.findViewById(R.id.skin_register_verify_tv1));
    verifyTv2 = ((TextView) hasViews.findViewById(R.id.skin_register_verify_tv2));
    verifyTv3 = ((TextView) hasViews.findViewById(R.id.skin_register_verify_tv3));
    verifyTv4 = ((TextView) hasViews.findViewById(R.id.skin_register_verify_tv4));
    verify1 = ((ImageView) hasViews.findViewById(R.id.skin_verify_one));
    verify2 = ((ImageView) hasViews.findViewById(R.id.skin_verify_two));
    verify3 = ((ImageView) hasViews.findViewById(R.id.skin_verify_three));
    verify4 = ((ImageView) hasViews.findViewById(R.id.skin_verify_four));
    // The four ImageViews are bound to fields here and looked up again below as plain views, only
    // to receive click listeners.
    verifyLayout = hasViews.findViewById(R.id.login_verify_code_input);
    View view_frag_login_verify_back_iv = hasViews.findViewById(R.id.login_verify_back_iv);
    View view_verify_one = hasViews.findViewById(R.id.skin_verify_one);
    View view_verify_two = hasViews.findViewById(R.id.skin_verify_two);
    View view_verify_three = hasViews.findViewById(R.id.skin_verify_three);
    View view_verify_four = hasViews.findViewById(R.id.skin_verify_four);
    // Each listener is attached only when its view exists in the layout, so a missing id skips
    // that listener without failing.
    if (view_frag_login_verify_back_iv!= null) {
      view_frag_login_verify_back_iv.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          LoginVerifyFragment_.this.btnBackClicked();
        }

      });
    }
    if (view_verify_one!= null) {
      view_verify_one.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          LoginVerifyFragment_.this.btnVerificationViewClicked();
        }

      });
    }
    if (view_verify_two!= null) {
      view_verify_two.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          LoginVerifyFragment_.this.btnVerificationViewClicked();
        }

      });
    }
    if (view_verify_three!= null) {
      view_verify_three.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          LoginVerifyFragment_.this.btnVerificationViewClicked();
        }

      });
    }
    if (view_verify_four!= null) {
      view_verify_four.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          LoginVerifyFragment_.this.btnVerificationViewClicked();
        }

      });
    }
    // The second tip text doubles as the resend button and calls btnSendVerfityCodeClick.
    if (mTvTip2!= null) {
      mTvTip2.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          LoginVerifyFragment_.this.btnSendVerfityCodeClick();
        }

      });
    }
    TextWatcher msgTextWatcher1 = null;
    // This is the same view as mEtVerify; only afterTextChanged is forwarded, to
    // etVerifyCodeAfterTextChanged, once per edit after the text has been updated.
    TextView view = ((TextView) hasViews.findViewById(R.id.verify_code_tempEt));
    if (view != null) {
      msgTextWatcher1 = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          etVerifyCodeAfterTextChanged(s);
        }

      }
      ;
      view.addTextChangedListener(msgTextWatcher1);
    }
    // baseAfterViews runs before afterViews, and both run only after all views and listeners above
    // are in place.
    baseAfterViews();
    afterViews();
  }

  private void injectFragmentArguments_() {
    // Arguments exist only when the fragment was created with arguments, as build does; a missing
    // bundle or key leaves the field unchanged.
    Bundle args_ = getArguments();
    if (args_!= null) {
      if (args_.containsKey("extra_phone_num")) {
        phoneNum = args_.getString("extra_phone_num");
      }
      if (args_.containsKey("extra_old_phone_num")) {
        oldPhoneNum = args_.getString("extra_old_phone_num");
      }
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, LoginVerifyFragment> {

    @Override
    public LoginVerifyFragment build() {
      // Creating the wrapper rather than LoginVerifyFragment is what makes injection and view
      // binding run; callers receive it as the base type.
      LoginVerifyFragment_ fragment_ = new LoginVerifyFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    /**
     * Each setter returns the builder for chaining, e.g.
     * builder().phoneNum(p).oldPhoneNum(o).build().
     */
    public FragmentBuilder_ phoneNum(String phoneNum) {
      args.putString("extra_phone_num", phoneNum);
      return this;
    }

    public FragmentBuilder_ oldPhoneNum(String oldPhoneNum) {
      args.putString("extra_old_phone_num", oldPhoneNum);
      return this;
    }

  }

}
