/*
 * Stand-in for GraphView 3 (com.jjoe64.graphview), which no registry here serves (its 4.x has
 * another API). Only what Walk Timer calls: a View that draws a grid in the grid colour, the asked
 * numbers of x and y labels made by the label formatter, and each series, all scaled to the range
 * of every series' points. Scrolling and scaling by gesture are not drawn; their setters keep the
 * flag.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {
    public static class GraphViewData {
        final double valueX;
        final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    /**
     * Maps data values into the plot area.
     */
    protected static class Scale {
        final double minX, maxX, minY, maxY;
        final float left, top, right, bottom;

        Scale(double minX, double maxX, double minY, double maxY, float left, float top, float right, float bottom) {
            this.minX = minX;
            this.maxX = maxX == minX ? minX + 1 : maxX;
            this.minY = minY;
            this.maxY = maxY == minY ? minY + 1 : maxY;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        float x(double value) {
            return (float) (left + (value - minX) / (maxX - minX) * (right - left));
        }

        float y(double value) {
            return (float) (bottom - (value - minY) / (maxY - minY) * (bottom - top));
        }
    }

    private final String title;
    private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private final GraphViewStyle style = new GraphViewStyle();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CustomLabelFormatter customLabelFormatter;
    private boolean scrollable;
    private boolean scalable;
    // label column width, label row height and text size, in pixels
    private final float labelWidth, labelHeight, textSize;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title == null ? "" : title;
        float density = context.getResources().getDisplayMetrics().density;
        labelWidth = 36 * density;
        labelHeight = 16 * density;
        textSize = 9 * density;
        paint.setTextSize(textSize);
    }

    protected abstract void drawSeries(Canvas canvas, GraphViewSeries series, Scale scale, Paint paint);

    public void addSeries(GraphViewSeries s) {
        series.add(s);
        invalidate();
    }

    public void setCustomLabelFormatter(CustomLabelFormatter customLabelFormatter) {
        this.customLabelFormatter = customLabelFormatter;
    }

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    private String label(double value, boolean isValueX) {
        String text = customLabelFormatter == null ? null : customLabelFormatter.formatLabel(value, isValueX);
        return text != null ? text : String.valueOf(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.values) {
                minX = Math.min(minX, d.valueX);
                maxX = Math.max(maxX, d.valueX);
                minY = Math.min(minY, d.valueY);
                maxY = Math.max(maxY, d.valueY);
            }
        }
        if (minX > maxX) {
            minX = minY = 0;
            maxX = maxY = 1;
        }

        float top = title.isEmpty() ? textSize : 2 * labelHeight;
        Scale scale = new Scale(minX, maxX, minY, maxY, labelWidth, top, getWidth() - textSize, getHeight() - labelHeight);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        if (!title.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, getWidth() / 2f, labelHeight, paint);
        }

        int columns = Math.max(2, style.numHorizontalLabels);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < columns; i++) {
            double value = scale.minX + (scale.maxX - scale.minX) * i / (columns - 1);
            float x = scale.x(value);
            paint.setColor(style.gridColor);
            canvas.drawLine(x, scale.top, x, scale.bottom, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(label(value, true), x, getHeight() - labelHeight / 4, paint);
        }

        int rows = Math.max(2, style.numVerticalLabels);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < rows; i++) {
            double value = scale.minY + (scale.maxY - scale.minY) * i / (rows - 1);
            float y = scale.y(value);
            paint.setColor(style.gridColor);
            canvas.drawLine(scale.left, y, scale.right, y, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(label(value, false), labelWidth - 8, y + textSize / 3, paint);
        }

        for (GraphViewSeries s : series) {
            drawSeries(canvas, s, scale, paint);
        }
    }
}
