// Stand-in for the line-chart library that LineChartView/ChartRenderer were written against (no registry serves it):
// only the members the app calls, drawn with plain android.graphics.
package unnamed;

/**
 * Where the plot sits in its view. CENTER keeps the y range centred between the top and bottom
 * margins.
 */
public enum Alignment {
    CENTER
}
