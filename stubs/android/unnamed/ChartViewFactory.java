// Stand-in for the line-chart library that LineChartView/ChartRenderer were written against (no registry serves it):
// only the members the app calls, drawn with plain android.graphics.
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import java.util.Map;

/**
 * Builds chart views.
 */
public class ChartViewFactory {

    /**
     * A smoothed line chart: each data set is drawn as a cubic curve through its points.
     * smoothness 0 gives straight segments; larger values round the corners more.
     */
    public static View createChartView(Context context, ChartData data, ChartAxisStyle style, float smoothness) {
        return new CubicLineChartView(context, data, style, smoothness);
    }

    public static class CubicLineChartView extends View {
        public ChartData data;
        public ChartAxisStyle style;
        public float smoothness;
        public Paint paint = new Paint();

        public CubicLineChartView(Context context, ChartData data, ChartAxisStyle style, float smoothness) {
            super(context);
            this.data = data;
            this.style = style;
            this.smoothness = smoothness;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            int[] m = style.margins;
            float left = m[1];
            float top = m[0];
            float right = width - m[3];
            float bottom = height - m[2];
            paint.reset();
            paint.setAntiAlias(style.antialiasing);

            if (style.marginsColor != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(style.marginsColor);
                canvas.drawRect(0, 0, width, height, paint);
            }
            if (style.backgroundColor != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(style.backgroundColor);
                canvas.drawRect(left, top, right, bottom, paint);
            }
            if (style.chartTitle != null && !style.chartTitle.isEmpty() && style.chartTitleTextSize > 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(style.labelsColor);
                paint.setTextSize(style.chartTitleTextSize);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(style.chartTitle, width / 2f, style.chartTitleTextSize, paint);
            }

            // grid and labels at the x positions that have a label
            paint.setStrokeWidth(style.lineWidth);
            for (Map.Entry<Double, String> label : style.labels.entrySet()) {
                float x = toX(label.getKey(), left, right);
                if (style.showGrid) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(0x4BC8C8C8);
                    canvas.drawLine(x, top, x, bottom, paint);
                }
                if (style.showLabels && label.getValue() != null && style.labelsTextSize > 0) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(style.labelsColor);
                    paint.setTextSize(style.labelsTextSize);
                    paint.setTextAlign(style.xLabelsAlign);
                    canvas.drawText(label.getValue(), x, bottom + style.labelsTextSize, paint);
                }
            }
            if (style.showAxes) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(style.axesColor);
                canvas.drawLine(left, bottom, right, bottom, paint);
                canvas.drawLine(left, top, left, bottom, paint);
            }

            for (int i = 0; i < data.dataSets.size(); i++) {
                DataSetStyle seriesStyle = style.seriesStyles.isEmpty()
                        ? new DataSetStyle() : style.seriesStyles.get(i % style.seriesStyles.size());
                drawDataSet(canvas, data.dataSets.get(i), seriesStyle, left, top, right, bottom);
            }
        }

        public void drawDataSet(Canvas canvas, ChartDataSet dataSet, DataSetStyle seriesStyle,
                float left, float top, float right, float bottom) {
            int n = dataSet.points.size();
            if (n == 0) {
                return;
            }
            PointF[] p = new PointF[n];
            for (int i = 0; i < n; i++) {
                double[] xy = dataSet.points.get(i);
                p[i] = new PointF(toX(xy[0], left, right), toY(xy[1] + style.offset, top, bottom));
            }
            Path path = new Path();
            path.moveTo(p[0].x, p[0].y);
            for (int i = 0; i < n - 1; i++) {
                PointF p0 = p[Math.max(i - 1, 0)];
                PointF p1 = p[i];
                PointF p2 = p[i + 1];
                PointF p3 = p[Math.min(i + 2, n - 1)];
                float k = smoothness / 2f;
                path.cubicTo(p1.x + (p2.x - p0.x) * k, p1.y + (p2.y - p0.y) * k,
                        p2.x - (p3.x - p1.x) * k, p2.y - (p3.y - p1.y) * k, p2.x, p2.y);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(seriesStyle.lineWidth);
            paint.setColor(style.colors != null ? style.colors.color : seriesStyle.color);
            canvas.drawPath(path, paint);

            if (seriesStyle instanceof SeriesStyle && ((SeriesStyle) seriesStyle).pointShape == PointShape.CIRCLE) {
                SeriesStyle s = (SeriesStyle) seriesStyle;
                paint.setColor(s.color);
                paint.setStyle(s.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                for (PointF point : p) {
                    canvas.drawCircle(point.x, point.y, s.pointRadius, paint);
                }
            }
            if (seriesStyle.showLabels) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(seriesStyle.color);
                paint.setTextSize(seriesStyle.labelTextSize);
                paint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < n; i++) {
                    double y = dataSet.points.get(i)[1];
                    canvas.drawText(String.valueOf(y), p[i].x, p[i].y - seriesStyle.labelTextSize / 2, paint);
                }
            }
        }

        public float toX(double x, float left, float right) {
            double span = style.xAxisMax - style.xAxisMin;
            return (float) (left + (x - style.xAxisMin) / span * (right - left));
        }

        /**
         * Alignment.CENTER: the middle of the y range sits halfway between top and bottom.
         */
        public float toY(double y, float top, float bottom) {
            double span = style.yAxisMax - style.yAxisMin;
            double mid = (style.yAxisMax + style.yAxisMin) / 2;
            return (float) ((top + bottom) / 2 - (y - mid) / span * (bottom - top));
        }
    }
}
