/*
 * Stand-in for GraphView 3 (com.jjoe64.graphview), which no registry here serves: the grid and
 * label settings of a graph.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {
    int numHorizontalLabels = 5;
    int numVerticalLabels = 5;
    int gridColor = Color.DKGRAY;

    public void setNumHorizontalLabels(int numHorizontalLabels) {
        this.numHorizontalLabels = numHorizontalLabels;
    }

    public void setNumVerticalLabels(int numVerticalLabels) {
        this.numVerticalLabels = numVerticalLabels;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }
}
