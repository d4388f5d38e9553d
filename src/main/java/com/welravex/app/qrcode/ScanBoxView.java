package com.welravex.app.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The square a code is held in, drawn over the camera preview, with the tip text over it.
 */
public class ScanBoxView extends View {

	private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String tipText = "";

	public ScanBoxView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		boxPaint.setColor(Color.WHITE);
		boxPaint.setStyle(Paint.Style.STROKE);
		boxPaint.setStrokeWidth(2 * density);
		tipPaint.setColor(Color.WHITE);
		tipPaint.setTextSize(14 * density);
		tipPaint.setTextAlign(Paint.Align.CENTER);
	}

	public String getTipText() {
		return tipText;
	}

	public void setTipText(String tipText) {
		this.tipText = tipText;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int side = Math.min(getWidth(), getHeight()) * 2 / 3;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		canvas.drawRect(left, top, left + side, top + side, boxPaint);
		canvas.drawText(tipText, getWidth() / 2f, top - tipPaint.getTextSize(), tipPaint);
	}
}
