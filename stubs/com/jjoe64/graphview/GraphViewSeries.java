/*
 * Stand-in for GraphView 3 (com.jjoe64.graphview), which no registry here serves: one line of a
 * graph, its points and its colour and thickness.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewSeries {
    public static class GraphViewSeriesStyle {
        final int color;
        final int thickness;

        public GraphViewSeriesStyle(int color, int thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }

    final GraphViewSeriesStyle style;
    final GraphView.GraphViewData[] values;

    public GraphViewSeries(GraphView.GraphViewData[] values) {
        this(null, null, values);
    }

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
        this.style = style != null ? style : new GraphViewSeriesStyle(Color.rgb(0, 119, 204), 3);
        this.values = values;
    }
}
