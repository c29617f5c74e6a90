/*
 * Static helpers that append fixed runs of commands to a Compose PathBuilder, plus small string,
 * map, unsigned-int, exception and Compose node-setup helpers. The path helpers mutate the
 * caller's builder in order: each relative command measures from the point the previous command
 * left, and a moveTo starts a new subpath. Helpers ending in close() return getNodes(), which
 * holds every node the builder has collected, including any added before the call. The create
 * helpers start a fresh builder and return it open for more commands.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.util.ListUtilsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.KotlinNothingValueException;
import kotlin.UInt;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;

public abstract class PathShapeUtils {

    /**
     * Example: lineTo(1, 2), then horizontalLineTo(5) reaches (5, 2), then
     * verticalLineToRelative(3) ends at (5, 5).
     */
    public static void lineHorizontalVertical(PathBuilder builder, float x1, float y1, float x2, float y2) {
        builder.lineTo(x1, y1);
        builder.horizontalLineTo(x2);
        builder.verticalLineToRelative(y2);
    }

    /**
     * The horizontal step here is relative: from (1, 2) with x2 = 4 it reaches (5, 2).
     */
    public static List closeLineHorizontalVerticalNodes(
        PathBuilder builder, float x1, float y1, float x2, float y2) {
        builder.lineTo(x1, y1);
        builder.horizontalLineToRelative(x2);
        builder.verticalLineToRelative(y2);
        builder.close();
        return builder.getNodes();
    }

    /**
     * The moveTo breaks the stroke, so the two horizontal lines belong to separate subpaths.
     */
    public static void horizontalMoveHorizontal(
        PathBuilder builder, float x1, float x2, float y, float x3) {
        builder.horizontalLineTo(x1);
        builder.moveTo(x2, y);
        builder.horizontalLineTo(x3);
    }

    /**
     * Example: range 3..9 with base 5 gives 14; the int sum wraps on overflow.
     */
    public static int addRangeEnd(int base, IntRange range) {
        return range.getEndInclusive().intValue() + base;
    }

    /**
     * Works on the raw 32-bit value, so the sum wraps modulo 2^32: the largest UInt plus 1 gives
     * 0.
     */
    public static int addUnsignedInt(UInt uint, int value) {
        return UInt.constructor_impl(uint.unbox_impl() + value);
    }

    /**
     * Example: (0, 0, 4, 1, 2) moves to (0, 0), draws to (4, 0), then draws relatively to (5, 2).
     */
    public static PathBuilder createRelativeLinePath(float x1, float y1, float x2, float y2, float y3) {
        PathBuilder builder = new PathBuilder();
        builder.moveTo(x1, y1);
        builder.horizontalLineTo(x2);
        builder.lineToRelative(y2, y3);
        return builder;
    }

    /**
     * Example: ("id", 12, ')') gives "id12)".
     */
    public static String concatStringIntChar(String prefix, int body, char suffix) {
        return new StringBuilder(prefix).append(body).append(suffix).toString();
    }

    /**
     * Appends into the caller's builder, so the result also holds whatever target contained
     * before.
     */
    public static String appendThreeStrings(StringBuilder target, String a, String b, String c) {
        target.append(a);
        target.append(b);
        target.append(c);
        return target.toString();
    }

    /**
     * The boolean is written as true or false before the suffix.
     */
    public static String appendBooleanAndString(
        StringBuilder target, boolean body, String suffix) {
        target.append(body);
        target.append(suffix);
        return target.toString();
    }

    /**
     * Any list already stored under key is replaced; the empty list is returned so the caller can
     * fill it in place.
     */
    public static ArrayList putNewLinkedList(LinkedHashMap target, Object key) {
        ArrayList value = new ArrayList<>();
        target.put(key, value);
        return value;
    }

    public static ArrayList putNewList(Map map, Object key) {
        ArrayList value = new ArrayList<>();
        map.put(key, value);
        return value;
    }

    public static List closeVerticalHorizontalRelative(PathBuilder builder, float y1, float x2) {
        builder.verticalLineToRelative(y1);
        builder.horizontalLineToRelative(x2);
        builder.close();
        return builder.getNodes();
    }

    public static List closeRelativeLineHorizontal(PathBuilder builder, float y1, float x2, float y2) {
        builder.lineToRelative(y1, x2);
        builder.horizontalLineTo(y2);
        builder.close();
        return builder.getNodes();
    }

    public static List closeHorizontalRelativeLine(
        PathBuilder builder, float y1, float x2, float y2, float x3) {
        builder.horizontalLineToRelative(y1);
        builder.lineToRelative(x2, y2);
        builder.horizontalLineTo(x3);
        builder.close();
        return builder.getNodes();
    }

    /**
     * The library call throws, so the return is never reached; the exception type only lets
     * callers place this call after throw.
     */
    public static KotlinNothingValueException throwNoSuchElement(String message) {
        ListUtilsKt.throwNoSuchElementException(message);
        return new KotlinNothingValueException();
    }

    /**
     * Applies the composite key hash through Updater.init on the first composer, then runs
     * Updater.reconcile with the deactivated-node assertion on the second, and returns the
     * setModifier setter for the caller.
     */
    public static Function2 initUpdaterAndSetModifier(
        ComposeUiNode.Companion companion,
        Composer composer,
        Integer compositeKeyHash,
        Composer reconcileComposer) {
        Updater.init_impl(composer, compositeKeyHash, companion.getSetCompositeKeyHash());
        Updater.reconcile_impl(
            reconcileComposer, companion.getApplyOnDeactivatedNodeAssertion());
        return companion.getSetModifier();
    }

    /**
     * Closing first ends the current subpath, so the moveTo point starts a new one instead of
     * being joined to the old one.
     */
    public static void closeMoveHorizontal(PathBuilder builder, float x1, float y1, float x2) {
        builder.close();
        builder.moveTo(x1, y1);
        builder.horizontalLineTo(x2);
    }

    public static void verticalRelativeLineRelativeHorizontal(
        PathBuilder builder, float y1, float x2, float y2, float x3) {
        builder.verticalLineToRelative(y1);
        builder.lineToRelative(x2, y2);
        builder.horizontalLineToRelative(x3);
    }

    /**
     * Example: (0, 0, 6, 2, 3) traces (0, 0), (6, 0), (6, 2), (9, 2) and leaves the path open.
     */
    public static PathBuilder createVerticalHorizontalPath(float x1, float y1, float x2, float y2, float y3) {
        PathBuilder builder = new PathBuilder();
        builder.moveTo(x1, y1);
        builder.horizontalLineTo(x2);
        builder.verticalLineToRelative(y2);
        builder.horizontalLineToRelative(y3);
        return builder;
    }

    public static List horizontalVerticalRelativeClose(PathBuilder builder, float x1, float x2) {
        builder.horizontalLineToRelative(x1);
        builder.verticalLineToRelative(x2);
        builder.close();
        return builder.getNodes();
    }

    public static List relativeLineVerticalClose(PathBuilder builder, float x1, float x2, float y1) {
        builder.lineToRelative(x1, x2);
        builder.verticalLineTo(y1);
        builder.close();
        return builder.getNodes();
    }

    public static List relativeLineAbsoluteLineClose(
        PathBuilder builder, float x1, float y1, float x2, float y2) {
        builder.lineToRelative(x1, y1);
        builder.lineTo(x2, y2);
        builder.close();
        return builder.getNodes();
    }

    /**
     * Same steps as closeLineHorizontalVerticalNodes but returns nothing; read the nodes from the
     * builder afterwards.
     */
    public static void lineHorizontalVerticalClose(PathBuilder builder, float x1, float y1, float x2, float y2) {
        builder.lineTo(x1, y1);
        builder.horizontalLineToRelative(x2);
        builder.verticalLineToRelative(y2);
        builder.close();
    }

    public static List relativeLineVerticalRelativeClose(
        PathBuilder builder, float x1, float x2, float y1) {
        builder.lineToRelative(x1, x2);
        builder.verticalLineToRelative(y1);
        builder.close();
        return builder.getNodes();
    }

    /**
     * The horizontal step is absolute here: from (1, 2) with x2 = 4 it reaches (4, 2), not (5, 2).
     */
    public static List lineHorizontalVerticalNodesClose(
        PathBuilder builder, float x1, float y1, float x2, float y2) {
        builder.lineTo(x1, y1);
        builder.horizontalLineTo(x2);
        builder.verticalLineToRelative(y2);
        builder.close();
        return builder.getNodes();
    }

    public static void relativeLineHorizontalVertical(
        PathBuilder builder, float x1, float y1, float x2, float y2) {
        builder.lineToRelative(x1, y1);
        builder.horizontalLineToRelative(x2);
        builder.verticalLineToRelative(y2);
    }

    public static List relativeLinesClose(PathBuilder builder, float x1, float y1, float x2, float y2) {
        builder.lineToRelative(x1, y1);
        builder.lineToRelative(x2, y2);
        builder.close();
        return builder.getNodes();
    }

    public static void horizontalRelativeLineHorizontal(
        PathBuilder builder, float x1, float x2, float y, float x3) {
        builder.horizontalLineToRelative(x1);
        builder.lineToRelative(x2, y);
        builder.horizontalLineTo(x3);
    }

    /**
     * The first segment goes to the absolute point (x1, x2); the second adds (y1, y2) to that
     * point.
     */
    public static List lineRelativeLineClose(PathBuilder builder, float x1, float x2, float y1, float y2) {
        builder.lineTo(x1, x2);
        builder.lineToRelative(y1, y2);
        builder.close();
        return builder.getNodes();
    }
}
