/*
 * Models a chain of divisions whose terms are folded left to right during normalize, so terms a,
 * b, c evaluate as (a/b)/c. Each step normalizes both sides and dispatches on their types in
 * combine. Numbers divide directly, vectors and matrices divide element by element, and
 * exponentials and sums use their own formulas. Anything unmatched stays as an unevaluated
 * two-term Fraction. The node's sign is applied once to the final result, and the optional label
 * only adds brackets in LaTeX.
 */
package com.veltarix.expr;

import java.util.ArrayList;

public class Fraction extends MathExpr {
    /**
     * Holds two terms when built from the pair constructor; toLatex renders only the first two,
     * while normalize and toText use every term.
     */
    ArrayList terms = new ArrayList();
    public Fraction(MathExpr t1, MathExpr t2) {
        this.terms.add(t1);
        this.terms.add(t2);
    }
    
    public Fraction(ArrayList terms) {
        for (int i = 0; i < terms.size(); i++)
            this.terms.add((MathExpr)terms.get(i));
    }
    
    @Override
    public int addTo(ArrayList mathExprs) {
        mathExprs.add(this);
        for (MathExpr term : (ArrayList<MathExpr>) terms) {
            term.addTo(mathExprs);
        }
        return mathExprs.size();
    }

    @Override
    public MathExpr simplify() {
        // Starts from an empty list so the copy's terms are the simplified children, not the
        // originals; label, sign and depth are carried over.
        Fraction simpleNode = new Fraction(new ArrayList());
    	simpleNode.negative = this.negative;
        simpleNode.depth = this.depth;
        simpleNode.label = this.label;
        for (MathExpr term : (ArrayList<MathExpr>) terms) {
            simpleNode.terms.add(term.simplify());
        }
        return simpleNode;
        
    }
    /**
     * Divides m1 by m2 once both are normalized, branching on the pair of types. A null result
     * falls back to an unevaluated Fraction(m1, m2). The Exponential/Numeral branches, the
     * divide-by-zero branches and matrices of different sizes return directly.
     */
    public MathExpr combine(RenderContext rc, MathExpr m1, MathExpr m2) {
        //expand as needed
        m1 = m1.normalize(rc);
        // Both sides are normalized before the type checks, so a nested expression that evaluates
        // to a Numeral takes the numeric branches.
        m2 = m2.normalize(rc);

        MathExpr result = null;
        
        if (m1 instanceof Exponential && m2 instanceof Exponential) {
            result = Exponential.divide(rc, (Exponential) m1, (Exponential) m2);
        } else if (m1 instanceof Numeral && m2 instanceof Exponential) {
            Numeral n1 = (Numeral) m1;
            Exponential e1 = (Exponential) m2;
            // Returned directly: the new Exponential takes the division of the two signed texts,
            // and its operand goes under 1 in a new Fraction.
            return new Exponential(divide(rc, n1.signedText(), e1.signedText()), new Fraction(new Numeral("1"), e1.operand));
        } else if (m1 instanceof Exponential && m2 instanceof Numeral) {
            Numeral n1 = (Numeral) m2;
            Exponential e1 = (Exponential) m1;
            // Only the signed texts are divided; the exponential's operand is kept unchanged.
            return new Exponential(divide(rc, e1.signedText(), n1.signedText()), e1.operand);
        } else if (m1 instanceof Vector && m2 instanceof Numeral) {
            // The vector's sign is flipped into each element, and each element becomes its own
            // Fraction over the divisor. The new Vector is then normalized so those element
            // divisions run.
            Vector vector = (Vector) (m1.simplify());
            Numeral c = (Numeral) m2;
            ArrayList newList = new ArrayList();
            for (int i = 0; i < vector.elements.size(); i++) {
                MathExpr row = (MathExpr) vector.elements.get(i);
                if (vector.negative)
                    row.negative = !row.negative;
                newList.add(new Fraction(listOf(row, c.simplify())));
            }
            result = new Vector(newList).normalize(rc);
        } else if (m1 instanceof Numeral && m2 instanceof Vector) {
            // Mirror of the branch above: the numeral is divided by each element.
            Numeral c = (Numeral) m1;
            Vector vector = (Vector) (m2.simplify());
            ArrayList newList = new ArrayList();
            for (int i = 0; i < vector.elements.size(); i++) {
                MathExpr row = (MathExpr) vector.elements.get(i);
                if (vector.negative)
                    row.negative = !row.negative;
                newList.add(new Fraction(listOf(c.simplify(), row)));
            }
            result = new Vector(newList).normalize(rc);
        } else if (m1 instanceof Numeral && m2 instanceof Percent) {
            // Tested before the Numeral pair. A divisor whose digits compare equal to "0.0"
            // returns an ErrorExpr that wraps the unevaluated fraction instead of dividing.
            Numeral c = (Numeral) m1;
            Numeral n = (Numeral) (m2);
            if(compare(rc, n.digits, "0.0") != 0){
                result = new Numeral(divide(rc, c.signedText(), n.signedText()));
            }else{
                return new ErrorExpr("DivByZero", new Fraction(m1, m2));
            }
        } else if (m1 instanceof Numeral && m2 instanceof Numeral) {
            Numeral n1 = (Numeral) m1;
            Numeral n2 = (Numeral) m2;
            // Same zero test as the Percent branch, so a zero denominator never reaches divide.
            if(compare(rc, n2.digits, "0.0") != 0){
                result = new Numeral(divide(rc, n1.signedText(), n2.signedText()));
            }else{
                return new ErrorExpr("DivByZero", new Fraction(m1, m2));
            }
        } else if (m1 instanceof Sum && m2 instanceof Sum || m1 instanceof Numeral && m2 instanceof Sum || m1 instanceof Sum && m2 instanceof Numeral) {
            // Normalizes in a fresh context with radianMode set, apart from the caller's rc.
            RenderContext rc2 = new RenderContext();
            rc2.radianMode = true;

            //(r1 e^(i a1))/(r2 e^(i a2)) = (r1/r2)(cos(a1-a2) + i sin(a1-a2))
            FunctionNode f1 = new FunctionNode("abs", singletonList(m1));
            FunctionNode f2 = new FunctionNode("abs", singletonList(m2));
            MathExpr arg1 = new FunctionNode("arg", singletonList(m1));
            MathExpr arg2 = new FunctionNode("arg", singletonList(m2));
            Fraction f3 = new Fraction(listOf(f1, f2));
            // The real part is cos(arg1 - arg2). The imaginary part is sin of the same difference,
            // multiplied by an Exponential built from "1" and the unit i. The difference is formed
            // by adding the negated arg2.
            Sum sum = new Sum(listOf(new FunctionNode("cos", singletonList(new Sum(listOf(arg1.simplify(), negate(arg2.simplify()))))),
                    new Product(listOf(new Exponential("1", new UnitValue("i")), new FunctionNode("sin", singletonList(new Sum(listOf(arg1, negate(arg2)))))))));
            Product product = new Product(listOf(f3, sum));
            // Only Exponential, Numeral and Sum results are kept, each converted with toFraction.
            // Any other type sets result to null, which falls back to the unevaluated Fraction
            // below.
            result = product.normalize(rc2);
            if(result instanceof Exponential)
                result = ((Exponential)result).toFraction();
            else if(result instanceof Numeral)
                result = ((Numeral)result).toFraction();
            else if(result instanceof Sum){
                Sum sum3 = (Sum)result;
                result = sum3;
                ArrayList newTerms = new ArrayList();
                // Each Exponential or Numeral term of the sum is replaced by its toFraction form,
                // and the sum's term list is swapped for the new one.
                for(MathExpr term : (ArrayList<MathExpr>)sum3.terms){
                    if(term instanceof Exponential)
                        newTerms.add(((Exponential)term).toFraction());
                    else if(term instanceof Numeral)
                        newTerms.add(((Numeral)term).toFraction());
                    else
                        newTerms.add(term);
                }
                sum3.terms = newTerms;
            }
            else
                result = null;
        } else if (m1 instanceof Matrix && m2 instanceof Matrix) {
            Matrix matrix1 = (Matrix) (m1.simplify());
            Matrix matrix2 = (Matrix) (m2.simplify());
            
            // Row counts must match, and below each pair of rows must have equal length. Otherwise
            // the matrices come back as an unevaluated Fraction, and any rows already built are
            // dropped.
            if(matrix1.rows.size() != matrix2.rows.size())
                return new Fraction(m1, m2);
            
            ArrayList newMatrix = new ArrayList();
            
            for (int i = 0; i < matrix1.rows.size(); i++) {
                ArrayList newRows = new ArrayList();
                ArrayList rows1 = (ArrayList) matrix1.rows.get(i);
                ArrayList rows2 = (ArrayList) matrix2.rows.get(i);
                if(rows1.size() !=rows2.size())
                    return new Fraction(m1, m2);
                for (int j = 0; j < rows1.size(); j++) {
                    //divide corresponding elements
                    MathExpr row = (MathExpr) rows1.get(j);
                    MathExpr r2 = (MathExpr) rows2.get(j);

                    // Each matrix's sign is moved onto its elements, because the new Matrix is
                    // created without one.
                    if (matrix1.negative) {
                        row.negative = !row.negative;
                    }
                    if (matrix2.negative) {
                        r2.negative = !r2.negative;
                    }
                    // Example: [[a, b]] over [[c, d]] builds [[a/c, b/d]], and the new Matrix is
                    // then normalized.
                    newRows.add(new Fraction(listOf(row, r2)));
                }
                newMatrix.add(newRows);
            }
            result = new Matrix(newMatrix).normalize(rc);

        } else if (m1 instanceof Matrix && m2 instanceof Numeral) {
            Matrix matrix1 = (Matrix) (m1.simplify());
            Numeral num = (Numeral) (m2.simplify());

            ArrayList newMatrix = new ArrayList();

            for (int i = 0; i < matrix1.rows.size(); i++) {
                ArrayList newRows = new ArrayList();
                ArrayList rows1 = (ArrayList) matrix1.rows.get(i);

                for (int j = 0; j < rows1.size(); j++) {
                    //divide each element by the number
                    MathExpr row = (MathExpr) rows1.get(j);

                    if (matrix1.negative) {
                        row.negative = !row.negative;
                    }
                    // Each entry becomes entry over the number, after the matrix's sign has been
                    // moved into the entry.
                    newRows.add(new Fraction(listOf(row, num.simplify())));
                }
                newMatrix.add(newRows);
            }

            result = new Matrix(newMatrix).normalize(rc);
        } else if (m2 instanceof Matrix && m1 instanceof Numeral) {
            Numeral num = (Numeral) (m1.simplify());
            Matrix matrix1 = (Matrix) (m2.simplify());

            ArrayList newMatrix = new ArrayList();

            for (int i = 0; i < matrix1.rows.size(); i++) {
                ArrayList newRows = new ArrayList();
                ArrayList rows1 = (ArrayList) matrix1.rows.get(i);

                for (int j = 0; j < rows1.size(); j++) {
                    //divide the number by each element
                    MathExpr row = (MathExpr) rows1.get(j);

                    if (matrix1.negative) {
                        row.negative = !row.negative;
                    }
                    // The number becomes the numerator of every entry, the reverse of the branch
                    // above.
                    newRows.add(new Fraction(listOf(num.simplify(), row)));
                }
                newMatrix.add(newRows);
            }

            result = new Matrix(newMatrix).normalize(rc);
            
        } else {
            result = null;
        }

        if (result == null) {
            //cant combine, just return fraction
            result = new Fraction(m1, m2);
        }
        return result;
    }
    
    @Override
    public String toLatex(RenderContext rc) {
        ArrayList strings = new ArrayList();

        int nargs = terms.size();

        for (int i = 0; i < nargs; i++) {
            strings.add("");
        }

        // Every term is rendered in order, but only the first two appear, as numerator and
        // denominator of \superfrac inside the %COL_FUNC% placeholder.
        for (int i = 0; i < nargs; i++) {
            String arg = ((MathExpr) terms.get(i)).toLatex(rc);
            strings.set(i, arg);
        }

        String pre = "";
        String post = "";
        // The labels "()", "[]" and "{}" choose matching \left/\right delimiters; any other label,
        // or null, adds none.
        if(label != null){
            if(label.equals("()")){
                pre = "\\left(";
                post = "\\right)";
            }else if(label.equals("[]")){
                pre = "\\left[";
                post = "\\right]";
            }else if(label.equals("{}")){
                pre = "\\left\\{";
                post = "\\right\\}";
            }
        }
        return (negative ? wrapOperator("-") : "") + pre + "%COL_FUNC%{\\superfrac{" + (String) strings.get(0) + "}{" + (String) strings.get(1) + "}}" + post;
    }
    
    @Override
    public void setLevel(RenderContext rc, int level){
        this.depth = level;
        if(level > maxDepth)
            maxDepth = level;
        for (MathExpr term : (ArrayList<MathExpr>) terms) {
            term.setLevel(rc, level + 1);
        }
    }
    
    @Override
    public MathExpr normalize(RenderContext rc) {
        boolean recursionFound = rc.checkLoop(this);
        MathExpr result = this;
        if(recursionFound){
             result = new LoopError();
        }else{
            // An empty term list returns the node itself unchanged.
            if (terms.size() == 0) {
                result = this;
            } else {
                // For terms 8, 2, 2 this computes combine(combine(8, 2), 2). A lone term skips the
                // loop and becomes the result itself.
                result = (MathExpr) terms.get(0);
                for (int i = 1; i < terms.size(); i++) {
                    result = combine(rc, result, (MathExpr) terms.get(i));
                }
                // The node's own sign is applied once, after all divisions, by toggling the
                // result's flag. A single term is the stored child itself, so it is copied first.
                if (negative) {
                    if (terms.size() == 1)
                        result = result.simplify();
                    result.negative = (result.negative ? false : true);
                }
                return result;
            }
        }
        return result;
    }
    
    @Override
    public String toText(RenderContext rc) {
        ArrayList strings = new ArrayList();

        int nargs = terms.size();

        for (int i = 0; i < nargs; i++) {
            MathExpr term = (MathExpr)terms.get(i);
            // These term types print bare and every other term is parenthesized, so a numeral 1
            // over a Sum prints as (1/(sum text)).
            if((term instanceof Numeral || term instanceof Vector || term instanceof Matrix || term instanceof FunctionNode || term instanceof PowerExpr))
                strings.add(term.toText(rc));
            else{
                String arg = term.toText(rc);
                strings.add("(" + arg + ")");
            }
        }

        // A negative node wraps the whole chain again, e.g. -((a/b)).
        return (negative ? "-(" : "") + "(" + join("/", strings) + ")" + (negative ? ")" : "");
    }
}
