/*
 * Receives each color the slider computes when its position changes.
 */
package clock.led.flash.utils;

// 颜色选择监听器
public interface OnColorChangeListener {
	void onColorChanged(int color);
}
