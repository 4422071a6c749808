/*
 * An ErrorExpr with message "loop", which normalize returns on detected recursion.
 */
package com.veltarix.expr;

class LoopError extends ErrorExpr {
    public LoopError() {
        super("loop");
    }
}
