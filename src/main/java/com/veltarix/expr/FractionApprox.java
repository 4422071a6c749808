/*
 * Approximates a double by a fraction read from its continued fraction.
 */
package com.veltarix.expr;

public class FractionApprox extends Numeral {

    // Approximates d by a fraction {numerator, denominator} using its continued fraction expansion
    public static int[] approximate(double d) {
        // Fifteen partial quotients come from repeatedly truncating and inverting the remainder.
        int[] as = new int[15];
        double d2 = d;
        for (int i = 0; i < 15; i++) {
            as[i] = (int) d2;
            d2 = 1 / (d2 - as[i]);
        }
        for (int i = 0; i < 14; i++) {
            int previous = 0;
            int denominator = 1;
            int numerator = 1;
            for (int j = i; j >= 0; j--) {
                int next = previous + as[j] * numerator;
                denominator = numerator;
                previous = numerator;
                numerator = next;
            }
            // Example: 0.5 gives quotients 0, 2, then Integer.MAX_VALUE from 1/0.0, so it returns
            // {1, 2}.
            if (Math.abs(as[i + 1]) > 10000) {
                return new int[]{numerator, denominator};
            }
        }
        return new int[]{};
    }
    
    protected FractionApprox(){
        super(0d);
    }
}
