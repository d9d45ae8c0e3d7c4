/*
 * Shows the user's messages as a paged list with pull-to-refresh, load-more and a floating button
 * that scrolls back to the top. The Page bean carries pageNo and pageSize. Refresh resets it and
 * load-more advances it, and both go through requestMessages, which sends the request after a
 * delay. handleMessagesResp merges each reply into the adapter and decides whether load-more stays
 * enabled. Clicking a message opens a book or a web page by its sort, marks it read locally and
 * sends a read request. Back returns the unread count to the caller.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.BaseNetResp;
import com.talsania.cuotiben.beans.Book;
import com.talsania.cuotiben.beans.Page;
import com.talsania.cuotiben.beans.UserMessage;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.common.JsonUtils;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.network.URLConstants;
import com.talsania.cuotiben.ui.activities.BaseActivity;
import com.talsania.cuotiben.ui.adapters.UserMsgAdapter;
import com.talsania.cuotiben.ui.widgets.FloatView;
import com.talsania.cuotiben.ui.widgets.OnVerticalScrollListener;
import com.talsania.cuotiben.ui.widgets.PullToRefreshFooter;
import com.talsania.cuotiben.ui.widgets.PullToRefreshFrameLayout;
import com.obbelix.utils.ToastUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp.AbBaseAPI;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_msg_centre)
public class MsgCentreActivity extends BaseActivity implements UserMsgAdapter.OnRecyclerViewItemClickListener {

    @ViewById(R.id.msg_list)
    protected RecyclerView mRecyclerView;

    @ViewById(R.id.msg_ptrframe)
    protected PullToRefreshFrameLayout mFrameLayout;

    @ViewById(R.id.msg_cen_float)
    protected FloatView mFloat;

    @Bean
    protected Page mPage;

    private UserMsgAdapter mUserMsgAdapter;

    /**
     * Set to the adapter's data after each non-empty page; click positions index into it.
     */
    private List<UserMessage> mUserMessages;

    private UserMessage mUserMessage;


    @AfterViews
    protected void afterViews() {
        mTitleView.setText(getString(R.string.app_title_user_msg_centre));
        initRecycleView();
        initPtrClassicFrameLayout();
    }

    protected void initRecycleView() {
        mUserMsgAdapter = new UserMsgAdapter();
        mUserMsgAdapter.setOnRecyclerViewItemClickListener(this);
        // The adapter is wrapped in the library's header/footer adapter, which the pull-to-refresh
        // layout uses for its load-more footer.
        mRecyclerView.setAdapter(new RecyclerAdapterWithHF(mUserMsgAdapter));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        //设置滑动时候的监听
        mRecyclerView.addOnScrollListener(new OnVerticalScrollListener() {

            @Override
            public void onHide() {
                mFloat.hide();
            }

            @Override
            public void onShow() {
                // The float button appears on scroll only once the list holds at least one full
                // page: with pageSize 10, seven items keep it hidden.
                if (mUserMsgAdapter.getItemCount() >= mPage.pageSize) {//不足一页时不显示
                    mFloat.show();
                } else {
                    mFloat.hide();
                }
            }
        });
    }

    /**
     * 向上移动到顶部
     */
    @Click(R.id.msg_cen_float)
    protected void onFloatViewClicked() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    private void initPtrClassicFrameLayout() {
        // No request is made directly; the delayed autoRefresh triggers onRefreshBegin, which
        // loads the first page.
        mFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFrameLayout.autoRefresh();
            }
        }, 150L);

        // 下拉刷新时执行
        mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting first makes mPage.isInit() true when the reply arrives, so
                // handleMessagesResp treats it as a first page.
                mPage.init();
                requestMessages(mPage);
            }
        });

        mFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                mPage.setNextPageNo();
                requestMessages(mPage);
            }
        });
    }

    private void requestMessages(final Page page) {
        mFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, String> body = new TreeMap<String, String>();
                // The offset sent is the page number, not an item count.
                body.put("offset", page.pageNo + "");
                body.put("limit", page.pageSize + "");
                mAPIHelper.getMessages(body, MsgCentreActivity.this);
            }
        }, 1500L);
    }

    @Override
    public void onItemClick(View view, int position) {
        mUserMessage = mUserMessages.get(position);
        // Sorts 1 and 2 open the book with the message id, 3 opens the message URL; any other sort
        // opens nothing but is still marked read below.
        switch (mUserMessages.get(position).getSort()) {
            case 1:
            case 2:
                //看图书
                long msgId = mUserMessage.getMessageId();
                Book book = new Book();
                book.setBookId(mUserMessage.getContent().getBookId());
                book.setImages(mUserMessage.getContent().getImages());
                mGoHelper.goToBook(this, book, msgId);
                break;
            case 3:
                //跳转至网页
                String title = mUserMessage.getTitle();
                String url = mUserMessage.getContent().getUrl();
                mGoHelper.gotoWebWithUrl(this, url, title);
                break;
        }

        //发送已阅的请求
        Map<String, String> body = new TreeMap<String, String>();
        body.put("messageId", mUserMessage.getMessageId() + "");
        body.put("action", "showed");
        // The read receipt goes through getMessages with messageId and action "showed", passing
        // null where the listener is given.
        mAPIHelper.getMessages(body, null);

        // The local flag is set at once, so the list redraws and the unread count on Back drops
        // without waiting for a reply.
        mUserMessage.setShowed(1);
        mUserMsgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(AbBaseAPI.Response response) {
        if (response.api == URLConstants.API_GET_MESSAGES) {
            BaseNetResp<List<UserMessage>> netResp = JsonUtils.buildMessagesResp(response);
            handleMessagesResp(netResp);
        } else if (response.api == URLConstants.API_SEND_BOOK) { //发送邮箱
            BaseNetResp netResp = JsonUtils.buildBaseNetResp(response);
            handleSendBookResp(netResp);
        } else {
            super.onSuccess(response);
        }
    }

    @Override
    public void onFailure(AbBaseAPI.Response response) {
        if (response.api == URLConstants.API_GET_MESSAGES) {
            BaseNetResp<List<UserMessage>> netResp = JsonUtils.buildMessagesResp(response);
            handleMessagesResp(netResp);
        } else if (response.api == URLConstants.API_SEND_BOOK) { //发送邮箱
            BaseNetResp netResp = JsonUtils.buildBaseNetResp(response);
            handleSendBookResp(netResp);
        } else {
            super.onFailure(response);
        }
    }

    private void handleMessagesResp(BaseNetResp<List<UserMessage>> netResp) {
        // Starts true so a non-empty later page keeps load-more enabled.
        boolean hasMoreData = true;
        if (netResp.getStatus() == 0) { //成功
            // A null or empty list means no more pages; on a reset page it also empties any
            // existing list.
            if (netResp.getObject() == null || netResp.getObject().isEmpty()) { //最后一页
                // an empty first page also empties the list
                if (mPage.isInit() && mUserMessages != null) {
                    mUserMessages.clear();
                    mUserMsgAdapter.notifyDataSetChanged();
                }
                mPage.setLastPageNo();
                hasMoreData = false;
            } else {
                if (mPage.isInit()) {
                    mUserMsgAdapter.addData(netResp.getObject(), false);
                    // A first page enables load-more only if it is full: with pageSize 10, ten
                    // items give true, six give false.
                    hasMoreData = mUserMsgAdapter.getItemCount() >= mPage.pageSize;
                } else {
                    mUserMsgAdapter.addData(netResp.getObject(), true);
                }
                mUserMessages = mUserMsgAdapter.getData();
            }
        } else {
            handleErrorMsg(netResp, R.string.toast_network_failure);

            // A failed first page turns load-more off, while a failed later page keeps it so the
            // user can retry.
            if (mPage.isInit()) { //初始化状态失败
                hasMoreData = false;
            }
        }

        // Only the gesture in progress is completed, a refresh or a load-more.
        if (mFrameLayout.isRefreshing()) {
            mFrameLayout.refreshComplete();
        }

        if (mFrameLayout.isLoading()) {
            mFrameLayout.loadMoreComplete(hasMoreData);
        }

        // Load-more is set on every reply with a fresh footer, so an empty or short page removes
        // it and a later refresh can bring it back.
        mFrameLayout.setLoadMoreEnable(hasMoreData, new PullToRefreshFooter());
    }

    //发送图书回调
    private void handleSendBookResp(BaseNetResp netResp) {
        cancelLoadingDialog();
        if (netResp.getStatus() == 0) {
            // The success toast names the address currently stored in UserCentreManager.
            ToastUtils.showCenter(getString(R.string.toast_sendmail_success, UserCentreManager.getEmail()));
        } else {
            // 发送失败
            handleErrorMsg(netResp, R.string.toast_sendmail_failure);
        }
    }

    @Override
    public void onBackPressed() {
        // Unread means showed equals 0; a null list gives a count of 0.
        int unReadCount = 0;
        List<UserMessage> userMessages = mUserMsgAdapter.getmData();
        for (int i = 0; userMessages != null && i < userMessages.size(); i++) {
            if (userMessages.get(i).getShowed() == 0) {
                unReadCount++;
            }
        }
        Intent intent = new Intent();
        intent.putExtra(Constants.EXTRA_MSG_CEN_UNREAD_COUNT, unReadCount);
        // The count travels with the result code so the caller can update its badge.
        setResult(Constants.ACTIVITY_RESULTT_MSG_CEN_CODE, intent);
        super.onBackPressed();
    }
}
