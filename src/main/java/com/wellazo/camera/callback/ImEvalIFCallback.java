package com.wellazo.camera.callback;

import com.wellazo.camera.bean.ImEvalResult;

/**
 * 模糊识别预处理与回调
 */
public interface ImEvalIFCallback {
	
	/**
	 * 初始化之后回调，从预处理范围切换到模糊识别范围
	 */
	void preCallback();
	
	/**
	 * 图片模糊识别回调
	 * @param imgeEval 模糊识别结果
	 */
	void blurCallback(ImEvalResult imgeEval);
}
