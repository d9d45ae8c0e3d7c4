/*
 * Shows a modal dialog with an optional title, a message or caller-supplied content, and either
 * left/right buttons or one single button. Two rebound springs animate it in and out. The builder
 * setters store texts and listeners, and onCreate reads them to build the views. It then measures
 * the root view to derive slide distances. show and dismiss both go through popAnimation, and the
 * window is only really closed once the fading alpha spring drops near zero.
 */
package com.obbelix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.R;
import com.obbelix.utils.ScreenUtils;
import com.obbelix.utils.StringUtils;

/**
 * 带有自定义布局和弹出动画的dialog
 */
public class ObbelixDialog extends Dialog implements View.OnClickListener {
    private String title;
    private String message;
    private Context context;
    private View customLayout;
    /**
     * Zero means no layout resource; any other value is inflated into the custom container in
     * onCreate.
     */
    private int customLayoutResId = 0;
    private String rightBtnText;
    private String leftBtnText;
    private String oneBtnText;
    /**
     * When false, both the back key and onBackPressed leave the dialog open.
     */
    private boolean isCanBack = true;
    private View rootView;
    private TextView titleView, messageView;
    private Button rightBtn, leftBtn, oneBtn;

    private SpringSystem springSystem;
    private Spring translationSpring, alphaSpring;
    private DialogInterface.OnClickListener rightListener;
    private DialogInterface.OnClickListener leftListener;
    private DialogInterface.OnClickListener btnListener;
    /**
     * Set by popAnimation; both spring listeners read it on every update to pick the slide
     * direction and the alpha formula.
     */
    private boolean bShow = true;// 做动画时，隐藏或显示
    private int dismissDistance;// dismiss时dialog移动的距离
    private int showDistance;// show时dialog移动的距离
    private View customView;

    public ObbelixDialog(Context context, String title, String message) {
        // The true argument makes the dialog cancelable; no cancel listener is attached.
        super(context, true, (DialogInterface.OnCancelListener) null);
        this.context = context;
        this.title = title;
        this.message = message;

    }

    /**
     * message stays null with this constructor, so the message view ends up hidden.
     */
    public ObbelixDialog(Context context, String title, int customLayoutResId) {
        super(context, true, (DialogInterface.OnCancelListener) null);
        this.context = context;
        this.title = title;
        this.customLayoutResId = customLayoutResId;
    }

    public ObbelixDialog(Context context, String title, View customView) {
        super(context, true, (DialogInterface.OnCancelListener) null);
        this.context = context;
        this.title = title;
        this.customView = customView;
    }

    /**
     * Once a listener is set, clicking the single button no longer dismisses the dialog; the
     * listener has to do that itself.
     */
    public ObbelixDialog setSingleBtnListener(DialogInterface.OnClickListener listener) {
        this.btnListener = listener;
        return this;
    }

    /**
     * Nothing here turns back handling on again once it is off.
     */
    public ObbelixDialog setUnCanBack() {
        this.isCanBack = false;
        return this;
    }

    /**
     * As with the single button, setting this listener replaces the default dismiss on a
     * right-button click.
     */
    public ObbelixDialog setRightListener(DialogInterface.OnClickListener listener) {
        this.rightListener = listener;
        return this;
    }

    public ObbelixDialog setLeftListener(DialogInterface.OnClickListener listener) {
        this.leftListener = listener;
        return this;
    }

    /**
     * Runs when the dialog is first shown, so the text, listener and custom-content setters must
     * be called before show. The view getters and the drawable and gravity setters work only after
     * this has run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves all visible drawing to the inflated layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        rootView = LayoutInflater.from(context).inflate(R.layout._dialog, null);
        setContentView(rootView);
        // Clicks on the root reach onClick but match no button id, so they are absorbed without
        // closing the dialog.
        findViewById(R.id.dialog_root).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.skin_dialog_title);
        messageView = (TextView) findViewById(R.id.skin_dialog_message);
        // Lets long messages scroll inside the text view instead of growing the dialog without
        // limit.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Both custom sources may be present; each is added to the same container, and each hides
        // the message view.
        if (customLayoutResId != 0) {
            customLayout = LayoutInflater.from(context).inflate(customLayoutResId, null);
            FrameLayout container = (FrameLayout) findViewById(R.id.custom_layout_container);
            container.addView(customLayout);
            messageView.setVisibility(View.GONE);
        }
        if (customView != null) {
            FrameLayout container = (FrameLayout) findViewById(R.id.custom_layout_container);
            container.addView(customView);
            messageView.setVisibility(View.GONE);
        }
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        rightBtn = (Button) findViewById(R.id.skin_dialog_right_btn);
        // A button appears only when its text is non-empty; otherwise it stays GONE and gets no
        // click listener.
        if (StringUtils.isNotEmpty(rightBtnText)) {
            rightBtn.setOnClickListener(this);
            rightBtn.setText(rightBtnText);
            rightBtn.setVisibility(View.VISIBLE);
        } else {
            rightBtn.setVisibility(View.GONE);
        }
        leftBtn = (Button) findViewById(R.id.skin_dialog_left_btn);
        if (StringUtils.isNotEmpty(leftBtnText)) {
            leftBtn.setOnClickListener(this);
            leftBtn.setText(leftBtnText);
            leftBtn.setVisibility(View.VISIBLE);
        } else {
            leftBtn.setVisibility(View.GONE);
        }
        oneBtn = (Button) findViewById(R.id.skin_dialog_one_btn);
        // Single-button text takes precedence, hiding the left and right buttons even when their
        // texts were set.
        if (StringUtils.isNotEmpty(oneBtnText)) {
            leftBtn.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
            oneBtn.setOnClickListener(this);
            oneBtn.setText(oneBtnText);
            oneBtn.setVisibility(View.VISIBLE);
        } else {
            oneBtn.setVisibility(View.GONE);
        }

        // Must come after setContentView and all visibility changes, because initAnimation
        // measures rootView with its final content.
        initAnimation();
        applyLayoutParams();
    }

    public ObbelixDialog setRightButtonText(String text) {
        this.rightBtnText = text;
        return this;
    }

    /**
     * rightBtn is assigned only in onCreate, so this is valid only after the dialog has been
     * shown.
     */
    public String getRightButtonText() {
        return rightBtn.getText().toString();
    }

    public ObbelixDialog setLeftButtonText(String text) {
        this.leftBtnText = text;
        return this;
    }

    public ObbelixDialog setSingleButtonText(String text) {
        this.oneBtnText = text;
        return this;
    }

    public String getLeftButtonText() {
        return leftBtn.getText().toString();
    }

    public Button getLeftButton() {
        return leftBtn;
    }

    /**
     * Places a drawable resource above the message text; passing 0 clears it.
     */
    public void setDrawableTop(int id) {
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
    }

    public void setDrawableBottom(int id) {
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, id);
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    /**
     * Returns the layout inflated from the resource id when there is one; otherwise the supplied
     * view, which may be null.
     */
    public View getCustomView() {
        return customLayout != null ? customLayout : customView;
    }

    /**
     * Copies the current window attributes and overrides size and gravity. Height always fills the
     * window. Width fills the window in portrait, but in landscape it takes ScreenUtils'
     * screen-height value.
     */
    private void applyLayoutParams() {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.copyFrom(getWindow().getAttributes());
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            p.width = ScreenUtils.getScreenHeight(getContext());
        } else {
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        p.gravity = Gravity.CENTER;
        getWindow().setAttributes(p);
    }

    /**
     * The which argument is 1 for the right button and 0 for both the left and the single button.
     * A button with no listener plays the dismiss animation.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.skin_dialog_right_btn) {
            if (rightListener != null) {
                rightListener.onClick(this, 1);
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.skin_dialog_left_btn) {
            if (leftListener != null) {
                leftListener.onClick(this, 0);
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.skin_dialog_one_btn) {
            if (btnListener != null) {
                btnListener.onClick(this, 0);
            } else {
                dismiss();
            }
        }

    }

    /**
     * Builds both springs and derives the two slide distances from the measured dialog height and
     * the usable screen height.
     */
    private void initAnimation() {
        springSystem = SpringSystem.create();
        translationSpring = springSystem.createSpring()
                .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(
                        5,
                        5))
                .addListener(
                        new SimpleSpringListener() {
                            @Override
                            public void onSpringUpdate(Spring spring) {
                                float translation = (float) spring.getCurrentValue();
                                setPopAnimationProgress(translation);
                            }
                        });

        // Zero bounciness and a higher speed than the translation spring make the fade settle
        // without overshoot.
        alphaSpring = springSystem.createSpring()
                .setSpringConfig(
                        SpringConfig.fromBouncinessAndSpeed(0, 8)).addListener(
                        new SimpleSpringListener() {
                            @Override
                            public void onSpringUpdate(Spring spring) {
                                float alpha = (float) spring.getCurrentValue();
                                setAlphaProgress(alpha);
                            }
                        });

        int screenHeight = ScreenUtils.getScreenHeight(getContext()) - ScreenUtils
                .getStatusHeight(getContext());
        // UNSPECIFIED specs let the root report its natural content height, not a height limited
        // by a parent.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rootView.measure(widthMeasureSpec, heightMeasureSpec);
        // 测量得到的dialog高度
        final int h = rootView.getMeasuredHeight();

        // Example: a usable height of 1000 and a dialog height of 400 give dismissDistance 300 and
        // showDistance 700. Showing starts 700 pixels above the resting place, and dismissing
        // slides 300 pixels down.
        dismissDistance = (screenHeight - h) / 2;
        showDistance = dismissDistance + h;
    }

    /**
     * Maps spring progress 0..1 onto begin..end. Progress 1 is always the resting offset 0, while
     * progress 0 lies above the rest point when showing and below it when dismissing.
     */
    public void setPopAnimationProgress(float progress) {
        float begin = bShow ? -showDistance : dismissDistance;
        float end = 0;
        float translationY = transition(progress, begin, end);
        ViewHelper.setTranslationY(rootView, translationY);
    }

    /**
     * The alpha spring always runs from 1 to 0. Showing uses 1 - progress to fade in; dismissing
     * fades out directly and closes the window once progress falls below 0.01.
     */
    public void setAlphaProgress(float progress) {
        ViewHelper.setAlpha(rootView, bShow ? 1 - progress : progress);
        if (!bShow) {
            if (progress < 0.01) {
                dismiss(false);
            }
        }
    }

    /**
     * bShow is set before the springs are touched, so every listener callback that follows uses
     * the new direction.
     */
    public void popAnimation(boolean show) {
        // translationY = progress * (end - begin) + begin
        bShow = show;
        // Show drives translation progress from 0 to 1 and dismiss from 1 to 0, so the hide slide
        // starts at the resting position.
        translationSpring.setCurrentValue(show ? 0 : 1);
        translationSpring.setEndValue(show ? 1 : 0);

        alphaSpring.setCurrentValue(1);
        alphaSpring.setEndValue(0);
    }

    public float transition(float progress, float begin, float end) {
        return (float) SpringUtil.mapValueFromRangeToRange(progress, 0, 1,
                begin, end);
    }

    /**
     * super.show triggers onCreate on the first show, so the springs exist before popAnimation
     * uses them.
     */
    @Override
    public void show() {
        super.show();
        popAnimation(true);
    }

    /**
     * Only starts the hide animation; the window closes later, when setAlphaProgress calls
     * dismiss(false).
     */
    @Override
    public void dismiss() {
        popAnimation(false);
    }

    /**
     * anim为true时带动画关闭，否则直接关闭
     */
    public void dismiss(boolean anim) {
        if (anim) {
            dismiss();
        } else {
            // Skips the animation and closes the window through the base Dialog.
            super.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // With isCanBack false, back is ignored and the dialog stays open.
        if (isCanBack) {
            dismiss();
        }
    }

    /**
     * The back key is always consumed by returning true, even when isCanBack is false, so the
     * default Dialog handling never sees it; other keys use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
}
