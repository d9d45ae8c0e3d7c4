/*
 * Shows the photos found in the temporary photo directory in a four-column staggered grid, and
 * lets the user open one in GalleryActivity or send all of them. The activity's data list is
 * shared by reference with MyRecyclerAdapter, so updata changes both, and the gallery launch and
 * the item count read the same items. The gallery and the login screen are both started with
 * reqCode, and onActivityResult tells them apart by result code: a gallery result replaces or
 * clears the list, while a login success resumes sendPhotos. Sending passes the image paths to
 * ModifyEmailActivity, and leaving with photos still listed asks whether to delete them.
 */
package com.talsania.cuotiben.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.app.ActivitiesManager;
import com.talsania.cuotiben.app.Constans;
import com.talsania.cuotiben.business.PictureManage;
import com.talsania.cuotiben.business.UserManage;
import com.talsania.cuotiben.entity.PhotoItem;
import com.talsania.cuotiben.tools.FileUtils;
import com.obbelix.utils.LogUtils;
import com.obbelix.utils.ToastUtils;
import com.talsania.cuotiben.widgets.MyAlertDialogManage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示缓存照片的界面。点击照片进入图库浏览。
 */
public class PhotoListActivity extends BaseActivity {

	/**
	 * One request code shared by the gallery and login launches; results are told apart by
	 * resultCode.
	 */
	private static final int reqCode = 888;
	private TextView tvBarTitle;
	private TextView tvBarRight;
	private RecyclerView recyclerView;
	private MyRecyclerAdapter adapter;
	/**
	 * Same list object the adapter stores and edits in place, so it holds the displayed items.
	 */
	private List<PhotoItem> data = new ArrayList<>();
	/**
	 * Created with the activity and used to delay the return to the main screen after the gallery
	 * clears all photos.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list);
		initView();
		initRecycleView();
		loadImages();
	}

	private void initRecycleView() {
		setLayoutManager(recyclerView);

		adapter = new MyRecyclerAdapter(data, new OnItemClickPosition() {
			@Override
			public void onClickPosition(int position) {
				Intent i = new Intent(PhotoListActivity.this,
						GalleryActivity.class);
				// The cast holds because data is created as an ArrayList; the gallery gets the
				// full list plus the tapped index.
				i.putParcelableArrayListExtra(Constans.PHOTOLIST_TO_GALLERY,
						(ArrayList<PhotoItem>) data);
				i.putExtra(Constans.PHOTOLIST_CURRENT, position);
				startActivityForResult(i, reqCode);
			}
		});

		recyclerView.setAdapter(adapter);

	}

	/**
	 * 读取临时目录中的照片并显示
	 */
	private void loadImages() {
		// 获得所有的图片信息
		ArrayList<PhotoItem> picInfos = FileUtils.getInst().findPicsInDir(
				FileUtils.getInst().getPhotoTempPath());
		// With no pictures the title reads 错题(0) and updata ignores the empty list, so the grid
		// stays empty.
		tvBarTitle.setText("错题(" + picInfos.size() + ")");
		adapter.updata(picInfos);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Inside this method data is the result Intent, which shadows the data field.
		switch (requestCode) {
		case reqCode:
			switch (resultCode) {
			case Constans.GALLERY_CODE_BACK:
				// The gallery's returned list replaces the grid contents and sets the title count.
				ArrayList<PhotoItem> mPhotoList = data
						.getParcelableArrayListExtra(Constans.PHOTOLIST_TO_GALLERY);// 刷新界面.
				tvBarTitle.setText("错题(" + mPhotoList.size() + ")");
				adapter.updata(mPhotoList);
				break;
			case Constans.GALLERY_CODE_CLEAR:
				ToastUtils.showCenter("没有照片了!!!");
				recyclerView.setVisibility(View.GONE);
				tvBarTitle.setText("错题(0)");
				// After 1000 ms the main screen opens; the emptied grid is hidden in the meantime.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ActivitiesManager.gotoMainActivity(PhotoListActivity.this);
					}
				}, 1000);
				break;
			case Constans.RESULT_CODE_LOGIN_SUCCEED:
				// The login started from sendPhotos succeeded, so sending runs again now that the
				// user is logged in.
				sendPhotos();
				break;
			case Constans.RESULT_CODE_LOGIN_FAILURE:
				ToastUtils.showCenter("登录失败,请重新登录");
				break;
			}
			break;
		}
	}

	private void initView() {
		recyclerView = (RecyclerView) findViewById(R.id.photo_list_rv);
		tvBarTitle = (TextView) findViewById(R.id.bar_tv_title);
		tvBarRight = (TextView) findViewById(R.id.bar_tv_right);

		// The right bar button is shown only on this screen and serves as the send action.
		tvBarRight.setVisibility(View.VISIBLE);
		tvBarRight.setText("发送");
		tvBarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPhotos();
			}
		});

		findViewById(R.id.bar_tv_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						wantClose();
					}
				});
	}

	private void sendPhotos() {
		// When not logged in, the login screen opens for a result under reqCode, and
		// onActivityResult calls sendPhotos again on success.
		if (UserManage.getInstance().judgeUserLogin()) {
			Intent i = new Intent(this, ModifyEmailActivity.class);
			ArrayList<String> sendPhotosList = new ArrayList<>();

			List<PhotoItem> dataList = adapter.getDataList();
			for (int j = 0; j < dataList.size(); j++) {
				// Paths come from the adapter's current items, so three grid items give a
				// three-entry list.
				sendPhotosList.add(dataList.get(j).getImageUri());
			}

			for (String p : sendPhotosList) {
				LogUtils.e("P-->" + p);
			}
			// No book id is added, so ModifyEmailActivity stays in upload mode.
			i.putStringArrayListExtra(Constans.PHOTOLIST_TO_ModifyEmail, sendPhotosList);
			startActivity(i);
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			startActivityForResult(i, reqCode);
		}
	}

	private void setLayoutManager(RecyclerView recyclerView) {
		// Four columns, filled top to bottom.
		StaggeredGridLayoutManager layout = new StaggeredGridLayoutManager(4,
				StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layout);
	}

	private class MyRecyclerAdapter extends
			RecyclerView.Adapter<MyRecyclerAdapter.ViewHolder> {
		private List<PhotoItem> mPhotoItems;
		private OnItemClickPosition mOnItemClickPosition;

		public MyRecyclerAdapter(List<PhotoItem> data,
				OnItemClickPosition onItemClickPosition) {
			this.mPhotoItems = data;
			this.mOnItemClickPosition = onItemClickPosition;
			// Null input becomes an empty list, so later calls never see null.
			if (data == null) {
				mPhotoItems = new ArrayList<>();
			} else {
				mPhotoItems = data;
			}
		}

		/**
		 * update data
		 * 
		 * @param data new items
		 */
		public void updata(List<PhotoItem> data) {
			updata(data, false);
		}

		/**
		 * update data
		 * 
		 * @param data
		 *            new items
		 * @param isMore
		 *            if true appends data, if false replaces the items.
		 */
		public void updata(List<PhotoItem> data, boolean isMore) {
			// Null or empty input is logged and ignored, so this cannot clear the grid; passing an
			// empty list keeps the old items.
			if (data == null || data.isEmpty()) {
				LogUtils.e("不能传入一个空对象数据. this data must be not Null and empty");
				return;
			} else {
				// Append keeps the existing items; replace clears them first, editing the shared
				// list in place rather than swapping the reference.
				if (isMore) {
					mPhotoItems.addAll(data);
				} else {
					if (!mPhotoItems.isEmpty()) {
						mPhotoItems.clear();
					}
					mPhotoItems.addAll(data);
				}
				notifyDataSetChanged();
			}

		}

		@Override
		public int getItemCount() {
			// Counts the activity's data list, which is the same object as mPhotoItems when the
			// adapter was built with it.
			return data != null ? data.size() : 0;
		}

		@Override
		public MyRecyclerAdapter.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(PhotoListActivity.this).inflate(
					R.layout.item_recycler, parent, false);
			ViewHolder ret = new ViewHolder(view, mOnItemClickPosition);
			return ret;
		}

		@Override
		public void onBindViewHolder(MyRecyclerAdapter.ViewHolder holder,
				int position) {
			// use Picasso
			Picasso.with(PhotoListActivity.this)
					.load("file://" + mPhotoItems.get(position).getImageUri())
					.into(holder.imgIcon);
		}

		private class ViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener {
			private OnItemClickPosition mOnItemClickPosition;
			public ImageView imgIcon;

			public ViewHolder(View itemView,
					OnItemClickPosition onItemClickPosition) {
				super(itemView);
				mOnItemClickPosition = onItemClickPosition;
				imgIcon = (ImageView) itemView.findViewById(R.id.rv_iv_image);
				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				// Adapter position of this row at click time, passed to the activity's callback.
				int position = getAdapterPosition();
				mOnItemClickPosition.onClickPosition(position);
			}
		}

		public List<PhotoItem> getDataList() {
			return mPhotoItems;
		}
	}

	/**
	 * Callback from a tapped grid row to the activity, carrying the row's position.
	 */
	public interface OnItemClickPosition {
		public void onClickPosition(int position);
	}

	@Override
	protected void wantClose() {
		// Counts what the grid holds; e.g. 3 photos give the prompt 您还有3张照片未处理,确定要退出?
		int count = adapter.getItemCount();
		if (count <= 0) {
			super.wantClose();
		} else {
			MyAlertDialogManage.showDialog(this, "您还有" + count + "张照片未处理,确定要退出?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming deletes the temporary pictures before closing; with no
							// photos the base close runs without a prompt.
							PictureManage.removeTempPics();
							finish();
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	}
}
