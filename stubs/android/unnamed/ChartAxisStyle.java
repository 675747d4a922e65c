// Stand-in for the line-chart library that LineChartView/ChartRenderer were written against (no registry serves it):
// only the members the app calls, drawn with plain android.graphics.
package unnamed;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Everything about a chart except its data: title, colours, visible range, margins, axes, grid,
 * x labels, the per-data-set styles and the interaction switches. The view reads it when drawing.
 */
public class ChartAxisStyle {
    public String chartTitle = "";
    public float chartTitleTextSize = 15.0f;
    public float axisTitleTextSize = 12.0f;
    public int backgroundColor = 0;
    public int marginsColor = 0;
    public boolean showGrid = false;
    public int axesColor = 0xFFCCCCCC;
    public int labelsColor = 0xFFCCCCCC;
    public TreeMap<Integer, Integer> yLabelsColors = new TreeMap<Integer, Integer>();
    public boolean showLegend = true;
    public boolean fitLegend = false;
    public List<DataSetStyle> seriesStyles = new ArrayList<DataSetStyle>();
    public float lineWidth = 1.0f;
    public int xLabels = 5;
    /** top, left, bottom, right, in pixels */
    public int[] margins = new int[] {20, 30, 10, 20};
    public double xAxisMin = 0;
    public double xAxisMax = 1;
    public double yAxisMin = 0;
    public double yAxisMax = 1;
    public float labelsTextSize = 10.0f;
    public boolean showAxes = true;
    public boolean showLabels = true;
    public Paint.Align xLabelsAlign = Paint.Align.CENTER;
    public Paint.Align yLabelsAlign = Paint.Align.CENTER;
    public boolean antialiasing = true;
    /** the pan, zoom and click settings are kept; the view handles no touches */
    public boolean panXEnabled = true;
    public boolean panYEnabled = true;
    public boolean zoomXEnabled = true;
    public boolean zoomYEnabled = true;
    public boolean clickEnabled = false;
    public int selectableBuffer = 15;
    /** the goal-line settings are kept but not drawn: no caller gives a goal value */
    public boolean showGoalLine = false;
    public int goalLineColor = 0xFFCCCCCC;
    public float goalLineWidth = 1.0f;
    public LineStyle goalLineStyle = LineStyle.Line_Solid;
    public String goalLabel = "";
    /** added to every y value before it is plotted */
    public float offset = 0.0f;
    public Alignment alignment = Alignment.CENTER;
    /** x label texts by x position; adding the same x again replaces its text */
    public TreeMap<Double, String> labels = new TreeMap<Double, String>();
    public ChartColors colors;

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public void setChartTitleTextSize(float size) {
        this.chartTitleTextSize = size;
    }

    public void setAxisTitleTextSize(float size) {
        this.axisTitleTextSize = size;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setMarginsColor(int color) {
        this.marginsColor = color;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setAxesColor(int color) {
        this.axesColor = color;
    }

    public void setYLabelsColor(int scale, int color) {
        yLabelsColors.put(scale, color);
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setLabelsColor(int color) {
        this.labelsColor = color;
    }

    public void addSeriesStyle(DataSetStyle style) {
        seriesStyles.add(style);
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setXAxisMin(double min) {
        this.xAxisMin = min;
    }

    public void setXAxisMax(double max) {
        this.xAxisMax = max;
    }

    public void setYAxisMin(double min) {
        this.yAxisMin = min;
    }

    public void setYAxisMax(double max) {
        this.yAxisMax = max;
    }

    public void setLabelsTextSize(float size) {
        this.labelsTextSize = size;
    }

    public void setShowAxes(boolean showAxes) {
        this.showAxes = showAxes;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void setXLabelsAlign(Paint.Align align) {
        this.xLabelsAlign = align;
    }

    public void setYLabelsAlign(Paint.Align align) {
        this.yLabelsAlign = align;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public void setFitLegend(boolean fitLegend) {
        this.fitLegend = fitLegend;
    }

    public void setPanEnabled(boolean x, boolean y) {
        this.panXEnabled = x;
        this.panYEnabled = y;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        this.zoomXEnabled = x;
        this.zoomYEnabled = y;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setSelectableBuffer(int buffer) {
        this.selectableBuffer = buffer;
    }

    public void setShowGoalLine(boolean showGoalLine) {
        this.showGoalLine = showGoalLine;
    }

    public void setGoalLineColor(int color) {
        this.goalLineColor = color;
    }

    public void setGoalLineWidth(float width) {
        this.goalLineWidth = width;
    }

    public void setGoalLineStyle(LineStyle style) {
        this.goalLineStyle = style;
    }

    public void setGoalLabel(String label) {
        this.goalLabel = label;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public void addLabel(double x, String text) {
        labels.put(x, text);
    }

    /**
     * Nothing to do here: the view reads every setting when it draws.
     */
    public void applySettings() {
    }

    public void setColors(ChartColors colors) {
        this.colors = colors;
    }
}
