/*
 * Borderless full-screen dialog holding one ColorPicker, found by resource names at runtime. The
 * default color is handed to the picker before it has a size, so the picker applies it once laid
 * out. Color path and listener calls are passed straight to the picker, and a touch-down that
 * reaches the dialog dismisses it.
 */
package clock.led.flash.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import clock.led.flash.R;

/**
 * 类 {@link ColorPickerDialog}.
 * @see Dialog
 */
public final class ColorPickerDialog extends Dialog {

	/** ColorPicker. */
	private ColorPicker     colorPicker;
	
	/** 默认颜色. */
	private int 			defaultColor;
	
	/** skipDim. */
	private boolean			skipDim;
	
	/**
	 * 构建一个 {@link ColorPickerDialog}.
	 * @param context
	 * @param defaultColor 默认颜色.
	 */
	public ColorPickerDialog(final Context context, final int defaultColor) {
		super(context,R.style.ThemeDialog);
		this.defaultColor = defaultColor;
		this.skipDim = false;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layout and view id are looked up by name, so both resources must exist under these names
		// in the app package.
		setContentView(getContext().getResources().getIdentifier("snmlib_dialog_colorpicker", "layout", getContext().getPackageName()));
		this.colorPicker = findViewById(getContext().getResources().getIdentifier("snmlib_colorpicker", "id", getContext().getPackageName()));
		setCancelable(true);
		// Passed as a default, not a current color, because the picker has no bitmap yet.
		this.colorPicker.setDefaultColor(this.defaultColor);
	}
	
	@Override
	protected final void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		//change background dimming
		if (!skipDim) {
			final WindowManager.LayoutParams params = getWindow().getAttributes();
			// Very light dimming so the screen behind stays visible.
			params.dimAmount = 0.05f;
			getWindow().setAttributes(params);
		}
	}
	
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		boolean result;
		// Only touches the picker does not consume reach here, so a tap elsewhere closes the
		// dialog.
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				dismiss();
				result = true;
				break;
			default:
				result = super.onTouchEvent(event);
				break;
		}
		return result;
	}
	
	/**
	 * 方法 setColorPath.
	 * @param colors int[]
	 */
	public final void setColorPath(final int[] colors) {
		this.colorPicker.setColorPath(colors);
	}
	
	/**
	 * 方法 setOnColorChangeListener.
	 * @param listener OnColorChangeListener
	 */
	public final void setOnColorChangeListener(final OnColorChangeListener listener){
		this.colorPicker.setOnColorChangeListener(listener);
	}

}
