/*
 * Chart renderer that turns an array of values into a centred line chart view, plotting each value
 * against its index. configure and createSeries set the axis and series styles. buildLineChart
 * builds fresh chart data and hands it, with chartOptions, to ChartViewFactory.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class LineChartView extends ChartRenderer {

    private static final int COLOUR_YELLOW = Color.parseColor("#FFEA00");
    private static final int COLOUR_ORANGE = Color.parseColor("#FFAB44");
    private static final int COLOUR_RED = Color.parseColor("#FF6D80");

    public LineChartView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void configure(ChartAxisStyle style) {
        style.setOffset(0.0F);
        style.setAlignment(Alignment.CENTER);
    }

    @Override
    public SeriesStyle createSeries(int color) {

        // A new style object is made per call, so series never share settings.
        SeriesStyle series = new SeriesStyle();
        series.setColor(color);   // line colour
        series.setFillPoints(true);
        series.setShowLabels(false);  // true show label for each point
        series.setLineWidth(7.0F);       // line width
        series.setPointRadius(4.0F); // point radius
        series.setPointShape(PointShape.CIRCLE);
        series.setLabelTextSize(14.0F);   // label text size
        return series;
    }

    /**
     * Each call replaces chart with new data. Index i becomes the x value, so {3.0, 5.5} plots (0,
     * 3.0) and (1, 5.5); an empty array gives an empty data set.
     */
    public View buildLineChart(double[] valyes) {

        // Labels for the x axis; the entries are never filled in
        String[] borderColours = new String[valyes.length];
        this.chart = new ChartData();
        ChartColors colours = new ChartColors();
        colours.setColor(Color.RED);

        ChartDataSet dataSet = new ChartDataSet("");

        for (int i = 0; i < valyes.length; i++) {
            dataSet.add((double) i, valyes[i]);
            chartOptions.addLabel((double) i, borderColours[i]);
        }
        chartOptions.applySettings();
        chartOptions.setColors(colours);
        this.chart.addDataSet(dataSet);

        return ChartViewFactory.createChartView(context, chart, chartOptions, 0.4f);
    }
}
