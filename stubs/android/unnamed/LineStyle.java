// Stand-in for the line-chart library that LineChartView/ChartRenderer were written against (no registry serves it):
// only the members the app calls, drawn with plain android.graphics.
package unnamed;

/**
 * Stroke pattern of a line.
 */
public enum LineStyle {
    Line_Solid
}
