/*
 * Stand-in for GraphView 3 (com.jjoe64.graphview), which no registry here serves: the label
 * formatter that ResultActivity hands to its graphs.
 */
package com.jjoe64.graphview;

public interface CustomLabelFormatter {
    /**
     * Text of the label at value, on the x axis when isValueX is true, else on the y axis.
     */
    String formatLabel(double value, boolean isValueX);
}
