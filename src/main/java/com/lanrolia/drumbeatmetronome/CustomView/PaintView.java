/*
 * Base View that keeps named Paint objects scaled to screen density and draws nothing itself.
 * Subclasses add their paints by overriding initDefaultPaints, which runs from onFinishInflate.
 * They read paints back with getPaint, which creates a cyan fallback paint for an unknown name. A
 * layout change calls refresh, which invalidates the view, and registerView and invalidateCommand
 * pass view groups to ViewRefresher.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.observer.ViewRefresher;
import com.lanrolia.drumbeatmetronome.observer.ViewRegistry;

import java.util.HashMap;

public class PaintView extends View implements ViewRegistry
{
    /**
     * Stays 1.0 when no resources are available, so dp values are then used as pixels.
     */
    private float density = 1.0f;
    /**
     * Both are replaced by density-scaled values in the constructor and serve as defaults for the
     * create helpers.
     */
    private float strokeWidth = 2f;
    private float textSize = 14f;
    // 描写用ペイント
    protected final HashMap<String, Paint> paints = new HashMap<>();
    /**
     * Keyed by the hashCode of the Paint stored with it.
     */
    protected final SparseArray<ColorFilter> colorFilters = new SparseArray<>();
    /* ////////////////////////////////////////////////////////
        コンストラクタ
    */
    public PaintView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if( getResources()!=null ) density = getResources().getDisplayMetrics().density;
        // density must be set first, since dpToPx multiplies by it. For example, density 3 gives a
        // 6 px stroke and 42 px text.
        strokeWidth = dpToPx(2);
        textSize = intDpToPx(14);

        addLayoutListener();
    }

    protected final void addLayoutListener()
    {
        this.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Redraws whenever layout changes this view's bounds.
                if( view != null && view instanceof PaintView )
                {
                    ((PaintView)view).refresh();
                }
            }
        });
    }


    /* ////////////////////////////////////////////////////////
        ペイントのカスタマイズ
    */
    protected Paint createPaint(String itemName, int color, Style style, float strokeWidth, Align align, float textSize, boolean addColorFilter)
    {
        // Starts from the base paint, then overrides style, stroke width, alignment and text size,
        // so the arguments win.
        Paint paint = createBasePaint(color);
        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);
        paint.setTextAlign(align);
        paint.setTextSize(textSize);

        // A repeated name replaces the earlier Paint in the map.
        paints.put(itemName,paint);
        if( addColorFilter )
        {
            int c = ContextCompat.getColor(getContext(), color);
            // The multiply colour is the resource colour and nothing is added, which tints output
            // toward that colour.
            ColorFilter cf = new LightingColorFilter(c, 0);
            colorFilters.put(paints.get(itemName).hashCode(),cf);
        }

        return paints.get(itemName);
    }

    // フィールドを与えない呼び出し(textSize)
    protected Paint createSizedPaint(String itemName, int color, Style style, float strokeWidth, Align align, boolean addColorFilter)
    {
        return createPaint(itemName, color, style, strokeWidth, align, textSize, addColorFilter);
    }

    /**
     * Left-aligned variant using the density-scaled default text size.
     */
    protected Paint createLeftPaint(String itemName, int color, Style style, float strokeWidth, boolean addColorFilter)
    {
        return createPaint(itemName, color, style, strokeWidth, Align.LEFT, textSize, addColorFilter);
    }

    protected Paint createAlignedPaint(String itemName, int color, Style style, Align align, boolean addColorFilter)
    {
        return createPaint(itemName, color, style, strokeWidth, align, textSize, addColorFilter);
    }

    @Override // implements
    public void registerView(View v, int group)
    {
        ViewRefresher.registerView(this, v, group);
    }
    @Override // implements
    public int invalidateCommand(int cmd)
    {
        return ViewRefresher.invalidateViews(this, cmd);
    }


    protected Paint createStylePaint(String itemName, int color, Style style,  boolean addColorFilter)
    {
        return createLeftPaint(itemName, color, style, strokeWidth, addColorFilter);
    }
    protected Paint createFillPaint(String itemName, int color, boolean addColorFilter)
    {
        return createLeftPaint(itemName, color, Style.FILL, strokeWidth, addColorFilter);
    }
    protected final Paint createBasePaint(int color)
    {
        Paint paint = new Paint();
        paint.setColor(resolveColor(color));
        paint.setStrokeWidth(strokeWidth);
        // Base defaults of 20 dp centred text and fill style, which createPaint overrides.
        paint.setTextSize(intDpToPx(20));
        paint.setTextAlign(Align.CENTER);
        paint.setStyle(Style.FILL);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.NORMAL));
        return paint;
    }
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Paints are created only here, so a view not inflated from XML gets only fallback paints
        // from getPaint.
        initDefaultPaints();
    }
    public final float dpToPx(float dp)
    {
        return dp*density;
    }
    public final float intDpToPx(int dp)
    {
        return dpToPx(dp);
    }

    protected final int resolveColor(int resid)
    {
        // Resource IDs must be positive. 0 or less gives cyan, which is what getPaint's fallback
        // uses.
        return resid > 0? ContextCompat.getColor(getContext(), resid) : Color.CYAN;
    }

    // 座標取得関連

    protected final void computeBounds(float scale, Rect bounds)
    {
        if( bounds == null ) bounds = new Rect();
        float w = getWidth();
        float h = getHeight();

        // Uses the shorter side so the square fits at scale 1. For example, 200x100 at scale 1.15
        // gives radius 57.5 and bounds (42, -7, 157, 107), extending past the view.
        float length = w<h? w:h;

        float radius = length*scale*0.5f;
        float left = w*0.5f - radius;
        float top = h*0.5f - radius;
        float right = w*0.5f + radius;
        float bottom = h*0.5f + radius;
        bounds.set((int)left, (int)top, (int)right, (int)bottom);
    }
    public final Paint getPaint(String itemName)
    {
        Paint paint = paints.get(itemName);
        if( paint != null ) return paint;

        // つくる
        paint = createBasePaint(0);
        paints.put(itemName,paint);
        return paints.get(itemName);
    }
    /**
     * The overrides in these views call super first, so these debug and shadow paints exist
     * alongside their own.
     */
    protected void initDefaultPaints()
    {
        createLeftPaint("Debug 1",  R.color.colorRed, Style.STROKE, strokeWidth, false);
        createLeftPaint("Debug 2", R.color.colorYellow,Style.STROKE, strokeWidth, false);

        createLeftPaint("Text Shadow",R.color.colorShadow, Style.FILL_AND_STROKE, strokeWidth, false);
    }

    public void refresh()
    {
        this.invalidate();
    }

    protected void setPaintTextSize(String itemName,float textSize)
    {
        Paint p = getPaint(itemName);
        if( p!=null ) p.setTextSize(textSize);
    }
    protected void setPaintAlign(String itemName,Align align)
    {
        Paint p = getPaint(itemName);
        if( p!=null ) p.setTextAlign(align);
    }
}
