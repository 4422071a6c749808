/*
 * Represents a matrix of expression nodes and implements its algebra: products with matrices and
 * vectors, a cofactor-expansion determinant, an adjugate-based inverse, transpose, and rendering
 * to LaTeX and plain text. Each operation reads the row lists directly and builds a new Matrix,
 * Vector or ErrorExpr rather than editing this one. Cell results are made from Product and Sum
 * nodes, and multiply normalizes them through the shared RenderContext. inverse calls determinant
 * once on the whole matrix and again on every minor, and determinant calls itself on ever smaller
 * minors. The negative, depth, maxDepth and label fields come from MathExpr, and each method
 * copies only some of them.
 */
package com.veltarix.expr;

import java.util.ArrayList;

/**
 * The row count is rows.size() and the column count is the first row's size. Every loop that runs
 * to columnCount() assumes each row is at least that long.
 */
public class Matrix extends MathExpr
{
    /**
     * Each element is one row, itself a list of MathExpr. Sizes are read from the first row.
     */
    ArrayList rows; //of ArrayList<MathExpr>

    /**
     * Keeps the passed list itself rather than a copy, so later changes to that list or its rows
     * show up in this matrix.
     */
    public Matrix(ArrayList rows)
    {
        this.rows = rows;
    }

    /**
     * Handles matrix times matrix, matrix times Vector, and Vector times matrix. Any other
     * pairing, or mismatched sizes, returns an ErrorExpr instead of throwing.
     */
    public static MathExpr multiply(RenderContext context, MathExpr left, MathExpr right)
    {
        // Each branch sets result exactly once, so the method has a single return at the end.
        MathExpr result;
        if (left instanceof Matrix && right instanceof Matrix)
        {
            Matrix leftm = (Matrix)left;
            Matrix rightm = (Matrix)right;
            int rr1 = leftm.rowCount();
            int rc1 = leftm.columnCount();
            int rr2 = rightm.rowCount();
            int rc2 = rightm.columnCount();
            // Inner dimensions must agree. For example, 2×3 times 3×4 gives 2×4.
            if (rc1 == rr2)
            {
                // result2 gets rr1 rows of rc2 cells. A 2×3 left times a 3×4 right makes 2 rows of
                // 4.
                ArrayList result2 = new ArrayList();
                for (int i = 0; i < rr1; i++)
                {
                    ArrayList row = new ArrayList();
                    for (int j = 0; j < rc2; j++)
                    {
                        // Prefilled with nulls so each cell can be set by column index below.
                        row.add(null);
                    }
                    result2.add(row);
                    for (int j = 0; j < rc2; j++)
                    {
                        ArrayList terms = new ArrayList();
                        // Term k pairs row i, column k of the left with row k, column j of the
                        // right. The first term is added before the loop.
                        terms.add(new Product(listOf(
                                (MathExpr)((ArrayList)leftm.rows.get(i)).get(0),
                                (MathExpr)((ArrayList)rightm.rows.get(0)).get(j))));
                        for (int k = 1; k < rc1; k++)
                        {
                            terms.add(new Product(listOf(
                                    (MathExpr)((ArrayList)leftm.rows.get(i)).get(k),
                                    (MathExpr)((ArrayList)rightm.rows.get(k)).get(j))));
                        }
                        // For cell (0,0) of [[1,2],[3,4]] times [[5,6],[7,8]] the Sum is 1·5 +
                        // 2·7, which normalizes to 19.
                        MathExpr summe = new Sum(terms);
                        // Each cell is normalized here, so the result holds normalized entries.
                        MathExpr summe_normal = summe.normalize(context);

                        ((ArrayList)result2.get(i)).set(j, summe_normal);
                    }
                }
                result = new Matrix(result2);
            } else
            {
                result = new ErrorExpr("cols(a)!=rows(b)");
            }
        } else if (left instanceof Matrix && right instanceof Vector)
        {
            Matrix leftm = (Matrix)left;
            Vector rightm = (Vector)right;
            int rr1 = leftm.rowCount();
            int rc1 = leftm.columnCount();
            // The vector length must equal the column count. The result is a vector with one entry
            // per row.
            if (rc1 == rightm.elements.size())
            {
                ArrayList result2 = new ArrayList();
                // Entry i is the dot product of row i with the vector. [[1,2],[3,4]] times (5,6)
                // gives (1·5+2·6, 3·5+4·6), that is (17, 39) after normalizing.
                for (int i = 0; i < rr1; i++)
                {
                    ArrayList terms = new ArrayList();
                    terms.add(new Product(listOf(
                            (MathExpr)((ArrayList)leftm.rows.get(i)).get(0),
                            (MathExpr)rightm.elements.get(0))));
                    for (int k = 1; k < rc1; k++)
                    {
                        terms.add(new Product(listOf(
                                (MathExpr)((ArrayList)leftm.rows.get(i)).get(k),
                                (MathExpr)rightm.elements.get(k))));
                    }
                    MathExpr summe = new Sum(terms);
                    MathExpr summe_normal = summe.normalize(context);

                    result2.add(summe_normal);
                }
                // Matrix times Vector yields a Vector, not a one-column Matrix.
                result = new Vector(result2);
            } else
            {
                result = new ErrorExpr("incompatible");
            }
        } else if (right instanceof Matrix && left instanceof Vector)
        {
            // With the Vector on the left, its length must equal the matrix's row count, and the
            // result is a one-row Matrix rather than a Vector.
            Matrix rightm = (Matrix)right;
            Vector leftm = (Vector)left;
            int rr2 = rightm.rowCount();
            int rc2 = rightm.columnCount();
            if (rr2 == leftm.elements.size())
            {
                // cnt equals rr2 here because of the size check above.
                int cnt = leftm.elements.size();
                ArrayList result2 = new ArrayList();
                ArrayList row = new ArrayList();
                for (int j = 0; j < rc2; j++)
                {
                    row.add(null);
                }
                result2.add(row);
                // Column j is the sum over k of element k times row k, column j. For example,
                // (1,2) times [[3,4],[5,6]] gives [[13, 16]].
                for (int j = 0; j < rc2; j++)
                {
                    ArrayList terms = new ArrayList();
                    terms.add(new Product(listOf(
                            (MathExpr)leftm.elements.get(0),
                            (MathExpr)((ArrayList)rightm.rows.get(0)).get(j))));
                    for (int k = 1; k < cnt; k++)
                    {
                        terms.add(new Product(listOf(
                                (MathExpr)leftm.elements.get(k),
                                (MathExpr)((ArrayList)rightm.rows.get(k)).get(j))));
                    }
                    MathExpr summe = new Sum(terms);
                    MathExpr summe_normal = summe.normalize(context);
                    ((ArrayList)result2.get(0)).set(j, summe_normal);
                }
                result = new Matrix(result2);
            } else
            {
                result = new ErrorExpr("incompatible");
            }
        } else
        {
            // Reached for every other pairing, including Vector times Vector and any operand that
            // is neither a Matrix nor a Vector.
            result = new ErrorExpr("wrong args.");
        }

        return result;
    }

    @Override
    public int addTo(ArrayList output)
    {
        // The matrix goes in first, then every element in row order with its own subtree.
        output.add(this);
        for (Object row1 : this.rows)
        {
            ArrayList row = (ArrayList)row1;
            for (Object element1 : row)
            {
                MathExpr element = (MathExpr)element1;
                element.addTo(output);
            }
        }

        // Returns the total list size, not how many entries this call added.
        return output.size();
    }

    @Override
    public MathExpr simplify()
    {
        // The new matrix keeps sign and depth and holds simplified copies of each entry.
        Matrix result = new Matrix(new ArrayList());
        result.negative = this.negative;
        result.depth = this.depth;
        // Both loops stop at the bounds of this matrix, so an empty matrix simplifies to an empty
        // one without calling columnCount(). Unlike Product.simplify, the label is not copied.
        for (int r = 0; r < this.rowCount(); r++)
        {
            ArrayList row = new ArrayList();
            for (int c = 0; c < this.columnCount(); c++)
            {
                row.add(((MathExpr)((ArrayList)this.rows.get(r)).get(c)).simplify());
            }
            result.rows.add(row);
        }
        return result;
    }

    // Laplace expansion along the first row; zero entries are skipped
    public MathExpr determinant(RenderContext context, Matrix m1)
    {
        // Each non-zero first-row entry costs one recursive call on a (dim−1)-sized minor, so the
        // work grows roughly factorially with dim. The returned Sum is not normalized, which is
        // left to the caller.
        int dim = m1.rowCount();
        // The empty minor of a 1×1 matrix has determinant 1.
        if (dim == 0) return new Numeral(1.0);
        // columnCount() is only reached when at least one row exists, so the empty case above
        // cannot throw here.
        int dim2 = m1.columnCount();
        if (dim != dim2) return new ErrorExpr("rows(a)!=cols(a)");

        // Only 2×2 uses the closed form a00·a11 − a01·a10. Other sizes recurse on first-row
        // minors.
        if (dim != 2 || dim2 != 2)
        {
            ArrayList terms = new ArrayList();
            long sign = 1;
            for (int j = 0; j < dim; j++)
            {
                // The entry is normalized only to test for zero. The term built below uses the
                // stored entry, not this normalized copy.
                MathExpr a = ((MathExpr)((ArrayList)m1.rows.get(0)).get(j)).normalize(context);
                // A first-row entry that normalizes to numeral 0 contributes nothing, so its minor
                // is never built.
                if (a instanceof Numeral && compare(context, ((Numeral)a).signedText(), "0") == 0)
                {

                } else
                {
                    // Skeleton of the (dim−1)×(dim−1) minor; every cell is filled by the loop
                    // below.
                    ArrayList m2 = new ArrayList();
                    for (int i = 0; i < dim - 1; i++)
                    {
                        ArrayList row = new ArrayList();
                        for (int k = 0; k < dim - 1; k++)
                        {
                            row.add(null);
                        }
                        m2.add(row);
                    }
                    for (int k = 0; k < dim - 1; k++)
                    {
                        int k3k = k;
                        // Drops column j. Minor column k comes from source column k, or from k+1
                        // once k reaches j. For j=1 in a 3×3, minor columns 0 and 1 come from
                        // source columns 0 and 2.
                        if (k3k >= j) k3k = k + 1;
                        // Minor rows come from source rows 1 to dim−1, dropping row 0.
                        for (int r = 0; r < dim - 1; r++)
                        {
                            ((ArrayList)m2.get(r)).set(k, ((MathExpr)((ArrayList)m1.rows.get(r + 1)).get(k3k)).normalize(context));
                        }
                    }

                    // For a 1×1 matrix the minor is 0×0 and yields Numeral 1, so the result is a
                    // Sum holding a00·1. A 3×3 matrix sends its 2×2 minors to the closed form.
                    MathExpr iterm = determinant(context, new Matrix(m2));
                    // The alternating sign +, −, + is applied by toggling the minor's negative
                    // flag.
                    if (sign < 0) iterm.negative = !iterm.negative;

                    Product term = new Product(listOf(
                            (MathExpr)((ArrayList)m1.rows.get(0)).get(j),
                            iterm));
                    terms.add(term);
                }
                // Flips even for skipped zero entries, so each sign stays tied to its column.
                sign = -sign;
            }
            // If the whole first row is zero, the Sum would have no terms, so the determinant is 0.
            return terms.size() == 0 ? new Numeral(0.0) : new Sum(terms);
        } else
        {
            // Each entry is normalized before use, but the Sum and its Products are returned as
            // built. For [[1,2],[3,4]] they hold 1·4 and 2·3.
            return new Sum(listOf(
                new Product(listOf(
                    ((MathExpr)((ArrayList)m1.rows.get(0)).get(0)).normalize(context),
                    ((MathExpr)((ArrayList)m1.rows.get(1)).get(1)).normalize(context))),
                    negate(new Product(listOf(
                    ((MathExpr)((ArrayList)m1.rows.get(0)).get(1)).normalize(context),
                    ((MathExpr)((ArrayList)m1.rows.get(1)).get(0)).normalize(context))))));
        }
    }

    @Override
    public String toLatex(RenderContext context)
    {
        // Cells are wrapped in braces and joined by " & ", and each row ends with a LaTeX \\ row
        // break and a newline. A row 1, 2 gives {1} & {2} followed by that break.
        ArrayList rs = new ArrayList();
        for (int i = 0; i < this.rows.size(); i++)
        {
            ArrayList row = new ArrayList();
            ArrayList row1 = (ArrayList)this.rows.get(i);
            for (int j = 0; j < row1.size(); j++)
            {
                row.add("{" + ((MathExpr)row1.get(j)).toLatex(context) + "}");
            }
            rs.add(join(" & ", row) + "\\\\\n");
        }
        // A negative matrix renders its minus as an operator before the bmatrix block.
        return ((this.negative ? wrapOperator("-") : "")
            + "\\begin{bmatrix}\n" + join("\n", rs) + "\\end{bmatrix}\n");
    }

    @Override
    public void setLevel(RenderContext context, int level)
    {
        // maxDepth only grows. Elements sit one level below the matrix.
        this.depth = level;
        if (level > this.maxDepth)
        {
            this.maxDepth = level;
        }
        for (Object row1 : this.rows)
        {
            ArrayList row = (ArrayList)row1;
            for (Object element1 : row)
            {
                MathExpr element = (MathExpr)element1;
                element.setLevel(context, level + 1);
            }
        }
    }

    /**
     * Zero for an empty matrix; only columnCount() needs a first row to exist.
     */
    int rowCount()
    {
        return this.rows.size();
    }

    @Override
    public MathExpr normalize(RenderContext context)
    {
        MathExpr result;
        // A matrix already being normalized in this context yields LoopError instead of recursing.
        if (context.checkLoop(this))
        {
            result = new LoopError();
        } else
        {
            // Cells are visited in row-major order and each row is cut at columnCount(). With zero
            // rows no cell is visited and columnCount() is never called.
            ArrayList newmat = new ArrayList();
            for (int r = 0; r < this.rowCount(); r++)
            {
                ArrayList row = new ArrayList();
                for (int c = 0; c < this.columnCount(); c++)
                {
                    row.add(((MathExpr)((ArrayList)this.rows.get(r)).get(c)).normalize(context));
                }
                newmat.add(row);
            }
            Matrix item = new Matrix(newmat);
            // Only the sign is carried over; depth is left at its default.
            item.negative = this.negative;
            result = item;
        }
        return result;
    }

    // Adjugate divided by the determinant
    public MathExpr inverse(RenderContext context, Matrix m1)
    {
        // x and x1 are both the row count, so the matrix is taken as square.
        int x = m1.rows.size();
        int x1 = m1.rowCount();
        // inv starts as x rows of null cells. Each cell is later set to the cofactor term for the
        // transposed position.
        ArrayList inv = new ArrayList();
        for (int j = 0; j < x; j++)
        {
            ArrayList row = new ArrayList();
            for (int i = 0; i < m1.columnCount(); i++)
            {
                row.add(null);
            }
            inv.add(row);
        }

        // Computed once for the whole matrix. Every cell built below refers to this same dd node.
        MathExpr dd = this.determinant(context, m1);
        MathExpr ddNormal = dd.normalize(context);
        // A matrix that is not square, or a determinant that normalizes to numeral 0, stops here.
        // Any other result, including a non-numeric one, goes on.
        if (x == m1.columnCount() && !(ddNormal instanceof Numeral && compare(context, ((Numeral)ddNormal).signedText(), "0") == 0))
        {

        } else
        {
            return new ErrorExpr("No Inverse", m1);
        }

        // k walks source rows and j walks source columns, and cell (k, j) comes from the minor
        // without row k and column j. For [[a,b],[c,d]], k=1 and j=0 leave [[b]] with sign −1, so
        // inv row 0, column 1 gets b·1 times −1/dd, matching −b/(ad−bc).
        for (int k = 0; k < x; k++)
        {
            for (int j = 0; j < x; j++)
            {
                ArrayList m2 = new ArrayList();
                for (int i = 0; i < x1 - 1; i++)
                {
                    ArrayList row = new ArrayList();
                    for (int k2 = 0; k2 < x1 - 1; k2++)
                    {
                        row.add(null);
                    }
                    m2.add(row);
                }
                for (int k2 = 0; k2 < x - 1; k2++)
                {
                    int k2u = k2;
                    // The minor drops column j.
                    if (k2u >= j) k2u++;
                    for (int r = 0; r < x - 1; r++)
                    {
                        int ri = r;
                        // The minor drops row k.
                        if (ri >= k) ri++;
                        ((ArrayList)m2.get(r)).set(k2, ((MathExpr)((ArrayList)m1.rows.get(ri)).get(k2u)).normalize(context));
                    }
                }
                // Checkerboard sign: +1 when k+j is even, −1 when it is odd. For k+j=3, 3/2 gives
                // 1 while round(1.5) gives 2, so the sign is −1.
                MathExpr gi = new Numeral((double)((k + j) / 2) == Math.round((double)(k + j) / 2.0) ? 1.0 : (-1.0));

                // For a 2×2 input the minor is 1×1, so det is a Sum holding its one entry times
                // Numeral 1.
                MathExpr det = this.determinant(context, new Matrix(m2));

                // Divides by dd as built, not by its normalized form.
                Fraction f = new Fraction(listOf(gi, dd));
                // The cofactor for row k, column j is stored at row j, column k. This
                // transposition makes the result the adjugate over the determinant.
                Product elem = new Product(listOf(det, f));

                ((ArrayList)inv.get(j)).set(k, elem);
            }
        }

        // Entries are left unnormalized. Each is a Product of a minor determinant and a Fraction,
        // and all the Fractions share dd.
        return new Matrix(inv);
    }

    int columnCount()
    {
        // Reads the first row, so a matrix with no rows throws IndexOutOfBoundsException.
        return ((ArrayList)this.rows.get(0)).size();
    }

    @Override
    public String toText(RenderContext context)
    {
        ArrayList rs = new ArrayList();
        for (int i = 0; i < this.rows.size(); i++)
        {
            ArrayList row = new ArrayList();
            ArrayList row1 = (ArrayList)this.rows.get(i);
            for (int j = 0; j < row1.size(); j++)
            {
                row.add(((MathExpr)row1.get(j)).toText(context));
            }
            rs.add("[" + join(", ", row) + "]");
        }
        // Plain-text form, for example [[1, 2],[3, 4]].
        return ((this.negative ? "-" : "")
            + "[" + join(",", rs) + "]");
    }

    public MathExpr transpose(RenderContext context)
    {
        ArrayList result = new ArrayList();

        // Rows of the result run over this matrix's columns, so a 2×3 matrix gives a 3×2 one. The
        // loop condition calls columnCount() first, so an empty matrix throws.
        for (int r = 0; r < this.columnCount(); r++)
        {
            ArrayList row = new ArrayList();
            for (int c = 0; c < this.rowCount(); c++)
            {
                // Result row r, column c takes this matrix's row c, column r, normalized.
                row.add(((MathExpr)((ArrayList)this.rows.get(c)).get(r)).normalize(context));
            }
            result.add(row);
        }

        // Only the sign is copied; depth and label stay at their defaults.
        Matrix item = new Matrix(result);
        item.negative = this.negative;

        return item;
    }
}
