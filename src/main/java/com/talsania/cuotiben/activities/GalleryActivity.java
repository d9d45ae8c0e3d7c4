/*
 * Full-screen pager over a list of PhotoItem objects passed in the intent, opened at a given
 * position, where the user can page through photos and delete them. currentPosition tracks the
 * page on screen; page-change events and gotoPager both update it, and deletes act on it. On close
 * the activity returns the edited list as its result, or a clear code when the adapter reports
 * that the last item was deleted.
 */
package com.talsania.cuotiben.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.adapters.MyPagerAdapter;
import com.talsania.cuotiben.app.Constans;
import com.talsania.cuotiben.entity.PhotoItem;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {
    ImageView btnBarBack;
    ImageView btnBarDelete;
    TextView tvBarTitle;
    ViewPager mPager;

    /**
     * Holds the passed position already lowered by one, because gotoPager adds one back.
     */
    private int currentItem; //传过来的当前位置
    private int currentPosition = 0;//当前显示的在数据集中位置
    private MyPagerAdapter adapter;
    private ArrayList<PhotoItem> photoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initViews();

        loadData();
        initViewPager();
        initEvents();
    }


    private void initEvents() {
        gotoPager(currentItem);

        btnBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               closeGallery(false);
            }
        });
        btnBarDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前item
                adapter.removeItemview(mPager, currentPosition);

                // The bounds check guards only the list removal; the adapter removal above has
                // already run with the same index.
                if (currentPosition < photoList.size() && currentPosition >= 0) {
                    photoList.remove(currentPosition);
                }
                // The adapter is rebuilt over the shortened list, which also sets the page
                // listener again.
                initViewPager();
                //重新定位currentPosition: 被删照片的下一张已在currentPosition
                gotoPager(currentPosition - 1);

                // The title shows position/size, e.g. the third of four as 3/4, or 错题(0) once
                // nothing is left.
                if (photoList.size() == 0) {
                    tvBarTitle.setText("错题(0)");
                } else {
                    tvBarTitle.setText((mPager.getCurrentItem() + 1) + "/" + photoList.size());
                }
            }
        });
    }

    /**
     * With isClear true only GALLERY_CODE_CLEAR is sent, with no extras; otherwise the current,
     * possibly shortened, list goes back under GALLERY_CODE_BACK.
     */
    private void closeGallery(boolean isClear) {
        Intent i = new Intent();
        if (isClear){
            setResult(Constans.GALLERY_CODE_CLEAR,i);
        } else {
            i.putParcelableArrayListExtra(Constans.PHOTOLIST_TO_GALLERY, photoList);
            setResult(Constans.GALLERY_CODE_BACK, i);
        }
        finish();
    }

    /**
     * Takes an index one below the target, adds one, then clamps into 0..size-1. Example: after
     * deleting page 4 of 5, gotoPager(3) gives 4, which is clamped to 3, the new last page.
     */
    private void gotoPager(int index) {
        index += 1;
        if (index < 0) {
            index = 0;
        } else if (index > photoList.size()- 1) {
            index = photoList.size() - 1;
        }
        currentPosition = index;
        mPager.setCurrentItem(index, true);
    }

    private void loadData() {
        photoList = getIntent().getParcelableArrayListExtra(Constans.PHOTOLIST_TO_GALLERY);
        currentItem = getIntent().getIntExtra(Constans.PHOTOLIST_CURRENT, 0);
        // Stored one lower to offset the +1 in gotoPager, so the pager opens exactly at the passed
        // position.
        currentItem--;

        // Starts at 1 whatever the start position; onPageSelected rewrites it once gotoPager moves
        // the pager.
        tvBarTitle.setText("1/" + photoList.size());
    }

    private void initViewPager() {
        adapter = new MyPagerAdapter(this, photoList);
        adapter.setmListener(new MyPagerAdapter.OnItemChangeListener() {
            @Override
            public void onLastItemDelete() {
                closeGallery(true);
            }
        });

        mPager.setAdapter(adapter);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                tvBarTitle.setText((position+1)+"/"+photoList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeGallery(false);
    }

    /**
     * The back key is consumed and returns the current list, the same result as the bar's back
     * button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isIntercept = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isIntercept = true;
            closeGallery(false);
        } else {
            isIntercept = super.onKeyDown(keyCode, event);
        }

        return isIntercept;
    }

    private void initViews() {
        btnBarBack = (ImageView) findViewById(R.id.gallery_bar_iv_back);
        btnBarDelete = (ImageView) findViewById(R.id.gallery_bar_iv_delete);
        tvBarTitle = (TextView) findViewById(R.id.gallery_bar_tv_title);
        mPager = (ViewPager) findViewById(R.id.gallery_viewpager);
    }
}
