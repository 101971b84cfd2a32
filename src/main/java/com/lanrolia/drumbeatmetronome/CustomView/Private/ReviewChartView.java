/*
 * Draws a practice history chart in which each PracticeRecord becomes a horizontal bar. A bar's
 * length is its share of the total practice time, its height on the grid is its tempo and its
 * colour comes from its beat count. Gray separators and day and duration labels mark groups of
 * records from the same day. Records arrive through command 1 in a map under "PracticeData", and
 * in the layout editor sample records are generated instead. onDraw computes the margins, then
 * drawGrid, which settles minTempo, maxTempo and tempoRange, and only then drawBars, which
 * positions bars with those values. A touch press sends command 12.
 */
package com.lanrolia.drumbeatmetronome.CustomView.Private;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanrolia.drumbeatmetronome.CustomView.PaintView;
import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.core2.PracticeRecord;
import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ObserverHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ReviewChartView extends PaintView implements CommandObserver {
    public ArrayList<PracticeRecord>    practiceData = null;

    float marginLeft;
    float marginTop;
    float marginBottom;
    /**
     * The tempo bounds start at 90–120 and are only ever widened by drawGrid, never reset, so the
     * axis always covers this default span plus every tempo drawn so far.
     */
    int   maxTempo  = 120;
    int   minTempo  = 90;
    int   tempoRange = maxTempo - minTempo;
    /**
     * One grid line is drawn per 10 BPM.
     */
    int   tempoStep = 10;

    /**
     * This is the spacing between labelled ticks; drawGrid replaces it with 10 when the range is
     * 60 or less and with 20 when it is 100 or less.
     */
    int   labelStep = 30;

    public ReviewChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPreviewData();
        registerCommandObserver(this, 1);
    }

    private void drawChart(Canvas canvas) {
        //-- Draw grid
        drawGrid(canvas);

        //-- Draw bars
        drawBars(canvas);
    }


    private void drawGrid(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float contentH = h - marginBottom - marginTop;
        Paint white = getPaint("Front");
        Paint grayLine = getPaint("BackgroundGrid");

        //-- Extend the tempo range to cover all records
        for (int i = 0; i < practiceData.size(); i++) {
            // The bounds are widened to include this record's tempo.
            PracticeRecord r = practiceData.get(i);
            if ( r.tempo > maxTempo ) {
                maxTempo = r.tempo;
            }
            if ( r.tempo < minTempo ) {
                minTempo = r.tempo;
            }
        }

        // maxTempo is rounded up to a multiple of 10, so 123 becomes 130.
        if ( maxTempo % 10 != 0 ) {
            maxTempo += (10 - (maxTempo % 10));
        }

        // minTempo is rounded down to a multiple of 10, so 87 becomes 80.
        if ( minTempo % 10 != 0 ) {
            minTempo -= (minTempo % 10);
        }

        // For example, bounds of 80–130 give a range of 50, so labelStep becomes 10 and there are
        // 5 steps.
        tempoRange = maxTempo - minTempo;
        if ( tempoRange <= 60 ) {
            labelStep = 10;
        } else if ( tempoRange <= 100 ) {
            labelStep = 20;
        }

        //-- Draw Y axis and tempo value
        int steps = tempoRange / tempoStep;
        for (int i = 0; i <= steps; i++) {
            int     tempo = maxTempo - tempoStep * i;
            // Step 0 holds maxTempo at the top of the content area, and the last step holds
            // minTempo at the bottom.
            float   y = contentH * i / steps;
            float   width = intDpToPx(5);

            // Ticks at a multiple of labelStep carry a label 40dp left of the axis and are 15dp
            // long; the others are 5dp long.
            if ( tempo % labelStep == 0 ) {
                canvas.drawText(Integer.toString(tempo), marginLeft - intDpToPx(40), marginTop + y, white );
                width = intDpToPx(15);
            }

            canvas.drawLine(marginLeft, marginTop + y, marginLeft - width, marginTop + y, white);
            // The grid line runs to x 9999, past any view width, so it crosses the whole chart.
            canvas.drawLine(marginLeft, marginTop + y, 9999, marginTop + y, grayLine);
        }
        canvas.drawLine(marginLeft, marginTop, marginLeft, h - marginBottom, white);
    }

    private void drawBars(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Bars start 3dp right of the axis.
        float x = intDpToPx(3);
        float y = 0;
        long  now = System.currentTimeMillis();
        float textHeight = getPaint("SmallText").getTextSize();

        Paint barPaint = getPaint("TimeBar");

        //-- Total practice time of all records
        long totalDuration = 0;
        // The total duration of all records sets the horizontal scale.
        for (int i = 0; i < practiceData.size(); i++) {
            PracticeRecord r = practiceData.get(i);
            // Each record lasts endTime - timestamp milliseconds.
            totalDuration += (r.endTime - r.timestamp);
        }

        float contentH = h - marginBottom - marginTop;
        Paint grayLine = getPaint("BackgroundGrid");
        // This gives pixels per millisecond, so the records together fill the width right of the
        // axis.
        float  timeScale = (w - marginLeft) / totalDuration;   //-- pixel per millisecond

        int lastDay           = -1;
        long lastDuration  = 0;
        float sliceWidth     = 0;
        float labelX = 0;
        // Starting far to the left lets the first day label pass the spacing test.
        float lastLabelX = -999;
        for (int i = 0; i < practiceData.size(); i++) {
            PracticeRecord r = practiceData.get(i);
            float l = (r.endTime - r.timestamp) * timeScale;
            // Tempo maps linearly onto the content height: minTempo lands at the bottom and
            // maxTempo at the top. With bounds 80–130, tempo 105 sits halfway.
            y = contentH - (float)(r.tempo - minTempo) / tempoRange * contentH;

            barPaint.setColor(getLevelColor(r.beatCount));
            // Each bar is 8dp tall, centred on its tempo line.
            float vy = intDpToPx(4);
            // lastDuration and sliceWidth accumulate the current day group's milliseconds and
            // pixels.
            lastDuration = (long)(lastDuration + (float)(r.endTime - r.timestamp));
            canvas.drawRect(marginLeft + x, marginTop + y - vy, marginLeft + x + l, marginTop + y + vy, barPaint);

            sliceWidth += l;

            // The record is bucketed by how many calendar days ago it started.
            int thisDay = daysAgo(now - r.timestamp);
            if ( lastDay == -1 ) {
                lastDay = thisDay;
                labelX  = x;
            }
            // A group closes when the day changes or at the last record. The record that triggers
            // a day change is already counted in the closing group's width and duration, and the
            // separator is drawn at its right end.
            if (  lastDay != thisDay || i == practiceData.size() - 1 ) {
                canvas.drawLine(marginLeft + x + l, marginTop, marginLeft + x + l, h - marginBottom, grayLine);

                float labelCenter = labelX + (sliceWidth * 0.5f);
                // A group's labels are drawn only if their centre is more than six text heights
                // right of the previous labels, so narrow neighbouring days are left unlabelled.
                if ( labelCenter > (lastLabelX + textHeight * 6) ) {
                    Paint smallText = getPaint("SmallText");

                    // Labels go in two rows at one and two text heights from the top, inside the
                    // 35dp top margin.
                    canvas.drawText(dayLabel(lastDay), marginLeft + labelCenter, textHeight, smallText);
                    canvas.drawText(durationLabel(lastDuration), marginLeft + labelCenter, textHeight * 2, smallText);

                    lastLabelX = labelCenter;
                }

                labelX   = x + l;
                lastDay = thisDay;
                sliceWidth = 0;
                lastDuration = 0;
            }

            // Drawing stops after the first bar that starts beyond the view width.
            if ( x > w ) {
                break;
            }
            x += l;
        }

        return;
    }

    private void drawHowToUse(Canvas canvas) {
        // The hint is drawn only when the list is empty, or always in the layout editor.
        if ( practiceData.size() != 0 && isInEditMode() == false ) {
            return;
        }

        Paint smallText = getPaint("SmallText");
        float x = getWidth() * 0.5f;
        float y = getHeight() * 0.5f - smallText.getTextSize();

        canvas.drawText(getResources().getString(R.string.ReviewHowToUse1), x, y, smallText);


        y += (smallText.getTextSize() * 1.5);
        canvas.drawText(getResources().getString(R.string.ReviewHowToUse2), x, y, smallText);

        y += (smallText.getTextSize() * 1.5);
        canvas.drawText(getResources().getString(R.string.ReviewHowToUse3), x, y, smallText);

        // The last line is spaced by one text height, the others by 1.5.
        y += (smallText.getTextSize() * 1);
        canvas.drawText(getResources().getString(R.string.ReviewHowToUse4), x, y, smallText);
    }

    private int getLevelColor(int beatCount) {
        int color = R.color.colorLevel_1;

        // The level is beatCount / 4, truncated. For example, 20 beats give level 5, 0–7 beats
        // give level 1, and 28 or more give level 7.
        int level = (int)(beatCount * 0.25f);
        switch (level) {
            case 0:
            case 1:
                color = R.color.colorLevel_1;
                break;
            case 2:
                color = R.color.colorLevel_2;
                break;
            case 3:
                color = R.color.colorLevel_3;
                break;
            case 4:
                color = R.color.colorLevel_4;
                break;
            case 5:
                color = R.color.colorLevel_5;
                break;
            case 6:
                color = R.color.colorLevel_6;
                break;
            default:
                color = R.color.colorLevel_7;
                break;
        }

        return     resolveColor(color);
    }

    /**
     * Takes an age in milliseconds and returns 0 for records since local midnight, otherwise whole
     * days past that point plus one.
     */
    private int  daysAgo(long age) {
        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();

        //-- Today 0:00 am
        cal.set( Calendar.HOUR_OF_DAY, 0 );
        cal.set( Calendar.MINUTE, 0 );
        cal.set( Calendar.SECOND, 0 );
        // The calendar is set to today's midnight in the default time zone, keeping the current
        // milliseconds field.
        long todayStamp = cal.getTimeInMillis();
        now = now - todayStamp;

        if ( age < now ) {
            return ( 0 );
        }

        // For example, 10 hours after midnight an age of 30 hours gives 20h / 24h = 0, plus 1,
        // which is 1 (yesterday), and an age of 40 hours gives 2.
        int value = (int)((age - now) / (1000 * 60 * 60 * 24)) + 1;
        return ( value );
    }

    /**
     * Returns "" for 99 days or more, "Today" for 0, "Yestr" for 1, and otherwise forms like "-3
     * days".
     */
    private String dayLabel(int daysAgo) {

        if ( daysAgo >= 99 ) {
            return "";
        }

        if ( daysAgo == 0 ) {
            return "Today";
        } else if ( daysAgo == 1 ) {
            return "Yestr";
        } else {
            return "" + "-" + (daysAgo) + " days";
        }
    }

    private String durationLabel(long d) {
        // Milliseconds are converted to whole seconds through a float multiply.
        long   sec = (long)(d * 0.001f);
        String label = "";

        // Durations of one second or less produce an empty label.
        if ( sec <= 1 ) {
            return ( label );
        }

        if ( sec < 60 ) {
            label = "" + sec + " sec(s)";
        } else {
            sec /= 60;
            // Minutes are truncated, so 150000 ms becomes "2 min(s)".
            label = "" + sec + " min(s)";
        }

        return (label);
    }


    /**
     * Runs only in the layout editor, filling practiceData with sample records so the preview has
     * something to draw.
     */
    private void initPreviewData() {
        if ( isInEditMode() == false ) {
            return;
        }

        long now = System.currentTimeMillis();

        if ( practiceData == null ) {
            practiceData = new ArrayList<>();
        } else {
            practiceData.clear();
        }

        // The loop builds 80 one-minute records, newest first, spaced 5 hours apart, with tempos
        // 60 to 139 and 20 beats each.
        for (int i = 0; i < 80; i++) {
            PracticeRecord r = new PracticeRecord();
            r.tempo = 60 + (i * 1 % 100);
            r.timestamp = now - i * 60 * 60 * 5 * 1000;
            r.endTime = r.timestamp + 60 * 1000;
            r.beatCount = 20;

            practiceData.add(r);
        }
    }

    /**
     * These observer overrides forward to ObserverHelper with this view as the first argument.
     */
    @Override
    public void registerObserver(Object obj) {
        ObserverHelper.registerObserver(this, obj);
    }

    @Override
    public void sendCommand(Object sender, int commandId) {
        ObserverHelper.sendCommand(this, sender, commandId);
    }

    @Override
    public void registerCommandObserver(Object obj, int commandCode) {
        ObserverHelper.registerCommandObserver(this, obj, commandCode);
    }

    @Override
    public void sendCommand(Object sender, int commandCode, Object data) {
        ObserverHelper.broadcastCommand(this, sender, commandCode, data);
    }

    @Override
    public void sendCommandDelayed(int commandCode, float seconds) {
        ObserverHelper.startCountdown(this, commandCode, seconds);
    }

    @Override
    public void onCommandData(Object prevSender, int commandCode, Object data) {
        switch (commandCode) {
            case 1:
                if ( data instanceof HashMap) {
                    HashMap<String, Object> map = (HashMap<String, Object>) data;
                    // A map without the key yields null, which makes onDraw skip drawing until
                    // data arrives again.
                    practiceData = (ArrayList<PracticeRecord>) map.get("PracticeData");
                    invalidate();
                }
                break;

            default:
                break;
        }
    }


    /**
     * The margins depend on the current size, so onDraw recomputes them each pass: the left margin
     * is 10% of the width, with 35dp at the top for the labels and 10dp at the bottom.
     */
    void    updateMargins() {
        float w = getWidth();
        float h = getHeight();

        marginLeft   = (w * 0.1f);
        marginBottom = intDpToPx(10);
        marginTop    = intDpToPx(35);
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        if ( practiceData == null ) {
            return;
        }

        // Margins must be set before drawGrid and drawBars read them.
        updateMargins();
        drawChart(canvas);
        drawHowToUse(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            sendCommand(this, 12);
            invalidate();
        }

        // Every event is consumed, so this view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void initDefaultPaints() {
        super.initDefaultPaints();


        float textSize = intDpToPx(16);
        // The text paints are created with Paint.Align.CENTER, and drawBars and drawHowToUse pass
        // centre x positions to drawText.
        createPaint("Front", R.color.colorNote,                    Paint.Style.FILL, intDpToPx(2), Paint.Align.CENTER, textSize, false);
        createPaint("Background", R.color.colorLine,                    Paint.Style.FILL, intDpToPx(2), Paint.Align.CENTER, textSize, false);
        createFillPaint("BackgroundGrid", R.color.colorBackgroundGrid, false);
        createFillPaint("TimeBar", R.color.colorA, false);

        createPaint("SmallText", R.color.colorNote,                    Paint.Style.FILL, intDpToPx(2), Paint.Align.CENTER, intDpToPx(14), false);

        return;
    }
}
