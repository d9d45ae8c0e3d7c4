/*
 * Image view that shows and hides itself, with optional enter and exit animations loaded from
 * float_enter and float_exit. isShow mirrors the visibility that show and hide set, so repeated
 * calls in the same direction do nothing. execAnim chooses the animation from isShow and
 * isAnimStart, and isAnimStart is set by the AnimationListener callbacks.
 */
package com.talsania.cuotiben.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talsania.cuotiben.R;

public class FloatView extends ImageView implements Animation.AnimationListener {
	private boolean isShow;// 显示状态
	boolean isShowAnim = false;// 是否执行动画
	private boolean isAnimStart;

	/**
	 * Loaded during construction after the superclass constructor, so getContext() is already
	 * available.
	 */
	private Animation anmEnter = AnimationUtils.loadAnimation(getContext(),
			R.anim.float_enter);
	private Animation anmExit = AnimationUtils.loadAnimation(getContext(),
			R.anim.float_exit);

	public FloatView(Context context) {
		this(context, null);
	}

	public FloatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// isShowAnim is still false here, so a view that starts out visible always plays the enter
		// animation, whatever setShowAnim is later set to.
		if (this.getVisibility() == VISIBLE) {
			if (isShowAnim == false) {
				startAnimation(anmEnter);
			}
			isShow = true;
		}else{
			isShow = false;
		}
	}

	/** 隐藏提示 */
	public void hide() {
		if (isShow) {
			execAnim();
			setVisibility(View.INVISIBLE);
			isShow = false;
		}
	}

	/** 显示提示 */
	public void show() {
		if (isShow == false) {
			execAnim();
			setVisibility(View.VISIBLE);
			isShow = true;
		}
	}

	/** 执行动画 */
	private void execAnim() {
		if (isShowAnim) {
			// Runs before isShow flips: hiding a visible view with no running animation plays the
			// exit animation, and every other case, including a hide while an animation is
			// running, plays the enter animation.
			if (this.isShow && isAnimStart == false) {
				this.startAnimation(this.anmExit);
			} else {
				this.startAnimation(this.anmEnter);
			}
		}
	}

	public void setShowAnim(boolean showAnim) {
		this.isShowAnim = showAnim;
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			// Stops any running animation before detaching; an exception here is printed and the
			// detach still goes ahead.
			this.clearAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDetachedFromWindow();	
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// isAnimStart stays true from start until end, including across repeats, and execAnim
		// reads it to pick the animation.
		isAnimStart = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		isAnimStart = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		isAnimStart = true;
	}

}
