// Stand-in for the line-chart library that LineChartView/ChartRenderer were written against (no registry serves it):
// only the members the app calls, drawn with plain android.graphics.
package unnamed;

/**
 * A data set style with point markers: shape, radius, and filled or outlined.
 */
public class SeriesStyle extends DataSetStyle {
    public PointShape pointShape;
    public float pointRadius = 3.0f;
    public boolean fillPoints = false;

    public void setPointShape(PointShape pointShape) {
        this.pointShape = pointShape;
    }

    public void setPointRadius(float pointRadius) {
        this.pointRadius = pointRadius;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }
}
