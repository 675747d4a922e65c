// Stand-in for the line-chart library that LineChartView/ChartRenderer were written against (no registry serves it):
// only the members the app calls, drawn with plain android.graphics.
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets of one chart. Data set i is drawn with series style i of the ChartAxisStyle.
 */
public class ChartData {
    public List<ChartDataSet> dataSets = new ArrayList<ChartDataSet>();

    public void addDataSet(ChartDataSet dataSet) {
        dataSets.add(dataSet);
    }
}
