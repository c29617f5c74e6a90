/*
 * Three transaction modes in fixed ordinal order: DEFERRED, IMMEDIATE, EXCLUSIVE.
 */
package unnamed;

public enum TransactionMode {
        DEFERRED,
        IMMEDIATE,
        EXCLUSIVE,
    }
