/*
 * Callback from SlipButton, given the new checked state after each tap.
 */
package cn.dorlatec.app.widget;

/**
 * SlipButton 开关状态变化的回调
 */
public interface OnChangedListener {
	void OnChanged(boolean CheckState);
}
