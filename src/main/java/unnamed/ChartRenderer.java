/*
 * Base for chart renderers. The constructor creates one ChartAxisStyle, fills it with fixed
 * defaults in initRender, and then hands it to the subclass's configure hook; createSeries is
 * asked for the single series style. Both hooks run from inside this constructor, so fields that a
 * subclass sets in its own constructor or field initializers are not yet assigned when the hooks
 * are called.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.minelix.dms500.mpc.utils.LogUtil;

public abstract class ChartRenderer {

  public static final String TAG = "ok";
  public Context context;
  public ChartData chart;
  public ChartAxisStyle chartOptions;

  public ChartRenderer(Context context) {
    this.context = context;
    chartOptions=new ChartAxisStyle();
    initRender();
  }

  public final void initRender() {
    LogUtil.e(TAG,"initRender");
    chartOptions.setChartTitle("");
    chartOptions.setChartTitleTextSize(0.0f);
    chartOptions.setAxisTitleTextSize(0.0f);
    chartOptions.setBackgroundColor(0);
    chartOptions.setMarginsColor(0);
    chartOptions.setShowGrid(true);
    chartOptions.setAxesColor(Color.RED);
    chartOptions.setYLabelsColor(0, Color.RED);
    chartOptions.setShowLegend(false);
    chartOptions.setLabelsColor(Color.RED);
    // Exactly one series style is added here, in red, and subclasses decide its look by what they
    // return from createSeries.
    chartOptions.addSeriesStyle(this.createSeries(Color.RED));
    chartOptions.setLineWidth(2);
    chartOptions.setXLabels(0);
    chartOptions.setMargins(new int[]{0, 0, 0, 0});
    // The visible window is x from 0 to 14 and y from -12 to 12 unless configure changes it.
    chartOptions.setXAxisMax(14.0);
    chartOptions.setXAxisMin(.0);
    chartOptions.setYAxisMin(-12.0);
    chartOptions.setYAxisMax(12.0);
    chartOptions.setLabelsTextSize(.0f);
    chartOptions.setShowAxes(false);
    chartOptions.setShowLabels(false);
    chartOptions.setXLabelsAlign(Paint.Align.CENTER);
    chartOptions.setYLabelsAlign(Paint.Align.RIGHT);
    chartOptions.setAntialiasing(true);
    chartOptions.setFitLegend(false);
    chartOptions.setShowLabels(false);
    chartOptions.setShowAxes(false);
    chartOptions.setPanEnabled(false,false);
    chartOptions.setZoomEnabled(false,false);
    chartOptions.setClickEnabled(true);
    chartOptions.setSelectableBuffer(15);
    chartOptions.setShowGoalLine(false);
    chartOptions.setGoalLineColor(Color.RED);
    chartOptions.setGoalLineWidth(8.0f);
    chartOptions.setGoalLineStyle(LineStyle.Line_Solid);
    chartOptions.setGoalLabel("GOAL");
    // Runs last so anything configure sets overrides the defaults above.
    this.configure(chartOptions);
  }

  public abstract void configure(ChartAxisStyle options);

  public abstract DataSetStyle createSeries(int color);

}
