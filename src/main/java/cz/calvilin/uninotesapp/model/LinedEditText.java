/*
 * Draws gray ruled lines like notebook paper beneath the text of an editable field, filling the
 * whole view height, then lets the normal text drawing paint over them.
 */
package cz.calvilin.uninotesapp.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with lines like in paper :)
 */
public class LinedEditText extends AppCompatEditText {

	private Rect bounds;
	private Paint linePaint;

	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		bounds = new Rect();
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setColor(Color.GRAY);
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Rules fill the visible height, or cover every text line if there are more, e.g. height
		// 500 with line height 50 gives 10 rules, but 14 text lines give 14.
		int ruleCount = (getHeight() / this.getLineHeight());
		int count = getLineCount();
		if (count > ruleCount)
			ruleCount = count;
		int baseline = getLineBounds(0, bounds);
		for (int i = 0; i < ruleCount; i++) {
			// Each rule sits one pixel below a baseline, starting from the first line's baseline
			// and stepping down one line height per loop.
			canvas.drawLine(bounds.left, baseline + 1, bounds.right, baseline + 1, linePaint);
			baseline += getLineHeight();
		}
		// Called last so the text is drawn on top of the rules.
		super.onDraw(canvas);
	}

}
