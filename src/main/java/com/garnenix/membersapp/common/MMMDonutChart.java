package com.garnenix.membersapp.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.numetriclabz.numandroidcharts.ChartData;

import java.util.ArrayList;
import java.util.List;

/**
 * Donut chart: each added sector takes its share of the sum of all sector values, drawn clockwise
 * from the top in the colours given by resource id (cycled when there are more sectors).
 */
public class MMMDonutChart extends View {

    private final List<ChartData> sectors = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int[] colors = new int[0];

    public MMMDonutChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** @param colorResIds colour resource ids (R.color.*), one per sector */
    public void setColors(int[] colorResIds) {
        colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        invalidate();
    }

    public void addSector(ChartData data) {
        sectors.add(data);
        invalidate();
    }

    /** Drops the sectors added so far, so a chart bound again draws only its new ones. */
    public void clearSectors() {
        sectors.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (ChartData sector : sectors) {
            total += sector.getSectorValue();
        }
        if (total <= 0 || colors.length == 0) {
            return;
        }
        float stroke = Math.min(getWidth(), getHeight()) / 6f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        float start = -90;
        for (int i = 0; i < sectors.size(); i++) {
            float sweep = 360 * sectors.get(i).getSectorValue() / total;
            paint.setColor(colors[i % colors.length]);
            canvas.drawArc(bounds, start, sweep, false, paint);
            start += sweep;
        }
    }
}
