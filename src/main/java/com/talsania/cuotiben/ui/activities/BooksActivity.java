/*
 * Lists books page by page with pull-to-refresh and load-more, and lets the user open a book or
 * have it mailed. afterViews builds the list, and then a delayed auto refresh resets mPage and
 * requests page one. Load-more advances mPage and requests the next page. Both kinds of request
 * end in onSuccess or onFailure, which route by API to handleBookListResp or handleSendBookResp.
 * mBook holds the book last opened or offered for mailing, and the mail and book-result callbacks
 * act on it.
 */
package com.talsania.cuotiben.ui.activities;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.BaseNetResp;
import com.talsania.cuotiben.beans.Book;
import com.talsania.cuotiben.beans.Page;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.common.JsonUtils;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.network.URLConstants;
import com.talsania.cuotiben.ui.adapters.BooksAdapter;
import com.talsania.cuotiben.ui.widgets.FloatView;
import com.talsania.cuotiben.ui.widgets.OnVerticalScrollListener;
import com.talsania.cuotiben.ui.widgets.PullToRefreshFooter;
import com.talsania.cuotiben.ui.widgets.PullToRefreshFrameLayout;
import com.obbelix.utils.StringUtils;
import com.obbelix.utils.ToastUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp.AbBaseAPI;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_books)
public class BooksActivity extends BaseActivity implements BooksAdapter.OnRecyclerViewItemClickListener {

	@ViewById(R.id.books_float)
	protected FloatView mFloat;

	@ViewById(R.id.books_ptrframe)
	protected PullToRefreshFrameLayout mFrameLayout;

	@ViewById(R.id.books_rv)
	protected RecyclerView mRecyclerView;

	@Extra(Constants.EXTRA_ANIMATION)
	protected boolean isFirstItemHasAnimation;

	private BooksAdapter mBooksAdapter;
	private List<Book> mBookList;
	private Book mBook;

	@Bean
	protected Page mPage;

	@AfterViews
	protected void afterViews() {

		mTitleView.setText(R.string.app_title_books);

		// The adapter must exist before the first refresh starts, since the response handler
		// writes into mBooksAdapter.
		initRecyclerView();
		initPtrClassicFrameLayout();

	}

	private void initPtrClassicFrameLayout() {

		// Auto refresh is posted 150 ms later and fires onRefreshBegin below, just as a manual
		// pull would.
		mFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mFrameLayout.autoRefresh();
			}
		}, 150);

		mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh always restarts from the first page; mPage.isInit() later tells the
				// response handler that this page replaces the list.
				mPage.init();
				requestBookListByBookPage(mPage);
			}
		});

		mFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				mPage.setNextPageNo();
				requestBookListByBookPage(mPage);
			}
		});

	}

	private void initRecyclerView() {

		mBooksAdapter = new BooksAdapter(isFirstItemHasAnimation);
		mBooksAdapter.setOnRecyclerViewItemClickListener(BooksActivity.this);

		mRecyclerView.setAdapter(new RecyclerAdapterWithHF(mBooksAdapter));
		mRecyclerView.setLayoutManager(new LinearLayoutManager(BooksActivity.this));
		mRecyclerView.addOnScrollListener(new OnVerticalScrollListener() {
			@Override
			public void onHide() {
				mFloat.hide();
			}

			@Override
			public void onShow() {
				// The back-to-top button appears only once at least a full page is listed; with
				// pageSize 10 and 7 items it stays hidden.
				if (mBooksAdapter.getItemCount() >= mPage.pageSize) {
					mFloat.show();

				} else {
					mFloat.hide();
				}
			}
		});

	}

	@Click(R.id.books_float)
	protected void onFloatViewClicked() {
		mRecyclerView.smoothScrollToPosition(0);
	}

	private void requestBookListByBookPage(final Page page) {

		// Each request waits 1.5 s before it is sent, and the TreeMap keeps the parameter keys
		// sorted. The page number goes out as offset and the page size as limit.
		mFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new TreeMap<String, String>();
				params.put("offset", page.pageNo + "");
				params.put("limit", page.pageSize + "");
				mAPIHelper.getBookList(params, BooksActivity.this);
			}
		}, 1500);
	}

	/**
	 * Both click handlers keep the chosen book in mBook so that onBookResult can update it when
	 * the detail screen returns; this variant also passes true to gotoBook.
	 */
	@Override
	public void onItemImageClick(View view, int position) {
		mBook = mBookList.get(position);
		mGoHelper.gotoBook(BooksActivity.this, mBook, true, Constants.ACTIVITY_REQUEST_BOOK_CODE);
	}

	@Override
	public void onItemClick(View view, int position) {
		mBook = mBookList.get(position);
		mGoHelper.gotoBook(BooksActivity.this, mBook, Constants.ACTIVITY_REQUEST_BOOK_CODE);
	}

	/**
	 * The first-item animation is switched off in both the field and the adapter, so it runs once.
	 * The first listed book then becomes mBook and the user is offered to mail it, which needs
	 * mBookList to be loaded already.
	 */
	@Override
	public void onAnimationEnd() {
		isFirstItemHasAnimation = false;
		mBooksAdapter.setFirstItemHasAnimation(isFirstItemHasAnimation);

		mBook = mBookList.get(0);
		showSendToMailDialog();
	}

	@Override
	public void onAnimationStart() {

	}

	private void showSendToMailDialog() {

		String msg = getString(R.string.dialog_msg_sendto_mail);
		String leftBtnText = getString(R.string.app_cancel);
		DialogInterface.OnClickListener leftOnClickListener = null;
		String rightBtnText = getString(R.string.app_send);
		// Only the send button gets a listener; it closes the dialog before starting the send,
		// while cancel passes null.
		DialogInterface.OnClickListener rightOnClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sendBookToMail();
			}
		};

		showObbelixDialog(msg, null, leftBtnText, leftOnClickListener, rightBtnText, rightOnClickListener, false, false, Gravity.CENTER);

	}

	/**
	 * Returning from the e-mail screen with the mail result code retries the send for the same
	 * mBook.
	 */
	@OnActivityResult(Constants.ACTIVITY_REQUEST_MAIL_CODE)
	protected void onMailResult(int resultCode) {

		if (resultCode == Constants.ACTIVITY_RESULTT_MAIL_CODE) {
			sendBookToMail();
		}

	}

	/**
	 * The returned status is copied onto the cached mBook only when it differs, and then the list
	 * is redrawn.
	 */
	@OnActivityResult(Constants.ACTIVITY_REQUEST_BOOK_CODE)
	protected void onBookResult(int resultCode, @OnActivityResult.Extra(Constants.EXTRA_BOOK) Book book) {

		if (resultCode == Constants.ACTIVITY_RESULTT_BOOK_CODE && mBook.getStatus() != book.getStatus()) {
			mBook.setStatus(book.getStatus());
			mBooksAdapter.notifyDataSetChanged();
		}

	}

	private void sendBookToMail() {

		// Without a stored e-mail address the user is first sent to enter one; onMailResult
		// resumes the send afterwards.
		if (StringUtils.isNotEmpty(UserCentreManager.getEmail())) {
			showLoadingDialog();
			Map<String, String> params = new TreeMap<String, String>();
			params.put("bookId", mBook.getBookId() + "");
			mAPIHelper.sendBook(params, this);
		} else {
			mGoHelper.gotoEmail(BooksActivity.this, Constants.ACTIVITY_REQUEST_MAIL_CODE);
		}

	}

	/**
	 * APIs are matched by reference. Success and failure use the same handlers, which check the
	 * response status themselves; other APIs fall through to the base class.
	 */
	@Override
	public void onSuccess(AbBaseAPI.Response response) {

		if (response.api == URLConstants.API_GET_BOOK_LIST) {
			BaseNetResp<List<Book>> resp = JsonUtils.buildBookList(response);
			handleBookListResp(resp);
		} else if (response.api == URLConstants.API_SEND_BOOK) {
			BaseNetResp resp = JsonUtils.buildBaseNetResp(response);
			handleSendBookResp(resp);
		} else {
			super.onSuccess(response);
		}
	}

	@Override
	public void onFailure(AbBaseAPI.Response response) {

		if (response.api == URLConstants.API_GET_BOOK_LIST) {
			BaseNetResp<List<Book>> resp = JsonUtils.buildBookList(response);
			handleBookListResp(resp);
		} else if (response.api == URLConstants.API_SEND_BOOK) {
			BaseNetResp resp = JsonUtils.buildBaseNetResp(response);
			handleSendBookResp(resp);
		} else {
			super.onFailure(response);
		}
	}

	private void handleBookListResp(BaseNetResp<List<Book>> resp) {

		// passed to setLoadMoreEnable: true keeps loading more enabled
		boolean hasMoreData = true;
		// Status 0 means success. The first page is added with false and later pages with true.
		// After the first page, load-more stays on only if the page was full: with pageSize 10, 10
		// books keep it on and 6 turn it off. A partial later page leaves it on until a request
		// comes back empty.
		if (resp.getStatus() == 0) {
			if (resp.getObject() != null && !resp.getObject().isEmpty()) {
				if (mPage.isInit()) {
					mBooksAdapter.addData(resp.getObject(), false);
					if (mBooksAdapter.getItemCount() >= mPage.pageSize) {
						hasMoreData = true;
					} else {
						hasMoreData = false;
					}
				} else {
					mBooksAdapter.addData(resp.getObject(), true);
				}
				mBookList = mBooksAdapter.getData();
			} else {
				// An empty page turns load-more off. An empty first page also empties the list.
				if (mPage.isInit() && mBookList != null) {
					mBookList.clear();
					mBooksAdapter.notifyDataSetChanged();
				}
				mPage.setLastPageNo();
				hasMoreData = false;
			}

		} else {
			// A failed first page turns load-more off, while a failed later page keeps it on so
			// the user can retry.
			handleErrorMsg(resp, R.string.toast_network_failure);
			if (mPage.isInit()) {
				hasMoreData = false;
			}
		}

		if (mFrameLayout.isRefreshing()) {
			mFrameLayout.refreshComplete();
		}
		if (mFrameLayout.isLoading()) {
			mFrameLayout.loadMoreComplete(hasMoreData);
		}

		mFrameLayout.setLoadMoreEnable(hasMoreData, new PullToRefreshFooter());
	}

	private void handleSendBookResp(BaseNetResp resp) {
		cancelLoadingDialog();
		if (resp.getStatus() == 0) {

			// The toast text differs when the book is already in progress. Either way, the book is
			// marked as wanting mail and the list is redrawn.
			if (mBook.isDoing()) {
				ToastUtils.showCenter(getString(R.string.toast_waitsendmail_success, UserCentreManager.getEmail()));
			} else {
				ToastUtils.showCenter(getString(R.string.toast_sendmail_success, UserCentreManager.getEmail()));
			}

			mBook.setWantSendMail();
			mBooksAdapter.notifyDataSetChanged();
		} else {
			handleErrorMsg(resp, R.string.toast_sendmail_failure);
		}

	}

}
