package com.ralravel.util;

/**
 * 图片被触摸时的监听接口
 *
 */
public interface OnImageTouchedListener {
	//要触发的动作写在下面的方法名中
	public void onImageTouched();
}
