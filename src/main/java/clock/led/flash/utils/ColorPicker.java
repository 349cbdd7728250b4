/*
 * Horizontal color slider that blends a path of colors across its width and reports the color
 * under a draggable thumb. When the view is sized, onSizeChanged renders the blend into a bitmap,
 * one column per pixel, using colorAt. Touches are clamped to the content area and turned into a
 * position, which setPosition stores, reports to the listener and redraws. A default color given
 * before sizing is only turned into a position once the bitmap exists, through positionOf.
 */
package clock.led.flash.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import clock.led.flash.R;

/**
 * 类 {@link ColorPicker}.
 * @see View
 */
public class ColorPicker extends View {

	/** 颜色路径. */
	private int[] colorPath = new int[]{0xff000000, 0xffffffff};

	/** 默认颜色. */
	private int defaultColor = 0;

	/** 当前拖动条位置. */
	private int position;

	/** 颜色选择监听器. */
	private OnColorChangeListener listener;

	/** 拖动条. */
	private Drawable thumb;

	/** 颜色图片. */
	private Bitmap gradient;

	/**
	 * 构建一个 {@link ColorPicker}.
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ColorPicker(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initThumb();
	}

	/**
	 * 构建一个 {@link ColorPicker}.
	 * @param context
	 * @param attrs
	 */
	public ColorPicker(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initThumb();
	}

	/**
	 * 构建一个 {@link ColorPicker}.
	 * @param context
	 */
	public ColorPicker(final Context context) {
		super(context);
		initThumb();
	}

	/** 初始化拖动条. */
	@SuppressWarnings("deprecation")
	private void initThumb() {
		// Loaded before setPosition so onDraw always has a thumb to draw.
		thumb = getResources().getDrawable(R.drawable.seek_thumb);
		setPosition(0);
	}

	/**
	 * 方法 setOnColorChangeListener.
	 * @param listener OnColorChangeListener
	 */
	public void setOnColorChangeListener(final OnColorChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 方法 setColorPath.
	 * @param colors int[]
	 */
	public void setColorPath(final int[] colors) {
		// Only later calls to colorAt use the new path; an already rendered bitmap keeps the old
		// colors.
		this.colorPath = colors;
	}

	/**
	 * 方法 setPosition.
	 * @param position int
	 */
	public void setPosition(final int position) {
		this.position = position;
		// The color is computed only when a listener is set, so the constructor call runs before
		// any bitmap exists without touching it.
		if (listener != null) listener.onColorChanged(colorAt(position));
		invalidate();
	}

	/**
	 * 方法 setDefaultColor.
	 * @param color int
	 */
	public void setDefaultColor(final int color) {
		this.defaultColor = color;
	}

	/**
	 * 方法 setCurrentColor.
	 * @param color int
	 */
	public void setCurrentColor(final int color) {
		// Before sizing there is no bitmap to search, so the color is kept and applied in
		// onSizeChanged.
		if (gradient == null) defaultColor = color;
		else setPosition(positionOf(color));
	}

	/**
	 * 方法 colorAt.
	 * @param position int
	 * @return int
	 */
	private int colorAt(final int position) {

		final int width = gradient.getWidth();
		final int range = colorPath.length - 1;
		// The width is split into equal sections, one per pair of adjacent colors; with black to
		// white and width 200, sectionSize is 200 and position 50 gives sectionStart 0 and
		// sectionIndex 50.
		final int sectionSize = width / range;
		final int sectionStart = position / sectionSize;
		final int sectionIndex = position % sectionSize;

		// If last section, just return destination color
		if (sectionStart >= range) return colorPath[colorPath.length - 1];

		// Each channel is a weighted mean of the two section colors; for the example red is (0*150
		// + 255*50)/200 = 63, and position 200 gives sectionStart 1, which returns the last color.
		final int red = (Color.red(colorPath[sectionStart]) * (sectionSize - sectionIndex) + Color.red(colorPath[sectionStart + 1]) * sectionIndex) / sectionSize;
		final int green = (Color.green(colorPath[sectionStart]) * (sectionSize - sectionIndex) + Color.green(colorPath[sectionStart + 1]) * sectionIndex) / sectionSize;
		final int blue = (Color.blue(colorPath[sectionStart]) * (sectionSize - sectionIndex) + Color.blue(colorPath[sectionStart + 1]) * sectionIndex) / sectionSize;
		return Color.rgb(red, green, blue);

	}

	/**
	 * 方法 isBetween.
	 * @param a int
	 * @param b int
	 * @param c int
	 * @return boolean
	 */
	private static boolean isBetween(final int a, final int b, final int c) {
		// True when c lies in [a, b) on a rising step, in (b, a] on a falling step, or when all
		// three are equal; with a=10, b=20, c=20 it is false.
		return (a == b && a == c) || (a <= c && b > c) || (a >= c && b < c);
	}

	/**
	 * 方法 positionOf.
	 * @param color int
	 * @return int
	 */
	private int positionOf(final int color) {
		// Scans adjacent pixel pairs and returns the first i whose colors bracket the target in
		// all three channels.
		final int width = gradient.getWidth();
		if (color != Color.WHITE) {
			for (int i = 0; i < width - 1; i++) {
				if (isBetween(Color.red(colorAt(i)), Color.red(colorAt(i + 1)), Color.red(color)) && isBetween(Color.green(colorAt(i)), Color.green(colorAt(i + 1)), Color.green(color)) && isBetween(Color.blue(colorAt(i)), Color.blue(colorAt(i + 1)), Color.blue(color))) {
					return i;
				}
			}
		}
		// White, and any color no pair brackets, go to the far right end.
		return width;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int ow, final int oh) {
		int width = w - getPaddingRight() - getPaddingLeft();
		int height = h - getPaddingTop() - getPaddingBottom();
		// Ten pixels are taken off the bitmap height, leaving room below it.
		final float offsetY = 10;
		height -= offsetY;
		if (width > 0 && height > 0) {
			gradient = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			final Canvas c = new Canvas(gradient);
			final Paint p = new Paint();
			for (int x = 0; x < width; x++) {
				p.setColor(colorAt(x));
				c.drawLine(x, 0, x, height, p);
			}
			p.setColor(Color.GRAY);
			p.setStyle(Paint.Style.STROKE);
			// Gray one-pixel outline around the rendered bitmap.
			c.drawRect(0, 0, width - 1, height - 1, p);

			// Runs at most once; a default of 0 is treated as unset.
			if (pendingDefault && defaultColor != 0) {
				pendingDefault = false;
				setPosition(positionOf(defaultColor));
			}
		}
	}

	/** pendingDefault. */
	private boolean pendingDefault = true;

	@Override
	protected void onDraw(final Canvas canvas) {
		if (gradient != null) canvas.drawBitmap(gradient, getPaddingLeft(), getPaddingTop(), null);
		// The thumb is centered on the position, shifted by the left padding, with its bottom at
		// the view height minus the top padding.
		thumb.setBounds(getPaddingLeft() + position - thumb.getIntrinsicWidth() / 2, getHeight() - getPaddingTop() - thumb.getIntrinsicHeight(), getPaddingLeft() + position + thumb.getIntrinsicWidth() / 2, getHeight() - getPaddingTop());
		thumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent e) {
		// Events are consumed only while enabled; other actions are consumed but ignored.
		boolean result = false;
		if (isEnabled()) {
			result = true;
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The pressed look is set on down and cleared on up.
					thumb.setState(View.PRESSED_ENABLED_STATE_SET);
					handleTouch(e);
					break;
				case MotionEvent.ACTION_MOVE:
					handleTouch(e);
					break;
				case MotionEvent.ACTION_UP:
					thumb.setState(View.ENABLED_STATE_SET);
					handleTouch(e);
					break;
				default:
					break;
			}

		}
		return result;
	}

	/**
	 * 方法 handleTouch.
	 * @param e MotionEvent
	 */
	private void handleTouch(final MotionEvent e) {
		int pos;

		final int width = getWidth();
		pos = (int) e.getX();
		// Clamps x into the content width; with padding 10 on both sides and width 220, x=5 gives
		// 0, x=215 gives 200 and x=100 gives 90.
		if (pos < getPaddingLeft()) pos = 0;
		else if (pos > width - getPaddingRight()) pos = width - getPaddingLeft() - getPaddingRight();
		else pos = pos - getPaddingLeft();

		setPosition(pos);
	}
}
