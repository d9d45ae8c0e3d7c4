/*
 * Shows one book in two tab fragments, info and images, and lets the user have the book mailed.
 * afterViews either works from a Book passed in the intent, setting the header mail icon and
 * opening a tab, or, given a message id, sends a messages request and waits. handleGetBookResp
 * turns the first returned message into a Book, clears the id and runs afterViews again. The mail
 * icon leads through sendMailStateHandler's dialogs to sendBookToMail or to the e-mail screen,
 * whose result comes back through onMailResult. mBook, mLastFragment and mLastFragmentFlag are
 * shared by tab switching, the network callbacks and onNewIntent, which resets them before a fresh
 * afterViews.
 */
package com.talsania.cuotiben.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.BaseNetResp;
import com.talsania.cuotiben.beans.Book;
import com.talsania.cuotiben.beans.UserMessage;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.common.JsonUtils;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.network.URLConstants;
import com.talsania.cuotiben.ui.fragments.BookImagesFragment_;
import com.talsania.cuotiben.ui.fragments.BookInfoFragment_;
import com.obbelix.utils.LogUtils;
import com.obbelix.utils.StringUtils;
import com.obbelix.utils.SystemUtils;
import com.obbelix.utils.ToastUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp.AbBaseAPI;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * Screen for one book with two tabs, info and images. It opens either with a Book extra or with a
 * message id, in which case the book is fetched first. Tabs are fragments that are hidden and
 * shown, never replaced while the book stays; a new intent removes them.
 */
@EActivity(R.layout.activity_fragment)
public class BookActivity extends BaseActivity {

    /**
     * Left tab label; selecting it shows the info fragment.
     */
    @ViewById(R.id.header_title_tv_1)
    protected TextView mHeaderTitleTv1;
    /**
     * Right tab label; selecting it shows the images fragment.
     */
    @ViewById(R.id.header_title_tv_2)
    protected TextView mHeaderTitleTv2;

    /**
     * Fetched on first use in showFragment.
     */
    private FragmentManager mFragmentManager;
    /**
     * Fragment currently shown, hidden when the other tab is chosen; null before the first tab is
     * shown and after onNewIntent.
     */
    private Fragment mLastFragment;
    /**
     * Flag of the shown tab, kept in step with mLastFragment; onNewIntent resets it to 0 along
     * with mLastFragment.
     */
    private int mLastFragmentFlag;

    /**
     * Null when the screen is opened by message id; replaced by the Book built in
     * handleGetBookResp once the message loads.
     */
    @Extra(Constants.EXTRA_BOOK)
    protected Book mBook;
    /**
     * Nonzero selects the loading branch of afterViews; handleGetBookResp sets it back to 0 after
     * building the book.
     */
    @Extra(Constants.EXTRA_MSGID)
    protected long mMsgId;
    /**
     * Asks for the images tab to open first; cleared once a tab has been chosen, so a later
     * afterViews run opens the info tab.
     */
    @Extra(Constants.EXTRA_SHOWIMAGE)
    protected boolean isShowImages;

    /**
     * Runs after views are bound, again from onNewIntent and again once a message's book has
     * loaded. With mMsgId 0 and a book, the header icon mirrors the book's mail state and a tab is
     * opened by a simulated click; otherwise the book is requested by message id.
     */
    @AfterViews
    protected void afterViews() {
        // The plain title gives way to the two tab labels.
        mTitleView.setVisibility(View.GONE);
        mTitleLayoutView.setVisibility(View.VISIBLE);

        if (mMsgId == 0 && mBook != null) {
            // Building or built books show the send icon, and the failure and success icons report
            // the last mail attempt; any other state hides the icon.
            if (mBook.isDoing() || mBook.isBuildBookSuccess()) {
                mRightView.setImageResource(R.drawable.icon_send_mail);
                mRightView.setVisibility(View.VISIBLE);
            } else if (mBook.isSendEmailFailure()) {
                mRightView.setImageResource(R.drawable.icon_mail_failure);
                mRightView.setVisibility(View.VISIBLE);
            } else if (mBook.isSendEmailSuccess()) {
                mRightView.setImageResource(R.drawable.icon_mail_success);
                mRightView.setVisibility(View.VISIBLE);
            } else {
                mRightView.setVisibility(View.GONE);
            }
            // performClick goes through onHeaderTitleClick, so the label colours and the fragment
            // change together.
            if (isShowImages) {
                mHeaderTitleTv2.performClick();
            } else {
                mHeaderTitleTv1.performClick();
            }
            this.isShowImages = false;
        } else {
            // The info label is highlighted at once, but no fragment is added until the book
            // arrives.
            changeHeaderTitleView(mHeaderTitleTv1, mHeaderTitleTv2);
            // No book, no mail icon, until the load brings one.
            mRightView.setVisibility(View.GONE);

            // Load the book from the message it was opened with
            showLoadingDialog();
            Map<String, String> params = new TreeMap<>();
            params.put("messageId", "" + mMsgId);
            mAPIHelper.getMessages(params, this);
            // Cleared after the request is sent; the response comes later through onSuccess or
            // onFailure, so handlerPushAndMsgCen below finds no book and shows nothing on this
            // path.
            mBook = null;
        }
        // Offers the mail action on entry for failed or built books.
        handlerPushAndMsgCen();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come before afterViews: the subclass's setIntent re-reads the extras into mBook,
        // mMsgId and isShowImages.
        setIntent(intent);
        // The tabs hold the old book in their arguments: they are removed so afterViews makes them anew.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (String tag : new String[]{Constants.FRAGMENT_TAG_BOOK_INFO, Constants.FRAGMENT_TAG_BOOK_IMAGES}) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        // commitNow removes the fragments at once, so the findFragmentByTag calls in showFragment
        // cannot return the old ones.
        transaction.commitNow();
        // With these cleared, showFragment treats the next tab as the first one and hides nothing.
        mLastFragment = null;
        mLastFragmentFlag = 0;
        afterViews();
    }

    /**
     * Switches tab unless it is already the shown one. The fragment arguments are the intent's
     * extras with the current mBook put under the book key, so a book loaded by message id also
     * reaches the fragment.
     */
    @Click({R.id.header_title_tv_1, R.id.header_title_tv_2})
    protected void onHeaderTitleClick(View v) {
        switch (v.getId()) {
            case R.id.header_title_tv_1:
                if (mLastFragmentFlag != Constants.FRAGMENT_FLAG_INFO) {
                    changeHeaderTitleView(mHeaderTitleTv1, mHeaderTitleTv2);
                    Bundle arguments = getIntent().getExtras();
                    arguments.putSerializable(Constants.EXTRA_BOOK, mBook);
                    showFragment(Constants.FRAGMENT_TAG_BOOK_INFO, Constants.FRAGMENT_FLAG_INFO, arguments);
                }
                break;
            case R.id.header_title_tv_2:
                if (mLastFragmentFlag != Constants.FRAGMENT_FLAG_IMAGES) {
                    changeHeaderTitleView(mHeaderTitleTv2, mHeaderTitleTv1);
                    Bundle arguments = getIntent().getExtras();
                    arguments.putSerializable(Constants.EXTRA_BOOK, mBook);
                    showFragment(Constants.FRAGMENT_TAG_BOOK_IMAGES, Constants.FRAGMENT_FLAG_IMAGES, arguments);
                }
                break;
        }
    }

    /**
     * Marks tvCheck as selected with blue text and an underline background, and returns tvNormal
     * to the title colour with no background. The SDK checks use the theme-aware getColorStateList
     * from API 23 and setBackground from API 16, with the older calls below those levels.
     */
    private void changeHeaderTitleView(TextView tvCheck, TextView tvNormal) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvCheck.setTextColor(getResources().getColorStateList(R.color.text_color_blue, null));
        } else {
            tvCheck.setTextColor(getResources().getColorStateList(R.color.text_color_blue));
        }
        tvCheck.setBackgroundResource(R.drawable.icon_header_title_bottom_bg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvNormal.setTextColor(getResources().getColorStateList(R.color.title_color, null));
        } else {
            tvNormal.setTextColor(getResources().getColorStateList(R.color.title_color));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tvNormal.setBackground(null);
        } else {
            tvNormal.setBackgroundDrawable(null);
        }
    }

    /**
     * The right icon opens the dialog that fits the book's current mail state.
     */
    @Override
    protected void onHeaderRightClick() {
        super.onHeaderRightClick();
        sendMailStateHandler();
    }

    /**
     * Disables the icon until handleSendBookResp re-enables it, so the icon cannot start another
     * request while one is pending.
     */
    private void sendBookToMail() {
        mRightView.setImageResource(R.drawable.icon_send_mail);
        mRightView.setEnabled(false);
        showLoadingDialog();
        LogUtils.e("Book--sendBookToMail-->show");
        Map<String, String> params = new TreeMap<>();
        params.put("bookId", "" + mBook.getBookId());
        mAPIHelper.sendBook(params, this);
    }

    /**
     * Dialog button that opens the e-mail screen; its result returns through onMailResult.
     */
    private DialogInterface.OnClickListener modifyMail = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            mGoHelper.gotoEmail(BookActivity.this, Constants.ACTIVITY_REQUEST_MAIL_CODE);
        }
    };

    /**
     * Confirm button shared by the mail dialogs: without a stored e-mail it opens the e-mail
     * screen first, otherwise it sends at once.
     */
    private DialogInterface.OnClickListener rightOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (StringUtils.isEmpty(UserCentreManager.getEmail())) {
                mGoHelper.gotoEmail(BookActivity.this, Constants.ACTIVITY_REQUEST_MAIL_CODE);
            } else {
                sendBookToMail();
            }
        }
    };

    /**
     * States are checked in order: failure, success, built, building; a book in none of them gets
     * no dialog. For built and building books, isWantSendMail tells whether a send was already
     * asked for, which turns the send offer into a confirmation or, while building, a toast.
     */
    private void sendMailStateHandler() {
        if (mBook.isSendEmailFailure()) {
            showObbelixDialog(null, getString(R.string.dialog_book_send_failure, UserCentreManager.getEmail()), getString(R.string.dialog_book_modify_mail), modifyMail, getString(R.string.dialog_ok), rightOnClickListener, false, Gravity.CENTER);
        } else if (mBook.isSendEmailSuccess()) {
            showObbelixDialog(null, getString(R.string.dialog_book_send_succeed, UserCentreManager.getEmail()), getString(R.string.dialog_cancel), null, getString(R.string.dialog_ok), rightOnClickListener, false, Gravity.CENTER);
        } else if (mBook.isBuildBookSuccess()) {
            if (!mBook.isWantSendMail()) {
                showObbelixDialog(null, getString(R.string.dialog_book_send_mail), getString(R.string.dialog_cancel), null, getString(R.string.app_send), rightOnClickListener, false, false, Gravity.CENTER);
            } else {
                showObbelixDialog(null, getString(R.string.dialog_book_send_succeed, UserCentreManager.getEmail()), getString(R.string.dialog_cancel), null, getString(R.string.dialog_ok), rightOnClickListener, false, Gravity.CENTER);
            }
        } else if (mBook.isDoing()) {
            // Without a stored e-mail the send offer is shown whatever isWantSendMail says; its
            // button then leads to the e-mail screen.
            if (StringUtils.isNotEmpty(UserCentreManager.getEmail())) {
                if (!mBook.isWantSendMail()) {
                    showObbelixDialog(null, getString(R.string.dialog_book_send_mail), getString(R.string.dialog_cancel), null, getString(R.string.app_send), rightOnClickListener, false, false, Gravity.CENTER);
                } else {
                    ToastUtils.showCenter(getString(R.string.toast_waitsendmail_success, UserCentreManager.getEmail()));
                }
            } else {
                showObbelixDialog(null, getString(R.string.dialog_book_send_mail), getString(R.string.dialog_cancel), null, getString(R.string.app_send), rightOnClickListener, false, false, Gravity.CENTER);
            }
        }
    }

    /**
     * Only the e-mail screen's success code triggers the send; any other code does nothing.
     */
    @OnActivityResult(Constants.ACTIVITY_REQUEST_MAIL_CODE)
    protected void onMailResult(int resultCode) {
        switch (resultCode) {
            case Constants.ACTIVITY_RESULTT_MAIL_CODE:
                sendBookToMail();
                break;
            default:
                break;
        }
    }

    /**
     * A failed mail gets the failure dialog with the change-mail button, a built book the send
     * offer; both use the delayed dialog, which the subclass posts 700 ms later.
     */
    private void handlerPushAndMsgCen() {
        if (mBook != null) {
            if (mBook.isSendEmailFailure()) {
                showObbelixDialogDelay(null, getString(R.string.dialog_book_send_failure, UserCentreManager.getEmail()), getString(R.string.dialog_book_modify_mail), modifyMail, getString(R.string.dialog_ok), rightOnClickListener, false, true, Gravity.CENTER);
            } else if (mBook.isBuildBookSuccess()) {
                showObbelixDialogDelay(null, getString(R.string.dialog_book_send_mail), getString(R.string.dialog_cancel), null, getString(R.string.app_send), rightOnClickListener, false, false, Gravity.CENTER);
            }
        }
    }

    /**
     * Send-book and get-messages responses go to this screen's handlers, others to the base class.
     */
    @Override
    public void onSuccess(AbBaseAPI.Response resp) {
        if (resp.api == URLConstants.API_SEND_BOOK) {
            BaseNetResp netResp = JsonUtils.buildBaseNetResp(resp);
            handleSendBookResp(netResp);
        } else if (resp.api == URLConstants.API_GET_MESSAGES) {
            BaseNetResp<List<UserMessage>> netResp = JsonUtils.buildMessagesResp(resp);
            handleGetBookResp(netResp);
        } else {
            super.onSuccess(resp);
        }
    }

    /**
     * Same routing as onSuccess; the handlers decide from the parsed status, so failures reach the
     * same code paths.
     */
    @Override
    public void onFailure(AbBaseAPI.Response resp) {
        if (resp.api == URLConstants.API_SEND_BOOK) {
            BaseNetResp netResp = JsonUtils.buildBaseNetResp(resp);
            handleSendBookResp(netResp);
        } else if (resp.api == URLConstants.API_GET_MESSAGES) {
            BaseNetResp<List<UserMessage>> netResp = JsonUtils.buildMessagesResp(resp);
            handleGetBookResp(netResp);
        } else {
            super.onFailure(resp);
        }
    }

    /**
     * Re-enables the icon and closes the loader whatever the outcome. Status 0 counts as success:
     * a book still building gets the queued-mail toast, any other the sent toast, and the book is
     * marked as wanting mail so later icon taps show a confirmation instead of the send offer.
     */
    private void handleSendBookResp(BaseNetResp netResp) {
        mRightView.setEnabled(true);
        cancelLoadingDialog();
        if (netResp.getStatus() == 0) {
            // mBook is null while a new intent's message loads.
            if (mBook != null && mBook.isDoing()) {
                ToastUtils.showCenter(getString(R.string.toast_waitsendmail_success, UserCentreManager.getEmail()));
            } else {
                ToastUtils.showCenter(getString(R.string.toast_sendmail_success, UserCentreManager.getEmail()));
            }
            if (mBook != null) {
                mBook.setWantSendMail();
            }
        } else {
            handleErrorMsg(netResp, R.string.toast_sendmail_failure);
        }
    }

    /**
     * Status 0 with a non-empty list builds a fresh Book from the first message's content; a null
     * or empty list ends the screen after a no-data toast, and any other status only shows an
     * error.
     */
    private void handleGetBookResp(BaseNetResp<List<UserMessage>> netResp) {
        cancelLoadingDialog();
        if (netResp.getStatus() == 0) {
            if (netResp.getObject() != null && netResp.getObject().size() != 0) {
                UserMessage msg = netResp.getObject().get(0);
                mBook = new Book();
                mBook.setBookId(msg.getContent().getBookId());
                mBook.setImages(msg.getContent().getImages());
                mBook.setStatus(msg.getContent().getStatus());
                // Without zeroing the id, the afterViews call below would take the loading branch
                // and request the message again.
                mMsgId = 0;
                afterViews();
            } else {
                ToastUtils.showCenter(R.string.app_nodata);
                finish();
            }
        } else {
            handleErrorMsg(netResp, R.string.toast_network_error);
        }
    }

    /**
     * Each tab fragment is created once per book, tagged, and afterwards only hidden or shown. An unknown
     * flag, or a request for the tab already shown, returns before commit and leaves the
     * last-fragment fields unchanged.
     */
    private void showFragment(String tag, int flag, Bundle arguments) {
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }

        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // set before the hide/add/show below, which take the animations in force when added
        transaction.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit,
                R.anim.activity_close_enter, R.anim.activity_close_exit);
        // First visit to this tab: create it, attach the arguments and add it under its tag,
        // hiding the previous tab if one is shown.
        if (fragment == null) {
            switch (flag) {
                case Constants.FRAGMENT_FLAG_INFO:
                    fragment = new BookInfoFragment_();
                    break;
                case Constants.FRAGMENT_FLAG_IMAGES:
                    fragment = new BookImagesFragment_();
                    break;
                default:
                    return;
            }

            if (arguments != null) {
                fragment.setArguments(arguments);
            }

            if (mLastFragment == null) {
                transaction.add(R.id.activity_framelayout, fragment, tag);
            } else {
                transaction.hide(mLastFragment).add(R.id.activity_framelayout, fragment, tag);
            }
        } else {
            // The tab is already shown, so nothing is committed.
            if (mLastFragmentFlag == flag) {
                return;
            }
            if (mLastFragment == null) {
                // Restored after recreation: the other tab's fragment may be the one shown.
                mLastFragment = mFragmentManager.findFragmentByTag(flag == Constants.FRAGMENT_FLAG_INFO ? Constants.FRAGMENT_TAG_BOOK_IMAGES : Constants.FRAGMENT_TAG_BOOK_INFO);
            }
            if (mLastFragment != null) {
                transaction.hide(mLastFragment);
            }
            // The tab already exists, so it is shown again rather than re-created, keeping its
            // state.
            transaction.show(fragment);
        }

        // commit runs later, but the fields are updated now, so a quick second click on the same
        // tab is still seen as a repeat.
        transaction.commit();

        mLastFragment = fragment;
        mLastFragmentFlag = flag;
    }

    /**
     * Returns the current book, with any want-mail mark, as the result. When this is the only
     * activity in the task, the main screen is started before finishing so the user lands there.
     */
    @Override
    public void onBackPressed() {
        if (SystemUtils.isOnlyThisActivityInTask(this, getClass().getName())) {
            mGoHelper.gotoMain(this, false);
        }
        Intent intent = new Intent();
        intent.putExtra(Constants.EXTRA_BOOK, mBook);
        setResult(Constants.ACTIVITY_RESULTT_BOOK_CODE, intent);
        finish();
    }
}
