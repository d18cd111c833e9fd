/*
 * Computes the axis-aligned bounding rectangle of a set of points and maps points through the
 * affine part of an Android Matrix. transformPoints reads the matrix into a nine-value array once
 * and passes each point to transformPoint, returning new points and leaving the input unchanged.
 */
package app.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class PointUtil {
    /**
     * points must hold at least one element, because the first point seeds all four edges; an
     * empty array throws.
     */
    public static RectF boundsOf(PointF[] points) {
        RectF rectF = new RectF();
        PointF firstPoint = points[0];
        float left = firstPoint.x;
        float top = firstPoint.y;

        float right = left;
        float bottom = top;
        for (PointF point : points) {
            if (point.x < left) {
                left = point.x;
            }
            if (point.x > right) {
                right = point.x;
            }
            if (point.y < top) {
                top = point.y;
            }
            if (point.y > bottom) {
                bottom = point.y;
            }
        }
        rectF.left = left;
        rectF.top = top;
        rectF.right = right;
        rectF.bottom = bottom;

        return rectF;
    }

    public static PointF transformPoint(PointF point, float[] matrixValues) {
        PointF transformedPoint = new PointF(0, 0);
        // Uses the first two rows of the row-major 3x3 values and ignores the perspective row:
        // with values 2,0,10,0,3,5 the point (1,1) maps to (12,8).
        transformedPoint.x = matrixValues[0] * point.x + matrixValues[1] * point.y + matrixValues[2];
        transformedPoint.y = matrixValues[3] * point.x + matrixValues[4] * point.y + matrixValues[5];
        return transformedPoint;
    }

    public static PointF[] transformPoints(PointF[] points, Matrix matrix) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        PointF[] transformedPoints = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            transformedPoints[i] = transformPoint(points[i], matrixValues);
        }
        return transformedPoints;
    }
}
