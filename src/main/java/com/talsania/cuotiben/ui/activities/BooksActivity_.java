/*
 * Subclass of BooksActivity that binds its helpers, views, intent extras and activity results, and
 * offers a builder for starting it. onCreate installs this activity's notifier and runs init_ to
 * fetch helper instances, read extras and request window features, and only then calls the base
 * onCreate. The following setContentView triggers onViewChanged, which finds the views, attaches
 * click handlers and then calls baseAfterViews and afterViews. As a result,
 * BooksActivity.afterViews always runs with its views, mPage and the animation flag already set.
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
import com.talsania.cuotiben.beans.Book;
import com.talsania.cuotiben.beans.Page_;
import com.talsania.cuotiben.beans.User;
import com.talsania.cuotiben.helpers.GoHelper_;
import com.talsania.cuotiben.managers.ApkDownloadManager_;
import com.talsania.cuotiben.network.APIHelper_;
import com.talsania.cuotiben.ui.widgets.FloatView;
import com.talsania.cuotiben.ui.widgets.PullToRefreshFrameLayout;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BooksActivity_ extends com.talsania.cuotiben.ui.activities.BooksActivity implements HasViews, OnViewChangedListener {

	/**
	 * Extra keys: the book and user keys are read in onActivityResult, and the animation key in
	 * injectExtras_ and the builder.
	 */
	public final static String EXTRA_BOOK_EXTRA = "extra_book";
	public final static String EXTRA_USER_EXTRA = "extra_user";
	public final static String IS_FIRST_ITEM_HAS_ANIMATION_EXTRA = "extra_animation";
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static IntentBuilder_ intent(Fragment supportFragment) {
		return new IntentBuilder_(supportFragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in only for the base onCreate and restored afterwards, so
		// whatever registers meanwhile reports to this activity's notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout triggers onViewChanged through the overridden setContentView.
		setContentView(R.layout.activity_books);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		mGoHelper = GoHelper_.getInstance_(this);
		mAPIHelper = APIHelper_.getInstance_(this);
		mApkDownloadManager = ApkDownloadManager_.getInstance_(this);
		mPage = Page_.getInstance_(this);
		injectExtras_();
		// Window features are requested here, before any content is set, as Android requires.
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

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Views are looked up in the inflated layout, including the base class header views; click
		// handlers are attached only to views that are found.
		mHeaderView = hasViews.findViewById(R.id.header);
		mLeftView = (ImageView) hasViews.findViewById(R.id.header_left);
		mTitleView = (TextView) hasViews.findViewById(R.id.header_txt);
		mRightView = (ImageView) hasViews.findViewById(R.id.header_right);
		mTitleLayoutView = hasViews.findViewById(R.id.header_title_layout);
		mFrameLayout = (PullToRefreshFrameLayout) hasViews.findViewById(R.id.books_ptrframe);
		mRecyclerView = (RecyclerView) hasViews.findViewById(R.id.books_rv);
		mFloat = (FloatView) hasViews.findViewById(R.id.books_float);
		{
			View view = hasViews.findViewById(R.id.header_left);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						BooksActivity_.this.onHeaderLeftClick();
					}

				});
			}
		}
		{
			View view = hasViews.findViewById(R.id.header_right);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						BooksActivity_.this.onHeaderRightClick();
					}

				});
			}
		}
		{
			View view = hasViews.findViewById(R.id.books_float);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						BooksActivity_.this.onFloatViewClicked();
					}

				});
			}
		}
		// Base setup runs before afterViews, which reads mTitleView and the list views assigned
		// above.
		baseAfterViews();
		afterViews();
	}

	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		// The flag keeps its current value when there are no extras or the key is absent.
		if (extras_ != null) {
			if (extras_.containsKey(IS_FIRST_ITEM_HAS_ANIMATION_EXTRA)) {
				isFirstItemHasAnimation = extras_.getBoolean(IS_FIRST_ITEM_HAS_ANIMATION_EXTRA);
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Replacing the intent also re-reads its extras.
		injectExtras_();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes map to handlers: 1 reads a User extra for onBaseResult, 40 reads a Book
		// for onBookResult, and 20 calls onMailResult. A missing result intent becomes an empty
		// Bundle, so the handler gets null instead of the lookup failing.
		switch (requestCode) {
		case 1:
			Bundle extras_;
			if (data != null && data.getExtras() != null) {
				extras_ = data.getExtras();
			} else {
				extras_ = new Bundle();
			}
			User user = ((User) (extras_.getSerializable(EXTRA_USER_EXTRA)));
			onBaseResult(resultCode, user);
			break;
		case 40:
			if (data != null && data.getExtras() != null) {
				extras_ = data.getExtras();
			} else {
				extras_ = new Bundle();
			}
			Book book = ((Book) (extras_.getSerializable(EXTRA_BOOK_EXTRA)));
			onBookResult(resultCode, book);
			break;
		case 20:
			onMailResult(resultCode);
			break;
		default:
			break;
		}
	}

	@Override
	public void showObbelixDialogDelay(final String title, final String msg, final String leftBtnText, final DialogInterface.OnClickListener leftOnClickListener, final String rightBtnText, final DialogInterface.OnClickListener rightOnClickListener, final boolean cancelable, final boolean canBack, final int gravity) {
		// Shows the base dialog on the UI thread after a 700 ms delay.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				BooksActivity_.super.showObbelixDialogDelay(title, msg, leftBtnText, leftOnClickListener, rightBtnText, rightOnClickListener, cancelable, canBack, gravity);
			}
		}, 700L);
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

		private Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, BooksActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			super(fragment.getActivity(), BooksActivity_.class);
			fragmentSupport_ = fragment;
		}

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
		 * Sets the extra that BooksActivity_ reads into isFirstItemHasAnimation.
		 */
		public IntentBuilder_ isFirstItemHasAnimation(boolean isFirstItemHasAnimation) {
			return super.extra(IS_FIRST_ITEM_HAS_ANIMATION_EXTRA, isFirstItemHasAnimation);
		}
	}
}
