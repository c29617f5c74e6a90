/*
 * Loads a state-dependent shape appearance from an XML selector resource and resolves the shape to
 * use. load finds the root start tag. When the root is a selector, it passes the parser to
 * parseItems. parseItems turns each item element into a shape plus a state spec and adds both to a
 * StateListBuilder. The constructor snapshots the builder's count, default shape, state arrays and
 * four corner entries. resolveShape lays the corner entries' default values over the default
 * shape. hasNonDefaultCorners tells whether anything varies with state.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import com.selrotec.R;

import java.io.IOException;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParserException;

public final class ShapeStateList {
    /**
     * Holds builder.size, the value load requires to be nonzero. hasNonDefaultCorners treats
     * values above 1 as state dependent.
     */
    public final int defaultColor;
    public final k93 defaultShape;
    public final int[][] stateSpecs;
    public final k93[] stateShapes;
    public final StateDrawableEntry topLeftCorner;
    public final StateDrawableEntry topRightCorner;
    public final StateDrawableEntry bottomLeftCorner;
    public final StateDrawableEntry bottomRightCorner;

    public ShapeStateList(StateListBuilder builder) {
        this.defaultColor = builder.size;
        this.defaultShape = builder.defaultState;
        this.stateSpecs = builder.stateSets;
        this.stateShapes = builder.states;
        this.topLeftCorner = builder.pressedState;
        this.topRightCorner = builder.focusedState;
        this.bottomLeftCorner = builder.hoveredState;
        this.bottomRightCorner = builder.disabledState;
    }

    public static void parseItems(StateListBuilder builder, Context context, XmlResourceParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        // Items are expected one level below the selector element.
        int depth = parser.getDepth() + 1;
        while (true) {
            int next = parser.next();
            // Event 1 is END_DOCUMENT, so parsing stops at the end of input.
            if (next == 1) {
                return;
            }
            int currentDepth = parser.getDepth();
            // An END_TAG (3) above item depth means the selector has closed.
            if (currentDepth < depth && next == 3) {
                return;
            }
            // Only START_TAG (2) elements named item, at most one level down, are read. Anything
            // nested deeper is skipped.
            if (next == 2 && currentDepth <= depth && parser.getName().equals("item")) {
                TypedArray typedArray;
                Resources resources = context.getResources();
                int[] styleable = StyleableAttrs.shapeAppearanceItem;
                // Without a theme, attributes resolve from resources alone; with one, themed
                // attribute references can also resolve.
                if (theme == null) {
                    typedArray = resources.obtainAttributes(attrs, styleable);
                } else {
                    typedArray = theme.obtainStyledAttributes(attrs, styleable, 0, 0);
                }
                // The resource ids at indices 0 and 1 of the item's attributes, with a zero
                // FixedSize, feed k93.a to build this item's shape.
                k93 shape = k93.a(context, typedArray.getResourceId(0, 0), typedArray.getResourceId(1, 0), new FixedSize(0.0f)).build();
                // TypedArray must be recycled after use; it is released before the attributes are
                // scanned again.
                typedArray.recycle();
                int attributeCount = attrs.getAttributeCount();
                // Sized for the worst case, where every attribute is a state; trimmed later.
                int[] stateSpec = new int[attributeCount];
                int specLength = 0;
                for (int i = 0; i < attributeCount; i++) {
                    int attributeNameResource = attrs.getAttributeNameResource(i);
                    // The two appearance attributes belong to the shape, not to the state spec.
                    if (!(attributeNameResource == R.attr.shapeAppearance || attributeNameResource == R.attr.shapeAppearanceOverlay)) {
                        int nextLength = specLength + 1;
                        // A state set to false is stored as its negated attribute id.
                        if (!attrs.getAttributeBooleanValue(i, false)) {
                            attributeNameResource = -attributeNameResource;
                        }
                        stateSpec[specLength] = attributeNameResource;
                        specLength = nextLength;
                    }
                }
                // For example, attributes state_pressed=true, state_enabled=false and
                // shapeAppearance give the spec [pressed, -enabled], trimmed to two entries.
                builder.addState(StateSet.trimStateSet(stateSpec, specLength), shape);
            }
        }
    }

    public static ShapeStateList load(Context context, TypedArray typedArray, int index) {
        int resourceId = typedArray.getResourceId(index, 0);
        // Only resources of type xml are parsed. A zero id or another resource type returns null.
        if (resourceId != 0 && Objects.equals(context.getResources().getResourceTypeName(resourceId), "xml")) {
            StateListBuilder builder = new StateListBuilder();
            builder.init();
            try {
                XmlResourceParser xml = context.getResources().getXml(resourceId);
                try {
                    AttributeSet asAttributeSet = Xml.asAttributeSet(xml);
                    while (true) {
                        int next = xml.next();
                        // Events are skipped until the first START_TAG. Reaching END_DOCUMENT
                        // first throws "No start tag found".
                        if (next == 2 || next == 1) {
                            if (next != 2) {
                                throw new XmlPullParserException("No start tag found");
                            }
                            // A root other than selector leaves the builder empty, which leads to
                            // null.
                            if (xml.getName().equals("selector")) {
                                parseItems(builder, context, xml, asAttributeSet, context.getTheme());
                            }
                            break;
                        }
                    }
                    xml.close();
                } catch (Throwable error) {
                    if (xml != null) {
                        try {
                            xml.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                    }
                    throw error;
                }
            } catch (XmlPullParserException | IOException | Resources.NotFoundException e) {
                // A parse or resource failure resets the builder, discarding partial states so the
                // result is null.
                builder.init();
            }
            // An empty builder gives null rather than a list with no states.
            if (builder.size != 0) {
                return new ShapeStateList(builder);
            }
            return null;
        }
        return null;
    }

    public final k93 resolveShape() {
        k93 shapeAppearanceModel = this.defaultShape;
        StateDrawableEntry bottomRight = this.bottomRightCorner;
        StateDrawableEntry bottomLeft = this.bottomLeftCorner;
        StateDrawableEntry topRight = this.topRightCorner;
        StateDrawableEntry topLeft = this.topLeftCorner;
        // With no corner entries, the default shape is returned as is, without building a new one.
        if (topLeft == null && topRight == null && bottomLeft == null && bottomRight == null) {
            return shapeAppearanceModel;
        }
        ShapeAppearanceBuilder builder = shapeAppearanceModel.f();
        // Each corner entry present replaces that corner's edge with the entry's default value.
        if (topLeft != null) {
            builder.topLeftEdge = topLeft.defaultValue;
        }
        if (topRight != null) {
            builder.topRightEdge = topRight.defaultValue;
        }
        if (bottomLeft != null) {
            builder.bottomLeftEdge = bottomLeft.defaultValue;
        }
        if (bottomRight != null) {
            builder.bottomRightEdge = bottomRight.defaultValue;
        }
        return builder.build();
    }

    public final boolean hasNonDefaultCorners() {
        StateDrawableEntry topLeft;
        StateDrawableEntry topRight;
        StateDrawableEntry bottomLeft;
        StateDrawableEntry bottomRight;
        // True when the count is above 1 or any corner entry has more than one state. For example,
        // count 1 with every corner null or at stateCount 1 gives false.
        return this.defaultColor > 1 || !((topLeft = this.topLeftCorner) == null || topLeft.stateCount <= 1) || !((topRight = this.topRightCorner) == null || topRight.stateCount <= 1) || !((bottomLeft = this.bottomLeftCorner) == null || bottomLeft.stateCount <= 1) || !((bottomRight = this.bottomRightCorner) == null || bottomRight.stateCount <= 1);
    }
}
