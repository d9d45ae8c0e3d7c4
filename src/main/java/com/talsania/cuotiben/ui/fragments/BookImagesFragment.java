/*
 * Shows a book's images inside BookActivity as a four-column grid of square thumbnails. The paths
 * come from the EXTRA_IMG_PATHS argument when it is non-empty, and otherwise from the URLs of the
 * book's images. afterViews builds this list before initRecyclerView hands it to PicturesAdapter.
 * Tapping a thumbnail opens the picture pager at that position with deletion turned off.
 */
package com.talsania.cuotiben.ui.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.Book;
import com.talsania.cuotiben.beans.BookImage;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.ui.activities.BookActivity;
import com.talsania.cuotiben.ui.adapters.PicturesAdapter;
import com.obbelix.utils.DisplayUtils;
import com.obbelix.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 错题本图片列表Fragment
 *
 */
@EFragment(R.layout.fragment_images)
public class BookImagesFragment extends BaseFragment {

    @ViewById(R.id.pictures_rv)
    protected RecyclerView mRecyclerView;

    @FragmentArg(Constants.EXTRA_BOOK)
    protected Book mBook;

    /**
     * May arrive null or empty, in which case afterViews replaces it with a new list built from
     * mBook.
     */
    @FragmentArg(Constants.EXTRA_IMG_PATHS)
    protected ArrayList<String> mImgPaths;

    private PicturesAdapter mPicturesAdapter;
    private BookActivity mActivity;

    /**
     * Sets both the grid's span count and the number of parts the screen width is divided into to
     * size each cell.
     */
    private static final int TABLELAYOUT_COLUMN = 4;

    @AfterViews
    protected void afterViews() {
        // The cast throws ClassCastException if another activity hosts this fragment.
        mActivity = (BookActivity) getActivity();
        // A non-empty path argument wins and the book is read only otherwise. A null book or a
        // null image list leaves the grid empty.
        if (mImgPaths == null || mImgPaths.size() == 0) {
            mImgPaths = new ArrayList<>();
            List<BookImage> images ;

            if (mBook != null) {
                images = mBook.getImages();
            } else {
                images = null;
            }

            if (images != null) {
                for (int i = 0; i < images.size(); i++) {
                    mImgPaths.add(images.get(i).getUrl());
                }
            }
        }
        initRecyclerView();
    }

    /**
     * 初始化RecyclerView相关操作
     */
    private void initRecyclerView() {
        // Each cell is a quarter of the screen width, e.g. 1080 px / 4 = 270 px square. The dp5
        // margin that the decoration adds on every side is not subtracted here.
        int itemW = ScreenUtils.getScreenWidth(mActivity) / TABLELAYOUT_COLUMN;
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(itemW, itemW);
        mPicturesAdapter = new PicturesAdapter(mImgPaths, lp, new PicturesAdapter.OnItemClick() {
            @Override
            public void onItemClick(ArrayList<String> imgPaths, final int position) {
                Intent intent = new Intent();
                // Sends the fragment's full path list, not the imgPaths parameter, together with
                // the tapped index.
                intent.putExtra(Constants.EXTRA_IMG_PATHS, mImgPaths);
                intent.putExtra(Constants.EXTRA_CURRENT_POSTION, position);
                intent.putExtra(Constants.EXTRA_NO_DELETE, true);
                mGoHelper.gotoPicturePager(mActivity, intent);
            }
        });
        mRecyclerView.setAdapter(mPicturesAdapter);
        final int margin = (int) DisplayUtils.getDimenXmlDef(mActivity, R.dimen.dp5);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The same margin on all four sides puts two margins between neighbouring cells.
                outRect.set(margin, margin, margin, margin);
            }

        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, TABLELAYOUT_COLUMN));
    }
}
