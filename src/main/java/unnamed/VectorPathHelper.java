/*
 * Static helpers that shorten vector path construction with Compose's PathBuilder: methods named
 * create start a new builder with moveTo plus two or three segments, the void append methods add a
 * fixed run of segments to an existing builder, and the finish methods add last segments, close
 * the subpath and return the builder's node list. A shape is built as one create call, any number
 * of append calls, then one finish call. PathBuilder calls ending in To take absolute coordinates,
 * those ending in Relative take offsets from the current point.
 */
package unnamed;

import android.util.Log;

import androidx.compose.runtime.snapshots.SnapshotStateMapKt;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.fragment.app.Fragment;

import java.util.List;

import kotlin.KotlinNothingValueException;

// Shared helpers for building vector paths, plus a few string and log helpers.
public abstract class VectorPathHelper {

    /**
     * Appends the int then the char and returns the whole buffer as a String, e.g. a buffer
     * holding id= with 5 and ';' gives id=5; and sb keeps the appended text.
     */
    public static String appendIntChar(StringBuilder sb, int i, char c) {
        sb.append(i);
        sb.append(c);
        return sb.toString();
    }

    /**
     * append(Object) uses String.valueOf, so a null fragment is written as the text null.
     */
    public static String concatWithFragment(String str, Fragment frag, String str2) {
        return new StringBuilder(str).append(frag).append(str2).toString();
    }

    /**
     * Returns (c - p1 * p2) * s, e.g. p1=2, p2=3, c=10, s=0.5 gives 2.0.
     */
    public static float computeScaledDifference(float p1, float p2, float c, float s) {
        return (c - p1 * p2) * s;
    }

    /**
     * The y values are absolute vertical targets and the x values relative horizontal offsets,
     * e.g. from (0,0) with 5, 2, 8, 3 the pen visits (0,5), (2,5), (2,8), (5,8).
     */
    public static void appendZigzagLeft(PathBuilder b, float y1, float x1, float y2, float x2) {
        b.verticalLineTo(y1);
        b.horizontalLineToRelative(x1);
        b.verticalLineTo(y2);
        b.horizontalLineToRelative(x2);
    }

    /**
     * Only the first vertical move is relative; x1, y2 and x2 are absolute targets, the opposite
     * mix to appendZigzagLeft for the horizontal moves.
     */
    public static void appendZigzagRight(PathBuilder b, float y1, float x1, float y2, float x2) {
        b.verticalLineToRelative(y1);
        b.horizontalLineTo(x1);
        b.verticalLineTo(y2);
        b.horizontalLineTo(x2);
    }

    public static void appendLineRelative(PathBuilder b, float x1, float y1, float y2, float x2) {
        b.lineToRelative(x1, y1);
        b.verticalLineToRelative(y2);
        b.horizontalLineTo(x2);
    }

    public static void appendRelativeVertical(PathBuilder b, float y1, float x1, float y2) {
        b.verticalLineToRelative(y1);
        b.horizontalLineToRelative(x1);
        b.verticalLineTo(y2);
    }

    /**
     * Same as appendRelativeVertical except that x1 is an absolute x rather than an offset.
     */
    public static void appendVerticalSteps(PathBuilder b, float y1, float x1, float y2) {
        b.verticalLineToRelative(y1);
        b.horizontalLineTo(x1);
        b.verticalLineTo(y2);
    }

    public static void appendTriangleClose(PathBuilder b, float x1, float y1, float x2, float y2) {
        b.lineToRelative(x1, y1);
        b.lineTo(x2, y2);
        b.close();
    }

    public static void appendClosedSteps(PathBuilder b, float x, float y, float x1, float y1) {
        b.horizontalLineToRelative(x);
        b.verticalLineToRelative(y);
        b.horizontalLineTo(x1);
        b.verticalLineTo(y1);
        b.close();
    }

    /**
     * dx and dy are offsets, ex and ey absolute targets, e.g. from (1,1) with 2, 3, 0, 0 the pen
     * visits (3,1), (3,4), (0,4), (0,0).
     */
    public static void appendHorizontalSteps(PathBuilder b, float dx, float dy, float ex, float ey) {
        b.horizontalLineToRelative(dx);
        b.verticalLineToRelative(dy);
        b.horizontalLineTo(ex);
        b.verticalLineTo(ey);
    }

    public static void appendHorizontalClose(PathBuilder b, float dx, float ex, float ey) {
        b.horizontalLineToRelative(dx);
        b.lineTo(ex, ey);
        b.close();
    }

    public static void appendVerticalClosed(PathBuilder b, float y1, float x1, float y2) {
        b.verticalLineToRelative(y1);
        b.horizontalLineTo(x1);
        b.verticalLineTo(y2);
        b.close();
    }

    public static void appendRelativeStep(PathBuilder b, float y1, float x1, float x2, float x3) {
        b.verticalLineToRelative(y1);
        b.horizontalLineToRelative(x1);
        b.lineToRelative(x2, x3);
    }

    public static void appendHorizontalVertical(PathBuilder b, float x1, float y1, float x2, float y2) {
        b.horizontalLineTo(x1);
        b.verticalLineTo(y1);
        b.horizontalLineTo(x2);
        b.verticalLineToRelative(y2);
    }

    /**
     * The second argument is the start y whatever its name, e.g. 0, 0, 4, 6 moves to (0,0), then
     * lines to (4,0) and (4,6).
     */
    public static PathBuilder createHorizontalPath(float x1, float x2, float x3, float y1) {
        PathBuilder b = new PathBuilder();
        b.moveTo(x1, x2);
        b.horizontalLineTo(x3);
        b.verticalLineTo(y1);
        return b;
    }

    /**
     * The last two arguments form a relative line: y2 is its x offset and x3 its y offset.
     */
    public static PathBuilder createVerticalPath(float x1, float x2, float y1, float y2, float x3) {
        PathBuilder b = new PathBuilder();
        b.moveTo(x1, x2);
        b.verticalLineTo(y1);
        b.lineToRelative(y2, x3);
        return b;
    }

    public static PathBuilder createLineHorizontal(float x1, float x2, float x3, float y1, float y2) {
        PathBuilder b = new PathBuilder();
        b.moveTo(x1, x2);
        b.lineTo(x3, y1);
        b.horizontalLineTo(y2);
        return b;
    }

    public static PathBuilder createRelativePath(float x1, float x2, float dx, float dy, float x3) {
        PathBuilder b = new PathBuilder();
        b.moveTo(x1, x2);
        b.horizontalLineToRelative(dx);
        b.verticalLineToRelative(dy);
        b.horizontalLineTo(x3);
        return b;
    }

    public static PathBuilder createLinePath(float x1, float x2, float x3, float y1, float x4) {
        PathBuilder b = new PathBuilder();
        b.moveTo(x1, x2);
        b.lineTo(x3, y1);
        b.horizontalLineToRelative(x4);
        return b;
    }

    /**
     * lineTo takes y1 as x and y2 as y, and x2 is an absolute y target, whatever the names
     * suggest.
     */
    public static List finishLinePath(PathBuilder b, float y1, float y2, float x1, float x2) {
        b.lineTo(y1, y2);
        b.horizontalLineTo(x1);
        b.verticalLineTo(x2);
        b.close();
        return b.getNodes();
    }

    public static List finishLineClosed(PathBuilder b, float y1, float x1, float x2) {
        b.lineTo(y1, x1);
        b.horizontalLineTo(x2);
        b.close();
        return b.getNodes();
    }

    public static List finishVerticalPath(PathBuilder b, float x1, float y1) {
        b.verticalLineTo(x1);
        b.horizontalLineTo(y1);
        b.close();
        return b.getNodes();
    }

    public static List finishVerticalRelative(PathBuilder b, float x1, float x2) {
        b.verticalLineTo(x1);
        b.horizontalLineToRelative(x2);
        b.close();
        return b.getNodes();
    }

    public static List finishRelativePath(PathBuilder b, float x1, float y1, float x2) {
        b.verticalLineToRelative(x1);
        b.horizontalLineToRelative(y1);
        b.verticalLineTo(x2);
        b.close();
        return b.getNodes();
    }

    public static List finishHorizontalLine(PathBuilder b, float x1, float y1, float x2) {
        b.horizontalLineTo(x1);
        b.lineTo(y1, x2);
        b.close();
        return b.getNodes();
    }

    public static List finishRelativeZigzag(PathBuilder b, float x1, float x2, float x3) {
        b.verticalLineToRelative(x1);
        b.horizontalLineToRelative(x2);
        b.verticalLineToRelative(x3);
        b.close();
        return b.getNodes();
    }

    /**
     * Joins val and val2 into the message and logs it under tag at debug level; the tag comes last
     * in the parameter list, unlike Log.d.
     */
    public static void logDebug(String val, String val2, String tag) {
        Log.d(tag, new StringBuilder(val).append(val2).toString());
    }

    public static void logWarning(String val, String val2, String tag) {
        Log.w(tag, new StringBuilder(val).append(val2).toString());
    }

    /**
     * unsupported() is declared in Kotlin to return Nothing, so control is not expected to reach
     * the return; the returned KotlinNothingValueException lets callers write throw
     * throwUnsupported() where an expression is needed.
     */
    public static KotlinNothingValueException throwUnsupported() {
        SnapshotStateMapKt.unsupported();
        return new KotlinNothingValueException();
    }
}
