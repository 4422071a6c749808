/*
 * Holds an ordered list of expressions and renders them as a brace-grouped system, one item per
 * line. The constructor copies the given items, and rendering, depth assignment, node collection
 * and normalization each walk that list in order, passing the same context to every item.
 * Normalization builds a new system from the normalized items and keeps only the sign.
 */
package com.veltarix.expr;

import java.util.ArrayList;
import java.util.Iterator;

// CaseSystem {...}
public class CaseSystem extends MathExpr {

    public ArrayList items;
    public String note;

    /**
     * Copies each element into a fresh list, so later changes to the argument list do not reach
     * this system; an element that is not a MathExpr throws ClassCastException.
     */
    public CaseSystem(ArrayList items) {
        this.items = new ArrayList();
        this.note = "";
        int index = 0;
        while (index != items.size()) {
            MathExpr node = (MathExpr) items.get(index);
            this.items.add(node);
            index++;
        }
    }

    @Override
    public int addTo(ArrayList nodes) {
        MathExpr item;
        int index;
        // Pre-order walk: this node goes in before its items, and the returned size also counts
        // whatever the store already held.
        nodes.add(this);
        index = 0;
        while (index != this.items.size()) {
            item = (MathExpr) this.items.get(index);
            item.addTo(nodes);
            index++;
        }
        return nodes.size();
    }

    @Override
    public String toLatex(RenderContext ctx) {
        ArrayList lines = new ArrayList();
        int index = 0;
        while (index < this.items.size()) {
            MathExpr item = (MathExpr) this.items.get(index);
            // Each item becomes one array row ending in a LaTeX line break and a newline, so two
            // items give two rows inside the array.
            String line = item.toLatex(ctx) + "\\\\\n";
            lines.add(line);
            index++;
        }
        String joined = join("", lines);
        String negation = "";
        if (this.negative) {
            negation = wrapOperator("-");
        }
        String body = "\\left\\{ \\begin{array}{l}" + joined + "\\end{array} \\right\\}";
        return negation + body;
    }

    @Override
    public void setLevel(RenderContext ctx, int depth) {
        MathExpr item;
        int index;
        // Items sit one level below the system; maxDepth only rises, recording the deepest level
        // reached.
        this.depth = depth;
        if (depth > maxDepth) {
            maxDepth = depth;
        }
        index = 0;
        while (index != this.items.size()) {
            item = (MathExpr) this.items.get(index);
            item.setLevel(ctx, depth + 1);
            index++;
        }
    }

    @Override
    public MathExpr normalize(RenderContext ctx) {
        MathExpr item;
        CaseSystem result;
        MathExpr equation;
        ArrayList values = new ArrayList();
        int index = 0;
        while (index != this.items.size()) {
            item = (MathExpr) this.items.get(index);
            // An Equation whose first side is a NamedTerm keeps that side simplified rather than
            // normalized, and its other sides are normalized; every other item is normalized
            // whole. eq.simplify() must return an Equation, or the cast throws.
            if ((item instanceof Equation)
                    && (((Equation) item).sides.get(0) instanceof NamedTerm)) {
                Equation eq = (Equation) item;
                ArrayList sides = new ArrayList();
                MathExpr simplified = eq.simplify();
                eq = (Equation) simplified;
                MathExpr normalizedLeft = eq.sides.get(0).simplify();
                sides.add(normalizedLeft);
                int si = 1;
                while (si < eq.sides.size()) {
                    MathExpr side = eq.sides.get(si);
                    MathExpr normRight = side.normalize(ctx);
                    sides.add(normRight);
                    si++;
                }
                // The new sides replace those on the equation object that simplify returned.
                eq.sides = sides;
                values.add(eq);
            } else {
                equation = item.normalize(ctx);
                values.add(equation);
            }
            index++;
        }
        result = new CaseSystem(values);
        // Only the sign is carried over; note resets to "".
        result.negative = this.negative;
        return result;
    }

    @Override
    public String toText(RenderContext ctx) {
        String sign;
        ArrayList values = new ArrayList();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            MathExpr node = (MathExpr) it.next();
            values.add(node.toText(ctx));
        }
        if (this.negative) {
            sign = "-";
        } else {
            sign = "";
        }
        // Example: items a and b with the sign set give "-{a, b}".
        return sign + "{" + join(", ", values) + "}";
    }

}
