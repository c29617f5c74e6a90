/*
 * Layout parameters for CoordinatorLayout children: margins plus keyline, anchor, gravities, inset
 * edges, touch-blocking flags, cached anchor and inset views, and an attached LayoutBehavior. The
 * XML constructor reads the styleable attributes and, when a behavior class name is given,
 * resolves it to a full class name. It then loads that class's (context, attrs) constructor
 * through a per-thread cache and instantiates it. If a behavior results, that constructor tells it
 * about the attachment once the attributes are recycled.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
    public int keyline;
    /**
     * Resource id of the anchor view; -1 means no anchor.
     */
    public int anchorId;
    public int anchorGravity;
    /**
     * Defaults to -1 in every constructor, whereas anchorGravity defaults to 0.
     */
    public int layoutGravity;
    public int insetEdge;
    public int dodgeInsetEdge;
    public boolean blocksTouchEvents;
    public boolean blocksInteractionBelow;
    public int offsetX;
    public int offsetY;
    public View anchorView;
    public View insetView;
    public LayoutBehavior behavior;
    /**
     * True whenever the XML carried a behavior attribute, even if its value was empty and no
     * behavior was created.
     */
    public boolean behaviorResolved;
    /**
     * Scratch rectangle allocated once per params object.
     */
    public final Rect tempRect;

    /**
     * Width comes from the caller; height is fixed at -2, the value of
     * ViewGroup.LayoutParams.WRAP_CONTENT.
     */
    public CoordinatorLayoutParams(int width) {
        super(width, -2);
        behaviorResolved = false;
        keyline = 0;
        anchorGravity = 0;
        layoutGravity = -1;
        anchorId = -1;
        insetEdge = 0;
        dodgeInsetEdge = 0;
        tempRect = new Rect();
    }

    /**
     * The superclass copies size and margins; every CoordinatorLayout-specific field here starts
     * at its default rather than the source's value, and no behavior is attached.
     */
    public CoordinatorLayoutParams(CoordinatorLayoutParams coordinatorLayoutParams) {
        super(coordinatorLayoutParams);
        keyline = 0;
        anchorGravity = 0;
        layoutGravity = -1;
        anchorId = -1;
        insetEdge = 0;
        dodgeInsetEdge = 0;
        tempRect = new Rect();
    }

    public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
        keyline = 0;
        anchorGravity = 0;
        layoutGravity = -1;
        anchorId = -1;
        insetEdge = 0;
        dodgeInsetEdge = 0;
        tempRect = new Rect();
    }

    public CoordinatorLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
        keyline = 0;
        anchorGravity = 0;
        layoutGravity = -1;
        anchorId = -1;
        insetEdge = 0;
        dodgeInsetEdge = 0;
        tempRect = new Rect();
    }

    public CoordinatorLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyline = 0;
        anchorGravity = 0;
        layoutGravity = -1;
        anchorId = -1;
        insetEdge = 0;
        dodgeInsetEdge = 0;
        tempRect = new Rect();
        // Indices 0 to 6 below are positions in Styleables.coordinatorLayoutLayout; each default
        // matches the field default set above, so a missing attribute leaves the field unchanged.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, Styleables.coordinatorLayoutLayout);
        keyline = styledAttributes.getInteger(0, 0);
        anchorId = styledAttributes.getResourceId(1, -1);
        anchorGravity = styledAttributes.getInteger(2, 0);
        layoutGravity = styledAttributes.getInteger(6, -1);
        insetEdge = styledAttributes.getInt(5, 0);
        dodgeInsetEdge = styledAttributes.getInt(4, 0);
        boolean hasValue = styledAttributes.hasValue(3);
        behaviorResolved = hasValue;
        if (hasValue) {
            String string = styledAttributes.getString(3);
            String widgetPackageName = CoordinatorLayout.WIDGET_PACKAGE_NAME;
            LayoutBehavior resolvedBehavior = null;
            if (!TextUtils.isEmpty(string)) {
                // A name starting with '.' is appended to the app package, so app.pkg plus
                // ".MyBehavior" gives "app.pkg.MyBehavior". A name with no dot (char 46) gets the
                // widget package prefix when that prefix is non-empty, and any other name is used
                // as given.
                if (string.startsWith(".")) {
                    string = context.getPackageName() + string;
                } else if (string.indexOf(46) < 0) {
                    String packageName = CoordinatorLayout.WIDGET_PACKAGE_NAME;
                    if (!TextUtils.isEmpty(packageName)) {
                        string = packageName + '.' + string;
                    }
                }
                try {
                    // Constructors are cached in a per-thread map keyed by the resolved name, so
                    // each thread does the reflective lookup once per class; the map is created
                    // lazily on that thread's first lookup.
                    ThreadLocal threadLocal = CoordinatorLayout.sConstructors;
                    Map map = (Map) threadLocal.get();
                    if (map == null) {
                        map = new HashMap();
                        threadLocal.set(map);
                    }
                    Constructor<?> constructor = (Constructor) map.get(string);
                    if (constructor == null) {
                        // Loads the class with initialize=false and requires a public constructor
                        // whose parameters match CONSTRUCTOR_PARAMS.
                        constructor = Class.forName(string, false, context.getClassLoader()).getConstructor(CoordinatorLayout.CONSTRUCTOR_PARAMS);
                        constructor.setAccessible(true);
                        map.put(string, constructor);
                    }
                    // A fresh behavior instance is built for each params object even when the
                    // constructor comes from the cache.
                    resolvedBehavior = (LayoutBehavior) constructor.newInstance(context, attrs);
                } catch (Exception e) {
                    Log2.fail("Could not inflate Behavior subclass " + string, e);
                    throw null;
                }
            }
            this.behavior = resolvedBehavior;
        }
        // The TypedArray is released only after every attribute has been read; it must not be read
        // after this line.
        styledAttributes.recycle();
        LayoutBehavior attachedBehavior = this.behavior;
        if (attachedBehavior != null) {
            attachedBehavior.onAttachedToLayoutParams(this);
        }
    }

    /**
     * Type 0 reports blocksTouchEvents, type 1 reports blocksInteractionBelow, and any other type
     * returns false; for example, didBlockInteraction(1) with blocksInteractionBelow set returns
     * true.
     */
    public final boolean didBlockInteraction(int type) {
        return type != 0 ? type != 1 ? false : blocksInteractionBelow : blocksTouchEvents;
    }
}
