/*
 * Expression type whose constructor only calls the MathExpr constructor.
 */
package com.veltarix.expr;

public class Assignment extends MathExpr {
    public Assignment(MathExpr x, MathExpr y, String i) {
        super();
    }    
}
