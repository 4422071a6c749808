/*
 * Represents a failed evaluation as a node holding a message and, optionally, the expression that
 * failed. Its text form is "Error: " plus the message. In LaTeX the message is drawn in tiny text,
 * either alone or set beneath the operand with the %COL_ERROR% placeholder.
 */
package com.veltarix.expr;

import java.util.ArrayList;

public class ErrorExpr extends MathExpr {
    /**
     * Holds at most one operand when built by the constructors, and toLatex reads only the first.
     */
    ArrayList operands = new ArrayList();
    String message;
    public ErrorExpr(String message) {
        this.message = message;
    }
    
    public ErrorExpr(String message, MathExpr operand) {
        this.message = message;
        this.operands.add(operand);
    }
    
    @Override
    public int addTo(ArrayList mathExprs) {
        // Adds this node before its operands, so the list fills in pre-order, and returns the
        // list's new size.
        mathExprs.add(this);
        for (MathExpr operand : (ArrayList<MathExpr>) operands) {
            operand.addTo(mathExprs);
        }
        return mathExprs.size();
    }

    @Override
    public MathExpr simplify() {
        //simplify operand
        ErrorExpr simpleNode = new ErrorExpr(message);
        simpleNode.negative = this.negative;
        simpleNode.depth = this.depth;
        for(MathExpr operand : (ArrayList<MathExpr>)operands){
            simpleNode.operands.add(operand.simplify());
        }
        return simpleNode;
    }
    
    @Override
    public String toLatex(RenderContext rc) {
        // A negative flag puts a minus in front in both forms.
        if (operands.size() == 0) {
            return (negative ? wrapOperator("-") : "") + "\\tiny\\text{" + toText(rc) + "}";
        } else {
            return (negative ? wrapOperator("-") : "")
                    + "\\underset{%COL_ERROR%{\\tiny{\\text{" + toText(rc) + "}}}}{" + ((MathExpr)operands.get(0)).toLatex(rc) + "}";
        }
    }
    
    @Override
    public void setLevel(RenderContext rc, int level){
        this.depth = level;
        if(level > maxDepth)
            maxDepth = level;
        for (MathExpr operand : (ArrayList<MathExpr>) operands) {
            operand.setLevel(rc, level + 1);
        }
    }

    @Override
    public String toText(RenderContext rc) {
        return "Error: " + message;
    }
}
