/*
 * Process-wide static holder of the enter and exit animation ids for the next page switch.
 */
package com.torneza.wuyitong.util;

/**
 * 记录下一次页面切换所用的进入、退出动画
 */
public class AnimationUtil {

	public static int in;

	public static int out;

	public static void setLayout(int inAnim, int outAnim) {
		in = inAnim;
		out = outAnim;
	}
}
