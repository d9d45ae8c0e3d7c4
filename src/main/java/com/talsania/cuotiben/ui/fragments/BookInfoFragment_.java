/*
 * Wires BookInfoFragment into AndroidAnnotations. onCreate injects the book argument and the
 * helper beans, and onCreateView keeps the root view so findViewById can search it. onViewCreated
 * fires the notifier, so onViewChanged binds the web view and runs baseAfterViews then afterViews.
 * FragmentBuilder_ stores the book in the arguments bundle that onCreate reads.
 */
package com.talsania.cuotiben.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.Book;
import com.talsania.cuotiben.helpers.GoHelper_;
import com.talsania.cuotiben.network.APIHelper_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the views and the book argument of BookInfoFragment.
 */
public final class BookInfoFragment_
  extends BookInfoFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Argument key used by both the builder and injectFragmentArguments_.
   */
  public static final String M_BOOK_ARG = "extra_book";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This instance's notifier is current only while init_ and the base onCreate run.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public View findViewById(int id) {
    // Returns null while no view exists, which holds before onCreateView and after onDestroyView.
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Falls back to the fragment layout when the superclass returns no view.
      contentView_ = inflater.inflate(R.layout.fragment_book, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Clears the web view reference along with the root so neither outlives the destroyed view.
    mWebView = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The book is injected before the base onCreate, so it is available to all later lifecycle
    // code.
    injectFragmentArguments_();
    mAPIHelper = APIHelper_.getInstance_(getActivity());
    mGoHelper = GoHelper_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Notifying after the view exists lets onViewChanged find the web view.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    mWebView = ((WebView) hasViews.findViewById(R.id.book_webview));
    baseAfterViews();
    // afterViews runs last, once mWebView and base setup are in place.
    afterViews();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // mBook is set only if the key exists; without it the field stays null.
      if (args_.containsKey(M_BOOK_ARG)) {
        mBook = ((Book) args_.getSerializable(M_BOOK_ARG));
      }
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, BookInfoFragment> {

    @Override
    public BookInfoFragment build() {
      BookInfoFragment_ fragment_ = new BookInfoFragment_();
      // Hands the accumulated argument bundle to the new fragment.
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ mBook(Book mBook) {
      args.putSerializable(M_BOOK_ARG, mBook);
      return this;
    }

  }

}
