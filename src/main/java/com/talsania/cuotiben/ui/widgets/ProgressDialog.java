/*
 * Centered loading dialog that can show a circular progress view, a text line, or both. The layout
 * type and any stored text are applied in onCreate, which runs on the first show. After that, the
 * progress and text setters change the views only while the dialog is showing, and each setter
 * returns the dialog for chaining.
 */
package com.talsania.cuotiben.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.obbelix.widgets.CycleView;

public class ProgressDialog extends Dialog {
	private CycleView mProgressView;
	private TextView mDialogTv;
	private int mDialogShowType = TYPE_DEFAULT;
	private String mDialogText;

	public static final int TYPE_ONLY_SHOW_PROGRESS = 1;
	public static final int TYPE_ONLY_SHOW_TEXT = 2;
	public static final int TYPE_DEFAULT = 3;

	/**
	 * Uses the loading_dialog style; cancelable decides whether back press or an outside touch can
	 * dismiss it.
	 */
	public ProgressDialog(Context context, boolean cancelable) {
		super(context, R.style.loading_dialog);
		this.setCancelable(cancelable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_progress);

		mProgressView = (CycleView) findViewById(R.id.dialog_progress);
		mDialogTv = (TextView) findViewById(R.id.dialog_progress_text);

		// The type is read only here, so setDialogShowType has an effect only if it is called
		// before the dialog is first shown.
		switch (mDialogShowType) {
		case TYPE_ONLY_SHOW_PROGRESS:
			mDialogTv.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);
			break;
		case TYPE_ONLY_SHOW_TEXT:
			mDialogTv.setVisibility(View.VISIBLE);
			mProgressView.setVisibility(View.GONE);
			break;

		default:
			mDialogTv.setVisibility(View.VISIBLE);
			mProgressView.setVisibility(View.VISIBLE);
			break;
		}
		// Text stored through setDialogText before the dialog was created is applied now; null or
		// empty text keeps the layout's own text.
		if (!TextUtils.isEmpty(mDialogText)) {
			mDialogTv.setText(mDialogText);
		}

		getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public ProgressDialog setProgress(float progress) {
		// The fraction is scaled to a percentage and truncated, e.g. 0.456 becomes 45; values over
		// 100, such as 1.2 giving 120, are ignored, and nothing happens while the dialog is
		// hidden.
		int mProgress = (int) (progress * 100);
		if (mProgress <= 100 && isShowing()) {
			mProgressView.setProgress(mProgress);
		}
		return this;
	}

	public ProgressDialog setProgressText(String text) {
		// Unlike setDialogText, this text is not kept, so a call made while the dialog is hidden
		// is lost.
		if (isShowing()) {
			mProgressView.setText(text);
		}
		return this;
	}

	public ProgressDialog setProgressAndText(float progress) {
		int mProgress = (int) (progress * 100);
		if (mProgress <= 100 && isShowing()) {
			mProgressView.setProgress(mProgress);
			// Shows the same truncated percentage as text, e.g. 0.5 draws half the circle and the
			// label "50%".
			mProgressView.setText(mProgress + "%");
		}
		return this;
	}

	public ProgressDialog setDialogText(String text) {
		if (isShowing()) {
			mDialogTv.setText(text);
		}
		// Stored even while the dialog is hidden, so onCreate can apply it on the first show.
		mDialogText = text;
		return this;
	}

	/**
	 * Any value other than the two specific types falls back to TYPE_DEFAULT, which shows both
	 * views.
	 */
	public ProgressDialog setDialogShowType(int type) {
		switch (type) {
		case TYPE_ONLY_SHOW_PROGRESS:
			mDialogShowType = TYPE_ONLY_SHOW_PROGRESS;
			break;
		case TYPE_ONLY_SHOW_TEXT:
			mDialogShowType = TYPE_ONLY_SHOW_TEXT;
			break;

		default:
			mDialogShowType = TYPE_DEFAULT;
			break;
		}
		return this;
	}

	@Override
	public void dismiss() {
		// Exceptions from dismissing are printed and swallowed instead of being passed to the
		// caller; show below does the same.
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the progress view to 0 and "0%"; the view is bound in onCreate, so this requires the
	 * dialog to have been shown at least once.
	 */
	public void init() {
		mProgressView.setProgress(0);
		mProgressView.setText("0%");
	}
}
