/*
 * A bottom-anchored, full-width dialog with two choice items and a cancel button, each of which
 * reports a fixed item number to an optional listener. The layout is inflated and the window
 * adjusted in onCreate, so the views exist only once the dialog has been created.
 */
package com.talsania.cuotiben.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.talsania.cuotiben.R;

public class SelectDialog extends Dialog implements View.OnClickListener {
    /**
     * Click codes passed to the listener: item one, item two and cancel, in that order.
     */
    public final static int ITEM_FRIST = 1;
    public final static int ITEM_SECOND = 2;
    public final static int ITEM_THIRD = 3;

    private Context mContext;
    private View mDialogView;
    private View mItem1;
    private View mItem2;
    private View mBtnCancel;

    private OnItemClickListener mListener;

    public SelectDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public SelectDialog(Context context, int style) {
        super(context, style);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which init calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout's own background show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        init();
        applyLayoutParams();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mDialogView = inflater.inflate(R.layout.dialog_select, null);
        mItem1 = mDialogView.findViewById(R.id.select_dialog_item_1);
        mItem2 = mDialogView.findViewById(R.id.select_dialog_item_2);
        mBtnCancel = mDialogView.findViewById(R.id.select_dialog_cancel);
        setContentView(mDialogView);

        mItem1.setOnClickListener(this);
        mItem2.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }


    /**
     * Copies the current window attributes, then pins the dialog to the bottom at full width and
     * content height.
     */
    private void applyLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    /**
     * The dialog does not dismiss itself on any click, including cancel; the listener decides.
     * Clicks are silently ignored when no listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_dialog_item_1:
                if (mListener != null) {
                    mListener.onItemClicked(ITEM_FRIST);
                }
                break;
            case R.id.select_dialog_item_2:
                if (mListener != null) {
                    mListener.onItemClicked(ITEM_SECOND);
                }
                break;
            case R.id.select_dialog_cancel:
                if (mListener != null) {
                    mListener.onItemClicked(ITEM_THIRD);
                }
                break;
        }
    }

    /**
     * Returns this for chaining; the listener is read at click time, so it can be set before or
     * after show.
     */
    public SelectDialog setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(int item);
    }
}
