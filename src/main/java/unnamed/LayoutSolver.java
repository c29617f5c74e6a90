/*
 * Builds and resolves per-widget dimension runs for a constraint container. computeChains rebuilds
 * the list of runs from the container's children, applies each one, and then groups connected runs
 * into chains through collectChainGroups and the recursive gatherRunGroups. resolveDimensions and
 * applyMatchParent size the widgets that can be measured directly, through measureWidget.
 * measureWidget fills the single shared MeasureRequest, calls the measurer and copies its answer
 * back onto the widget. computeChainOffset reads the grouped chains to find the largest extent
 * needed along one axis.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public final class LayoutSolver {
    /**
     * Container whose children computeChains turns into runs; runs whose widget is this container
     * are listed but skipped when applying.
     */
    public androidx.constraintlayout.core.widgets.ConstraintWidgetContainer container;
    public boolean dirty;
    /**
     * Receives every measurement request that measureWidget builds.
     */
    public ConstraintMeasurer measurer;
    /**
     * Container whose children applyMatchParent walks and from whose two runs the chain groups are
     * collected; gatherRunGroups stops whenever it reaches either of those runs.
     */
    public androidx.constraintlayout.core.widgets.ConstraintWidgetContainer root;
    /**
     * Chain groups, one DimensionGroup per connected set of runs; computeChains rebuilds it and
     * computeChainOffset reads it.
     */
    public ArrayList chains;
    /**
     * Runs collected by the last computeChains pass, in this order: the container's two runs, then
     * per-child runs not in a chain, guide runs and group-helper runs, then chain runs.
     */
    public ArrayList widgets;
    /**
     * One request object is reused for every measurement, so its fields hold only the latest
     * call's input and output.
     */
    public MeasureRequest measureResult;
    public boolean needsLayout;

    /**
     * Starts a group search from each item that depends on the given run's start or end, and, for
     * orientation 1, from each node that depends on its baseline. A dependent that is a whole run
     * enters through its start on the start side and through its end on the end side. Each call
     * passes no group, so gatherRunGroups either opens a new group or returns at once when that
     * run is already grouped.
     */
    public final void collectChainGroups(WidgetDimension widget, int orientation, ArrayList chainGroups) {
        ResolutionNode horizontalStart = widget.start;
        ResolutionNode verticalEnd = widget.end;
        ArrayList horizontalSources = horizontalStart.dependents;
        int i = 0;
        for (int size = horizontalSources.size(); i < size; size = size) {
            ConstraintItem item = (ConstraintItem) horizontalSources.get(i);
            if (item instanceof ResolutionNode) {
                gatherRunGroups((ResolutionNode) item, orientation, chainGroups, null);
            } else if (item instanceof WidgetDimension) {
                gatherRunGroups(((WidgetDimension) item).start, orientation, chainGroups, null);
            }
            i++;
        }
        ArrayList verticalSources = verticalEnd.dependents;
        int i2 = 0;
        for (int size2 = verticalSources.size(); i2 < size2; size2 = size2) {
            ConstraintItem item2 = (ConstraintItem) verticalSources.get(i2);
            if (item2 instanceof ResolutionNode) {
                gatherRunGroups((ResolutionNode) item2, orientation, chainGroups, null);
            } else if (item2 instanceof WidgetDimension) {
                gatherRunGroups(((WidgetDimension) item2).end, orientation, chainGroups, null);
            }
            i2++;
        }
        if (orientation == 1) {
            // With orientation 1 the widget is cast to VerticalDimension, so only a vertical run
            // may be passed with that orientation.
            ArrayList epochListeners = ((VerticalDimension) widget).baseline.dependents;
            int i3 = 0;
            for (int size3 = epochListeners.size(); i3 < size3; size3 = size3) {
                ConstraintItem item3 = (ConstraintItem) epochListeners.get(i3);
                if (item3 instanceof ResolutionNode) {
                    gatherRunGroups((ResolutionNode) item3, orientation, chainGroups, null);
                }
                i3++;
            }
        }
    }

    /**
     * Rebuilds every run from scratch, clears all of them, applies each one except the container's
     * own runs, regroups the root's runs into chains, and clears the dirty flag.
     */
    public final void computeChains() {
        androidx.constraintlayout.core.widgets.ConstraintWidgetContainer root = this.root;
        ArrayList chains = this.chains;
        ArrayList widgets = this.widgets;
        // The list starts empty on each call, so runs of children that have been removed drop out.
        widgets.clear();
        androidx.constraintlayout.core.widgets.ConstraintWidgetContainer constraintContainer = this.container;
        constraintContainer.horizontalRun.clear();
        constraintContainer.verticalRun.clear();
        widgets.add(constraintContainer.horizontalRun);
        widgets.add(constraintContainer.verticalRun);
        ArrayList children = constraintContainer.children;
        HashSet chainRuns = null;
        int size = children.size();
        for (int i = 0; i < size; i++) {
            LayoutWidget widget = (LayoutWidget) children.get(i);
            if (widget instanceof GuideWidget) {
                // A guide gets a fresh GuideDimension on every pass and its two usual runs are
                // cleared but not listed, so only the guide run takes part.
                WidgetDimension guideDimension = new GuideDimension(widget);
                widget.horizontalRun.clear();
                widget.verticalRun.clear();
                guideDimension.orientation = ((GuideWidget) widget).orientation;
                widgets.add(guideDimension);
            } else {
                boolean inHorizontalChain = widget.isInHorizontalChain();
                WidgetDimension verticalRun = widget.verticalRun;
                WidgetDimension horizontalRun = widget.horizontalRun;
                // A widget in a chain contributes a chain run for that axis instead of its plain
                // run; the chain run is created once and reused on later passes.
                if (inHorizontalChain) {
                    if (widget.horizontalChainRun == null) {
                        widget.horizontalChainRun = new ChainDimension(widget, 0);
                    }
                    if (chainRuns == null) {
                        // The set is created only once a chain appears, and as a HashSet it keeps
                        // each chain run once even when several widgets yield the same object.
                        chainRuns = new HashSet();
                    }
                    chainRuns.add(widget.horizontalChainRun);
                } else {
                    widgets.add(horizontalRun);
                }
                if (widget.isInVerticalChain()) {
                    if (widget.verticalChainRun == null) {
                        widget.verticalChainRun = new ChainDimension(widget, 1);
                    }
                    if (chainRuns == null) {
                        chainRuns = new HashSet();
                    }
                    chainRuns.add(widget.verticalChainRun);
                } else {
                    widgets.add(verticalRun);
                }
                if (widget instanceof GroupHelper) {
                    widgets.add(new GroupHelperDimension(widget));
                }
            }
        }
        if (chainRuns != null) {
            // Chain runs go last, in the set's iteration order, which is unspecified.
            widgets.addAll(chainRuns);
        }
        int size2 = widgets.size();
        // Every run is cleared before any is applied, so no run still holds state from the
        // previous pass when another run's apply starts.
        for (int i2 = 0; i2 < size2; i2++) {
            ((WidgetDimension) widgets.get(i2)).clear();
        }
        int size3 = widgets.size();
        for (int i3 = 0; i3 < size3; i3++) {
            WidgetDimension run = (WidgetDimension) widgets.get(i3);
            if (run.widget != constraintContainer) {
                run.apply();
            }
        }
        // Groups are rebuilt from the root's horizontal run with orientation 0, then from its
        // vertical run with orientation 1.
        chains.clear();
        collectChainGroups(root.horizontalRun, 0, chains);
        collectChainGroups(root.verticalRun, 1, chains);
        this.dirty = false;
    }

    // Measures the widget through the measurer and applies the result to it.
    public final void measureWidget(int widthMode, int widthSize, int heightMode, int heightSize, LayoutWidget widget) {
        // Each call overwrites the shared request, and the result fields are read straight back
        // once measure returns.
        MeasureRequest request = this.measureResult;
        request.horizontalBehavior = widthMode;
        request.verticalBehavior = heightMode;
        request.horizontalDimension = widthSize;
        request.verticalDimension = heightSize;
        this.measurer.measure(widget, request);
        widget.setWidth(request.measuredWidth);
        widget.setHeight(request.measuredHeight);
        widget.hasBaseline = request.measuredHasBaseline;
        widget.setBaselineDistance(request.measuredBaseline);
    }

    /**
     * For each child of root not yet measured, measures it once its runs give enough to go on.
     * Both dimensions resolved gives an exact measure on both axes. One axis resolved with the
     * other in the wrap case measures the other axis as wrap. A wrap axis with behavior 3 only
     * records the size as wrapValue and leaves the widget unmeasured; otherwise the size resolves
     * that dimension and the widget is marked measured. Once the widget is measured, its baseline
     * node, if any, resolves to the baseline distance.
     */
    public final void applyMatchParent() {
        ArrayList children = this.root.children;
        int size = children.size();
        for (int i = 0; i < size; i++) {
            LayoutWidget widget = (LayoutWidget) children.get(i);
            if (!widget.measured) {
                int[] behaviors = widget.dimensionBehaviors;
                int horizontalBehavior = behaviors[0];
                int verticalBehavior = behaviors[1];
                int matchWidthType = widget.matchWidthType;
                int matchHeightType = widget.matchHeightType;
                // The wrap case is behavior 2, or behavior 3 with match type 1; for example,
                // behaviors {3, 2} with matchWidthType 1 make both axes wrap.
                boolean horizontalWrap = horizontalBehavior == 2 || (horizontalBehavior == 3 && matchWidthType == 1);
                boolean verticalWrap = verticalBehavior == 2 || (verticalBehavior == 3 && matchHeightType == 1);
                ResolutionNode horizontalDimension = widget.horizontalRun.dimension;
                ResolutionNode verticalDimension = widget.verticalRun.dimension;
                boolean horizontalResolved = horizontalDimension.resolved;
                boolean verticalResolved = verticalDimension.resolved;
                if (horizontalResolved && verticalResolved) {
                    // Passes behavior 1 with the resolved values on both axes.
                    measureWidget(1, horizontalDimension.value, 1, verticalDimension.value, widget);
                    widget.measured = true;
                } else if (horizontalResolved && verticalWrap) {
                    // The wrap axis is passed behavior 2 together with its current, unresolved
                    // value.
                    measureWidget(1, horizontalDimension.value, 2, verticalDimension.value, widget);
                    if (verticalBehavior == 3) {
                        widget.verticalRun.dimension.wrapValue = widget.getHeight();
                    } else {
                        widget.verticalRun.dimension.resolve(widget.getHeight());
                        widget.measured = true;
                    }
                } else if (verticalResolved && horizontalWrap) {
                    measureWidget(2, horizontalDimension.value, 1, verticalDimension.value, widget);
                    if (horizontalBehavior == 3) {
                        widget.horizontalRun.dimension.wrapValue = widget.getWidth();
                    } else {
                        widget.horizontalRun.dimension.resolve(widget.getWidth());
                        widget.measured = true;
                    }
                }
                if (widget.measured) {
                    BaselineNode baselineDimension = widget.verticalRun.baselineDimension;
                    if (baselineDimension != null) {
                        baselineDimension.resolve(widget.baselineDistance);
                    }
                }
            }
        }
    }

    // Largest extent the chains need along the given orientation.
    public final int computeChainOffset(androidx.constraintlayout.core.widgets.ConstraintWidgetContainer container, int i) {
        // For each chain group on the requested axis, takes its first run and estimates the extent
        // it needs. When the run is tied to both container edges, the gaps on each side are
        // combined through the bias. When it is tied to one edge, the result is the larger of the
        // scan from that edge and margin plus wrap size. When it is tied to neither, the result is
        // the margins plus wrap size. The maximum over all groups, starting from 0, is returned
        // cast to int.
        long maxEndPosition = 0;
        int size = this.chains.size();
        for (int i2 = 0; i2 < size; i2++) {
            WidgetDimension firstWidget = ((DimensionGroup) this.chains.get(i2)).firstRun;
            boolean inOrientation = false;
            // A group counts for the axis when its first run is a chain run of that orientation,
            // or otherwise a HorizontalDimension for 0 and a VerticalDimension for 1.
            if (firstWidget instanceof ChainDimension ? ((ChainDimension) firstWidget).orientation == i : i == 0 ? firstWidget instanceof HorizontalDimension : firstWidget instanceof VerticalDimension) {
                inOrientation = true;
            }
            long j = 0;
            if (inOrientation) {
                ResolutionNode containerStart = (i == 0 ? container.horizontalRun : container.verticalRun).start;
                ResolutionNode containerEnd = (i == 0 ? container.horizontalRun : container.verticalRun).end;
                ResolutionNode start = firstWidget.start;
                ResolutionNode end = firstWidget.end;
                // A tie to the container means the container's start or end node appears among the
                // run's start or end targets.
                boolean contains = start.targets.contains(containerStart);
                boolean contains2 = end.targets.contains(containerEnd);
                long wrapDimension = firstWidget.getWrapDimension();
                if (contains && contains2) {
                    long startPosition = DimensionGroup.scanFromStart(start, 0L);
                    long endPosition = DimensionGroup.scanFromEnd(end, 0L);
                    long startGap = startPosition - wrapDimension;
                    int endMargin = end.margin;
                    // Example: a startGap of −3 with end margin 5 is not below −5, so it becomes
                    // 2; a startGap of −8 stays −8.
                    long adjustedStartGap = startGap >= ((long) (-endMargin)) ? startGap + endMargin : startGap;
                    int startMargin = start.margin;
                    long endGap = ((-endPosition) - wrapDimension) - startMargin;
                    // Example: with startMargin 4, an endGap of 10 becomes 6, while an endGap of 2
                    // stays 2.
                    long adjustedEndGap = endGap >= ((long) startMargin) ? endGap - startMargin : endGap;
                    LayoutWidget widget = firstWidget.widget;
                    float f = -1.0f;
                    if (i == 0) {
                        f = widget.horizontalBias;
                    } else if (i == 1) {
                        f = widget.verticalBias;
                    }
                    // With bias 0.5 and gaps 20 and 30, j = 20/0.5 + 30/0.5 = 100; with a bias of
                    // zero or below, j stays 0 going into the next step.
                    if (f > 0.0f) {
                        j = (long) ((((float) adjustedStartGap) / (1.0f - f)) + (((float) adjustedEndGap) / f));
                    }
                    // Adds the rounded biased share, the wrap size and the value from
                    // PathBuilderHelpers.mapLinearValue; with bias 0.5 and j 100 the share is 50
                    // (50.5 truncated).
                    long scaled = (long) ((f * ((float) j)) + 0.5f);
                    j = scaled + wrapDimension + (long) PathBuilderHelpers.mapLinearValue(1.0f, f, (float) j, 0.5f);
                    int i5 = start.margin;
                    j = (j + i5) - end.margin;
                } else {
                    if (contains) {
                        // Tied only at the start: for example, margin 8 and wrap 40 give at least
                        // 48, or more if the scan from the start reaches further.
                        j = Math.max(DimensionGroup.scanFromStart(start, start.margin), start.margin + wrapDimension);
                    } else if (contains2) {
                        // Tied only at the end: the scan result is negated and compared with the
                        // wrap size minus the end margin.
                        j = Math.max(-DimensionGroup.scanFromEnd(end, end.margin), (-end.margin) + wrapDimension);
                    } else {
                        long startOffset = start.margin;
                        j = (firstWidget.getWrapDimension() + startOffset) - end.margin;
                    }
                }
            }
            // Groups off the axis leave j at 0, so they never raise the result above 0.
            maxEndPosition = Math.max(maxEndPosition, j);
        }
        return (int) maxEndPosition;
    }

    /**
     * Flood-fills a group from the run that owns the anchor. A run already in a group, or either
     * of the root's two runs, ends the walk there. Otherwise the run joins the given group, or
     * heads a new one added to runGroups when none is given. The walk then recurses into every
     * node that depends on, or is targeted by, the run's start and end, and, for direction 1 on a
     * vertical run, its baseline.
     */
    public final void gatherRunGroups(ResolutionNode anchor, int direction, ArrayList runGroups, DimensionGroup runGroup) {
        DimensionGroup newChain;
        WidgetDimension dim = anchor.run;
        DimensionGroup group = dim.runGroup;
        ResolutionNode aEnd = dim.end;
        ResolutionNode aStart = dim.start;
        if (group != null) {
            return;
        }
        if (dim == this.root.horizontalRun || dim == this.root.verticalRun) {
            return;
        }
        if (runGroup == null) {
            newChain = new DimensionGroup();
            newChain.firstRun = null;
            newChain.runs = new ArrayList();
            // firstRun is the run that opened the group; computeChainOffset measures each group
            // through this run alone.
            newChain.firstRun = dim;
            runGroups.add(newChain);
        } else {
            newChain = runGroup;
        }
        // Marking the run before recursing is what stops the walk on cycles, since every later
        // visit returns at the group check.
        dim.runGroup = newChain;
        newChain.runs.add(dim);
        ArrayList targets = aStart.dependents;
        int size = targets.size();
        for (int i = 0; i < size; i++) {
            ConstraintItem target = (ConstraintItem) targets.get(i);
            // Dependents that are not nodes are skipped here, whereas collectChainGroups enters
            // whole runs through their start or end.
            if (target instanceof ResolutionNode) {
                gatherRunGroups((ResolutionNode) target, direction, runGroups, newChain);
            }
        }
        ArrayList targets2 = aEnd.dependents;
        int size2 = targets2.size();
        for (int i2 = 0; i2 < size2; i2++) {
            ConstraintItem target2 = (ConstraintItem) targets2.get(i2);
            if (target2 instanceof ResolutionNode) {
                gatherRunGroups((ResolutionNode) target2, direction, runGroups, newChain);
            }
        }
        if (direction == 1 && (dim instanceof VerticalDimension)) {
            ArrayList endTargets = ((VerticalDimension) dim).baseline.dependents;
            int size3 = endTargets.size();
            for (int i3 = 0; i3 < size3; i3++) {
                ConstraintItem target3 = (ConstraintItem) endTargets.get(i3);
                if (target3 instanceof ResolutionNode) {
                    gatherRunGroups((ResolutionNode) target3, direction, runGroups, newChain);
                }
            }
        }
        // Targets are cast without a check, so these lists are taken to hold only ResolutionNodes.
        ArrayList post = aStart.targets;
        int size4 = post.size();
        for (int i4 = 0; i4 < size4; i4++) {
            gatherRunGroups((ResolutionNode) post.get(i4), direction, runGroups, newChain);
        }
        ArrayList post2 = aEnd.targets;
        int size5 = post2.size();
        for (int i5 = 0; i5 < size5; i5++) {
            gatherRunGroups((ResolutionNode) post2.get(i5), direction, runGroups, newChain);
        }
        if (direction == 1 && (dim instanceof VerticalDimension)) {
            ArrayList startPost = ((VerticalDimension) dim).baseline.targets;
            int size6 = startPost.size();
            for (int i6 = 0; i6 < size6; i6++) {
                gatherRunGroups((ResolutionNode) startPost.get(i6), direction, runGroups, newChain);
            }
        }
    }

    /**
     * Sets each child's run behaviors and match types from the child's own settings and measures
     * whatever can be sized without the solver. Children with visibility 8 are only marked
     * measured. Children whose two behaviors are each 1, 2 or 4 are measured outright. Behavior 3
     * on one axis lets the match type choose between a ratio, a recorded wrap size, a percent of
     * the parent, or a wrap measurement when an anchor is unconnected.
     */
    public final void resolveDimensions(androidx.constraintlayout.core.widgets.ConstraintWidgetContainer container) {
        LayoutWidget parent;
        int verticalBehavior;
        ArrayList children = container.children;
        int size = children.size();
        int[] parentBehaviors = container.dimensionBehaviors;
        for (int i2 = 0; i2 < size; i2++) {
            LayoutWidget widget = (LayoutWidget) children.get(i2);
            int[] behaviors = widget.dimensionBehaviors;
            EdgeAnchor[] anchors = widget.anchors;
            EdgeAnchor bottom = widget.bottomAnchor;
            EdgeAnchor top = widget.topAnchor;
            EdgeAnchor right = widget.rightAnchor;
            EdgeAnchor left = widget.leftAnchor;
            int horizontalBehavior = behaviors[0];
            int rawVerticalBehavior = behaviors[1];
            if (widget.visibility == 8) {
                widget.measured = true;
            } else {
                float widthPercent = widget.matchWidthPercent;
                // A percent below 1 with behavior 3 forces match type 2, whatever match type was
                // set before.
                if (widthPercent < 1.0f && horizontalBehavior == 3) {
                    widget.matchWidthType = 2;
                }
                float heightPercent = widget.matchHeightPercent;
                if (heightPercent < 1.0f && rawVerticalBehavior == 3) {
                    widget.matchHeightType = 2;
                }
                // A positive ratio gives match type 3 to the axis with behavior 3 when the other
                // axis is 1 or 2; when both axes are 3, only a match type still at 0 becomes 3.
                if (widget.dimensionRatio > 0.0f) {
                    if (horizontalBehavior == 3 && (rawVerticalBehavior == 2 || rawVerticalBehavior == 1)) {
                        widget.matchWidthType = 3;
                    } else if (rawVerticalBehavior == 3 && (horizontalBehavior == 2 || horizontalBehavior == 1)) {
                        widget.matchHeightType = 3;
                    } else if (horizontalBehavior == 3 && rawVerticalBehavior == 3) {
                        if (widget.matchWidthType == 0) {
                            widget.matchWidthType = 3;
                        }
                        if (widget.matchHeightType == 0) {
                            widget.matchHeightType = 3;
                        }
                    }
                }
                // Match type 1 needs both horizontal anchors connected; if either is missing, the
                // axis is treated as behavior 2. The vertical check below does the same with top
                // and bottom.
                if (horizontalBehavior == 3 && widget.matchWidthType == 1 && (left.target == null || right.target == null)) {
                    horizontalBehavior = 2;
                }
                if (rawVerticalBehavior == 3 && widget.matchHeightType == 1 && (top.target == null || bottom.target == null)) {
                    parent = container;
                    verticalBehavior = 2;
                } else {
                    verticalBehavior = rawVerticalBehavior;
                    parent = container;
                }
                WidgetDimension horizontalRun = widget.horizontalRun;
                // The runs take the adjusted behaviors, while widget.dimensionBehaviors keeps the
                // raw ones.
                horizontalRun.dimensionBehavior = horizontalBehavior;
                horizontalRun.matchConstraintsType = widget.matchWidthType;
                WidgetDimension verticalRun = widget.verticalRun;
                verticalRun.dimensionBehavior = verticalBehavior;
                verticalRun.matchConstraintsType = widget.matchHeightType;
                if ((horizontalBehavior == 4 || horizontalBehavior == 1 || horizontalBehavior == 2) && (verticalBehavior == 4 || verticalBehavior == 1 || verticalBehavior == 2)) {
                    int width = widget.getWidth();
                    if (horizontalBehavior == 4) {
                        // Behavior 4 becomes the parent size less both edge offsets and is then
                        // treated as 1; for example, a parent width of 400 with offsets 16 and 24
                        // measures at 360.
                        width = (parent.getWidth() - left.offset) - right.offset;
                        horizontalBehavior = 1;
                    }
                    int height = widget.getHeight();
                    if (verticalBehavior == 4) {
                        height = (parent.getHeight() - top.offset) - bottom.offset;
                        verticalBehavior = 1;
                    }
                    measureWidget(horizontalBehavior, width, verticalBehavior, height, widget);
                    widget.horizontalRun.dimension.resolve(widget.getWidth());
                    widget.verticalRun.dimension.resolve(widget.getHeight());
                    widget.measured = true;
                } else {
                    if (horizontalBehavior == 3 && (verticalBehavior == 2 || verticalBehavior == 1)) {
                        int matchWidthType = widget.matchWidthType;
                        if (matchWidthType == 3) {
                            // The width comes from the height times the ratio, after a wrap
                            // measure first when the height is wrap; ratio 1.5 on height 100 gives
                            // 150 (150.5 truncated).
                            if (verticalBehavior == 2) {
                                measureWidget(2, 0, 2, 0, widget);
                            }
                            int height2 = widget.getHeight();
                            measureWidget(1, (int) ((widget.dimensionRatio * height2) + 0.5f), 1, height2, widget);
                            widget.horizontalRun.dimension.resolve(widget.getWidth());
                            widget.verticalRun.dimension.resolve(widget.getHeight());
                            widget.measured = true;
                        } else if (matchWidthType == 1) {
                            // Only the wrap width is recorded; nothing is resolved, so the widget
                            // stays unmeasured for later passes.
                            measureWidget(2, 0, verticalBehavior, 0, widget);
                            widget.horizontalRun.dimension.wrapValue = widget.getWidth();
                        } else if (matchWidthType == 2) {
                            int parentBehavior = parentBehaviors[0];
                            // Percent width is applied only when the parent's horizontal behavior
                            // is 1 or 4; for example, percent 0.5 of width 300 gives 150.
                            // Otherwise nothing is measured now.
                            if (parentBehavior == 1 || parentBehavior == 4) {
                                measureWidget(1, (int) ((widget.matchWidthPercent * parent.getWidth()) + 0.5f), verticalBehavior, widget.getHeight(), widget);
                                widget.horizontalRun.dimension.resolve(widget.getWidth());
                                widget.verticalRun.dimension.resolve(widget.getHeight());
                                widget.measured = true;
                            }
                        } else if (anchors[0].target == null || anchors[1].target == null) {
                            measureWidget(2, 0, verticalBehavior, 0, widget);
                            widget.horizontalRun.dimension.resolve(widget.getWidth());
                            widget.verticalRun.dimension.resolve(widget.getHeight());
                            widget.measured = true;
                        }
                    }
                    if (verticalBehavior == 3 && (horizontalBehavior == 2 || horizontalBehavior == 1)) {
                        int matchHeightType = widget.matchHeightType;
                        if (matchHeightType == 3) {
                            if (horizontalBehavior == 2) {
                                measureWidget(2, 0, 2, 0, widget);
                            }
                            int width2 = widget.getWidth();
                            float ratio = widget.dimensionRatio;
                            // A dimensionRatioSide of −1 inverts the ratio: ratio 2 on width 100
                            // then gives height 50 (50.5 truncated) instead of 200.
                            if (widget.dimensionRatioSide == -1) {
                                ratio = 1.0f / ratio;
                            }
                            measureWidget(1, width2, 1, (int) ((width2 * ratio) + 0.5f), widget);
                            widget.horizontalRun.dimension.resolve(widget.getWidth());
                            widget.verticalRun.dimension.resolve(widget.getHeight());
                            widget.measured = true;
                        } else if (matchHeightType == 1) {
                            measureWidget(horizontalBehavior, 0, 2, 0, widget);
                            widget.verticalRun.dimension.wrapValue = widget.getHeight();
                        } else if (matchHeightType == 2) {
                            int parentBehavior2 = parentBehaviors[1];
                            if (parentBehavior2 == 1 || parentBehavior2 == 4) {
                                measureWidget(horizontalBehavior, widget.getWidth(), 1, (int) ((widget.matchHeightPercent * container.getHeight()) + 0.5f), widget);
                                widget.horizontalRun.dimension.resolve(widget.getWidth());
                                widget.verticalRun.dimension.resolve(widget.getHeight());
                                widget.measured = true;
                            }
                        } else if (anchors[2].target == null || anchors[3].target == null) {
                            measureWidget(2, 0, verticalBehavior, 0, widget);
                            widget.horizontalRun.dimension.resolve(widget.getWidth());
                            widget.verticalRun.dimension.resolve(widget.getHeight());
                            widget.measured = true;
                        }
                    }
                    if (horizontalBehavior == 3 && verticalBehavior == 3) {
                        int matchWidthType = widget.matchWidthType;
                        // When either axis has match type 1, both axes are measured as wrap and
                        // both wrapValues are recorded without resolving.
                        if (matchWidthType == 1 || widget.matchHeightType == 1) {
                            measureWidget(2, 0, 2, 0, widget);
                            widget.horizontalRun.dimension.wrapValue = widget.getWidth();
                            widget.verticalRun.dimension.wrapValue = widget.getHeight();
                        } else if (widget.matchHeightType == 2 && matchWidthType == 2) {
                            int[] containerBehaviors = container.dimensionBehaviors;
                            // Two percent sizes resolve only when both container behaviors are 1;
                            // otherwise the widget is left for the solver.
                            if (containerBehaviors[0] == 1 && containerBehaviors[1] == 1) {
                                int containerWidth = container.getWidth();
                                float widthPercent2 = widget.matchWidthPercent;
                                measureWidget(1, (int) ((containerWidth * widthPercent2) + 0.5f), 1, (int) ((container.getHeight() * widget.matchHeightPercent) + 0.5f), widget);
                                widget.horizontalRun.dimension.resolve(widget.getWidth());
                                widget.verticalRun.dimension.resolve(widget.getHeight());
                                widget.measured = true;
                            }
                        }
                    }
                }
            }
        }
    }
}
