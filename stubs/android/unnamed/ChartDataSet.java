// Stand-in for the line-chart library that LineChartView/ChartRenderer were written against (no registry serves it):
// only the members the app calls, drawn with plain android.graphics.
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One titled series of (x, y) points, kept in the order added.
 */
public class ChartDataSet {
    public String title;
    public List<double[]> points = new ArrayList<double[]>();

    public ChartDataSet(String title) {
        this.title = title;
    }

    public void add(double x, double y) {
        points.add(new double[] {x, y});
    }
}
