/*
 * Stand-in for GraphView 3 (com.jjoe64.graphview), which no registry here serves: a graph that
 * joins the points of each series with straight lines.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LineGraphView extends GraphView {
    public LineGraphView(Context context, String title) {
        super(context, title);
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewSeries series, Scale scale, Paint paint) {
        paint.setColor(series.style.color);
        paint.setStrokeWidth(series.style.thickness);
        for (int i = 1; i < series.values.length; i++) {
            canvas.drawLine(scale.x(series.values[i - 1].valueX), scale.y(series.values[i - 1].valueY),
                    scale.x(series.values[i].valueX), scale.y(series.values[i].valueY), paint);
        }
    }
}
