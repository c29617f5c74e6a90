/*
 * Seven path verbs in fixed ordinal order, Move first, Done last.
 */
package unnamed;

public enum PathVerb {
        Move,
        Line,
        Quadratic,
        Conic,
        Cubic,
        Close,
        Done
    }
