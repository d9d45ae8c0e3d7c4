/*
 * Base for the app's fragments. It holds the injected API and navigation helpers and gives empty
 * network callbacks, which subclasses override and fall back to with super for responses they do
 * not handle. It reports resume and pause to UMengManager under the fragment's simple class name.
 * It also owns one lazily created loading dialog, which is dismissed when the view is destroyed.
 */
package com.talsania.cuotiben.ui.fragments;

import android.support.v4.app.Fragment;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.helpers.GoHelper;
import com.talsania.cuotiben.network.APIHelper;
import com.umeng.UMengManager;
import com.obbelix.dialogs.LoadingDialog;

import okhttp.AbBaseAPI;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Fragment基类
 * <p/>
 * 所有的基础方法写在这里
 *
 */
@EFragment
public class BaseFragment extends Fragment implements APIHelper.NetworkCallBack {
    /**
     * Set only in baseAfterViews. getClass() gives the name of the runtime subclass rather than
     * BaseFragment.
     */
    private String className;

    @Bean
    protected APIHelper mAPIHelper;

    @Bean
    protected GoHelper mGoHelper;

    /**
     * Created on the first showLoadingDialog call and reused after that; until then it is null,
     * which cancelLoadingDialog checks for.
     */
    protected LoadingDialog mLoadingDialog;

    /**
     * Default no-op that subclasses reach through super for responses they do not recognise.
     */
    @Override
    public void onSuccess(AbBaseAPI.Response response) {

    }

    @Override
    public void onFailure(AbBaseAPI.Response response) {

    }

    /**
     * 初始化操作
     */
    @AfterViews
    public void baseAfterViews() {
        className = getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        UMengManager.INSTANCE.onResume(getContext(), className);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMengManager.INSTANCE.onPause(getContext(), className);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the fragment's view.
        cancelLoadingDialog();
    }

    /**
     * 显示LoadingDialog
     */
    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext(), R.drawable.icon_loading, R.color.bg_transparent);
        }

        // isVisible() skips showing while the fragment is hidden or detached, and the isShowing
        // check stops repeated calls from showing it twice. Because it is not cancelable, only
        // cancelLoadingDialog closes it.
        if (!mLoadingDialog.isShowing() && isVisible()) {
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.show();
        }
    }

    /**
     * 取消LoadingDialog
     */
    public void cancelLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
