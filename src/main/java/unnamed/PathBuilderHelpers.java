/*
 * Static shortcuts that append fixed sequences of commands to a Compose vector PathBuilder.
 * Methods named build create a new builder and return it for further commands, void methods extend
 * a builder in place, and methods returning a List finish the path and return its nodes. Each
 * helper issues its commands strictly in parameter order, so every relative step is measured from
 * the pen position left by the command before it. A few helpers cover other repeated steps: string
 * appending, a null-check failure, composition node setup and a remembered value update.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.internal.InlineClassHelperKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;

import java.util.List;

import kotlin.KotlinNothingValueException;
import kotlin.jvm.functions.Function2;

public abstract class PathBuilderHelpers {
    /**
     * Draws an absolute vertical, a relative diagonal, then a relative vertical. For example, from
     * pen (2,0) with 5, 1, 1, 3 the pen passes (2,5) and (3,6) and ends at (3,9).
     */
    public static void appendVerticalDiagonalVertical(PathBuilder pathBuilder, float startY, float dx, float dy, float endDy) {
        pathBuilder.verticalLineTo(startY);
        pathBuilder.lineToRelative(dx, dy);
        pathBuilder.verticalLineToRelative(endDy);
    }

    /**
     * Mirrors the helper above with the relative step first and the absolute step last, so the
     * final y equals endY whatever startDy and dy were.
     */
    public static void appendRelVerticalDiagonalVertical(PathBuilder pathBuilder, float startDy, float dx, float dy, float endY) {
        pathBuilder.verticalLineToRelative(startDy);
        pathBuilder.lineToRelative(dx, dy);
        pathBuilder.verticalLineTo(endY);
    }

    /**
     * Starts a new subpath, and only the last step is relative, measured from (endX, startY).
     */
    public static void moveHorizontalVerticalRel(PathBuilder pathBuilder, float startX, float startY, float endX, float endDy) {
        pathBuilder.moveTo(startX, startY);
        pathBuilder.horizontalLineTo(endX);
        pathBuilder.verticalLineToRelative(endDy);
    }

    /**
     * Closes the current subpath after the vertical step, so the horizontal line belongs to the
     * new subpath opened at (moveX, moveY).
     */
    public static void closeAndMoveHorizontal(PathBuilder pathBuilder, float verticalY, float moveX, float moveY, float horizontalX) {
        pathBuilder.verticalLineTo(verticalY);
        pathBuilder.close();
        pathBuilder.moveTo(moveX, moveY);
        pathBuilder.horizontalLineTo(horizontalX);
    }

    /**
     * Computes (value - sourceStart) * sourceRange + targetStart, so sourceRange acts as a scale
     * factor rather than a span. For example, 0.5 with 0.25, 2 and 10 gives 10.5.
     */
    public static float mapLinearValue(float value, float sourceStart, float sourceRange, float targetStart) {
        return (value - sourceStart) * sourceRange + targetStart;
    }

    /**
     * Returns a fresh builder holding a move and one horizontal line, ready for more commands.
     */
    public static PathBuilder buildMoveHorizontal(float moveX, float moveY, float horizontalX) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(moveX, moveY);
        pathBuilder.horizontalLineTo(horizontalX);
        return pathBuilder;
    }

    public static PathBuilder buildMoveLineRelative(float moveX, float moveY, float lineDx, float lineDy) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(moveX, moveY);
        pathBuilder.lineToRelative(lineDx, lineDy);
        return pathBuilder;
    }

    /**
     * From (1,1) with 4, 6 and -3, the pen passes (4,1) and (4,6) and ends at (1,6).
     */
    public static PathBuilder buildMoveHorizontalVerticalRel(float moveX, float moveY, float horizontalX, float verticalY, float horizontalDx) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(moveX, moveY);
        pathBuilder.horizontalLineTo(horizontalX);
        pathBuilder.verticalLineTo(verticalY);
        pathBuilder.horizontalLineToRelative(horizontalDx);
        return pathBuilder;
    }

    /**
     * Returns the builder's whole contents after appending, not just the two new parts, and the
     * caller's builder is changed as well.
     */
    public static String appendFloatAndChar(StringBuilder builder, float value, char suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Follows the same pattern as the helper above, for an int value and a string suffix.
     */
    public static String appendIntAndString(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Closing returns the pen to the subpath start. The list holds every node in the builder,
     * including commands added before this call.
     */
    public static List closeWithHorizontalNodes(PathBuilder pathBuilder, float horizontalX) {
        pathBuilder.horizontalLineTo(horizontalX);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    public static List relHorizontalVerticalClose(PathBuilder pathBuilder, float horizontalDx, float verticalY) {
        pathBuilder.horizontalLineToRelative(horizontalDx);
        pathBuilder.verticalLineTo(verticalY);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    /**
     * The message goes to the null-check failure helper, and the returned exception lets callers
     * write a throw statement around this call.
     */
    public static KotlinNothingValueException throwNullCheckException(String message) {
        InlineClassHelperKt.throwIllegalStateExceptionForNullCheck(message);
        return new KotlinNothingValueException();
    }

    /**
     * Sets the measure policy through applier and the resolved locals through localsComposer, then
     * returns the composite-key-hash setter for the caller to apply next.
     */
    public static Function2 setMeasurePolicyAndLocals(ComposeUiNode.Companion companion, Composer applier, MeasurePolicy measurePolicy, Composer localsComposer, CompositionLocalMap localMap) {
        Updater.set_impl(applier, measurePolicy, companion.getSetMeasurePolicy());
        Updater.set_impl(localsComposer, localMap, companion.getSetResolvedCompositionLocals());
        return companion.getSetCompositeKeyHash();
    }

    /**
     * Goes relative, then relative, then absolute, so only the final x is fixed.
     */
    public static void horizontalRelVerticalRelHorizontal(PathBuilder pathBuilder, float horizontalDx1, float verticalDy, float horizontalX2) {
        pathBuilder.horizontalLineToRelative(horizontalDx1);
        pathBuilder.verticalLineToRelative(verticalDy);
        pathBuilder.horizontalLineTo(horizontalX2);
    }

    /**
     * Closes first, so the move starts a fresh subpath before the relative horizontal and absolute
     * vertical steps.
     */
    public static void closeMoveHorizontalRelVertical(PathBuilder pathBuilder, float moveX, float moveY, float horizontalDx, float verticalY) {
        pathBuilder.close();
        pathBuilder.moveTo(moveX, moveY);
        pathBuilder.horizontalLineToRelative(horizontalDx);
        pathBuilder.verticalLineTo(verticalY);
    }

    /**
     * Stores the boxed key in the remembered slot before applying remember with key2. The
     * parameter named remember is the setter being applied, not a remembered value.
     */
    public static void rememberAndApply(Function2 remember, int key, Composer applier, int key2) {
        applier.updateRememberedValue(key);
        applier.apply(key2, remember);
    }

    /**
     * From (0,0) with 0, 0, 3, 2, 4, the pen passes (3,0) and (3,2) and ends at (7,2).
     */
    public static PathBuilder buildMoveHorizontalVerticalRelHorizontalRel(float moveX, float moveY, float horizontalX1, float verticalDy, float horizontalDx2) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(moveX, moveY);
        pathBuilder.horizontalLineTo(horizontalX1);
        pathBuilder.verticalLineToRelative(verticalDy);
        pathBuilder.horizontalLineToRelative(horizontalDx2);
        return pathBuilder;
    }

    public static List closeHorizontalVerticalNodes(PathBuilder pathBuilder, float horizontalX, float verticalY) {
        pathBuilder.horizontalLineTo(horizontalX);
        pathBuilder.verticalLineTo(verticalY);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    /**
     * Ends at the absolute verticalY and closes the subpath.
     */
    public static void verticalRelHorizontalRelVerticalClose(PathBuilder pathBuilder, float verticalDy, float horizontalDx, float verticalY) {
        pathBuilder.verticalLineToRelative(verticalDy);
        pathBuilder.horizontalLineToRelative(horizontalDx);
        pathBuilder.verticalLineTo(verticalY);
        pathBuilder.close();
    }

    /**
     * Alternates relative vertical and absolute horizontal steps. From (1,1) with 2, 5, -1, 0, the
     * pen visits (1,3), (5,3) and (5,2) and ends at (0,2).
     */
    public static void alternatingVerticalHorizontal(PathBuilder pathBuilder, float startDy, float horizontalX1, float middleDy, float horizontalX2) {
        pathBuilder.verticalLineToRelative(startDy);
        pathBuilder.horizontalLineTo(horizontalX1);
        pathBuilder.verticalLineToRelative(middleDy);
        pathBuilder.horizontalLineTo(horizontalX2);
    }

    public static void moveRelativeHorizontalVertical(PathBuilder pathBuilder, float moveX, float moveY, float horizontalDx, float verticalDy) {
        pathBuilder.moveTo(moveX, moveY);
        pathBuilder.horizontalLineToRelative(horizontalDx);
        pathBuilder.verticalLineToRelative(verticalDy);
    }

    /**
     * Closes after the vertical step, so the relative horizontal is measured from the new start
     * point.
     */
    public static void closeMoveHorizontalRel(PathBuilder pathBuilder, float verticalY, float moveX, float moveY, float horizontalDx) {
        pathBuilder.verticalLineTo(verticalY);
        pathBuilder.close();
        pathBuilder.moveTo(moveX, moveY);
        pathBuilder.horizontalLineToRelative(horizontalDx);
    }

    /**
     * Closes the subpath, opens a new one and draws a line to an absolute point.
     */
    public static void closeMoveLineTo(PathBuilder pathBuilder, float moveX, float moveY, float lineX, float lineY) {
        pathBuilder.close();
        pathBuilder.moveTo(moveX, moveY);
        pathBuilder.lineTo(lineX, lineY);
    }

    /**
     * Alternates absolute vertical and horizontal steps, then closes back to the subpath start.
     */
    public static void verticalHorizontalVerticalClose(PathBuilder pathBuilder, float startY, float horizontalX, float endY) {
        pathBuilder.verticalLineTo(startY);
        pathBuilder.horizontalLineTo(horizontalX);
        pathBuilder.verticalLineTo(endY);
        pathBuilder.close();
    }

    /**
     * Only middleY is absolute, and the other three steps move from the current pen position.
     */
    public static void relVerticalHorizontalRel(PathBuilder pathBuilder, float startDy, float horizontalDx, float middleY, float endDx) {
        pathBuilder.verticalLineToRelative(startDy);
        pathBuilder.horizontalLineToRelative(horizontalDx);
        pathBuilder.verticalLineTo(middleY);
        pathBuilder.horizontalLineToRelative(endDx);
    }

    /**
     * Leaves the pen at the new start point with an empty open subpath.
     */
    public static void horizontalCloseMoveTo(PathBuilder pathBuilder, float horizontalX, float moveX, float moveY) {
        pathBuilder.horizontalLineTo(horizontalX);
        pathBuilder.close();
        pathBuilder.moveTo(moveX, moveY);
    }

    public static void horizontalVerticalRelLineRel(PathBuilder pathBuilder, float horizontalX, float verticalDy, float lineDx, float lineDy) {
        pathBuilder.horizontalLineTo(horizontalX);
        pathBuilder.verticalLineToRelative(verticalDy);
        pathBuilder.lineToRelative(lineDx, lineDy);
    }

    /**
     * Only horizontalDx is relative, so the end point is fixed at (endX, middleY).
     */
    public static void verticalHorizontalRelVerticalHorizontal(PathBuilder pathBuilder, float startY, float horizontalDx, float middleY, float endX) {
        pathBuilder.verticalLineTo(startY);
        pathBuilder.horizontalLineToRelative(horizontalDx);
        pathBuilder.verticalLineTo(middleY);
        pathBuilder.horizontalLineTo(endX);
    }

    /**
     * Closes the subpath, opens a new one and draws a line relative to the move point.
     */
    public static void closeMoveLineRelative(PathBuilder pathBuilder, float moveX, float moveY, float lineDx, float lineDy) {
        pathBuilder.close();
        pathBuilder.moveTo(moveX, moveY);
        pathBuilder.lineToRelative(lineDx, lineDy);
    }
}
