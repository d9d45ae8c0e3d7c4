/*
 * Wires LoginPhoneFragment into AndroidAnnotations. onCreate injects the helper beans,
 * onCreateView keeps the root view for lookups, and onViewCreated fires the notifier.
 * onViewChanged then binds the OK button, phone field and tip text, forwards OK and back taps,
 * attaches a watcher to the phone field and runs baseAfterViews then afterViews. onDestroyView
 * clears those references.
 */
package com.talsania.cuotiben.ui.fragments.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.helpers.GoHelper_;
import com.talsania.cuotiben.network.APIHelper_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views, click handlers and the text-change handler for LoginPhoneFragment.
 */
public final class LoginPhoneFragment_
  extends LoginPhoneFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Notifier on which this fragment registers during init_; it fires from onViewCreated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this instance's notifier for init_, restoring the previous one afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public View findViewById(int id) {
    // Without a live view, every lookup yields null.
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Uses the login layout only when the superclass created no view.
      contentView_ = inflater.inflate(R.layout.fragment_login_phone, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Releases bound views so the fragment keeps nothing from the destroyed view.
    mBtnOk = null;
    mEtPhone = null;
    mTvTip = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Helper beans use the activity as context, so the fragment must be attached.
    mAPIHelper = APIHelper_.getInstance_(getActivity());
    mGoHelper = GoHelper_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged now that the view hierarchy exists.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    mBtnOk = ((Button) hasViews.findViewById(R.id.login_iv_ok));
    mEtPhone = ((EditText) hasViews.findViewById(R.id.login_et_phone));
    mTvTip = ((TextView) hasViews.findViewById(R.id.login_tv_tip));
    // The back view is kept only as a local, since it needs nothing but a click listener.
    View view_login_iv_back = hasViews.findViewById(R.id.login_iv_back);
    if (mBtnOk!= null) {
      mBtnOk.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          LoginPhoneFragment_.this.okBtnClicked();
        }

      });
    }
    if (view_login_iv_back!= null) {
      view_login_iv_back.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          LoginPhoneFragment_.this.btnBackClicked();
        }

      });
    }
    // The same phone field as mEtPhone, looked up again to attach the watcher.
    TextView view = ((TextView) hasViews.findViewById(R.id.login_et_phone));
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
          // Only afterTextChanged forwards; it fires after every edit, including text set from
          // code.
          LoginPhoneFragment_.this.afterEtPhoneChanged();
        }

      });
    }
    baseAfterViews();
    // afterViews runs once all fields, listeners and base setup are in place.
    afterViews();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, LoginPhoneFragment> {

    @Override
    public LoginPhoneFragment build() {
      LoginPhoneFragment_ fragment_ = new LoginPhoneFragment_();
      // The bundle is attached even though no argument setters exist for this fragment.
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
