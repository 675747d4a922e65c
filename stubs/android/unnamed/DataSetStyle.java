// Stand-in for the line-chart library that LineChartView/ChartRenderer were written against (no registry serves it):
// only the members the app calls, drawn with plain android.graphics.
package unnamed;

/**
 * How one data set is drawn: line colour and width, and whether each point's value is written
 * next to it.
 */
public class DataSetStyle {
    public int color = 0xFF0000FF;
    public float lineWidth = 1.0f;
    public boolean showLabels = false;
    public float labelTextSize = 10.0f;

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void setLabelTextSize(float labelTextSize) {
        this.labelTextSize = labelTextSize;
    }
}
