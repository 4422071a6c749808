/*
 * Computes the factorial of one operand during normalize, once that operand reduces to a Numeral.
 * Whole numbers below 100 are multiplied out exactly. Other values below 20 use Gosper's formula
 * and the rest use a Stirling series, and the node's own sign flips the numeric result. Negative
 * arguments give an ErrorExpr that wraps this node. Operands that are not numerals leave the node
 * unevaluated. Rendering puts "!" after the operand, bracketing it unless it is a non-negative
 * numeral.
 */
package com.veltarix.expr;

import java.util.ArrayList;

public class Factorial extends MathExpr {
    MathExpr operand;
    public Factorial(MathExpr operand){
        this.operand = operand;
    }

    @Override
    public MathExpr simplify() {
        Factorial result = new Factorial(this.operand.simplify());
        result.negative = this.negative;
        result.depth = this.depth;
        return result;
    }
    
    @Override
    public int addTo(ArrayList mathExprs) {
        mathExprs.add(this.operand);
        return 1;
    }

    @Override
    public String toLatex(RenderContext rc) {
        // Anything other than a non-negative numeral is bracketed so the "!" applies to the whole
        // operand, giving (-3)! rather than -3!.
        if(operand instanceof Numeral && !operand.negative){
            return (negative ? wrapOperator("-") : "") + operand.toLatex(rc) + wrapFunction("!");
        }else{
            return (negative ? wrapOperator("-") : "") + "(" + operand.toLatex(rc) + ")" + wrapFunction("!");
        }
    }
    
    @Override
    public void setLevel(RenderContext rc, int level){
        this.depth = level;
        if(level > maxDepth)
            maxDepth = level;
        operand.setLevel(rc, level + 1);
    }
    
    @Override
    public MathExpr normalize(RenderContext rc) {
        // If rc.checkLoop reports this node, evaluation is skipped and a LoopError is returned
        // instead.
        boolean recursionFound = rc.checkLoop(this);
        MathExpr result = this;
        if(recursionFound){
             result = new LoopError();
        }else{

            MathExpr m1 = operand.normalize(rc);
            // Any other normalized operand leaves result as this, so the factorial stays symbolic.
            if (m1 instanceof Numeral) {
                Numeral numeral = (Numeral) m1;
                // signedText is parsed so that a negative operand reaches the d1 < 0 branch.
                double d1 = Double.parseDouble(numeral.signedText());
                if(d1 < 0){
                    // Negative numbers have no factorial.
                    result = new ErrorExpr("invalid negative argument", this);
                }else if(d1 == Math.ceil(d1) && d1 < 100){
                    //its an integer, then use iterative algorithm
                    double result2 = 1;
                    // Example: d1 = 5 multiplies 1·2·3·4·5 = 120, while d1 = 0 skips the loop and
                    // gives 1.
                    for (int i = 1; i <= (int)d1; i++) {
                        result2 = result2 * i;
                    }
                    Numeral resultNumeral = new Numeral(result2);
                    if(this.negative)
                        resultNumeral.negative = !resultNumeral.negative;
                    result = resultNumeral;
                }else if(d1 < 20){
                    //use Gosper's approximation: sqrt((2x+1/3)*pi) * x^x * e^-x
                    double approx = Math.sqrt((2.0 * d1 + 0.3333333333333) * Math.PI) * Math.pow(d1, d1);
                    // Only non-integers below 20 reach this branch, since every integer below 100
                    // took the loop; the e^-d1 factor completes Gosper's formula.
                    Numeral resultNumeral = new Numeral(Math.pow(Math.E, -d1) * approx);
                    if(this.negative)
                        resultNumeral.negative = !resultNumeral.negative;
                    result = resultNumeral;
                }else{
                    //use stirling series: (1+1/(12x)+1/(288x^2)) * sqrt(2*pi*x) * (x/e)^x
                    double approx = (1.0 + 1.0 / (12.0 * d1) + 1.0 / (d1 * (288.0 * d1)))
                            * (Math.sqrt(2.0 * Math.PI * d1) * Math.pow(d1 / Math.E, d1));
                    // Non-integers of 20 or more and integers of 100 or more reach this branch.
                    Numeral resultNumeral = new Numeral(approx);
                    if(this.negative)
                        resultNumeral.negative = !resultNumeral.negative;
                    result = resultNumeral;
                }
            }
        }
        return result;
    }

    @Override
    public String toText(RenderContext rc) {
        if(operand instanceof Numeral && !operand.negative){
            return (negative ? "-" : "") + operand.toText(rc) + "!";
        }else{
            return (negative ? "-" : "") + "(" + operand.toText(rc) + ")!";
        }
    }
}
