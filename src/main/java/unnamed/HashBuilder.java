/*
 * Static helpers that batch Compose vector PathBuilder commands, assemble strings and running hash
 * values, and translate fragment view visibility states. The path helpers come in three shapes:
 * some create a new builder with a moveTo and return it, some append a fixed run of absolute or
 * relative commands to a caller's builder, and some append commands ending in close and return the
 * builder's node list. A shape can therefore be built from one starter, any number of appenders
 * and one finishing call. The visibility helpers share one numbering: 1 REMOVED, 2 VISIBLE, 3
 * GONE, 4 INVISIBLE, which toVisibilityState produces and describeVisibilityState prints.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.text.TextStyle;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

public abstract class HashBuilder {
    /**
     * The relative horizontal step is measured from where the vertical line ends, so (1, 2, 10, 5)
     * moves to (1, 2), draws down to (1, 10), then draws to (6, 10).
     */
    public static void moveToVerticalToHorizontalBy(PathBuilder builder, float x, float y, float toY, float dx) {
        builder.moveTo(x, y);
        builder.verticalLineTo(toY);
        builder.horizontalLineToRelative(dx);
    }

    /**
     * Returns a fresh builder whose first subpath starts at (x, y); the vertical line keeps lineX,
     * so (0, 0, 4, 4, 9) ends at (4, 9).
     */
    public static PathBuilder startMoveToLineToVerticalTo(float x, float y, float lineX, float lineY, float toY) {
        PathBuilder builder = new PathBuilder();
        builder.moveTo(x, y);
        builder.lineTo(lineX, lineY);
        builder.verticalLineTo(toY);
        return builder;
    }

    public static void lineByHorizontalToVerticalTo(PathBuilder builder, float dx, float dy, float toX, float toY) {
        // Only this first segment is relative to the pen; the next two are absolute, so (2, 3, 10,
        // 20) from (1, 1) passes (3, 4) and (10, 4) and ends at (10, 20).
        builder.lineToRelative(dx, dy);
        builder.horizontalLineTo(toX);
        builder.verticalLineTo(toY);
    }

    public static void lineToVerticalByHorizontalByClose(PathBuilder builder, float x, float y, float dy, float dx) {
        builder.lineTo(x, y);
        builder.verticalLineToRelative(dy);
        builder.horizontalLineToRelative(dx);
        // close draws back to the start of the current subpath after the two relative legs.
        builder.close();
    }

    public static void verticalByCloseMoveToVerticalBy(PathBuilder builder, float dy, float x, float y, float nextDy) {
        builder.verticalLineToRelative(dy);
        // The current subpath is closed before the moveTo, so the second vertical segment starts a
        // separate subpath at (x, y).
        builder.close();
        builder.moveTo(x, y);
        builder.verticalLineToRelative(nextDy);
    }

    public static void horizontalByCloseMoveToHorizontalBy(PathBuilder builder, float dx, float x, float y, float nextDx) {
        builder.horizontalLineToRelative(dx);
        // Same pattern as the vertical variant above, on the horizontal axis.
        builder.close();
        builder.moveTo(x, y);
        builder.horizontalLineToRelative(nextDx);
    }

    /**
     * Maps 1, 2 and 3 to NONE, ADDING and REMOVING; any other value, including 0, yields the text
     * "null" rather than a null reference.
     */
    public static String describeLifecycleImpact(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    return "null";
                }
                return "REMOVING";
            }
            return "ADDING";
        }
        return "NONE";
    }

    public static final void applyState(int state, View view) {
        // Branches on the ordinal from EnumOrdinals, not on state itself: ordinal 0 detaches the
        // view, 1 to 3 set VISIBLE, GONE and INVISIBLE, and any other ordinal changes nothing.
        int ordinal = EnumOrdinals.ordinal(state);
        if (ordinal != 0) {
            if (ordinal == 1) {
                // Level 2 is Log.VERBOSE, the priority used by the log call below.
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
                }
                view.setVisibility(View.VISIBLE);
                return;
            }
            if (ordinal == 2) {
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
                }
                view.setVisibility(View.GONE);
                return;
            }
            if (ordinal == 3) {
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                }
                view.setVisibility(View.INVISIBLE);
                return;
            }
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            // A view with no parent is left alone, so detaching an already detached view does
            // nothing.
            if (parent != null) {
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager",
                            "SpecialEffectsController: Removing view " + view + " from container " + parent);
                }
                parent.removeView(view);
            }
        }
    }

    /**
     * Converts a View visibility constant (0 VISIBLE, 4 INVISIBLE, 8 GONE) to the shared codes: 0
     * gives 2, 8 gives 3 and 4 gives 4.
     */
    public static int toVisibilityState(int i) {
        if (i == 0) {
            return 2;
        }
        if (i != 4) {
            if (i == 8) {
                return 3;
            }
            // Any other value is logged and mapped to 0, which describeVisibilityState prints as
            // "null".
            Logger2.logMessage("Unknown visibility " + i);
            return 0;
        }
        return 4;
    }

    public static int effectiveVisibilityState(View view) {
        // A VISIBLE view with alpha 0 is reported as 4, the INVISIBLE code; alpha 0 with
        // visibility 8 still goes through toVisibilityState and gives 3.
        return (view.getAlpha() != 0.0f || view.getVisibility() != 0) ? toVisibilityState(view.getVisibility()) : 4;
    }

    public static String describeVisibilityState(int i) {
        // Read from the inside out: 1 REMOVED, 2 VISIBLE, 3 GONE, 4 INVISIBLE, anything else the
        // text "null".
        return i != 1 ? i != 2 ? i != 3 ? i != 4 ? "null" : "INVISIBLE" : "GONE" : "VISIBLE" : "REMOVED";
    }

    public static final boolean isNonFipsCompatible(int i) {
        // The argument is not consulted; the result is true exactly when the FIPS-only policy is
        // off.
        return !FipsPolicy.isFipsOnly();
    }

    // In FIPS-only mode this is only allowed on a FIPS build of Conscrypt.
    public static final boolean isBoringSslCompatible(int i) {
        // Outside FIPS-only mode no check is made and the method returns true.
        if (FipsPolicy.isFipsOnly()) {
            Boolean fipsBuild;
            try {
                // Looked up by reflection, so there is no compile-time link to Conscrypt; the
                // static no-argument method is invoked with a null receiver.
                fipsBuild = (Boolean) Class.forName("org.conscrypt.Conscrypt")
                        .getMethod("isBoringSslFIPSBuild", (Class<?>[]) null)
                        .invoke(null, (Object[]) null);
            } catch (Exception e) {
                // Any failure, such as the class or method being absent, counts as a non-FIPS
                // build, so the method returns false.
                FipsPolicy.logger.info("Conscrypt is not available or does not support checking for FIPS build.");
                fipsBuild = Boolean.FALSE;
            }
            if (!fipsBuild) {
                return false;
            }
        }
        return true;
    }

    public static float multiplyAddMultiply(float value, float scale, float offset, float factor) {
        // For example, (2, 3, 1, 4) gives (2 * 3 + 1) * 4 = 28.
        return (value * scale + offset) * factor;
    }

    public static int hashWithStyle(int hash, int multiplier, TextStyle style) {
        // Folds one more field into a running hash by adding and then multiplying; int arithmetic
        // wraps silently on overflow.
        return (style.hashCode() + hash) * multiplier;
    }

    public static int hashWithString(int hash, int multiplier, String s) {
        // For example, hash 0, multiplier 31 and "a" give (97 + 0) * 31 = 3007.
        return (s.hashCode() + hash) * multiplier;
    }

    public static int hashWithBoolean(int hash, int multiplier, boolean z) {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so (1, 31, true) yields 1232 *
        // 31 = 38192.
        return (Boolean.hashCode(z) + hash) * multiplier;
    }

    public static int lengthOf(CharSequence sequence, Function1 function) {
        return sequence.length();
    }

    public static int mapCapacityAtLeast(Iterable iterable, int minimum) {
        // Takes the collection size, or 10 when the iterable is not a Collection, scales it with
        // MapsKt.mapCapacity for a 0.75 load factor, then raises it to minimum; six elements give
        // 6 / 0.75 + 1 = 9, which a minimum of 16 lifts to 16.
        return RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable, 10)), minimum);
    }

    public static PathBuilder startMoveToLineByVerticalBy(float x, float y, float dx, float dy, float nextDy) {
        PathBuilder builder = new PathBuilder();
        builder.moveTo(x, y);
        // Relative to (x, y), so (1, 1, 2, 2, 5) passes (3, 3) and ends at (3, 8).
        builder.lineToRelative(dx, dy);
        builder.verticalLineToRelative(nextDy);
        return builder;
    }

    public static Object applyToCharAt(CharSequence sequence, int index, Function1 function) {
        // charAt throws for an index outside 0 until length; the char is boxed for the generic
        // invoke.
        return function.invoke(sequence.charAt(index));
    }

    public static String concatWithTwoInts(int first, int second, String prefix, String separator) {
        // Appends in the order prefix, first, separator, second, so (3, 4, "a=", ",") gives
        // "a=3,4".
        return new StringBuilder(prefix).append(first).append(separator).append(second).toString();
    }

    public static String concatWithInt(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * Mutates the caller's builder and returns its whole content, including anything it already
     * held.
     */
    public static String appendFourAndBuild(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder.toString();
    }

    public static StringBuilder builderWithLong(String prefix, long value, String suffix) {
        // Returns the builder rather than a String so callers can keep appending.
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder builderOfFive(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }

    public static List horizontalByLineByCloseNodes(PathBuilder builder, float dx, float lineDx, float lineDy) {
        builder.horizontalLineToRelative(dx);
        builder.lineToRelative(lineDx, lineDy);
        // The returned list holds every node in the builder, not only the ones added here.
        builder.close();
        return builder.getNodes();
    }

    public static List horizontalByVerticalByLineToCloseNodes(PathBuilder builder, float dx, float dy, float x, float y) {
        builder.horizontalLineToRelative(dx);
        builder.verticalLineToRelative(dy);
        builder.lineTo(x, y);
        builder.close();
        return builder.getNodes();
    }

    public static void lineByVerticalToHorizontalToClose(PathBuilder builder, float dx, float dy, float toY, float toX) {
        builder.lineToRelative(dx, dy);
        builder.verticalLineTo(toY);
        builder.horizontalLineTo(toX);
        // close joins back to the subpath start after the absolute horizontal line.
        builder.close();
    }

    /**
     * Same appends as appendFourAndBuild, but the builder is left open and nothing is returned.
     */
    public static void appendFour(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    public static PathBuilder startMoveToVerticalByLineBy(float x, float y, float dy, float lineDx, float lineDy) {
        PathBuilder builder = new PathBuilder();
        builder.moveTo(x, y);
        builder.verticalLineToRelative(dy);
        builder.lineToRelative(lineDx, lineDy);
        return builder;
    }

    /**
     * Only dx is relative; toX, toY and nextToY are absolute coordinates.
     */
    public static List horizontalToVerticalToHorizontalByVerticalToCloseNodes(PathBuilder builder, float toX, float toY, float dx, float nextToY) {
        builder.horizontalLineTo(toX);
        builder.verticalLineTo(toY);
        builder.horizontalLineToRelative(dx);
        builder.verticalLineTo(nextToY);
        builder.close();
        return builder.getNodes();
    }

    public static void horizontalByLineByVerticalTo(PathBuilder builder, float dx, float lineDx, float lineDy, float toY) {
        builder.horizontalLineToRelative(dx);
        builder.lineToRelative(lineDx, lineDy);
        builder.verticalLineTo(toY);
    }

    public static PathBuilder startMoveToVerticalByHorizontalByVerticalBy(float x, float y, float dy, float dx, float nextDy) {
        PathBuilder builder = new PathBuilder();
        builder.moveTo(x, y);
        builder.verticalLineToRelative(dy);
        builder.horizontalLineToRelative(dx);
        builder.verticalLineToRelative(nextDy);
        return builder;
    }
}
