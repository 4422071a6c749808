/*
 * Represents a named point as a Vector of coordinate expressions. It renders as a labelled column
 * vector in LaTeX and as a localized word with the coordinates in parentheses in text. As a
 * ResultListener it receives its name through onMessage and a start and end position through
 * onRange. normalize normalizes each coordinate and rebuilds the point, carrying name, sign and
 * positions across.
 */
package com.veltarix.expr;

import java.util.ArrayList;
import java.util.Iterator;

public class Point extends Vector implements ResultListener {
    /**
     * Empty until onMessage sets it. A non-empty name appears as a subscript on the P in toLatex.
     */
    String name = "";
    /**
     * startPos and endPos stay -1 until onRange supplies them.
     */
    public long startPos = -1;
    public long endPos = -1;

    public Point(ArrayList elements) {
        // The Point test must come before the Vector test because a Point is also a Vector.
        // Element objects are shared with the source, and a negative source toggles this sign.
        if (elements.size() == 1 && (elements.get(0) instanceof Point)) {
            Point other = (Point) elements.get(0);
            Iterator<MathExpr> it = other.elements.iterator();
            while (it.hasNext()) {
                this.elements.add(it.next());
            }
            this.name = other.name;
            this.startPos = other.startPos;
            this.endPos = other.endPos;
            if (other.negative) {
                this.negative = !this.negative;
                return;
            }
            return;
        } else if (elements.size() == 1 && (elements.get(0) instanceof Vector)) {
            Vector m = (Vector) elements.get(0);
            Iterator<MathExpr> it2 = m.elements.iterator();
            while (it2.hasNext()) {
                this.elements.add(it2.next());
            }
            if (m.negative) {
                this.negative = !this.negative;
                return;
            }
            return;
        } else {
            Iterator<Object> it3 = elements.iterator();
            while (it3.hasNext()) {
                this.elements.add((MathExpr) it3.next());
            }
        }
    }

    @Override
    public String toLatex(RenderContext ctx) {
        ArrayList<String> elems = new ArrayList<>();
        for (int i = 0; i < this.elements.size(); i++) {
            elems.add("" + ((MathExpr) this.elements.get(i)).toLatex(ctx) + "\n");
        }
        // The label word and letter come from ctx.localize, and the elements become the rows of a
        // pmatrix.
        return (this.negative ? wrapOperator("-") : "") + "\\underset{_{" + ctx.localize("Point", "Punkt") + "}}{\\boldsymbol{" + ctx.localize("P", "P") + "" + (this.name.length() > 0 ? "_{" + wrapText("" + this.name) + "}" : "") + "}}" + "\\!\\!\\begin{pmatrix}\n" + join("\\\\\n", elems) + "\\end{pmatrix}\n";
    }

    @Override
    public void onRange(long start, long end) {
        this.startPos = start;
        this.endPos = end;
    }

    @Override
    public void onMessage(String text) {
        this.name = text;
    }

    @Override
    public MathExpr normalize(RenderContext ctx) {
        if (ctx.checkLoop(this)) {
            return new LoopError();
        }
        ArrayList<Object> elems = new ArrayList<>();
        for (int i = 0; i < this.elements.size(); i++) {
            MathExpr t = ((MathExpr) this.elements.get(i)).normalize(ctx);
            // A NullError from any coordinate is returned at once in place of the point.
            if (t instanceof NullError) {
                return t;
            }
            elems.add(t);
        }
        // A single element that normalizes to a Point or Vector is unpacked by the constructor
        // instead of being kept as one element.
        Point result = new Point(elems);
        // These assignments replace the name, range and sign the constructor may have taken from
        // an unpacked element.
        result.name = this.name;
        result.negative = this.negative;
        result.startPos = this.startPos;
        result.endPos = this.endPos;
        return result;
    }

    @Override
    public String toText(RenderContext ctx) {
        ArrayList<String> args = new ArrayList<>();
        for (int i = 0; i < this.elements.size(); i++) {
            args.add(((MathExpr) this.elements.get(i)).toText(ctx));
        }
        // Two coordinates 1 and 2 give the localized word followed by (1, 2), with a leading minus
        // when negative is set.
        return (this.negative ? "-" : "") + ctx.localize("Point", "Punkt") + "(" + join(", ", args) + ")";
    }
}
