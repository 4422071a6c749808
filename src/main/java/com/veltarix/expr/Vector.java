/*
 * Stores an ordered list of expression entries and treats it as a column. simplify, normalize and
 * toMatrix each build a new node from per-entry results and copy the negative flag, while addTo
 * and setLevel walk the entries in order. Matrix.multiply and Product.multiply read elements
 * directly by position instead of going through methods here.
 */
package com.veltarix.expr;

import java.util.ArrayList;
import java.util.Iterator;


/**
 * A list of expressions rendered as a single column.
 */
public class Vector extends MathExpr {


	/**
	 * Public and read directly by Matrix.multiply and Product.multiply, which index it by
	 * position.
	 */
	public ArrayList elements = new ArrayList();

	public Vector() {
	}

	/**
	 * Every entry must be a MathExpr, or the cast throws ClassCastException.
	 */
	public Vector(ArrayList elementlist) {

		// Adds the same node references, so the entries are shared with the passed list but the
		// list itself is not.
		for (int i = 0; i < elementlist.size(); i++) {

			elements.add((MathExpr) elementlist.get(i));
		}

	}

	
	@Override
	public int addTo(ArrayList arr) {
	
		arr.add(this); // set this op at end of queue

		// Pre-order: the matrix comes before its elements in arr. Returns the size of arr once all
		// elements are added.
		for (Iterator it = elements.iterator(); it.hasNext();) {
			MathExpr next = (MathExpr) it.next();
			next.addTo(arr);
		}

		return arr.size();
	}	
	

	
	@Override
	public MathExpr simplify()  {
	
		Vector result = new  Vector(new ArrayList());
		result.negative = negative;
		result.depth = depth;
		
		// Each element is simplified into the new matrix, and this matrix is left unchanged.
		for (Iterator it = elements.iterator(); it.hasNext();) {
			MathExpr expr = (MathExpr) it.next();
			result.elements.add(expr.simplify());
		}

		return result;
	}	
	
	

	@Override
	public String toLatex(RenderContext context) {

		ArrayList arr = new ArrayList();

		for (int i = 0; i < elements.size(); i++) {
			// Each element gets a trailing newline before the rows are joined.
			arr.add(((MathExpr) elements.get(i)).toLatex(context) + "\n");
		}

		// Each element becomes its own row, with rows separated by "\\". For example, a and b
		// render as a 2×1 pmatrix.
		return (negative ? wrapOperator("-") : "") + "\\begin{pmatrix}\n" + join("\\\\\n", arr) + "\\end{pmatrix}\n";

	}

	@Override
	public void setLevel(RenderContext context, int depth) {

		this.depth = depth;
		// maxDepth keeps the deepest level seen. Elements sit one level below the matrix.
		if (depth > maxDepth)
			maxDepth = depth;

		for (Iterator it = elements.iterator(); it.hasNext();) {
			MathExpr next =  (MathExpr) it.next();
			next.setLevel(context, depth + 1);
		}

	}

	
	// Normalizes each element and builds a new matrix from the results
	@Override
	public MathExpr normalize(RenderContext context) {

		// A matrix already on the current normalize path returns LoopError instead of recursing
		// endlessly.
		if (context.checkLoop(this)) {
			
			return new  LoopError();
		}

		ArrayList elementlist = new ArrayList();

		for (int i = 0; i < elements.size(); i++) {
			elementlist.add(((MathExpr) elements.get(i)).normalize(context));
		}

		// Only the sign is carried over. Depth stays at its default, unlike in simplify, which
		// copies it.
		MathExpr result = new Vector(elementlist);
		result.negative = negative;
		return result;

	}

	
	
	@Override
	public String toText(RenderContext context) {

		ArrayList arr = new ArrayList();

		for (int i = 0; i < elements.size(); i++) {
			arr.add(((MathExpr) elements.get(i)).toText(context));
		}

		// For example, a negative matrix with elements a and b gives "-(a, b)".
		return (negative ? "-" : "") +"(" + join(", ", arr) + ")";

	}	
	
	
	/**
	 * n elements give a 1×n Matrix.
	 */
	public MathExpr toMatrix(RenderContext context) {

		// Wrap the normalized elements as the single row of a Matrix
		ArrayList matrix = new  ArrayList();
		ArrayList rowx = new  ArrayList();
		for (int i = 0; i < elements.size(); i++) {
			// Entries are normalized here without the checkLoop test that normalize makes.
			rowx.add(((MathExpr) elements.get(i)).normalize(context));
		}
		matrix.add(rowx);
		Matrix result = new Matrix(matrix);
		result.negative = negative;
		return result;

	}	
	

}
