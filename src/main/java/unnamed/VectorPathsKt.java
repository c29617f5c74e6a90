/*
 * Bundles short fixed sequences of PathBuilder commands used to write vector paths, plus a few
 * unrelated one-line helpers. Each path helper appends its commands to the builder in the order
 * shown. Relative steps offset from the current point; absolute steps set a coordinate. The
 * buildVHRel, buildVHVRel and buildHVHRel helpers create a fresh builder that starts with moveTo.
 * Helpers returning a List end with close and return the builder's accumulated nodes. The builder
 * is mutated in place, so the call order across helpers decides the resulting path.
 */
package unnamed;

import android.util.Log;

import androidx.compose.foundation.text.selection.BaseTextPreparedSelection;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.node.LayoutNode;

import java.util.List;

import kotlin.jvm.functions.Function2;

public abstract class VectorPathsKt {
    /**
     * Absolute line to (f,f2), then relative horizontal and vertical steps. For example, (2,3,4,5)
     * ends at (6,8).
     */
    public static void lineToHVRel(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.lineTo(f, f2);
        pathBuilder.horizontalLineToRelative(f3);
        pathBuilder.verticalLineToRelative(f4);
    }

    /**
     * Two relative steps, then close back to the subpath start. moveTo then begins a new subpath
     * at (f3,f4).
     */
    public static void hvCloseMoveTo(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.horizontalLineToRelative(f);
        pathBuilder.verticalLineToRelative(f2);
        pathBuilder.close();
        pathBuilder.moveTo(f3, f4);
    }

    /**
     * Three relative steps, then an absolute x of f4 before closing.
     */
    public static void vhvhClose(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.verticalLineToRelative(f);
        pathBuilder.horizontalLineToRelative(f2);
        pathBuilder.verticalLineToRelative(f3);
        pathBuilder.horizontalLineTo(f4);
        pathBuilder.close();
    }

    /**
     * From (0,0) with (2,1,1,8), the points are (2,0), (3,1), then (8,1).
     */
    public static void hLineRelH(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.horizontalLineTo(f);
        pathBuilder.lineToRelative(f2, f3);
        pathBuilder.horizontalLineTo(f4);
    }

    /**
     * Resets the selection state's cached x as a side effect before returning the text length.
     */
    public static int textLengthAfterReset(BaseTextPreparedSelection baseTextPreparedSelection) {
        baseTextPreparedSelection.getState().resetCachedX();
        return baseTextPreparedSelection.getText$foundation().length();
    }

    /**
     * Reads the aggregate child kind set from the head of the node's modifier node chain.
     */
    public static int aggregateChildKinds(LayoutNode layoutNode) {
        return layoutNode.getNodes$ui().getHead$ui().getAggregateChildKindSet$ui();
    }

    /**
     * For example, (1,2,10,3) starts at (1,2), goes to (1,10), then ends at (4,10).
     */
    public static PathBuilder buildVHRel(float f, float f2, float f3, float f4) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(f, f2);
        pathBuilder.verticalLineTo(f3);
        pathBuilder.horizontalLineToRelative(f4);
        return pathBuilder;
    }

    /**
     * The vertical steps are relative and the horizontal step is absolute.
     */
    public static PathBuilder buildVHVRel(float f, float f2, float f3, float f4, float f5) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(f, f2);
        pathBuilder.verticalLineToRelative(f3);
        pathBuilder.horizontalLineTo(f4);
        pathBuilder.verticalLineToRelative(f5);
        return pathBuilder;
    }

    /**
     * The returned list holds every node added so far, not just these two.
     */
    public static List closeVRel(PathBuilder pathBuilder, float f) {
        pathBuilder.verticalLineToRelative(f);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    public static List closeLineRelH(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.lineToRelative(f, f2);
        pathBuilder.horizontalLineToRelative(f3);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    /**
     * Alternates relative horizontal steps with absolute vertical ones before closing.
     */
    public static List closeZigzag(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.horizontalLineToRelative(f);
        pathBuilder.verticalLineTo(f2);
        pathBuilder.horizontalLineToRelative(f3);
        pathBuilder.verticalLineTo(f4);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    /**
     * The close comes before moveTo, so (f2,f3) starts a separate subpath.
     */
    public static void closeVMove(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.verticalLineToRelative(f);
        pathBuilder.close();
        pathBuilder.moveTo(f2, f3);
    }

    public static void lineRelVH(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.lineToRelative(f, f2);
        pathBuilder.verticalLineToRelative(f3);
        pathBuilder.horizontalLineToRelative(f4);
    }

    /**
     * Joins message and detail with no separator. The exception's stack trace is logged under tag.
     */
    public static void logError(String message, String detail, String tag, Exception exc) {
        Log.e(tag, message + detail, exc);
    }

    /**
     * Runs the composable lambda with the composer and the int, then ends the node. The boolean
     * reports only whether tracing is active, not anything from the lambda.
     */
    public static boolean invokeGroupAndCheckTrace(Composer composer, int i, Function2 function2) {
        function2.invoke(composer, Integer.valueOf(i));
        composer.endNode();
        return ComposerKt.isTraceInProgress();
    }

    /**
     * Relative horizontal, absolute vertical, then relative horizontal from the start (f,f2).
     */
    public static PathBuilder buildHVHRel(float f, float f2, float f3, float f4, float f5) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(f, f2);
        pathBuilder.horizontalLineToRelative(f3);
        pathBuilder.verticalLineTo(f4);
        pathBuilder.horizontalLineToRelative(f5);
        return pathBuilder;
    }

    /**
     * A relative vertical step, then a relative diagonal (f2,f3), then close.
     */
    public static List closeVLineRel(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.verticalLineToRelative(f);
        pathBuilder.lineToRelative(f2, f3);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    /**
     * The first vertical and last horizontal steps are absolute; the middle two are relative.
     */
    public static List closeVHVH(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.verticalLineTo(f);
        pathBuilder.horizontalLineToRelative(f2);
        pathBuilder.verticalLineToRelative(f3);
        pathBuilder.horizontalLineTo(f4);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    /**
     * All three steps are relative; close then joins the subpath start.
     */
    public static void closeVHV(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.verticalLineToRelative(f);
        pathBuilder.horizontalLineToRelative(f2);
        pathBuilder.verticalLineToRelative(f3);
        pathBuilder.close();
    }

    /**
     * Closing first finishes the previous subpath before the new one starts at (f,f2) with two
     * relative steps.
     */
    public static void moveHVRelAfterClose(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.close();
        pathBuilder.moveTo(f, f2);
        pathBuilder.horizontalLineToRelative(f3);
        pathBuilder.verticalLineToRelative(f4);
    }

    /**
     * Like moveHVRelAfterClose, but the vertical step is absolute y=f3.
     */
    public static void moveVHRelAfterClose(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.close();
        pathBuilder.moveTo(f, f2);
        pathBuilder.verticalLineTo(f3);
        pathBuilder.horizontalLineToRelative(f4);
    }

    /**
     * Only the horizontal step is absolute.
     */
    public static void vHVRel(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.verticalLineToRelative(f);
        pathBuilder.horizontalLineTo(f2);
        pathBuilder.verticalLineToRelative(f3);
    }

    /**
     * Two absolute points plus the current point, then close, give three vertices.
     */
    public static void closeTriangle(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.lineTo(f, f2);
        pathBuilder.lineTo(f3, f4);
        pathBuilder.close();
    }

    /**
     * Absolute y and x, then a relative vertical step.
     */
    public static void vHRelAbs(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.verticalLineTo(f);
        pathBuilder.horizontalLineTo(f2);
        pathBuilder.verticalLineToRelative(f3);
    }

    /**
     * From (0,0) with (1,2,3,4), the points are (0,1), (2,1), (2,4), then (6,4).
     */
    public static void vhvhRel(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.verticalLineToRelative(f);
        pathBuilder.horizontalLineToRelative(f2);
        pathBuilder.verticalLineToRelative(f3);
        pathBuilder.horizontalLineToRelative(f4);
    }

    /**
     * The outer horizontal steps are absolute; the vertical step in between is relative.
     */
    public static void hVHAbs(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.horizontalLineTo(f);
        pathBuilder.verticalLineToRelative(f2);
        pathBuilder.horizontalLineTo(f3);
    }

    /**
     * The final diagonal is relative, by (f3,f4).
     */
    public static void vHLineRel(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.verticalLineToRelative(f);
        pathBuilder.horizontalLineTo(f2);
        pathBuilder.lineToRelative(f3, f4);
    }

    /**
     * Same steps as hVHAbs, followed by close.
     */
    public static void closeHVH(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.horizontalLineTo(f);
        pathBuilder.verticalLineToRelative(f2);
        pathBuilder.horizontalLineTo(f3);
        pathBuilder.close();
    }

    /**
     * The vertical step is absolute y=f4, after two relative steps.
     */
    public static void lineRelHV(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.lineToRelative(f, f2);
        pathBuilder.horizontalLineToRelative(f3);
        pathBuilder.verticalLineTo(f4);
    }

    /**
     * All three steps are absolute coordinates.
     */
    public static void hvhAbs(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.horizontalLineTo(f);
        pathBuilder.verticalLineTo(f2);
        pathBuilder.horizontalLineTo(f3);
    }
}
