// Stand-in for the line-chart library that LineChartView/ChartRenderer were written against (no registry serves it):
// only the members the app calls, drawn with plain android.graphics.
package unnamed;

/**
 * Colour of the curve. When set on a ChartAxisStyle it is used for every data set's line instead
 * of the series style colour.
 */
public class ChartColors {
    public int color;

    public void setColor(int color) {
        this.color = color;
    }
}
