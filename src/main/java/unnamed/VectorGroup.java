/*
 * Group node of a vector drawing tree that stores pivot, scale, rotation and translation, builds a
 * local Matrix from them, and owns an ordered list of child groups and paths. The copy constructor
 * clones a whole subtree and puts each named group and path in a shared map so callers can look
 * them up. State queries and state changes fan out to all children.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;

public final class VectorGroup extends VectorNode {
    public String groupName = null;
    /**
     * Holds VectorGroup, VectorFullPath and VectorClipPath nodes in drawing order; the copy
     * constructor rejects any other type.
     */
    public final ArrayList children = new ArrayList();
    public float rotation = 0.0f;
    public float pivotX = 0.0f;
    public float pivotY = 0.0f;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float translateX = 0.0f;
    public float translateY = 0.0f;
    /**
     * Rebuilt by updateLocalMatrix whenever a transform setter changes a value.
     */
    public final Matrix localMatrix = new Matrix();
    public final Matrix stackedMatrix = new Matrix();

    public VectorGroup() {
    }

    /**
     * Copies are deep: transforms are copied by value, children are cloned recursively, and each
     * non-null group or path name is put into indexedMap as it is reached, parent before children.
     */
    public VectorGroup(final VectorGroup vectorGroup, IndexedMap indexedMap) {
        this.rotation = vectorGroup.rotation;
        this.pivotX = vectorGroup.pivotX;
        this.pivotY = vectorGroup.pivotY;
        this.scaleX = vectorGroup.scaleX;
        this.scaleY = vectorGroup.scaleY;
        this.translateX = vectorGroup.translateX;
        this.translateY = vectorGroup.translateY;
        String str = vectorGroup.groupName;
        this.groupName = str;
        if (str != null) {
            indexedMap.put(str, this);
        }
        // The matrix values are copied rather than recomputed from the fields.
        this.localMatrix.set(vectorGroup.localMatrix);
        final ArrayList arrayList = vectorGroup.children;
        for (int i = 0; i < arrayList.size(); i++) {
            Object obj = arrayList.get(i);
            if (obj instanceof VectorGroup) {
                // Recursion follows child order, so nested names are registered depth-first.
                this.children.add(new VectorGroup((VectorGroup) obj, indexedMap));
            } else {
                VectorPath child;
                if (obj instanceof VectorFullPath) {
                    VectorFullPath source = (VectorFullPath) obj;
                    // Built from the source first; the defaults set next are then overwritten one
                    // by one with the source's stroke, fill and trim values, so the copy ends with
                    // the source's settings.
                    VectorFullPath fullPath = new VectorFullPath(source);
                    child = fullPath;
                    fullPath.strokeWidth = 0.0f;
                    fullPath.strokeAlpha = 1.0f;
                    fullPath.fillAlpha = 1.0f;
                    fullPath.trimPathStart = 0.0f;
                    fullPath.trimPathEnd = 1.0f;
                    fullPath.trimPathOffset = 0.0f;
                    fullPath.strokeLineCap = Paint.Cap.BUTT;
                    fullPath.strokeLineJoin = Paint.Join.MITER;
                    fullPath.strokeMiterLimit = 4.0f;
                    fullPath.strokeColor = source.strokeColor;
                    fullPath.strokeWidth = source.strokeWidth;
                    fullPath.strokeAlpha = source.strokeAlpha;
                    fullPath.fillColor = source.fillColor;
                    // Set through the VectorPath-typed reference, which points to the same object
                    // as fullPath.
                    child.fillRule = source.fillRule;
                    fullPath.fillAlpha = source.fillAlpha;
                    fullPath.trimPathStart = source.trimPathStart;
                    fullPath.trimPathEnd = source.trimPathEnd;
                    fullPath.trimPathOffset = source.trimPathOffset;
                    fullPath.strokeLineCap = source.strokeLineCap;
                    fullPath.strokeLineJoin = source.strokeLineJoin;
                    fullPath.strokeMiterLimit = source.strokeMiterLimit;
                } else {
                    if (!(obj instanceof VectorClipPath)) {
                        Logger2.logErrorMessage("Unknown object in the tree!");
                        // throw null raises NullPointerException, ending the copy after logging;
                        // children already copied stay in this unfinished group.
                        throw null;
                    }
                    child = new VectorClipPath((VectorClipPath) obj);
                }
                this.children.add(child);
                String str2 = child.pathName;
                // Unnamed paths are cloned but not registered.
                if (str2 != null) {
                    indexedMap.put(str2, child);
                }
            }
        }
    }

    public String getGroupName() {
        return this.groupName;
    }

    public Matrix getLocalMatrix() {
        return this.localMatrix;
    }

    public float getPivotX() {
        return this.pivotX;
    }

    public float getPivotY() {
        return this.pivotY;
    }

    public float getRotation() {
        return this.rotation;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getTranslateX() {
        return this.translateX;
    }

    public float getTranslateY() {
        return this.translateY;
    }

    @Override
    public final boolean isStateful() {
        // Returns true at the first stateful child; a group with no children is not stateful.
        int i = 0;
        while (true) {
            ArrayList arrayList = this.children;
            if (i >= arrayList.size()) {
                return false;
            }
            if (((VectorNode) arrayList.get(i)).isStateful()) {
                return true;
            }
            i++;
        }
    }

    @Override
    public final boolean onStateChanged(int[] iArr) {
        boolean z = false;
        for (int i = 0; i < this.children.size(); i++) {
            // |= does not short-circuit, so every child gets the new state even after one reports
            // a change.
            z |= ((VectorNode) this.children.get(i)).onStateChanged(iArr);
        }
        return z;
    }

    public void setPivotX(float f) {
        // Setters rebuild the matrix only on a real change; NaN never equals itself, so setting
        // NaN always rebuilds.
        if (f != this.pivotX) {
            this.pivotX = f;
            updateLocalMatrix();
        }
    }

    public void setPivotY(float f) {
        if (f != this.pivotY) {
            this.pivotY = f;
            updateLocalMatrix();
        }
    }

    public void setRotation(float f) {
        if (f != this.rotation) {
            this.rotation = f;
            updateLocalMatrix();
        }
    }

    public void setScaleX(float f) {
        if (f != this.scaleX) {
            this.scaleX = f;
            updateLocalMatrix();
        }
    }

    public void setScaleY(float f) {
        if (f != this.scaleY) {
            this.scaleY = f;
            updateLocalMatrix();
        }
    }

    public void setTranslateX(float f) {
        if (f != this.translateX) {
            this.translateX = f;
            updateLocalMatrix();
        }
    }

    public void setTranslateY(float f) {
        if (f != this.translateY) {
            this.translateY = f;
            updateLocalMatrix();
        }
    }

    /**
     * Moves the pivot to the origin, scales, rotates about the origin, then moves back and applies
     * translation, so the pivot stays fixed under scale and rotation. With pivot (10, 0), scale 2
     * and no rotation or translation, (10, 0) stays at (10, 0), while (20, 0) goes to (10, 0),
     * then (20, 0), then (30, 0).
     */
    public final void updateLocalMatrix() {
        this.localMatrix.reset();
        this.localMatrix.postTranslate(-this.pivotX, -this.pivotY);
        this.localMatrix.postScale(this.scaleX, this.scaleY);
        this.localMatrix.postRotate(this.rotation, 0.0f, 0.0f);
        this.localMatrix.postTranslate(this.translateX + this.pivotX, this.translateY + this.pivotY);
    }
}
