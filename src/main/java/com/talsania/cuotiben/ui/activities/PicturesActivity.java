/*
 * Shows a four-column grid of image paths, lets the user add more through the camera or review
 * them in a pager, and uploads them before asking the server to create a book from them. Once
 * afterViews or resetViews has run, mImgPaths holds an add sentinel at index 0, and
 * cloneRealImgPaths strips it whenever paths leave the screen. The static
 * PicturesConstants.gImgPaths carries paths across the camera trip and is merged back in. An
 * upload goes from the header tap through the login check and the UploadManager progress and
 * result callbacks to a createBook call, whose reply returns through onSuccess or onFailure into
 * handleBaseNetResp.
 */
package com.talsania.cuotiben.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.BaseNetResp;
import com.talsania.cuotiben.beans.FileInfo;
import com.talsania.cuotiben.beans.UploadTask;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.common.JsonUtils;
import com.talsania.cuotiben.common.PicturesConstants;
import com.talsania.cuotiben.helpers.GuideHelper;
import com.talsania.cuotiben.managers.UploadManager;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.network.URLConstants;
import com.talsania.cuotiben.storages.ConstantsPS;
import com.talsania.cuotiben.ui.adapters.PicturesAdapter;
import com.talsania.cuotiben.ui.widgets.ProgressDialog;
import com.obbelix.utils.DisplayUtils;
import com.obbelix.utils.LogUtils;
import com.obbelix.utils.ResourceUtils;
import com.obbelix.utils.ScreenUtils;
import com.obbelix.utils.StringUtils;
import com.obbelix.utils.ToastUtils;

import java.util.ArrayList;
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
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pictures)
public class PicturesActivity extends BaseActivity {
    /*** 表格布局列数 */
    private static final int TABLELAYOUT_COLUMN = 4;
    /*** 上传回调  */
    private UploadManager.UploadCallBack mUploadCallBack;
    /*** RecyclerView */
    @ViewById(R.id.pictures_rv)
    protected RecyclerView mRecyclerView;
    /*** 引导页图片 */
    @ViewById(R.id.pictures_guide_imageview)
    protected ImageView mCampageGuideView;
    /*** 需要预览的图片路径列表 */
    @Extra(Constants.EXTRA_IMG_PATHS)
    protected ArrayList<String> mImgPaths;
    /*** PicturesAdapter */
    private PicturesAdapter mPicturesAdapter;
    /*** 上传进度dialog */
    private ProgressDialog mProgressDialog;
    /*** UploadManager */
    @Bean
    protected UploadManager mUploadManager;

    /**
     * 初始化Views
     */
    @AfterViews
    protected void afterViews() {
        // The intent may carry no paths; either way the list ends up with the add sentinel at
        // index 0, and it is inserted only when absent, so a list that already has it gets no
        // second one.
        if (mImgPaths == null || mImgPaths.size() == 0) {
            mImgPaths = new ArrayList<>();
            mImgPaths.add(0, Constants.IMAGES_KEY_ADD);
        } else {
            if (!Constants.IMAGES_KEY_ADD.equals(mImgPaths.get(0))) {
                mImgPaths.add(0, Constants.IMAGES_KEY_ADD);
            }
        }
        // Saved paths go right after the sentinel, ahead of the intent's paths: extras [c] and
        // gImgPaths [a, b] give [ADD, a, b, c].
        mImgPaths.addAll(1, PicturesConstants.gImgPaths);
        //初始化header
        mLeftView.setImageResource(R.drawable.icon_close_blue);
        mRightView.setImageResource(R.drawable.icon_upload);
        mRightView.setVisibility(View.VISIBLE);
        // The count excludes the add tile, so [ADD, a, b] shows 2.
        mTitleView.setText(getString(R.string.app_title_pictrues, mImgPaths.size() == 0 ? 0 : mImgPaths.size() - 1));
        initRecyclerView();
        //处理引导页
        handleGuidePage();
        // Registered with UploadManager at the end of afterViews and unregistered in onDestroy.
        mUploadCallBack = new UploadManager.UploadCallBack() {
            public void onSuccess(UploadTask task) {
                // Collects the server image id of each uploaded file; ids 12 and 34 become the
                // parameter ids = "[12,34]", and the createBook reply comes back through this
                // activity's onSuccess or onFailure.
                List<Long> ids = new ArrayList<>();
                for (FileInfo info : task.getFileInfos()) {
                    ids.add(info.getImageId());
                }
                // No ids means no createBook reply will come to restore the header button and
                // dialog, so they are restored here.
                if (ids.size() == 0) {
                    mRightView.setEnabled(true);
                    cancelProgressDialg();
                    ToastUtils.show(R.string.toast_sendpic_error);
                } else {
                    Map<String, String> params = new TreeMap<>();
                    params.put("ids", JSON.toJSONString(ids));
                    mAPIHelper.createBook(params, PicturesActivity.this);
                }
            }

            @Override
            public void onFailure(UploadTask task) {
                mRightView.setEnabled(true);
                cancelProgressDialg();
                // On a token failure the user is logged out and onHeaderRightClick retries; with
                // isLogin then false, uploadPicAndCreateBook opens login, and the login result
                // reaches onResult, which starts the upload again.
                if (task.getStatus() == UploadTask.STATUS_CODE_FAILURE_TOKEN) {
                    ToastUtils.showCenter(R.string.toast_token_error);
                    UserCentreManager.logout();
                    onHeaderRightClick();
                } else if (task.getStatus() == UploadTask.STATUS_CODE_FAILURE_PART) {
                    ToastUtils.showCenter(R.string.toast_sendpic_failure_net_error);
                } else {
                    ToastUtils.showCenter(R.string.toast_sendpic_failure_net_error);
                }
            }

            @Override
            public void onProgress(float progress) {
                // mProgressDialog is created in showProgressDialog before startUploadTask runs, so
                // it exists while progress arrives.
                mProgressDialog.setProgressAndText(progress);
            }
        };
        mUploadManager.registerReceiver(this, mUploadCallBack);
    }

    /**
     * 处理引导页 - mCampageGuideView
     */
    @Click(R.id.pictures_guide_imageview)
    protected void handleGuidePage() {
        // On the first visit guide GUIDE_NO_4 is shown and recorded; tapping the image calls this
        // method again, and once the record is found the image is hidden.
        if (!GuideHelper.INSTANCE.checkGuidePageNo(ConstantsPS.GUIDE_NO_4)) {
            mCampageGuideView.setVisibility(View.VISIBLE);
            // The drawable is looked up by name, guide_ followed by the guide number, so a
            // resource with that name must exist.
            final String drawableId = "guide_" + ConstantsPS.GUIDE_NO_4;
            mCampageGuideView.setImageResource(ResourceUtils.getDrawableId(this, drawableId));
            GuideHelper.INSTANCE.setGuidePageNo(ConstantsPS.GUIDE_NO_4);
        } else {
            mCampageGuideView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化-RecyclerView
     */
    private void initRecyclerView() {
        //设置图片参数
        int padding = (int) DisplayUtils.getDimenXmlDef(this, R.dimen.dp3);
        int padding2x = padding * 2;
        int column = TABLELAYOUT_COLUMN;
        // One cell is the screen width minus a dp7 margin on each side, split into four columns,
        // minus padding on both sides; height is four paddings smaller. With a 1080 px screen, dp7
        // as 21 px and dp3 as 9 px: (1080 - 42) / 4 = 259, width 241, height 205.
        int width = (int) ((ScreenUtils.getScreenWidth(this) - 2 * DisplayUtils.getDimenXmlDef(this, R.dimen.dp7)) / column);
        width -= padding2x;
        int height = width - padding * 4;
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);
        //创建adapter
        mPicturesAdapter = new PicturesAdapter(mImgPaths, params, new PicturesAdapter.OnItemClick() {
            public void onItemClick(ArrayList<String> imgPaths, int position) {
                String uri = imgPaths.get(position);
                // Before the camera opens, the current real paths are saved in the shared
                // gImgPaths, which afterViews and resetViews merge back into the grid.
                if (StringUtils.equals(uri, Constants.IMAGES_KEY_ADD)) {
                    PicturesConstants.gImgPaths = cloneRealImgPaths();
                    mGoHelper.gotoCustomCamera(PicturesActivity.this);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(Constants.EXTRA_IMG_PATHS, cloneRealImgPaths());
                    // The pager gets the list without the add tile, so the grid position drops by
                    // one: tapping position 3 opens index 2.
                    intent.putExtra(Constants.EXTRA_CURRENT_POSTION, position - 1);
                    mGoHelper.gotoPicturePager(PicturesActivity.this, intent, Constants.ACTIVITY_REQUEST_PICS_CODE);
                }
            }
        });
        mRecyclerView.setAdapter(mPicturesAdapter);
        //设置RecyclerView的其他特性
        final int margin = (int) DisplayUtils.getDimenXmlDef(this, R.dimen.dp5);
        // Each cell gets the margin on all four sides, so neighbouring cells sit two margins
        // apart.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(margin, margin, margin, margin);
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, column));
    }

    /**
     * 重用Activity时的回调处理
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs before resetViews so the new extras are read into mImgPaths first;
        // PicturesActivity_ overrides setIntent to re-inject them.
        setIntent(intent);
        resetViews();
    }

    /**
     * Activity退出销毁处理
     */
    @Override
    protected void onDestroy() {
        // The receiver is removed before the dialog is nulled, so a late onProgress cannot reach a
        // null dialog.
        mUploadManager.unregisterReceiver(this);
        cancelProgressDialg();
        mProgressDialog = null;
        // Clearing the shared static list keeps the next opening of this screen from picking up
        // these paths.
        PicturesConstants.gImgPaths.clear();
        super.onDestroy();
    }

    @OnActivityResult(Constants.ACTIVITY_REQUEST_PICS_CODE)
    protected void onResult(int resultCode, @OnActivityResult.Extra(Constants.EXTRA_IMG_PATHS) ArrayList<String> imgPaths) {
        switch (resultCode) {
            // The pager returns the edited list without the add tile. gImgPaths is cleared so
            // resetViews appends nothing, and an empty list closes the screen.
            case Constants.ACTIVITY_RESULTT_PICPAGER_CODE:
                mImgPaths.clear();
                mImgPaths.addAll(imgPaths);
                PicturesConstants.gImgPaths.clear();
                handleResultResetViews(); // 处理回调并重置界面
                LogUtils.e("ACTIVITY_RESULTT_PICPAGER_CODE--->");
                break;
            // Coming back from the login opened by uploadPicAndCreateBook retries the upload.
            case Constants.ACTIVITY_RESULTT_LOGIN_CODE:
                LogUtils.e("login");
                uploadPicAndCreateBook();
                break;
        }
    }

    /**
     * 处理回调并重置界面
     */
    private void handleResultResetViews() {
        if (mImgPaths == null || mImgPaths.isEmpty()) {
            ToastUtils.showCenter(R.string.toast_no_pic);
            finish();
        } else {
            resetViews();
        }
    }

    /**
     * 重置Views
     */
    private void resetViews() {
        if (mImgPaths == null || mImgPaths.size() == 0) {
            mImgPaths = new ArrayList<>();
            mImgPaths.add(0, Constants.IMAGES_KEY_ADD);
        } else {
            if (!Constants.IMAGES_KEY_ADD.equals(mImgPaths.get(0))) {
                mImgPaths.add(0, Constants.IMAGES_KEY_ADD);
            }
        }
        // Here saved paths are appended after the intent's paths: extras [c] and gImgPaths [a, b]
        // give [ADD, c, a, b].
        mImgPaths.addAll(PicturesConstants.gImgPaths);
        mTitleView.setText(getString(R.string.app_title_pictrues, mImgPaths.size() == 0 ? 0 : mImgPaths.size() - 1));
        // The adapter is handed the list again because a new list may have been assigned above.
        mPicturesAdapter.setImgPaths(mImgPaths);
    }

    /**
     * header-right click
     */
    @Override
    protected void onHeaderRightClick() {
        super.onHeaderRightClick();
        uploadPicAndCreateBook();
    }

    /**
     * onBackPress
     */
    @Override
    public void onBackPressed() {
        // The message shows the image count without the add tile; only the OK button has a
        // listener, and it leaves the screen through superOnBackPressed.
        String msg = getString(R.string.dialog_msg_back_pictures, mImgPaths.size() == 0 ? 0 : mImgPaths.size() - 1);
        String leftBtnText = getString(R.string.app_ok);
        DialogInterface.OnClickListener leftOnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                superOnBackPressed();
            }
        };
        String rightBtnText = getString(R.string.app_cancel);
        DialogInterface.OnClickListener rightOnClickListener = null;
        showObbelixDialog(msg, null, leftBtnText, leftOnClickListener, rightBtnText, rightOnClickListener, false, Gravity.CENTER);
    }

    /**
     * Runs 300 ms later on the UI thread, after the OK handler has dismissed the dialog.
     */
    @UiThread(delay = 300)
    protected void superOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * 创建错题本
     */
    private void uploadPicAndCreateBook() {
        if (UserCentreManager.isLogin()) {
            // Disabled so a second tap cannot start another upload. It is enabled again in
            // onFailure, onSuccess without image ids, and handleBaseNetResp.
            mRightView.setEnabled(false);
            //显示进度
            showProgressDialog(false);
            //开始准备上传
            mUploadManager.startUploadTask(this, cloneRealImgPaths());
        } else {
            // Login opens with ACTIVITY_REQUEST_PICS_CODE, and onResult turns a login result into
            // another call here.
            mGoHelper.gotoLogin(this, true, Constants.ACTIVITY_REQUEST_PICS_CODE);
        }
    }

    /**
     * APIHelper BaseCallBack onSuccess
     */
    @Override
    public void onSuccess(AbBaseAPI.Response response) {
        // Only createBook replies are handled here, and both success and failure go to
        // handleBaseNetResp so the button and dialog are restored either way; other APIs fall
        // through to BaseActivity.
        if (response.api == URLConstants.API_CREATE_BOOK) {
            BaseNetResp resp = JsonUtils.buildBaseNetResp(response);
            handleBaseNetResp(resp);
        } else {
            super.onSuccess(response);
        }
    }

    /**
     * APIHelper BaseCallBack onFailure
     */
    @Override
    public void onFailure(AbBaseAPI.Response response) {
        if (response.api == URLConstants.API_CREATE_BOOK) {
            BaseNetResp resp = JsonUtils.buildBaseNetResp(response);
            handleBaseNetResp(resp);
        } else {
            super.onFailure(response);
        }
    }

    /**
     * 创建错题本返回结果处理
     */
    private void handleBaseNetResp(BaseNetResp resp) {
        // Status 0 means the book was created, so the upload is recorded and main opens; any other
        // status shows the server error or the default failure text.
        mRightView.setEnabled(true);
        cancelProgressDialg();
        if (resp.getStatus() == 0) {
            ToastUtils.showCenter(R.string.toast_createbook_success);
            UserCentreManager.setUploadRecord();//设置记录
            mGoHelper.gotoMain(this, true);
        } else {
            handleErrorMsg(resp, R.string.toast_createbook_failure);
        }
    }

    /**
     * 获取真正的图片路径
     */
    private ArrayList<String> cloneRealImgPaths() {
        // Shallow copy with index 0, the add sentinel, removed, so [ADD, a, b] yields [a, b] and
        // mImgPaths keeps its sentinel; the list must not be empty.
        ArrayList<String> imgPaths = (ArrayList<String>) mImgPaths.clone();
        imgPaths.remove(0);
        return imgPaths;
    }

    /**
     * 显示进度dialog
     */
    private void showProgressDialog(boolean isComplete) {
        // A dialog that is already showing is dismissed first and the instance is reused.
        // isComplete picks a text-only style, otherwise the default progress style, and the header
        // icons turn gray while it shows.
        cancelProgressDialg();
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, false);
        }
        mProgressDialog.setDialogShowType(isComplete ? ProgressDialog.TYPE_ONLY_SHOW_TEXT : ProgressDialog.TYPE_DEFAULT);
        mProgressDialog.show();
        mProgressDialog.init();
        mLeftView.setImageResource(R.drawable.icon_close_gray);
        mRightView.setImageResource(R.drawable.icon_upload_unused);
    }

    /**
     * 取消加载动画
     */
    private void cancelProgressDialg() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The header icons are restored even when no dialog was showing.
        mLeftView.setImageResource(R.drawable.icon_close_blue);
        mRightView.setImageResource(R.drawable.icon_upload_used);
    }
}
