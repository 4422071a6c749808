package com.veltarix.expr;

/**
 * An ErrorExpr with a null message, so its toText yields "Error: null".
 */
public class NullError extends ErrorExpr {
    protected NullError() {
        super((String)null);
    }
}
