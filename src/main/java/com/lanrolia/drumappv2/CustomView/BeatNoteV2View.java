/*
 * Draws one bar of a drum beat pattern as notation and lets taps edit it. updateLayout derives the
 * insets, note width and note radius from the view size and the "Layout" setting. configurePaints
 * then scales the named paints from that radius, and onDraw paints the staff, count text, the
 * pattern's events, labels and overlays. Time maps linearly to x across the inner staff, from 0 to
 * the bar's beat count. Taps either cycle a voice cue setting on the bottom ruler or toggle
 * accent, flam/ghost or a beat and rebuild the events. Commands arriving in onCommandData update
 * the count-in text and beat index, redo the layout and request a redraw.
 */
package com.lanrolia.drumappv2.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.MotionEvent;

import androidx.core.math.MathUtils;

import app.beats.BeatPattern;
import app.beats.VoiceCue;

import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.CustomView.PatternGridView;
import com.lanrolia.drumbeatmetronome.activity.MetronomeActivity;
import com.lanrolia.drumbeatmetronome.core2.PlaybackController;
import com.lanrolia.drumbeatmetronome.data.BeatUtils;
import com.lanrolia.drumbeatmetronome.data.GlobalState;
import com.lanrolia.drumbeatmetronome.data.TimingTable;
import com.lanrolia.drumbeatmetronome.core.ImageCache;
import com.lanrolia.drumbeatmetronome.core.Settings;

public class BeatNoteV2View extends PatternGridView
{
    /**
     * Fractions of the view size used as padding; updateLayout multiplies them by the width or
     * height to get the insets. With 5% on each side, a 1080 px wide view gets a staff spanning
     * 972 px starting at x 54.
     */
    protected float leftPaddingRatio = 0.05f;
    protected float rightPaddingRatio = 0.05f;
    protected float bottomPaddingRatio = 0.10f;
    protected float topPaddingRatio = 0.25f;

    /**
     * Cached size and pixel insets, set by updateLayout. They keep their old values, initially 0,
     * while the view has zero width or height.
     */
    protected float viewWidth;
    protected float viewHeight;
    protected float leftInset;
    protected float rightInset;
    protected float topInset;
    protected float bottomInset;
    protected float edgeInset;
    /**
     * noteRadius is half the staff height divided by compactRatio when the "Layout" setting is 1,
     * otherwise by normalRatio. widthDivisor splits half the staff width into noteWidth. In
     * configurePaints, labelScaleA sizes the "Front", "Rest", "A", "B" and "C" text, labelScaleB
     * sizes the background text and labelScaleC sizes the hit text, each as a multiple of
     * noteRadius.
     */
    protected float normalRatio = 5.0f;
    protected float compactRatio = 7.0f;
    protected float widthDivisor = 32.0f;
    protected float labelScaleA = 3.0f;
    protected float labelScaleB = 2.0f;
    protected float labelScaleC = 3.0f;

    /**
     * noteRadius is half the gap between staff lines and the step between sound rows; it is capped
     * at noteWidth. noteWidth is half a note head's width.
     */
    protected float noteRadius;
    protected float noteWidth;

    /**
     * Scratch rectangles reused during drawing. drawNote, drawRest and drawNamedBitmap overwrite
     * them, so their contents do not survive a call into another draw method.
     */
    protected RectF noteRect = new RectF();
    protected RectF tempRect = new RectF();
    protected Rect srcRect = new Rect();

    /**
     * Read by drawCenterText, which needs at least two entries.
     */
    public String[] centerLines = {"", ""};

    /**
     * horizontal is private and assigned only here, so it stays true. That means the horizontal
     * staff, the raised rest baseline and the horizontal x mapping are the paths taken.
     */
    private boolean horizontal = true;
    public boolean preview = false;

    /**
     * Last touch position, recorded on ACTION_DOWN and ACTION_MOVE while editing is enabled.
     */
    protected float touchX = 0.0f;
    protected float touchY = 0.0f;

    // Rests.
    private LongSparseArray<String> labels = new LongSparseArray<>();
    /**
     * currentTime is the wall clock captured at the start of each onDraw, so every fade and
     * timeout in one frame compares against the same instant. lastTapTime opens the 3000 ms window
     * checked by isRecentlyHit.
     */
    private long currentTime = 0;
    private long lastTapTime = 0;
    /**
     * countText and beatIndex are driven by commands 22, 18 and 10. countTextY is set in
     * configurePaints to 90% of the view height and serves as both the count text size and the
     * base for its baseline.
     */
    private String countText = "";
    private int beatIndex = 0;
    private float countTextY = 0.0f;

    public BeatNoteV2View(final Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // In the layout editor a sample pattern is built so the preview has notes to draw.
        if (isInEditMode())
        {
            BeatPattern score = new BeatPattern();

            score.addSamplePattern();

            setBeatPattern(score);

            score.buildEvents();
        }

        // The view is not measured yet during construction, so getWidth is 0 and updateLayout
        // returns early. onFinishInflate, refresh and commands 5 and 9 run it again once the view
        // has a size.
        updateLayout();

        // Bitmaps are cached by name. These keys must match the strings used by getHeadLabel, the
        // labels map, drawNote, drawStaffLines and drawPlayButton.
        ImageCache.loadBitmap(this, "8th Flag", R.drawable.note_8th_white);
        ImageCache.loadBitmap(this, "16th Flag", R.drawable.note_16th_white);
        ImageCache.loadBitmap(this, "32th Flag", R.drawable.note_32th_white);
        ImageCache.loadBitmap(this, "2th Rest", R.drawable.note_2th_rest_white);
        ImageCache.loadBitmap(this, "4th Rest", R.drawable.note_4th_rest_white);
        ImageCache.loadBitmap(this, "4th+Half Rest", R.drawable.note_4th_half_rest_white);
        ImageCache.loadBitmap(this, "8th Rest", R.drawable.note_8th_rest_white);
        ImageCache.loadBitmap(this, "8th+Half Rest", R.drawable.note_8th_half_rest_white);
        ImageCache.loadBitmap(this, "16th Rest", R.drawable.note_16th_rest_white);
        ImageCache.loadBitmap(this, "32th Rest", R.drawable.note_32th_rest_white);

        ImageCache.loadBitmap(this, "Flam", R.drawable.note_flam);
        ImageCache.loadBitmap(this, "FlamLong", R.drawable.note_flam_long);
        ImageCache.loadBitmap(this, "Repeat", R.drawable.repeat_sign);
        ImageCache.loadBitmap(this, "Layout Hand Info", R.drawable.layout_hand_info);
        ImageCache.loadBitmap(this, "Ghost Left", R.drawable.ghost_head_left);
        ImageCache.loadBitmap(this, "Ghost Right", R.drawable.ghost_head_right);
        // The empty key is the plain note head, returned by getHeadLabel for every sound except 9
        // and 10.
        ImageCache.loadBitmap(this, "", R.drawable.note_head_normal);
        ImageCache.loadBitmap(this, "CH.", R.drawable.note_head_x);
        ImageCache.loadBitmap(this, "CR.", R.drawable.note_head_ox);
        ImageCache.loadBitmap(this, "PlayCircle", R.drawable.baseline_play_circle_outline_black_48dp);
        ImageCache.loadBitmap(this, "Error", R.drawable.baseline_sentiment_very_dissatisfied_white_48dp);

        // Rest bitmap names, keyed by the event flags masked with 0xf4 as drawRest looks them up.
        labels.append(20L, "2th Rest");
        labels.append(36L, "4th Rest");
        labels.append(68L, "8th Rest");
        labels.append(132L, "16th Rest");

        // A tag containing "Preview" switches on preview mode. In that mode isPlayButtonHidden
        // returns false and onTouchEvent passes touches to the base class.
        if (getTag() instanceof String)
        {
            preview = ((String) getTag()).contains("Preview");
        }

        if (isInEditMode())
        {
            setBackgroundColor(0xff008000);
        }

        // Every command id registered here has a case in onCommandData; case 15 does nothing
        // except trigger a redraw.
        registerView(this, 0);
        registerView(this, 2);

        registerCommandObserver(this, 9);
        registerCommandObserver(this, 10);
        registerCommandObserver(this, 5);

        registerCommandObserver(this, 15);
        registerCommandObserver(this, 18);

        registerCommandObserver(this, 22);

        addLayoutListener();
    }

    /**
     * Rewrites targetRect to the stem span. It runs from the head's y to the edge line given by
     * getEdgeY, and its left edge sits just right of the head at x + noteWidth - strokeWidth/2.
     */
    private void layoutStemRect(float x, float y, String label, boolean inverse, boolean stemReversed, RectF targetRect, Paint paint)
    {
        float strokeWidth = paint.getStrokeWidth();
        // Worked example with noteWidth 16 and stroke 2: the rectangle spans x + 15 to x + 39 when
        // not inverse, and x - 15 to x + 9 when inverse.
        float chAdjust = strokeWidth * 0.5f;
        float headWidth = noteWidth * 1.5f;
        float headLeft = x + (inverse ?
                - (noteWidth - chAdjust) :
                (noteWidth - chAdjust));

        float headY = y;
        // For the "CH." head the stem starts at the head's edge rather than its centre. With
        // noteRadius 10 and stroke 2, that is 9 px above y when not inverse, or 9 px below when
        // inverse.
        float chYDelta = noteRadius - strokeWidth * 0.5f;

        if (label == "CH.")
        {
            headY = inverse ? y + chYDelta : y - chYDelta;
        }

        targetRect.left = headLeft;
        targetRect.right = headLeft + headWidth;

        if (inverse)
        {
            targetRect.top = headY;
            // An inverse stem reaches down to the edge line, clamped to the view's height.
            targetRect.bottom = Math.min(getEdgeY(y, inverse, stemReversed), getHeight());
        }
        else
        {
            targetRect.top = getEdgeY(y, inverse, stemReversed);
            targetRect.bottom = headY;

            // A stem pointing up never rises above topInset.
            if (targetRect.top < topInset)
            {
                targetRect.top = topInset;
            }
        }

        // sort swaps the edges if needed so that top <= bottom. drawNote draws the stem from top
        // to bottom at left.
        targetRect.sort();
    }

    /**
     * Only taps below viewHeight - bottomInset count as ruler taps; with height 400 and a 10%
     * bottom inset, that means y > 360. The tapped time is snapped without the triplet option and
     * clamped at 0, then turned into a beat label. The matching VoiceCue's setting is advanced
     * through Settings.cycleForward. Returning false lets onTouchEvent go on to edit the pattern.
     */
    private boolean handleVoiceTap(float x, float y)
    {
        // Is it our custom ruler to set the voices.
        if (y > (viewHeight - bottomInset))
        {
            float foundTime = getTimeAt(x);

            foundTime = Math.max(BeatUtils.snapToNearestBeat(foundTime, false), 0.0f);

            VoiceCue timing = TimingTable.findTimingByLabel(BeatUtils.getBeatLabel(foundTime, false));


            if (timing != null)
            {
                boolean selected = Settings.cycleForward(timing.settingKey, 2);

                if (selected)
                {
                    // A successful cycle broadcasts command 5 with "Voice", which this view also
                    // observes.
                    sendCommand(this, 5, "Voice");
                }

                return selected;
            }
        }

        return false;
    }

    /**
     * Draws an accent chevron: two lines start at x, 2/3 noteRadius above and below y, and meet at
     * x + 2 * noteWidth on y. With noteWidth 16 and noteRadius 9 they run from (x, y - 6) and (x,
     * y + 6) to (x + 32, y).
     */
    protected void drawChevron(float x, float y, Paint paint, Canvas canvas)
    {
        float size = noteWidth;
        float ratio = 0.6666f;

        float centerX = x + size;

        canvas.drawLine(centerX - size, y - noteRadius * ratio,
                centerX + size, y,
                paint);
        canvas.drawLine(centerX - size, y + noteRadius * ratio,
                centerX + size, y,
                paint);
    }

    protected void drawNotes(BeatPattern score, Canvas canvas)
    {
        if (score == null)
        {
            return;
        }

        Paint back = getPaint("Background");
        Paint paint = getPaint("Front");
        Paint hit = getPaint("A");
        Paint hitB = getPaint("HitB");
        Paint modified = getPaint("Modified");

        // Length of one beat in milliseconds, used for the hit fade. At 120 BPM: 60 / 120 * 1000 =
        // 500.
        long tickTime = (long) (60.0f / Settings.getValue("BPM") * 1000.0f);

        int hitEffect = Settings.getValue("HitEffect");

        boolean recent = false;

        for (int v = 0; v < score.events.size(); ++ v)
        {
            BeatPattern.BeatEvent event = score.events.get(v);

            // Possible to have NULL item.
            if (event == null)
            {
                continue;
            }

            float x = getXPosition(event.time, false);

            // Tuplet marks are drawn for every event, above the top inset, before the event is
            // filtered out.
            drawFlagMarks(event.flags, x, topInset - noteRadius * 3.0f, paint, canvas);

            // Events with none of the 0xf4 bits set get no note or rest.
            if ((event.flags & 0xf4L) == 0)
            {
                continue;
            }

            boolean noteHit = event.played;
            // True when the event was played within the last beat. For example, playedTime 10000,
            // tickTime 500 and currentTime 10300 give true.
            boolean justPlayed = (event.playedTime > 0) && (event.playedTime + tickTime > currentTime);

            // Paint precedence, lowest to highest: played events use "A", then flag 0x20000000
            // forces the background paint, then a beat touched within 333 ms uses "Modified".
            Paint currentPaint = noteHit ? hit : paint;

            if ((event.flags & 0x20000000L) != 0)
            {
                currentPaint = back;
            }

            BeatPattern.Beat beat = event.beat;

            if (beat != null)
            {
                if ((beat.touchedTime > 0) && ((beat.touchedTime + 333) > currentTime))
                {
                    currentPaint = modified;
                    recent = true;
                }
            }

            if ((event.flags & 4L) != 0)
            {
                // Rests use the background paint unless the rest itself was touched recently.
                currentPaint = currentPaint == modified ? currentPaint : back;
                drawRest(x, event, currentPaint, canvas);
            }
            else
            {
                float y = drawNote(x, event, currentPaint, canvas);

                boolean accent = (event.flags & 0x10000L) != 0;

                if (accent)
                {
                    drawChevron(x, topInset - noteRadius * 1.0f, currentPaint, canvas);
                }

                // HitEffect 0 draws the hit circle only for accented notes and 1 for every
                // just-played note; any other value draws none.
                if (justPlayed && ((accent && hitEffect == 0) || hitEffect == 1))
                {
                    float elapsed = currentTime - event.playedTime;

                    drawHitCircle(x, y, intDpToPx(100), elapsed, tickTime, hitB, canvas);
                }
            }
        }

        // While any highlight is still fading, the view keeps redrawing. If the beat-marker window
        // is open, it is also pushed forward to this frame.
        if (recent)
        {
            if (isRecentlyHit())
            {
                lastTapTime = currentTime;
            }

            invalidate();
        }
    }

    void drawEditModeLabel(Canvas canvas)
    {
        if (isInEditMode())
        {
            canvas.drawText(getResources().getString(R.string.app_name),
                    getWidth() * 0.5f, getHeight() * 0.5f, getPaint("InEditMode"));
        }
    }

    /**
     * Draws five lines, 2 * noteRadius apart, rising from staffBottom, plus a repeat sign past the
     * right end.
     */
    protected void drawStaffLines(Canvas canvas)
    {
        float staffBottom = getStaffBottom();
        getStaffWidth();
        // Times -1 and 99 with linear set are ratios outside 0..1, so getXPosition clamps them to
        // edgeInset and viewWidth - edgeInset.
        float start = getXPosition(-1.0f, true);
        float end = getXPosition(99.0f, true);

        Paint paint = getPaint("Background");

        for (int i = 0; i < 5; ++ i)
        {
            float y = staffBottom - (i * (noteRadius * 2.0f));

            canvas.drawLine(start, y, end, y, paint);
        }

        // Passing -1 as left makes drawNamedBitmap derive left from right. With height 4r the sign
        // is 3r wide and, centred at staffBottom - 4r, covers the full 8r span of the staff.
        drawNamedBitmap("Repeat", -1.0f,
                end + intDpToPx(1), staffBottom - noteRadius * 4.0f,
                noteRadius * 4.0f, canvas);
    }

    /**
     * Draws the single-line layout: a hand-info bitmap 1.5r wide at the left, a repeat sign ending
     * at viewWidth, and the line drawn last on top of both.
     */
    protected void drawHorizontalStaff(Canvas canvas)
    {
        float staffBottom = getStaffBottom();
        float start = getXPosition(-1.0f, true);
        float end = getXPosition(99.0f, true);

        drawNamedBitmap("Layout Hand Info", start + edgeInset, -1.0f, staffBottom, noteRadius * 2.0f, canvas);
        drawNamedBitmap("Repeat", -1.0f, end + edgeInset, staffBottom, noteRadius * 4.0f, canvas);
        canvas.drawLine(start, staffBottom, end, staffBottom, getPaint("Background"));
    }

    /**
     * Outside the layout editor, a colour filter stored for this paint's hashCode is applied for
     * this one draw and then cleared, so the shared paint does not keep it. flipX and flipY swap
     * the edges of the source rectangle.
     */
    protected void drawFlippedBitmap(Bitmap bitmap, RectF rect, boolean flipX, boolean flipY, Paint paint, Canvas canvas)
    {
        boolean inverse = !isInEditMode();

        if (inverse && (colorFilters.indexOfKey(paint.hashCode()) >= 0))
        {
            paint.setColorFilter(colorFilters.get(paint.hashCode()));
        }

        srcRect.set(
                flipX ? bitmap.getWidth() : 0,
                flipY ? bitmap.getHeight() : 0,
                flipX ? 0 : bitmap.getWidth(),
                flipY ? 0 : bitmap.getHeight()
        );

        canvas.drawBitmap(bitmap, srcRect, rect, paint);

        if (inverse)
        {
            paint.setColorFilter(null);
        }
    }

    void drawCountText(Canvas canvas)
    {
        if (isInEditMode())
        {
            return;
        }

        if (!FeatureFlags.isActive() || (countText == ""))
        {
            return;
        }

        // The cast requires the context to be a MetronomeActivity; any other context throws
        // ClassCastException.
        boolean ready = ((MetronomeActivity)getContext()).isCountingIn();
        int readyType = ready ? Settings.getValue("ReadyCount") : 0;

        String text = null;
        Paint paint = null;

        if (ready && (readyType != 0))
        {
            // With ReadyCount 1 the first beat (index 0) uses "ReadyText", with ReadyCount 2 the
            // second beat (index 1) does; every other beat uses "SubReadyText".
            boolean leader = (readyType == 1) && (beatIndex == 0) || (readyType == 2) && (beatIndex == 1);

            paint = getPaint(leader ? "ReadyText" : "SubReadyText");
            text = countText;
        }

        if (paint == null)
        {
            // BackgroundText 1 shows the count alone, and 2 prefixes it with the phase.
            // Any other value draws nothing.
            if (Settings.getValue("BackgroundText") == 1)
            {
                text = countText;
            }
            else if (Settings.getValue("BackgroundText") == 2)
            {
                // For example, phase 2 with count "3" gives "2.3".
                text = String.format("%1d.%s", GlobalState.phase, countText);
            }

            paint = getPaint("BackgroundCenterText");
        }

        if (text != null)
        {
            if (paint != null)
            {
                // The text size is countTextY, and the baseline sits at 0.9 of it. With height 400
                // the size is 360 and the baseline is at y 324.
                canvas.drawText(text, getWidth() * 0.5f, countTextY * 0.9f, paint);
            }
        }
    }

    /**
     * Single-character lines are never drawn. The first line alone goes at 60% of the height;
     * otherwise, if the second line is longer, it sits 10 dp above the bottom and the first line
     * one text size above it. Both are sized to 20% of the view height.
     */
    protected void drawCenterText(String[] texts, String paintName, Canvas canvas)
    {
        float centerY = getHeight() * 0.6f;
        float bottomY = getHeight();
        float bottomSpace = intDpToPx(10);

        Paint paint = getPaint(paintName);

        float centerX = getWidth() * 0.5f;

        if (texts[0].length() > 1)
        {
            setPaintTextSize(paintName, getHeight() * 0.2f);
            canvas.drawText(texts[0], centerX, centerY, paint);
        }
        else if (texts[1].length() > 1)
        {
            setPaintTextSize(paintName, getHeight() * 0.2f);

            float measureY = bottomY - bottomSpace;

            canvas.drawText(texts[1], centerX, measureY, paint);

            measureY -= paint.getTextSize();

            canvas.drawText(texts[0], centerX, measureY, paint);
        }
    }

    protected void drawCenterTexts(Canvas canvas)
    {
        drawCenterText(centerLines, "CenterText", canvas);
    }

    protected void drawHitLine(Canvas canvas)
    {
        // Only shown in the layout editor.
        if (isInEditMode())
        {
            Paint paint = getPaint("HitA");
            // This is the same y that handleVoiceTap uses as its ruler threshold.
            float distance = viewHeight - bottomInset;
            canvas.drawLine(0.0f, distance, viewWidth, distance, paint);
        }
    }

    /**
     * Fades a ring out over one beat while it grows. For elapsed 250 and total 500 the ratio is
     * 0.5, alpha is 255 - 127 = 128 and the radius is half of maxRadius. The invalidate keeps
     * frames coming until drawNotes stops calling this once justPlayed turns false.
     */
    void drawHitCircle(float x, float y, float maxRadius, float elapsed, float total, Paint hitPaint, Canvas canvas)
    {
        float ratio = MathUtils.clamp(elapsed / total, 0.0f, 1.0f);
        Paint paint = getPaint("Hit Circle");

        paint.setColor(hitPaint.getColor());
        paint.setAlpha(255 - (int) (ratio * 255.0f));

        float animRadius = maxRadius * ratio;

        canvas.drawCircle(x, y, animRadius, paint);

        invalidate();
    }

    protected void drawTimingMarks(Canvas canvas)
    {
        // Beat markers appear only within 3000 ms of lastTapTime.
        if (isRecentlyHit())
        {
            drawBeatMarkers(canvas);
        }
    }

    /**
     * Empty hook, run after the score and before the centre texts and labels.
     */
    protected void drawOverlay(Canvas canvas)
    {
    }

    protected void drawScore(Canvas canvas)
    {
        drawNotes(getScore(), canvas);
    }

    /**
     * Places the head on the row for the beat's sound, shifted one noteRadius down by flag 0x80000
     * or up by 0x100000. It then draws the head, the error mark, ghost parentheses, the stem,
     * beams or a flag, and the flam grace note. It returns the head's y for the hit circle.
     */
    protected float drawNote(float x, BeatPattern.BeatEvent event, Paint paint, Canvas canvas)
    {
        int sound = event.beat == null ? 0 : event.beat.sound;
        long flags = event.flags;
        float stemShiftY = 0.0f;

        if ((flags & 0x80000L) != 0)
        {
            stemShiftY += noteRadius;
        }
        else if ((flags & 0x100000L) != 0)
        {
            stemShiftY -= noteRadius;
        }

        // For example, with staffBottom 300 and noteRadius 10, sound 9 sits at y 210 and sound 0
        // at y 300.
        float y = getRowY(sound) + stemShiftY;
        float tailY = y;

        String headLabel = getHeadLabel(sound);

        noteRect.set(x - noteWidth, tailY - noteRadius,
                x + noteWidth, tailY + noteRadius);

        // The head and ghost parentheses are placed from noteRect before layoutStemRect overwrites
        // it with the stem span. Keep this order.
        tempRect.set(noteRect);

        int tailCount = 0;
        String tailName = "";

        if ((flags & 0x40L) != 0)
        {
            tailCount = 1;
            tailName = "8th Flag";
        }
        else if ((flags & 0x80L) != 0)
        {
            tailCount = 2;
            tailName = "16th Flag";
        }

        // When neither 0x800 nor 0x1000 is set, tailCount drops to 0 and the single flag bitmap
        // named by tailName is drawn instead of beam bars.
        tailCount = ((event.flags & 0x1800L) != 0) ? tailCount : 0;
        boolean triplet = (event.flags & 0x400000L) != 0;
        boolean invisibleHead = (event.flags & 0x400L) != 0;

        if (!invisibleHead)
        {
            drawFlippedBitmap(ImageCache.getBitmap(headLabel), noteRect, false, false, paint, canvas);
        }

        if ((event.flags & 0x40000000L) != 0)
        {
            canvas.drawText("?", x, y - noteRadius * 2.0f,
                    getPaint("Error"));
        }

        // Ghost.
        boolean isGhost = (event.flags & 0x40000L) != 0;

        if (isGhost)
        {
            tempRect.set(noteRect);

            // The head spans x - w to x + w. The parentheses take one w on each side: with w 16
            // they fill x - 32..x - 16 and x + 16..x + 32.
            tempRect.left -= noteWidth;
            tempRect.right = tempRect.left + noteWidth;

            // Draw left & right parenthesis for ghost note.
            drawFlippedBitmap(ImageCache.getBitmap("Ghost Left"),
                    tempRect, false, false, paint, canvas);

            tempRect.left += noteWidth * 3.0f;
            tempRect.right = tempRect.left + noteWidth;

            drawFlippedBitmap(ImageCache.getBitmap("Ghost Right"),
                    tempRect, false, false, paint, canvas);
        }

        // noteRect is now turned into the stem span; everything below measures from the stem's x
        // (noteRect.left) and its top end.
        layoutStemRect(x, y, headLabel, false, tailCount > 0, noteRect, paint);

        if (!invisibleHead)
        {
            canvas.drawLine(noteRect.left, noteRect.top,
                    noteRect.left, noteRect.bottom, paint);
        }

        if (tailCount == 0)
        {
            if (tailName != "")
            {
                // The flag length is the stem length clamped to 2..5 noteRadius: a stem of 80 with
                // r 10 gives 50, and a stem of 15 gives 20.
                float tailLength = Math.max(Math.min(noteRect.bottom - noteRect.top, noteRadius * 5.0f), noteRadius * 2.0f);
                tempRect.set(noteRect);
                tempRect.bottom = tempRect.top + tailLength;
                drawFlippedBitmap(ImageCache.getBitmap(tailName), tempRect,
                        false, false, paint, canvas);
            }
        }
        else
        {
            // Multiple flags.
            float flagGap = (getXPosition(triplet ? 0.333f : 0.25f, false) -
                    getXPosition(0.0f, false) + dpToPx(1.0f)) * 0.5f;

            float flagHeight = noteRadius * 0.4f;
            float y2 = noteRect.top;
            float flagSpace = noteRadius * 0.8f;

            // Each bar starts at the stem and extends right by flagGap when 0x1000 is set, or four
            // times that with 0x4000. It extends left the same way with 0x800 and 0x8000. Bars are
            // 0.4r thick and stacked 0.8r apart downward from the stem top, using truncated int
            // edges.
            for (int i = 0; i < tailCount; ++ i)
            {
                int x1 = (int) noteRect.left;
                int x2 = (int) noteRect.left;

                if ((flags & 0x1000L) != 0)
                {
                    int gap = (flags & 0x4000L) != 0 ?
                            (int) (flagGap * 4.0f) : (int) flagGap;

                    x2 += gap;
                }

                if ((flags & 0x800L) != 0)
                {
                    int gap = (flags & 0x8000L) != 0 ?
                            (int) (flagGap * 4.0f) : (int) flagGap;

                    x1 -= gap;
                }

                canvas.drawRect(x1, y2, x2, y2 + flagHeight, paint);
                y2 += flagSpace;
            }
        }

        boolean flam = (event.flags & 0x20000L) != 0;

        if (flam)
        {
            // The grace note is 1.6666w wide and twice as tall, starting 3w left of the stem, with
            // its bottom one radius below the row. With w 16, stroke 2 and the stem at x + 15, it
            // spans x - 33 to about x - 6.3.
            float graceWidth = noteWidth * 1.6666f;
            float graceHeight = graceWidth * 2.0f;

            tempRect.set(noteRect);

            tempRect.left -= noteWidth * 3.0f;
            tempRect.right = tempRect.left + graceWidth;

            float graceY = getRowY(sound) + noteRadius + stemShiftY;

            tempRect.bottom = graceY;
            tempRect.top = tempRect.bottom - graceHeight;

            tempRect.sort();

            drawFlippedBitmap(ImageCache.getBitmap("Flam"), tempRect, false, false, paint, canvas);
        }

        return y;
    }

    void drawPlayButton(Canvas canvas)
    {
        // Drawn only when the button is not hidden and FeatureFlags is inactive. A null source
        // rectangle draws the whole bitmap into the bounds that computeBounds wrote to srcRect.
        if (!isPlayButtonHidden() && !FeatureFlags.isActive())
        {
            computeBounds(1.0f, srcRect);
            canvas.drawBitmap(ImageCache.getBitmap("PlayCircle"), null,
                    srcRect, getPaint("Background Note"));
        }
    }

    /**
     * The rest bitmap is 8r tall and 2.67r wide, centred on x, with its bottom one radius below
     * staffBottom in the horizontal layout. With r 10 that is about 26.7 by 80.
     */
    protected boolean drawRest(float x, BeatPattern.BeatEvent event, Paint paint, Canvas canvas)
    {
        float staffY = getStaffBottom();

        if (horizontal)
        {
            staffY += noteRadius * 1.0f;
        }

        String name = labels.get(event.flags & 0xf4);

        float defaultHeight = noteRadius * 8.0f;
        float baseHeight = defaultHeight * 0.125f;
        float baseWidth = baseHeight * 1.3333f;

        tempRect.set(x - baseWidth, staffY - defaultHeight,
                x + baseWidth, staffY);

        boolean inverse = !isInEditMode();

        if (inverse && (colorFilters.indexOfKey(paint.hashCode()) >= 0))
        {
            paint.setColorFilter(colorFilters.get(paint.hashCode()));
        }

        drawFlippedBitmap(ImageCache.getBitmap(name), tempRect, false, false, paint, canvas);

        if (inverse)
        {
            paint.setColorFilter(null);
        }

        return false;
    }

    /**
     * The width is 0.75 of height. A left <= 0 is derived from right, otherwise a right <= 0 is
     * derived from left. The rectangle spans top ± height, so top is actually the vertical centre.
     * With height 20 the bitmap is 15 wide and 40 tall.
     */
    protected void drawNamedBitmap(String name, float left, float right, float top, float height, Canvas canvas)
    {
        float baseWidth = height * 0.375f;

        if (left <= 0.0f)
        {
            left = right - baseWidth * 2.0f;
        }
        else if (right <= 0.0f)
        {
            right = left + baseWidth * 2.0f;
        }

        tempRect.set(left, top - height, right, top + height);
        drawFlippedBitmap(ImageCache.getBitmap(name), tempRect, false, false, getPaint("Background"), canvas);
    }

    protected void drawLabels(Canvas canvas)
    {
        Paint front = getPaint("Front");
        Paint back = getPaint("Background");

        float y = getHeight() - edgeInset * 4.0f;
        long beatsPerBar = getBeatsPerBar();

        // Walks TimingTable.beatLabels in order and stops at the first cue whose timeMillis
        // reaches beatsPerBar * 1000 (4000 for 4 beats); later entries are skipped. A cue whose
        // setting is 0 uses "Front", any other value "Background".
        for (int i = 0; i < TimingTable.beatLabels.length; ++ i)
        {
            VoiceCue timing = TimingTable.findTimingByLabel(TimingTable.beatLabels[i]);

            if (timing != null)
            {
                if (timing.timeMillis >= beatsPerBar * 1000)
                {
                    break;
                }

                Paint paint = (Settings.getValue(timing.settingKey) == 0) ?
                        front : back;

                if (paint != null)
                {
                    canvas.drawText(timing.voice,
                            getXPosition(timing.timeSeconds, false), y, paint);
                }
            }
        }
    }

    /**
     * Puts a dot of radius r/2 on the staff line at each subdivision: thirds when TimingMode is 0,
     * quarters otherwise. Four beats in quarters give 16 dots. The invalidate keeps frames coming,
     * so the dots disappear once the 3 s window lapses.
     */
    void drawBeatMarkers(Canvas canvas)
    {
        float y = getStaffBottom();
        Paint paint = getPaint("Modified Background");

        float triplet[] = {0.0f, 0.333333f, 0.666666f};
        float quad[] = {0.0f, 0.25f, 0.5f, 0.75f};
        float ticks[] = quad;

        if (Settings.getValue("TimingMode") == 0)
        {
            ticks = triplet;
        }

        getHeight();

        for (int i = 0; i < getBeatsPerBar(); ++ i)
        {
            for (int j = 0; j < ticks.length; ++ j)
            {
                float x = getXPosition(i + ticks[j], false);

                canvas.drawCircle(x, y, noteRadius * 0.5f, paint);
            }
        }


        invalidate();
    }

    /**
     * Returns false and draws nothing when no bit of 0x3800000 is set. Bit 0x800000 draws "3" one
     * noteWidth right of x. Bits 0x1000000 and 0x2000000 draw a tick noteWidth tall with a hook to
     * the right or left, half a triplet third long; with 243 px per beat the hook is about 40.5
     * px.
     */
    protected boolean drawFlagMarks(long flags, float x, float y, Paint paint, Canvas canvas)
    {
        if ((flags & 0x3800000L) == 0)
        {
            return false;
        }

        x += noteWidth;
        float width = noteWidth;
        float baseWidth = width;

        if ((flags & 0x800000L) != 0)
        {
            canvas.drawText("3", x, y, paint);
        }

        if ((flags & 0x3000000L) != 0)
        {
            float tailLength = (getXPosition(0.3333f, false) - getXPosition(0.0f, false)) * 0.5f;

            canvas.drawLine(x, y, x, y - baseWidth, paint);

            if ((flags & 0x1000000L) != 0)
            {
                canvas.drawLine(x, y - baseWidth, x + tailLength, y - baseWidth, paint);
            }
            else if ((flags & 0x2000000L) != 0)
            {
                canvas.drawLine(x, y - baseWidth, x - tailLength, y - baseWidth, paint);
            }
        }

        return true;
    }

    protected float getStaffBottom()
    {
        // With height 400, bottomInset 40 and r 10, the bottom is 320 in the horizontal layout and
        // 350 otherwise.
        return horizontal ? viewHeight - bottomInset - noteRadius * 4.0f :
        viewHeight - bottomInset - noteRadius * 1.0f;
    }

    protected float getLineY(boolean inverse)
    {
        return inverse ? getHeight() - bottomInset : topInset;
    }

    protected String getHeadLabel(int sound)
    {
        // Keys into ImageCache; every sound other than 9 and 10 gets the plain head.
        return (sound == 9) ? "CH." : (sound == 10) ? "CR." : "";
    }

    protected float getRowY(int sound)
    {
        // Each step in sound raises the head by one noteRadius, so sound 2 sits one staff line
        // above sound 0.
        return getStaffBottom() - sound * (noteRadius * 1.0f);
    }

    public final BeatPattern getScore()
    {
        PlaybackController currentScore = getBeatPattern();

        // Returns null when the held pattern is not a BeatPattern; drawNotes and onTouchEvent
        // check for null.
        if (!(currentScore instanceof BeatPattern))
        {
            return null;
        }

        return (BeatPattern) currentScore;
    }

    float getReadyTextY()
    {
        return getHeight() * 0.9f;
    }

    protected float getEdgeY(float y, boolean inverse, boolean stemReversed)
    {
        // Ignores y and stemReversed and returns the top or bottom edge line.
        return getLineY(inverse);
    }

    protected float getTimeAt(float x)
    {
        if (horizontal)
        {
            int beatsPerBar = getBeatsPerBar();

            float left = leftInset;
            float right = viewWidth - rightInset;

            if (x < left)
            {
                return 0.0f;
            }

            if (x > right)
            {
                return beatsPerBar;
            }

            float margin = x - left;

            // Linear map from the inner staff to 0..beatsPerBar. With 4 beats, leftInset 54 and
            // staff width 972, x 540 gives 2.0. Taps outside clamp to 0 or beatsPerBar. The vertical
            // layout always returns 0.
            return beatsPerBar * margin / getStaffWidth();
        }

        return 0.0f;
    }

    protected float getStaffWidth()
    {
        return viewWidth - leftInset - rightInset;
    }

    protected float getXPosition(float time, boolean linear)
    {
        // With linear set, time is already a 0..1 ratio. Otherwise it is divided by beats per bar:
        // with 4 beats, time 1 gives 0.25, which is 54 + 972 * 0.25 = 297 on a 1080 px view.
        float ratio = linear ? time : time / getBeatsPerBar();

        return horizontal ? getHorizontalX(ratio) :
                getLinearX(ratio);
    }

    protected float getLinearX(float ratio)
    {
        if (ratio < 0.0f)
        {
            return edgeInset;
        }

        if (ratio > 1.0f)
        {
            return viewWidth - edgeInset;
        }

        float innerLeft = leftInset;
        float innerRight = viewWidth - rightInset;

        return innerLeft + (innerRight - innerLeft) * ratio;
    }

    /**
     * Ratios outside 0..1 snap to edgeInset rather than to the staff ends, which puts the staff
     * ends and repeat signs just inside the view edges.
     */
    protected float getHorizontalX(float ratio)
    {
        if (ratio < 0.0f)
        {
            return edgeInset;
        }

        if (ratio > 1.0f)
        {
            return viewWidth - edgeInset;
        }

        float innerLeft = leftInset;
        float innerRight = viewWidth - rightInset;

        return innerLeft + (innerRight - innerLeft) * ratio;
    }

    boolean isRecentlyHit()
    {
        return (lastTapTime + 3000) > currentTime;
    }

    boolean isPlayButtonHidden()
    {
        // In preview mode this is never true. Otherwise the button is shown only when
        // PlayButtonSize is 1 and EditLock is not 1. When hidden, touches edit the pattern.
        return preview ? false : ((Settings.getValue("PlayButtonSize") == 1) ? (Settings.getValue("EditLock") == 1) : true);
    }

    public void configurePaints()
    {
        // Returns early if the base class has not created the paints yet.
        if (paints == null)
        {
            return;
        }

        // With r 10: front text 30, background text 20 and hit text 30.
        float frontSize = noteRadius * labelScaleA;
        float backSize = noteRadius * labelScaleB;
        float hitSize = noteRadius * labelScaleC;

        setPaintTextSize("Front", frontSize);
        setPaintTextSize("Background", backSize);
        setPaintTextSize("Rest", frontSize);
        setPaintTextSize("BackgroundText", backSize);

        setPaintTextSize("A", frontSize);
        setPaintTextSize("B", frontSize);

        setPaintTextSize("C", frontSize);

        setPaintTextSize("HitA", hitSize);
        setPaintTextSize("HitB", hitSize);

        countTextY = getReadyTextY();
        setPaintTextSize("ReadyText", countTextY);
        setPaintTextSize("SubReadyText", countTextY);
        setPaintTextSize("BackgroundCenterText", countTextY);

        setPaintAlign("A", Paint.Align.CENTER);
        setPaintAlign("B", Paint.Align.CENTER);
        setPaintAlign("C", Paint.Align.CENTER);

        createLeftPaint("Hit Circle", R.color.colorHitCircle, Paint.Style.STROKE, intDpToPx(5), true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // currentTime is captured before any drawing, so every timeout in this frame shares it.
        currentTime = System.currentTimeMillis();

        if (getBeatPattern() == null)
        {
            return;
        }

        drawEditModeLabel(canvas);
        drawCountText(canvas);

        if (horizontal)
        {
            // The staff and timing marks are drawn before the score so that notes paint over them.
            drawHorizontalStaff(canvas);
        }
        else
        {
            drawStaffLines(canvas);
        }

        drawTimingMarks(canvas);
        drawScore(canvas);

        drawOverlay(canvas);

        drawCenterTexts(canvas);
        drawLabels(canvas);

        drawPlayButton(canvas);
        drawHitLine(canvas);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        updateLayout();
        configurePaints();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every branch returns true, so this view consumes all touches outside preview mode.
        if (preview)
        {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();

        if (isPlayButtonHidden())
        {
            if (action == MotionEvent.ACTION_DOWN)
            {
                touchX = event.getX();
                touchY = event.getY();

                // hitTop means above topInset. hitBottom means below staffBottom - 2r: with
                // staffBottom 320 and r 10, y > 300. A ruler tap whose voice toggle fails falls
                // through to here.
                boolean hitTop = touchY < getLineY(false);
                boolean hitBottom = horizontal && (touchY > getStaffBottom() - noteRadius * 2.0f);

                if (handleVoiceTap(touchX, touchY))
                {
                    // Voice cue toggled.
                }
                else if (getScore() != null)
                {
                    float foundTime = getTimeAt(touchX);

                    // Snaps to thirds when TimingMode is 0. Accent and flam/ghost toggles use the
                    // raw time, and only the beat toggle uses the snapped time.
                    float rounded = BeatUtils.snapToNearestBeat(foundTime, (Settings.getValue("TimingMode") == 0));
                    BeatPattern score = getScore();

                    if (hitTop && score.toggleAccent(foundTime, true))
                    {
                        // Accent toggled.
                    }
                    else if (hitBottom && score.toggleFlamGhost(foundTime, true))
                    {
                        // Flam or ghost toggled.
                    }
                    else
                    {
                        score.toggleBeat(rounded, true);
                    }

                    // Events must be rebuilt after any toggle, because drawNotes reads
                    // score.events.
                    score.buildEvents();
                }

                invalidate();
            }
            else if (action == MotionEvent.ACTION_MOVE)
            {
                touchX = event.getX();
                touchY = event.getY();
            }

            // Runs for every action while editing, including ACTION_UP.
            invalidateCommand(0);
        }
        else
        {
            if (action == MotionEvent.ACTION_DOWN)
            {
                // Taps within 30 dp of either side edge are ignored. Other taps send command 14
                // when FeatureFlags is active, or 10 otherwise, with 0.2 passed as the delay.
                if ((event.getX() > dpToPx(30.0f)) && (event.getX() < getWidth() - dpToPx(30.0f)))
                {
                    sendCommandDelayed(FeatureFlags.isActive() ? 14 : 10, 0.2f);
                    invalidate();
                }
            }
        }

        return true;
    }

    public void updateLayout()
    {
        // Example: width 1080 and height 300 give insets 54, 54, 75 and 30 and a 972 by 195 staff.
        // noteWidth is 486 / 32 = 15.19. noteRadius is 97.5 / 5 = 19.5 and is capped to 15.19;
        // with the compact layout it is 13.93 and is kept.
        viewWidth = getWidth();
        viewHeight = getHeight();

        if ((viewWidth == 0) || (viewHeight == 0))
        {
            return;
        }

        leftInset = viewWidth * leftPaddingRatio;
        rightInset = viewWidth * rightPaddingRatio;
        topInset = viewHeight * topPaddingRatio;
        bottomInset = viewHeight * bottomPaddingRatio;
        edgeInset = intDpToPx(2);

        float staffWidth = viewWidth - leftInset - rightInset;
        float staffHeight = viewHeight - topInset - bottomInset;

        noteWidth = (staffWidth * 0.5f) / widthDivisor;

        float ratio = Settings.getValue("Layout") == 1 ? compactRatio : normalRatio;

        noteRadius = (staffHeight * 0.5f) / ratio;

        if (noteRadius > noteWidth)
        {
            noteRadius = noteWidth;
        }
    }

    @Override
    public void onCommandData(Object sender, int commandId, Object param)
    {
        super.onCommandData(sender, commandId, param);

        // An id with no case returns before invalidate, so it triggers no redraw.
        switch (commandId)
        {
            case 9:
            {
                PlaybackController score = getBeatPattern();

                if (score != null)
                {
                    // Command 9 trims the pattern to the bar before the layout is redone.
                    score.trimToBar();
                }

                updateLayout();
                break;
            }

            case 5:
            {
                updateLayout();

                // A command 5 sent by a TimingModeButton opens the 3 s beat-marker window.
                if (sender instanceof TimingModeButton)
                {
                    lastTapTime = System.currentTimeMillis();
                }

                break;
            }

            case 10:
            {
                beatIndex = 0;
                countText = "";

                break;
            }

            case 15:
            {
                break;
            }

            case 18:
            {
                beatIndex ++;

                countText = "";
                break;
            }

            case 22:
            {
                if (param instanceof String)
                {
                    // A non-String param clears the count text.
                    countText = (String) param;
                }
                else
                {
                    countText = "";
                }

                break;
            }

            default:
            {
                return;
            }
        }

        invalidate();
    }

    @Override
    protected void initDefaultPaints()
    {
        super.initDefaultPaints();

        createAlignedPaint("Front", R.color.colorNote, Paint.Style.FILL, Paint.Align.CENTER, true);    // Filled.
        createAlignedPaint("Background", R.color.colorLine, Paint.Style.FILL, Paint.Align.CENTER, true);
        createAlignedPaint("Background Note", R.color.colorBackgroundNote, Paint.Style.FILL, Paint.Align.CENTER, true);
        createSizedPaint("Rest", R.color.colorRest, Paint.Style.FILL, intDpToPx(1), Paint.Align.CENTER, true);
        createPaint("RudimentText", R.color.colorRudimentText, Paint.Style.FILL, intDpToPx(1), Paint.Align.LEFT, intDpToPx(14), false);
        createPaint("BackgroundText", R.color.colorBackgroundText, Paint.Style.FILL, intDpToPx(1), Paint.Align.LEFT, intDpToPx(14), false);
        createAlignedPaint("HitA", R.color.colorHitA, Paint.Style.FILL_AND_STROKE, Paint.Align.CENTER, true);
        createAlignedPaint("HitB", R.color.colorHitB, Paint.Style.FILL_AND_STROKE, Paint.Align.CENTER, true);
        createPaint("ReadyText", R.color.colorReadyCountDown, Paint.Style.FILL, intDpToPx(1), Paint.Align.CENTER, intDpToPx(14), false);
        createPaint("SubReadyText", R.color.colorSubReadyCountDown, Paint.Style.FILL, intDpToPx(1), Paint.Align.CENTER, intDpToPx(14), false);
        createPaint("BackgroundCenterText", R.color.colorBackgroundText, Paint.Style.FILL, intDpToPx(1), Paint.Align.CENTER, intDpToPx(14), false);
        createPaint("Error", R.color.colorRed, Paint.Style.FILL_AND_STROKE, intDpToPx(1), Paint.Align.CENTER, intDpToPx(20), true);
        createAlignedPaint("Modified", R.color.colorGreen, Paint.Style.FILL, Paint.Align.CENTER, true);
        createSizedPaint("Modified Background", R.color.colorRed, Paint.Style.FILL_AND_STROKE, intDpToPx(2), Paint.Align.CENTER, true);

        // The paints created above must exist before configurePaints sizes them from noteRadius.
        configurePaints();
    }

    @Override
    public void refresh()
    {
        super.refresh();

        // Layout comes before paints because configurePaints reads noteRadius and the view height.
        updateLayout();
        configurePaints();
    }
}
