/*
 * Draws a centred row of circles, one per slot, and makes the active slot's circle pulse in size.
 * setSlots stores the active index and the count. onDraw draws the circles and immediately asks
 * for another frame, or waits one Config tick in debug mode, so the pulse keeps animating.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.core.Config;

public class SlotInfoView extends PaintView {
    int slotCount = 0;
    int activeSlot = 0;


    public SlotInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The argument order is active index first, then count.
     */
    public void setSlots (int active, int count) {
        slotCount = count;
        activeSlot = active;

        invalidate ();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layout editor always previews five slots with index 3 active.
        if (isInEditMode()) {
            slotCount = 5;
            activeSlot = 3;
        }

        drawSlots(canvas);

        if (Config.isDebugMode()) {
            postInvalidateDelayed(Config.getTickUnitMillis());
        } else {
            invalidate();
        }
    }

    @Override
    protected void initDefaultPaints () {
        super.initDefaultPaints();

        createStylePaint ("Selected", R.color.colorLogText, Paint.Style.FILL, false);
        createStylePaint ("Default", R.color.colorPaper, Paint.Style.FILL, false);
    }

    void drawSlots (Canvas c) {
        float baseRadius;
        float gapWidth;

        // A zero count draws nothing. An active index outside 0 to count-1 leaves every circle at
        // the base size.
        if (slotCount == 0) return;

        // For example, at height 30 the radius is 10 and the gap is 40. Five slots then span 160,
        // so the first centre sits 80 left of the middle.
        baseRadius = getHeight() * 0.33333f;
        gapWidth = baseRadius * 4;

        float centerX = getWidth() * 0.5f;
        float centerY = getHeight() * 0.5f;

        float slotWidth = (slotCount - 1) * gapWidth;
        float cur_x = centerX - slotWidth * 0.5f;

        // Fraction of the current wall-clock second, from 0 to 0.999. Fed to the sine below, it
        // swings the active radius by a tenth of the height, for example between 7 and 13 at
        // height 30.
        float animTime = ((System.currentTimeMillis()) % 1000) * 0.001f;

        for (int i = 0; i < slotCount; i++) {
            float radius = baseRadius;

            if (i == activeSlot) {
                // The active slot pulses with a period of half a second
                radius = (float) (baseRadius + Math.sin(3.141592f * animTime * 4.0f) * getHeight() * 0.1f);
            }

            c.drawCircle (cur_x, centerY, radius, getPaint(i == activeSlot ? "Selected": "Default"));

            cur_x += gapWidth;
        }
    }
}
