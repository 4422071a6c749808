/*
 * Represents a chain of added terms, each carrying its own sign flag, and renders it as LaTeX or
 * plain text. normalize normalizes each term, splices in nested sums, folds quantity terms, then
 * numerals, then vector or matrix terms through combineTerms, drops zeros, and returns a single
 * term, a zero numeral or a new Sum. combineTerms does the pairwise arithmetic by operand types
 * and returns null for pairs it does not merge. Both renderers choose "+" or "-" between terms
 * from the term types and the sign flags, while setLevel and addTo walk the terms in order.
 */
package com.veltarix.expr;

import java.util.ArrayList;

// Sum (+ / - chain)
public class Sum extends MathExpr {
    /**
     * Terms in display order; each term's sign lives in its own negative flag, not in the list.
     */
    ArrayList terms = new ArrayList();

    public Sum(MathExpr a, MathExpr b) {
        terms.add(a); terms.add(b);
    }

    public Sum(ArrayList ts) {
        // Each element is cast, so a non-MathExpr element throws ClassCastException.
        for (int i = 0; i < ts.size(); i++) terms.add((MathExpr) ts.get(i));
    }

    @Override
    public int addTo(ArrayList store) {
        // Pre-order: this node goes in before its terms, and the returned size includes anything
        // already in the store.
        store.add(this);
        MathExpr t; int i;
        for (i = 0; i != this.terms.size(); i++) {
            t = (MathExpr) this.terms.get(i);
            t.addTo(store);
        }
        return store.size();
    }

    @Override
    public MathExpr simplify() {
        MathExpr t; int i;
        Sum s;
        // A new Sum receives the sign, depth and label, while each term is replaced by its
        // simplified form.
        s = new Sum(new ArrayList());
        s.negative = this.negative;
        s.depth = this.depth;
        s.label = this.label;
        for (i = 0; i != this.terms.size(); i++) {
            t = (MathExpr) this.terms.get(i);
            s.terms.add(t.simplify());
        }
        return s;
    }

    /**
     * Returns the merged term for a pair, or null when no branch matches or the pair cannot be
     * merged; branches are tried in order and the first match wins. The normalize folds treat null
     * as keeping both terms.
     */
    public MathExpr combineTerms(RenderContext ctx, MathExpr a, MathExpr b) {
        MathExpr result = null;
        if ((a instanceof Exponential) && (b instanceof Exponential)) {
            Exponential e1 = (Exponential) a;
            Exponential e2 = (Exponential) b;
            if (((e1.operand instanceof UnitValue) && ((UnitValue) e1.operand).input.equals("i"))
                    && ((e2.operand instanceof UnitValue) && ((UnitValue) e2.operand).input.equals("i"))) {
                // Both quantities have an operand whose input is "i", so their signed texts go
                // through add and the first operand is kept; other quantity pairs go to
                // Exponential.add.
                String combined = add(ctx, e1.signedText(), e2.signedText());
                result = new Exponential(combined, e1.operand);
            } else {
                result = Exponential.add(ctx, (Exponential) a, (Exponential) b);
            }
        } else if ((a instanceof Exponential) && (b instanceof Numeral)) {
            Exponential e3 = (Exponential) a;
            // A quantity with an "i" operand is not merged with a numeral here; null leaves both
            // terms in place.
            if ((e3.operand instanceof UnitValue) && ((UnitValue) e3.operand).input.equals("i")) {
                result = null;
            } else {
                Numeral n = (Numeral) b;
                String combined = add(ctx, e3.signedText(), n.signedText());
                result = new Exponential(combined, e3.operand);
            }
        } else if ((a instanceof Numeral) && (b instanceof Exponential)) {
            Exponential e4 = (Exponential) b;
            if ((e4.operand instanceof UnitValue) && ((UnitValue) e4.operand).input.equals("i")) {
                result = null;
            } else {
                Numeral n = (Numeral) a;
                String combined = add(ctx, n.signedText(), e4.signedText());
                result = new Exponential(combined, e4.operand);
            }
        } else if ((a instanceof Vector) && (b instanceof Vector)) {
            // Vectors of different lengths do not merge. For equal lengths, each vector's sign is
            // pushed into its elements by flipping their flags, and element k of the result is a
            // two-term Sum that is normalized with the new vector.
            Vector m1 = (Vector) a.simplify();
            Vector m2 = (Vector) b.simplify();
            if (m1.elements.size() != m2.elements.size()) {
                result = null;
            } else {
                ArrayList outPairs = new ArrayList();
                for (int k = 0; k < m1.elements.size(); k++) {
                    MathExpr v1 = (MathExpr) m1.elements.get(k);
                    MathExpr v2 = (MathExpr) m2.elements.get(k);
                    if (m1.negative) v1.negative = !v1.negative;
                    if (m2.negative) v2.negative = !v2.negative;
                    outPairs.add(new Sum(listOf(v1, v2)));
                }
                Vector res = new Vector(outPairs);
                result = res.normalize(ctx);
            }
        } else if ((a instanceof Matrix) && (b instanceof Matrix)) {
            Matrix m3 = (Matrix) a.simplify();
            Matrix o3 = (Matrix) b.simplify();
            // Row counts must match, and each pair of rows must have the same length; a mismatched
            // row returns null from the method at once.
            if (m3.rows.size() != o3.rows.size()) {
                result = null;
            } else {
                ArrayList rows = new ArrayList();
                for (int i = 0; i < m3.rows.size(); i++) {
                    ArrayList curRow = new ArrayList();
                    ArrayList r1 = (ArrayList) m3.rows.get(i);
                    ArrayList r2 = (ArrayList) o3.rows.get(i);
                    if (r1.size() != r2.size()) {
                        return null;
                    }
                    for (int j = 0; j < r1.size(); j++) {
                        MathExpr v1 = (MathExpr) r1.get(j);
                        MathExpr v2 = (MathExpr) r2.get(j);
                        if (m3.negative) v1.negative = !v1.negative;
                        if (o3.negative) v2.negative = !v2.negative;
                        curRow.add(new Sum(listOf(v1, v2)));
                    }
                    rows.add(curRow);
                }
                Matrix res3 = new Matrix(rows);
                result = res3.normalize(ctx);
            }
        } else if ((a instanceof Matrix) && (b instanceof Numeral)) {
            // The numeral is added to every entry, each entry getting its own simplify() result,
            // so a 2x2 matrix plus a numeral gives four two-term sums before normalization.
            Matrix m3 = (Matrix) a.simplify();
            Numeral scalar = (Numeral) b.simplify();
            ArrayList rows = new ArrayList();
            for (int i = 0; i < m3.rows.size(); i++) {
                ArrayList curRow = new ArrayList();
                ArrayList r1 = (ArrayList) m3.rows.get(i);
                for (int j = 0; j < r1.size(); j++) {
                    MathExpr v1 = (MathExpr) r1.get(j);
                    if (m3.negative) v1.negative = !v1.negative;
                    curRow.add(new Sum(listOf(v1, scalar.simplify())));
                }
                rows.add(curRow);
            }
            Matrix res3 = new Matrix(rows);
            result = res3.normalize(ctx);
        } else if ((b instanceof Matrix) && (a instanceof Numeral)) {
            Numeral scalar2 = (Numeral) a.simplify();
            Matrix m3 = (Matrix) b.simplify();
            ArrayList rows = new ArrayList();
            for (int i = 0; i < m3.rows.size(); i++) {
                ArrayList curRow = new ArrayList();
                ArrayList r1 = (ArrayList) m3.rows.get(i);
                for (int j = 0; j < r1.size(); j++) {
                    MathExpr v1 = (MathExpr) r1.get(j);
                    if (m3.negative) v1.negative = !v1.negative;
                    curRow.add(new Sum(listOf(scalar2.simplify(), v1)));
                }
                rows.add(curRow);
            }
            Matrix res3 = new Matrix(rows);
            result = res3.normalize(ctx);
        } else if ((a instanceof Vector) && (b instanceof Numeral)) {
            Vector m2 = (Vector) a.simplify();
            Numeral scalar3 = (Numeral) b;
            ArrayList outPairs = new ArrayList();
            for (int k = 0; k < m2.elements.size(); k++) {
                MathExpr v1 = (MathExpr) m2.elements.get(k);
                if (m2.negative) v1.negative = !v1.negative;
                outPairs.add(new Sum(listOf(v1, scalar3.simplify())));
            }
            Vector res2 = new Vector(outPairs);
            result = res2.normalize(ctx);
        } else if ((b instanceof Vector) && (a instanceof Numeral)) {
            Numeral scalar4 = (Numeral) a;
            Vector m2 = (Vector) b;
            ArrayList outPairs = new ArrayList();
            for (int k = 0; k < m2.elements.size(); k++) {
                // In this branch the vector is used as given and each element is simplified,
                // whereas the vector-then-numeral branch simplifies the whole vector first.
                MathExpr v1 = ((MathExpr) m2.elements.get(k)).simplify();
                if (m2.negative) v1.negative = !v1.negative;
                outPairs.add(new Sum(scalar4.simplify(), v1));
            }
            Vector res2 = new Vector(outPairs);
            result = res2.normalize(ctx);
        } else if ((a instanceof Numeral) && (b instanceof Percent)) {
            Numeral n1 = (Numeral) a;
            Numeral p = (Numeral) b;
            // The numeral is scaled by 1.0 plus the percent's signed text, with both steps going
            // through add and multiplyChecked.
            result = new Numeral(multiplyChecked(ctx, n1.signedText(), add(ctx, "1.0", p.signedText())));
        } else if ((a instanceof Percent) && (b instanceof Numeral)) {
            Numeral p1 = (Numeral) a;
            Numeral n1 = (Numeral) b;
            // The percent's signed text is multiplied by 100.0 before the numeral is added, and
            // the result stays a Percent.
            result = new Percent(add(ctx, multiplyChecked(ctx, "100.0", p1.signedText()), n1.signedText()));
        } else if ((a instanceof Numeral) && (b instanceof Numeral)) {
            Numeral n1 = (Numeral) a;
            Numeral n2 = (Numeral) b;
            // Plain numerals merge through add on their signed texts.
            result = new Numeral(add(ctx, n1.signedText(), n2.signedText()));
        }
        return result;
    }

    @Override
    public String toLatex(RenderContext ctx) {
        MathExpr t;
        int i;
        int n;
        String out = "";
        boolean plusWrap;
        boolean nested;
        n = this.terms.size();
        // nested is true for each term after the first unless the term before it is text, so a
        // text term and the term after it are joined with no operator.
        for (i = 0; i != n; i++) {
            t = (MathExpr) this.terms.get(i);
            nested = false;
            if ((i > 0) && !(this.terms.get(i - 1) instanceof TextExpr)) nested = true;
            if (t instanceof TextExpr) {
                out = out + t.toLatex(ctx);
            } else if (t instanceof Numeral) {
                Numeral num = (Numeral) t;
                // Negative zero keeps its flag while it renders after the explicit "-".
                if (t.negative && (compare(ctx, num.signedText(), "0") == 0)) {
                    out = out + wrapOperator("-") + t.toLatex(ctx);
                } else if (t.negative) {
                    // The flag is cleared for a moment so the term renders unsigned after our own
                    // "-". If toLatex throws, the flag stays cleared.
                    t.negative = false;
                    out = out + wrapOperator("-");
                    out = out + t.toLatex(ctx);
                    t.negative = true;
                } else {
                    plusWrap = (i > 0 && nested) ? true : false;
                    out = out + (plusWrap ? wrapOperator("+") : "") + t.toLatex(ctx);
                }
            } else if ((t instanceof NamedTerm) || (t instanceof Vector) || (t instanceof Matrix)) {
                // NamedTerm, vector and matrix terms get no operator when negative; their own
                // toLatex output is used as is.
                if (t.negative) {
                    out = out + t.toLatex(ctx);
                } else {
                    plusWrap = nested;
                    out = out + (plusWrap ? wrapOperator("+") : "") + t.toLatex(ctx);
                }
            } else if (t.negative) {
                // Any other negative term gets the same clear, render and restore handling as a
                // negative numeral.
                t.negative = false;
                out = out + wrapOperator("-");
                out = out + t.toLatex(ctx);
                t.negative = true;
            } else if ((t instanceof Product) || (t instanceof Fraction)) {
                plusWrap = nested;
                out = out + (plusWrap ? wrapOperator("+") : "") + t.toLatex(ctx);
            } else {
                // Any remaining type gets a "+" only when nested, like the Product and Fraction
                // branch above.
                out = out + (nested ? wrapOperator("+") : "") + t.toLatex(ctx);
            }
        }
        String pre;
        // When this object is a negative FractionApprox, it is only prefixed by "-", with no
        // brackets.
        if (this.negative && (Object) this instanceof FractionApprox) {
            String inner = (indexOf(out, "+") == 0) ? substringFrom(out, 1) : out;
            out = wrapOperator("-") + inner;
        } else {
            pre = "";
            String post = "";
            // A negative sum is bracketed in parentheses; a label of "()", "[]" or "{}" then picks
            // the bracket kind, and any other label leaves the default. Example: terms x and y
            // with the sign set render as the wrapped "-" followed by \left( x, the wrapped "+", y
            // \right).
            if (this.negative) {
                pre = "\\left(";
                post = "\\right)";
            }
            if (this.label != null) {
                if (this.label.equals("()")) {
                    pre = "\\left(";
                    post = "\\right)";
                } else if (this.label.equals("[]")) {
                    pre = "\\left[";
                    post = "\\right]";
                } else if (this.label.equals("{}")) {
                    pre = "\\left\\{";
                    post = "\\right\\}";
                }
            }
            if (this.negative) {
                String inner = (indexOf(out, "+") == 0) ? substringFrom(out, 1) : out;
                out = wrapOperator("-") + pre + inner + post;
            } else {
                // A leading "+" is dropped before the brackets are added.
                String inner = (indexOf(out, "+") == 0) ? substringFrom(out, 1) : out;
                out = pre + inner + post;
            }
        }
        return out;
    }

    @Override
    public void setLevel(RenderContext ctx, int level) {
        int i;
        MathExpr t;
        // Terms sit one level below the sum; maxDepth only rises.
        this.depth = level;
        if (level > maxDepth) {
            maxDepth = level;
        }
        for (i = 0; i != this.terms.size(); i++) {
            t = (MathExpr) this.terms.get(i);
            t.setLevel(ctx, level + 1);
        }
    }

    @Override
    public MathExpr normalize(RenderContext ctx) {
        MathExpr result;
        result = this;
        // An empty sum is returned unchanged rather than turned into zero.
        if (this.terms.size() == 0) {
            result = this;
        } else if (ctx.checkLoop(this)) {
            // When the context reports this sum through checkLoop, a LoopError is returned instead
            // of normalizing the terms.
            result = new LoopError();
        } else {
            MathExpr t;
            int i;
            MathExpr n;
            // flatten and negate nested sums
            ArrayList flat = new ArrayList();
            ArrayList newlist = new ArrayList();
            for (i = 0; i != this.terms.size(); i++) {
                t = (MathExpr) this.terms.get(i);
                // Each term is normalized first. A normalized Sum is spliced in, and if that sum
                // is negative each of its terms goes through negate, so a negated a+b flattens to
                // the negated forms of a and b.
                n = t.normalize(ctx);
                if (n instanceof Sum) {
                    Sum s = (Sum) n;
                    MathExpr t2;
                    for (int j = 0; j != s.terms.size(); j++) {
                        t2 = (MathExpr) s.terms.get(j);
                        if (s.negative) {
                            MathExpr negT = negate(t2);
                            flat.add(negT);
                        } else {
                            flat.add(t2);
                        }
                    }
                } else {
                    flat.add(n);
                }
            }
            // group by type
            ArrayList expoTerms = new ArrayList();
            // Quantity terms and numerals are set aside so each group can fold on its own; every
            // other term waits in newlist in its original order.
            ArrayList numTerms = new ArrayList();
            for (i = 0; i != flat.size(); i++) {
                t = (MathExpr) flat.get(i);
                if (t instanceof Exponential) {
                    expoTerms.add(t);
                } else if (t instanceof Numeral) {
                    numTerms.add(t);
                } else {
                    newlist.add(t);
                }
            }
            // combine quantity terms
            if (expoTerms.size() > 0) {
                t = (MathExpr) expoTerms.get(0);
                for (i = 1; i < expoTerms.size(); i++) {
                    MathExpr next = (MathExpr) expoTerms.get(i);
                    // Left fold: the accumulator takes the result while combineTerms returns a
                    // quantity; otherwise the next term moves to newlist unchanged.
                    MathExpr combined = combineTerms(ctx, t, next);
                    boolean ok = true;
                    if (combined == null) ok = false;
                    if (ok && (combined instanceof Exponential)) {
                        t = combined;
                    } else if (ok && (combined instanceof Exponential)) {
                        numTerms.add(next);
                    } else {
                        newlist.add(next);
                    }
                }
                // The merged quantity is appended after the other terms, so term order changes.
                newlist.add(t);
            }
            // combine numeral terms
            if (numTerms.size() > 0) {
                t = (MathExpr) numTerms.get(0);
                for (i = 1; i < numTerms.size(); i++) {
                    MathExpr next2 = (MathExpr) numTerms.get(i);
                    // Same fold for numerals; for example, terms 2, x and 3 leave x in newlist and
                    // append the folded numeral from 2 and 3 after it.
                    MathExpr combined2 = combineTerms(ctx, t, next2);
                    boolean ok2 = true;
                    if (combined2 == null) ok2 = false;
                    if (ok2 && (combined2 instanceof Numeral)) {
                        t = combined2;
                    } else {
                        newlist.add(next2);
                    }
                }
                // The folded numeral goes last, so in the next pass a vector or matrix accumulator
                // meets it and can absorb it entry by entry.
                newlist.add(t);
            }
            // combine other terms
            if (newlist.size() > 0) {
                ArrayList temp = new ArrayList();
                t = (MathExpr) newlist.get(0);
                // This pass keeps a merged result only when it is a vector or matrix; any other
                // pairing leaves next3 in temp, so two NamedTerms stay separate.
                for (i = 1; i < newlist.size(); i++) {
                    MathExpr next3 = (MathExpr) newlist.get(i);
                    MathExpr combined3 = combineTerms(ctx, t, next3);
                    boolean ok3 = true;
                    if (combined3 == null) ok3 = false;
                    if (ok3 && ((combined3 instanceof Vector) || (combined3 instanceof Matrix))) {
                        t = combined3;
                    } else if (!(t instanceof Vector) && !(t instanceof Matrix)
                            && ((next3 instanceof Vector) || (next3 instanceof Matrix))) {
                        // The first matrix takes the place of a term no matrix combines with, so
                        // the matrices after it are tried against it.
                        temp.add(t);
                        t = next3;
                    } else {
                        temp.add(next3);
                    }
                }
                // The accumulator is added last, so a merged vector or matrix ends up after the
                // terms it passed over.
                temp.add(t);
                newlist = temp;
            }
            // filter out zeros
            ArrayList filtered = new ArrayList();
            for (i = 0; i != newlist.size(); i++) {
                t = (MathExpr) newlist.get(i);
                boolean keep = true;
                // A zero quantity is dropped only when its operand has the input "i" or "j"; zero
                // numerals are dropped too, both compared through their digits field.
                if (t instanceof Exponential) {
                    Exponential ee = (Exponential) t;
                    if ((ee.operand instanceof UnitValue)
                        && equalsEither(((UnitValue) ee.operand).input, "i", "j")
                        && (compare(ctx, ee.digits, "0") == 0)) {
                        keep = false;
                    }
                } else if (t instanceof Numeral) {
                    Numeral nn = (Numeral) t;
                    if (compare(ctx, nn.digits, "0") == 0) keep = false;
                }
                if (keep) filtered.add(t);
            }
            newlist = filtered;
            // build result
            if (newlist.size() == 0) {
                // If every term cancelled, the result is the numeral 0; a single surviving term is
                // returned on its own rather than wrapped in a Sum.
                result = new Numeral("0");
            } else if (newlist.size() == 1) {
                result = (MathExpr) newlist.get(0);
            } else {
                result = new Sum(newlist);
            }
            // The sign of this sum is applied by flipping the result's flag; when the result is a
            // single surviving term, that term object itself changes.
            if (this.negative) {
                result.negative = result.negative ? false : true;
            }
        }
        return result;
    }

    @Override
    public String toText(RenderContext ctx) {
        int i;
        int n;
        MathExpr t;
        String s = "";
        boolean first;
        n = this.terms.size();
        for (i = 0; i != n; i++) {
            t = (MathExpr) this.terms.get(i);
            first = true;
            // first is false only when the previous term is text; as in toLatex, that
            // suppresses the "+".
            if (i != 0 && this.terms.get(i - 1) instanceof TextExpr) first = false;
            if (t instanceof TextExpr) {
                s = s + t.toText(ctx);
            } else if ((t instanceof FunctionNode) && !t.negative) {
                // A non-negative function call gets "+" even as the first term, and that leading
                // "+" is stripped at the end.
                s = s + (first ? "+" : "") + t.toText(ctx);
            } else if (t instanceof Numeral) {
                Numeral num = (Numeral) t;
                if (t.negative && (compare(ctx, num.signedText(), "0") == 0)) {
                    s = s + "-" + t.toText(ctx);
                } else if (t.negative) {
                    // Negative numerals and other negative terms rely on their own toText for
                    // the minus. Only negative zero gets an explicit "-".
                    s = s + t.toText(ctx);
                } else {
                    // A positive numeral gets "+" only when it follows another term that is not
                    // text.
                    s = s + (i > 0 && first ? "+" : "") + t.toText(ctx);
                }
            } else if ((t instanceof NamedTerm) || (t instanceof Matrix) || (t instanceof Vector)) {
                if (t.negative) {
                    s = s + t.toText(ctx);
                } else {
                    s = s + (first ? "+" : "") + t.toText(ctx);
                }
            } else if (t.negative) {
                s = s + t.toText(ctx);
            } else if ((t instanceof Product) || (t instanceof Fraction) || (t instanceof Sum)) {
                s = s + (first ? "+" : "") + t.toText(ctx);
            } else {
                // Terms of any other type are parenthesised, for example "+(t)".
                s = s + (first ? "+" : "") + "(" + t.toText(ctx) + ")";
            }
        }
        // Example: terms a and b build "+a+b", which is trimmed to "a+b", or becomes "-(a+b)" when
        // the sum is negative.
        if (this.negative) {
            String inner = (indexOf(s, "+") == 0) ? substringFrom(s, 1) : s;
            s = "-(" + inner + ")";
        } else {
            if (indexOf(s, "+") == 0) {
                s = substringFrom(s, 1);
            }
        }
        return s;
    }

}
