/*
 * Checks that LinedEditText draws a horizontal rule for each line of its text, one line apart. A
 * four-line text is laid out in a 400 by 10 pixel view and drawn onto a Canvas whose drawLine
 * records each rule's start Y. The test expects four rules, with the last two spaced by
 * getLineHeight.
 */
package cz.calvilin.uninotesapp;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cz.calvilin.uninotesapp.model.LinedEditText;

public class LinedEditTextTest extends AppTest {

    @Test
    public void drawsARuleUnderEachLine() {
        LinedEditText field = new LinedEditText(app, null);
        field.setText("první\ndruhý\ntřetí\nčtvrtý");
        // The height is fixed at 10 px, far less than four lines, so expecting four rules means
        // they follow the text's lines rather than the view's height.
        field.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        field.layout(0, 0, 400, 10);
        List<Float> rules = new ArrayList<>();
        // Only drawLine is overridden; every other drawing call still goes to the bitmap.
        field.draw(new Canvas(Bitmap.createBitmap(400, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                rules.add(startY);
            }
        });
        assertEquals(4, rules.size());
        // Consecutive rules must be one line height apart, within 0.01 px.
        assertEquals(field.getLineHeight(), rules.get(3) - rules.get(2), 0.01);
    }
}
