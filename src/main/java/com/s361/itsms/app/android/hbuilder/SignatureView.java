/*
 * Collects a finger's strokes into one Path and redraws it, as a 6-pixel anti-aliased black line,
 * after every handled touch; clear() empties the path and redraws.
 */
package com.s361.itsms.app.android.hbuilder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The signature pad: a finger's strokes are drawn on it in black; clear() wipes them.
 */
public class SignatureView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Every stroke accumulates in this single path until clear() resets it.
	 */
	private final Path path = new Path();

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
	}

	public void clear() {
		path.reset();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN starts a new subpath and MOVE and UP extend it with straight segments, so touches
		// at (10,40), (60,40) and (110,40) give bounds 10 to 110 wide and 0 high. Other actions
		// return false and trigger no redraw.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			path.lineTo(event.getX(), event.getY());
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}
}
