/*
 * Renders two custom widgets onto a RecordingCanvas. The CycleView test builds the view from text
 * and thumb attributes and draws it. It then detaches and reattaches the view and expects the same
 * rectangle count on the second draw. The SegmentTextView test expects a drawn view to be clean,
 * and setText to mark it dirty again, which shows that a redraw was requested.
 */
package com.obbelix.widgets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /** Keeps the texts drawn and counts the rectangles (a color drawable draws one). */
    static class RecordingCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        int rects;

        RecordingCanvas() {
            // The backing 100x100 bitmap gives the canvas a real target; only the two overridden
            // signatures are intercepted, and other calls still paint.
            super(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawRect(Rect rect, Paint paint) {
            rects++;
        }
    }

    @Test
    public void cycleViewDrawsItsTextAttributeAndItsThumbAfterAReattach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "label")
                .addAttribute(R.attr.thumb, "@android:color/black")
                .build();
        CycleView view = new CycleView(activity, attrs);
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        parent.addView(view);
        // Laying out directly gives the view 100x100 bounds without a measure pass, so draw has a
        // size.
        view.layout(0, 0, 100, 100);
        RecordingCanvas first = new RecordingCanvas();
        view.draw(first);
        // The label can only come from the text attribute, because nothing else sets it.
        assertTrue(first.texts.contains("label"));

        // Removing and re-adding runs the detach and then the attach callbacks; the thumb must
        // survive this without being lost or drawn twice.
        parent.removeView(view);
        parent.addView(view);
        RecordingCanvas again = new RecordingCanvas();
        view.draw(again);
        // Requiring at least one rectangle keeps the equality from passing with zero on both
        // draws.
        assertTrue(first.rects > 0);
        assertEquals(first.rects, again.rects);
    }

    @Test
    public void segmentTextViewRedrawsOnNewLabels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SegmentTextView view = new SegmentTextView(activity, Robolectric.buildAttributeSet().build());
        // A 300x100 layout gives the view bounds to draw in.
        view.layout(0, 0, 300, 100);
        view.draw(new RecordingCanvas());
        // Drawing clears the dirty flag, so the dirty state after setText can only come from an
        // invalidate triggered by the new labels.
        assertFalse(view.isDirty());
        view.setText("a", "b");
        assertTrue(view.isDirty());
    }
}
