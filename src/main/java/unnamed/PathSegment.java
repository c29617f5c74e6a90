/*
 * Represents one path command as a type character plus its float operands, with a copy constructor
 * that takes the points through ThemeResolver.copyOfFloats. arcToCubics converts an elliptical arc
 * between two points into cubic Bezier curves appended to an Android Path. It first maps both
 * points into a rotated, radius-scaled space where the ellipse becomes a unit circle, finds the
 * center and sweep there, then emits one cubic per slice of at most 45 degrees.
 */
package unnamed;

import android.graphics.Path;
import android.util.Log;

public final class PathSegment {
    /**
     * Not final, so the command letter can change after construction while the points array
     * reference stays fixed.
     */
    public char type;
    public final float[] points;

    public PathSegment(char type, float[] points) {
        this.type = type;
        this.points = points;
    }

    public PathSegment(PathSegment pathSegment) {
        this.type = pathSegment.type;
        float[] fArr = pathSegment.points;
        this.points = ThemeResolver.copyOfFloats(fArr, fArr.length);
    }

    // Appends an elliptical arc from (x0, y0) to (x1, y1) as a series of cubic Bezier segments.
    public static void arcToCubics(Path path, float x0, float y0, float x1, float y1, float radiusX, float radiusY, float rotationDegrees, boolean largeArc, boolean sweep) {
        double rotation = Math.toRadians(rotationDegrees);
        double cos = Math.cos(rotation);
        double sin = Math.sin(rotation);
        double currentX = x0;
        double currentY = y0;
        double rx = radiusX;
        // Rotates the start point by the negative of the rotation and divides by the radii, so the
        // ellipse becomes a unit circle.
        double startX = (currentY * sin + currentX * cos) / rx;
        double ry = radiusY;
        double startY = (currentY * cos + -x0 * sin) / ry;
        double endYRaw = y1;
        double endX = (endYRaw * sin + x1 * cos) / rx;
        double endY = (endYRaw * cos + -x1 * sin) / ry;
        double deltaX = startX - endX;
        double deltaY = startY - endY;
        double midX = (startX + endX) / 2.0;
        double midY = (startY + endY) / 2.0;
        double distanceSquared = deltaY * deltaY + deltaX * deltaX;
        if (distanceSquared == 0.0) {
            Log.w("PathParser", " Points are coincident");
            return;
        }
        // discriminant is 1/d² minus 1/4, where d is the chord length in the unit space; a
        // negative value means the chord is longer than the unit circle's diameter of 2.
        double discriminant = 1.0 / distanceSquared - 0.25;
        if (discriminant < 0.0) {
            Log.w("PathParser", "Points are too far apart " + distanceSquared);
            // Scales both radii so the chord just fits; dividing by 1.99999 rather than 2 keeps
            // the rescaled d² slightly below 4. For example, d² of 16 gives a scale of about
            // 2.00001 and a new d² of about 3.99998.
            float scale = (float) (Math.sqrt(distanceSquared) / 1.99999);
            arcToCubics(path, x0, y0, x1, y1, radiusX * scale, scale * radiusY, rotationDegrees, largeArc, sweep);
            return;
        }
        double root = Math.sqrt(discriminant);
        double offsetX = root * deltaX;
        double offsetY = root * deltaY;
        double centerX;
        double centerY;
        // Two unit circles pass through both points, offset either way along the chord's
        // perpendicular; equal largeArc and sweep flags pick the one at midpoint minus offsetY,
        // plus offsetX.
        if (largeArc == sweep) {
            centerX = midX - offsetY;
            centerY = midY + offsetX;
        } else {
            centerX = midX + offsetY;
            centerY = midY - offsetX;
        }
        double startAngle = Math.atan2(startY - centerY, startX - centerX);
        double sweepAngle = Math.atan2(endY - centerY, endX - centerX) - startAngle;
        // Makes the sign of the sweep agree with the sweep flag by adding or subtracting a full
        // turn; for example, −π/2 with sweep true becomes 3π/2.
        if (sweep != (sweepAngle >= 0.0)) {
            if (sweepAngle > 0.0) {
                sweepAngle -= 6.283185307179586;
            } else {
                sweepAngle += 6.283185307179586;
            }
        }
        double scaledCenterX = centerX * rx;
        double scaledCenterY = centerY * ry;
        // Scales the unit-space center by the radii and rotates it back into path coordinates.
        double originX = scaledCenterX * cos - scaledCenterY * sin;
        double originY = scaledCenterY * cos + scaledCenterX * sin;
        // One segment per π/4 of sweep, so each cubic spans at most 45 degrees; a sweep of π gives
        // 4 segments.
        int segments = (int) Math.ceil(Math.abs(sweepAngle * 4.0 / 3.141592653589793));
        double cosTheta = Math.cos(rotation);
        double sinTheta = Math.sin(rotation);
        double cosStart = Math.cos(startAngle);
        double sinStart = Math.sin(startAngle);
        double negRx = -rx;
        double negRxCos = negRx * cosTheta;
        double rySin = ry * sinTheta;
        // derivX and derivY form the ellipse tangent at the current angle, which sets the first
        // control point of each segment.
        double derivX = negRxCos * sinStart - rySin * cosStart;
        double negRxSin = negRx * sinTheta;
        double ryCos = ry * cosTheta;
        double segmentAngle = sweepAngle / segments;
        double derivY = cosStart * ryCos + sinStart * negRxSin;
        int i = 0;
        while (i < segments) {
            double angle = startAngle + segmentAngle;
            double sinAngle = Math.sin(angle);
            double cosAngle = Math.cos(angle);
            double pointX = rx * cosTheta * cosAngle + originX - rySin * sinAngle;
            double pointY = ryCos * sinAngle + (rx * sinTheta * cosAngle + originY);
            double nextDerivX = negRxCos * sinAngle - rySin * cosAngle;
            double nextDerivY = cosAngle * ryCos + sinAngle * negRxSin;
            double delta = angle - startAngle;
            double tan = Math.tan(delta / 2.0);
            double sinDelta = Math.sin(delta);
            // alpha scales the tangents into control-point distances for a span of delta radians.
            double alpha = (Math.sqrt(tan * 3.0 * tan + 4.0) - 1.0) * sinDelta / 3.0;
            path.rLineTo(0.0F, 0.0F);
            path.cubicTo((float) (derivX * alpha + currentX), (float) (derivY * alpha + currentY), (float) (pointX - alpha * nextDerivX),
                    (float) (pointY - alpha * nextDerivY), (float) pointX, (float) pointY);
            i++;
            // The segment's end point and its tangent become the start of the next segment.
            currentY = pointY;
            startAngle = angle;
            derivY = nextDerivY;
            currentX = pointX;
            derivX = nextDerivX;
        }
    }
}
