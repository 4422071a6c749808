/*
 * A Sum subtype that adds no members; only its type differs from Sum.
 */
package com.veltarix.expr;

import java.util.ArrayList;

// A sum that draws its own sign as an operator (see MathExpr's rendering of negated sums)
public class SignedSum extends Sum {
    public SignedSum(ArrayList ts) {
        super(ts);
    }
}
