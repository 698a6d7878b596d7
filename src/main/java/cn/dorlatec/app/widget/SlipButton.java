/*
 * A hand-drawn toggle that keeps its on/off state in the View's selected flag. Each click flips
 * the flag and then tells the listener, and onDraw paints from the same flag.
 */
package cn.dorlatec.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：setSelected 显示状态，点击切换状态并通知 SetOnChangedListener 设置的监听
 */
public class SlipButton extends View implements View.OnClickListener {

	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The flag flips before the listener runs, so OnChanged receives the new state: true right
		// after turning on.
		setSelected(!isSelected());
		if (listener != null) {
			listener.OnChanged(isSelected());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// On: green track, knob at the right. Off: gray track, knob at the left.
		int w = getWidth(), h = getHeight();
		paint.setColor(isSelected() ? Color.rgb(0x2e, 0xa0, 0x43) : Color.LTGRAY);
		canvas.drawRoundRect(0, 0, w, h, h / 2f, h / 2f, paint);
		paint.setColor(Color.WHITE);
		// The knob radius is half the height less 4 px. With h = 40 it is 16, centred 20 px from
		// the left end when off, or at w - 20 when on.
		canvas.drawCircle(isSelected() ? w - h / 2f : h / 2f, h / 2f, h / 2f - 4, paint);
	}
}
