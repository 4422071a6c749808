/*
 * Represents a product of expression nodes and evaluates it: normalize folds the terms from the
 * left through multiply, which normalizes both operands and then dispatches on their pair of
 * types. Sums are expanded by distribution, and Exponential pairs go to Exponential.multiply.
 * Matrix and Vector pairs go to Matrix.multiply or are scaled entry by entry, equal-length vectors
 * become a dot product, and numerals are multiplied through their signed text. A pair that no
 * branch handles comes back as a new two-term Product. Results of distribution and scaling are
 * normalized again, so this method may be re-entered. toLatex and toText bracket terms by their
 * type, and only toLatex honors a label.
 */
package com.veltarix.expr;

import java.util.ArrayList;

/**
 * Its terms are rendered joined by \times and normalize() multiplies them left to right.
 */
public class Product extends MathExpr {

	/**
	 * Operands in order; normalize multiplies them left to right. Both constructors add the given
	 * nodes rather than copies.
	 */
	ArrayList terms = new ArrayList();

	public Product(MathExpr a, MathExpr b) {
		terms.add(a);
		terms.add(b);
	}

	/**
	 * Copies the elements into this node's own list, so later changes to the passed list do not
	 * reach it. An element that is not a MathExpr throws ClassCastException.
	 */
	public Product(ArrayList terms) {
		for (int i = 0; i < terms.size(); i++)
			this.terms.add((MathExpr) terms.get(i));
	}

	@Override
	public int addTo(ArrayList list) {
		// Pre-order: this node is added before its terms. The returned count is the list size
		// afterwards, including entries that were already there.
		list.add(this);
		for (MathExpr entry : (ArrayList<MathExpr>) terms) {
			entry.addTo(list);
		}
		return list.size();
	}

	@Override
	public MathExpr simplify() {
		// Builds a new node from simplified terms and carries over sign, depth and label, so
		// rendering of the copy keeps the same brackets.
		Product copy = new Product(new ArrayList());
		copy.negative = this.negative;
		copy.depth = this.depth;
		copy.label = this.label;
		for (MathExpr entry : (ArrayList<MathExpr>) terms) {
			copy.terms.add(entry.simplify());
		}
		return copy;
	}

	/**
	 * Both operands are normalized first, and the type tests run on the normalized forms. The
	 * first matching branch wins, so the order of the tests matters.
	 */
	public MathExpr multiply(RenderContext ctx, MathExpr na, MathExpr nb) {
		MathExpr result = this;
		MathExpr nm = null;
		// Because both operands are normalized here, the type tests see evaluated forms, even when
		// normalize has already passed in a folded result.
		na = na.normalize(ctx);
		nb = nb.normalize(ctx);
		// Distributes over both term lists: every pair becomes one product. For example, 2 terms
		// times 3 terms gives 6 entries.
		if (na instanceof Sum && nb instanceof Sum) {
			Sum l1a = (Sum) na;
			Sum l1b = (Sum) nb;
			ArrayList entries = new ArrayList();
			for (MathExpr l1 : (ArrayList<MathExpr>) l1a.terms) {
				for (MathExpr l2 : (ArrayList<MathExpr>) l1b.terms) {
					entries.add(new Product(listOf(l1,l2)));
				}
			}
			// Normalizing the Sum normalizes each new Product, which calls back into multiply. For
			// example, (a+b)·(c+d) becomes a·c + a·d + b·c + b·d before that step.
			Sum sum = new Sum(entries);
			nm = sum.normalize(ctx);
		} else {
			// With only one side a Sum, each of its terms is paired with the result of calling
			// simplify() on the other operand, and that call is made once per term.
			if (!(na instanceof Sum) && nb instanceof Sum) {
				Sum l2b = (Sum) nb;
				ArrayList entries = new ArrayList();
				for (MathExpr l2 : (ArrayList<MathExpr>) l2b.terms) {
					entries.add(new Product(listOf(na.simplify(), l2)));
				}
				Sum sum = new Sum(entries);
				nm = sum.normalize(ctx);
			} else if (na instanceof Sum && !(nb instanceof Sum)) {
				Sum l1a = (Sum) na;
				ArrayList entries = new ArrayList();
				for (MathExpr l1 : (ArrayList<MathExpr>) l1a.terms) {
					entries.add(new Product(listOf(l1, nb.simplify())));
				}
				Sum sum = new Sum(entries);
				nm = sum.normalize(ctx);
			} else if (na instanceof Exponential && nb instanceof Exponential) {
				// The branch below multiplies the numeral's and the exponential's signed texts
				// with multiplyChecked and pairs the result with the same operand node.
				Exponential l1 = (Exponential) na;
				Exponential l2 = (Exponential) nb;
				nm = Exponential.multiply(ctx, l1, l2);
			} else if (na instanceof Numeral && nb instanceof Exponential) {
				Numeral e1 = (Numeral) na;
				Exponential l2 = (Exponential) nb;
				nm = new Exponential(multiplyChecked(ctx, e1.signedText(), l2.signedText()), l2.operand);
			} else if (na instanceof Exponential && nb instanceof Numeral) {
				// Mirrors the branch above, but the exponential's text is passed first.
				Numeral l1 = (Numeral) nb;
				Exponential e2 = (Exponential) na;
				nm = new Exponential(multiplyChecked(ctx, e2.signedText(), l1.signedText()), e2.operand);

			} else if ((na instanceof Matrix && nb instanceof Matrix) || (na instanceof Matrix && nb instanceof Vector)
					|| (nb instanceof Matrix && na instanceof Vector)) {
				// Matrix.multiply reports size mismatches and other pairings as an ErrorExpr, so
				// nm is never null after this branch.
				nm = Matrix.multiply(ctx, na, nb);
			} else if (na instanceof Matrix && nb instanceof Matrix) {
				Matrix l1 = (Matrix) na.simplify();
				Matrix l2 = (Matrix) nb.simplify();
				if (l1.rows.size() != l2.rows.size()) {
					return null;
				}
				ArrayList rows = new ArrayList();
				for (int i1 = 0; i1 < l1.rows.size(); i1++) {
					ArrayList row = new ArrayList();
					ArrayList r1 = (ArrayList) l1.rows.get(i1);
					ArrayList r2 = (ArrayList) l2.rows.get(i1);
					if (r1.size() != r2.size()) {
						return null;
					}
					for (int i2 = 0; i2 < r1.size(); i2++) {
						MathExpr e1 = (MathExpr) r1.get(i2);
						MathExpr e2 = (MathExpr) r2.get(i2);
						// The matrix's own sign is pushed into each entry by flipping the entry
						// object itself.
						if (l1.negative)
							e1.negative = !e1.negative;
						if (l2.negative)
							e2.negative = !e2.negative;
						row.add(new Product(listOf(e1,e2)));
					}
					rows.add(row);
				}
				Matrix m = new Matrix(rows);
				nm = m.normalize(ctx);
			} else if (na instanceof Matrix && nb instanceof Numeral) {
				// Each entry of the simplified matrix is paired with the numeral. The matrix's own
				// sign is folded into the entries by flipping their flags in place, and it is not
				// copied to the new Matrix. For example, −[[1,2]] times 3 becomes [[(−1)·3,
				// (−2)·3]] before normalizing.
				Matrix l1 = (Matrix) na.simplify();
				Numeral l2 = (Numeral) nb.simplify();
				ArrayList rows = new ArrayList();
				for (int i1 = 0; i1 < l1.rows.size(); i1++) {
					ArrayList row = new ArrayList();
					ArrayList r1 = (ArrayList) l1.rows.get(i1);
					for (int i2 = 0; i2 < r1.size(); i2++) {
						MathExpr e1 = (MathExpr) r1.get(i2);
						if (l1.negative)
							e1.negative = !e1.negative;
						row.add(new Product(listOf(e1,l2.simplify())));
					}
					rows.add(row);
				}
				Matrix m = new Matrix(rows);
				nm = m.normalize(ctx);
			} else if (nb instanceof Matrix && na instanceof Numeral) {
				// Same as the branch above, with the numeral kept on the left of each product.
				Numeral l1 = (Numeral) na.simplify();
				Matrix l2 = (Matrix) nb.simplify();
				ArrayList rows = new ArrayList();
				for (int i1 = 0; i1 < l2.rows.size(); i1++) {
					ArrayList row = new ArrayList();
					ArrayList r2 = (ArrayList) l2.rows.get(i1);
					for (int i2 = 0; i2 < r2.size(); i2++) {
						MathExpr e1 = (MathExpr) r2.get(i2);
						if (l2.negative)
							e1.negative = !e1.negative;
						row.add(new Product(listOf(l1.simplify(),e1)));
					}
					rows.add(row);
				}
				Matrix m = new Matrix(rows);
				nm = m.normalize(ctx);
			} else if (na instanceof Vector && nb instanceof Vector) {
				// Computes the dot product: (1,2)·(3,4) becomes 1·3 + 2·4 and normalizes to 11.
				// Vectors of different length are returned as an unevaluated Product of the
				// normalized operands.
				Vector m1 = (Vector) na.simplify();
				Vector m2 = (Vector) nb.simplify();
				if (m1.elements.size() != m2.elements.size()) {
					return new Product(na, nb);
				}
				ArrayList entries = new ArrayList();
				for (int i = 0; i < m1.elements.size(); i++) {
					MathExpr e1 = (MathExpr) m1.elements.get(i);
					MathExpr e2 = (MathExpr) m2.elements.get(i);
					if (m1.negative)
						e1.negative = !e1.negative;
					if (m2.negative)
						e2.negative = !e2.negative;
					ArrayList terms = new ArrayList();
					terms.add(e1);
					terms.add(e2);
					MathExpr entry = new Product(terms);
					entries.add(entry);
				}
				Sum sum = new Sum(entries);
				nm = sum.normalize(ctx);
			} else if (na instanceof Vector && nb instanceof Numeral) {
				// Scales each entry and keeps the result a Vector; the numeral is simplified once
				// per entry.
				Vector m1 = (Vector) na.simplify();
				Numeral e2 = (Numeral) nb;
				ArrayList entries = new ArrayList();
				for (int i = 0; i < m1.elements.size(); i++) {
					MathExpr e1 = (MathExpr) m1.elements.get(i);
					if (m1.negative)
						e1.negative = !e1.negative;
					entries.add(new Product(listOf(e1,e2.simplify())));
				}
				Vector m = new Vector(entries);
				nm = m.normalize(ctx);
			} else if (na instanceof Numeral && nb instanceof Vector) {
				// Mirrors the branch above, with the numeral first in each product.
				Numeral e1 = (Numeral) na;
				Vector m2 = (Vector) nb.simplify();
				ArrayList entries = new ArrayList();
				for (int i = 0; i < m2.elements.size(); i++) {
					MathExpr e2 = (MathExpr) m2.elements.get(i);
					if (m2.negative)
						e2.negative = !e2.negative;
					entries.add(new Product(listOf(e1.simplify(),e2)));
				}
				Vector m = new Vector(entries);
				nm = m.normalize(ctx);
			} else if (na instanceof Numeral && nb instanceof Percent) {
				Numeral n1 = (Numeral) na;
				Numeral n2 = (Numeral) nb;
				nm = new Numeral(multiplyChecked(ctx, n1.signedText(), n2.signedText()));
			} else if (na instanceof Numeral && nb instanceof Numeral) {
				// Uses the three-argument multiply on the signed texts, whereas the Exponential
				// branches use multiplyChecked.
				Numeral n1 = (Numeral) na;
				Numeral n2 = (Numeral) nb;
				nm = new Numeral(multiply(ctx, n1.signedText(), n2.signedText()));
			} 
		}
		
		// Any pair no branch handles stays as an unevaluated product of the normalized operands.
		result = nm != null ? nm : new Product(na, nb);
		return result;
	}
	
	

	/**
	 * Each term renders bare or in brackets according to its type. The terms are then joined with
	 * a \times operator, and the whole may be bracketed.
	 */
	@Override
	public String toLatex(RenderContext ctx) {
		// Pre-filled with one slot per term because set(i) needs the index to exist already.
		ArrayList entries = new ArrayList();
		int l = terms.size();
		for (int i = 0; i < l; i++)
			entries.add("");
		for (int i = 0; i < l; i++) {
			MathExpr term = (MathExpr) terms.get(i);
			if (term instanceof Product || term instanceof Fraction || term instanceof Factorial || term instanceof Numeral
					|| term instanceof NamedTerm || term instanceof UnitValue || term instanceof Vector
					|| term instanceof Matrix || term instanceof FunctionNode) {
				entries.set(i, "" + term.toLatex(ctx));
			}

			else {
				// A PowerExpr renders bare only when not negative. Other types outside the list
				// above get \left( \right) unless they carry a label.
				if (term instanceof PowerExpr && !term.negative)
					entries.set(i, "" + term.toLatex(ctx));
				// leave as powerexpr!!
				else {
					if (term.label == null)
						entries.set(i, "\\left(" + term.toLatex(ctx) + "\\right)");
					else
						entries.set(i, "" + term.toLatex(ctx));
				}

			}

		}
		String paranl = "";
		String paranr = "";
		// Without a label, a negative product is bracketed. Terms 2 and x give the minus operator
		// followed by \left(, 2, the \times operator, x and \right).
		if (this.negative) {
			paranl = "\\left(";
			paranr = "\\right)";
		}
		// A known label replaces the bracket kind, also for a negative node. For example, negative
		// with "[]" renders as the minus operator, then \left[ ... \right]. Any other label keeps
		// the default.
		if (label != null) {
			if (label.equals("()")) {
				paranl = "\\left(";
				paranr = "\\right)";
			} else if (label.equals("[]")) {
				paranl = "\\left[";
				paranr = "\\right]";
			} else if (label.equals("{}")) {
				paranl = "\\left\\{";
				paranr = "\\right\\}";

			}
		}
		return this.negative? wrapOperator("-") + paranl + join(wrapOperator("\\times"), entries) + paranr : paranl + join(wrapOperator("\\times"), entries) + paranr;

	}
	
	 @Override
	 public void setLevel(RenderContext ctx,int level) {
	        // Terms go one level deeper. maxDepth only ever grows.
	        this.depth = level;
	        if (level > maxDepth) {
	        	maxDepth = level;
	        }
	        for (MathExpr entry : (ArrayList<MathExpr>) terms) {
	            entry.setLevel(ctx, level + 1);
	        }
	    }

	@Override
	@SuppressWarnings("unchecked")
	public MathExpr normalize(RenderContext ctx) {
		MathExpr na = this;
		// When checkLoop reports true, a LoopError is returned in place of the result.
		if (!ctx.checkLoop(this)) {
			// With no terms this node itself is returned.
			if (terms.size() != 0) {
				// Folds left: ((t0*t1)*t2)...
				na = (MathExpr) terms.get(0);
				// Each step calls multiply, which normalizes its inputs again. For terms 2, 3 and
				// x, 2·3 folds to the numeral 6, and if no branch pairs 6 with x's normalized form
				// the result is a new Product of the two. With a single term the loop never runs,
				// so that child comes back without being normalized.
				for (int i = 1; i < terms.size(); i++)
					na = multiply(ctx, na, (MathExpr) terms.get(i));
				// With a single term, na is the stored child itself, so the flip goes to a copy
				// and leaves that child alone.
				if (this.negative) {
					if (terms.size() == 1)
						na = na.simplify();
					na.negative = na.negative ? false : true;
				}
			
			} 
		}
		else {
			na = new LoopError();
		}
		return na;

	}

	@Override
	@SuppressWarnings("unchecked")
	public String toText(RenderContext ctx) {
		ArrayList entries = new ArrayList();
		for (int i = 0; i < terms.size(); i++) {
			MathExpr term = (MathExpr) terms.get(i);
			// Unlike toLatex, Product terms are absent here, so a nested product is always
			// parenthesized. Labels are ignored.
			if (term instanceof Fraction || term instanceof Factorial || term instanceof Numeral
					|| term instanceof NamedTerm || term instanceof UnitValue || term instanceof Vector
					|| term instanceof Matrix || term instanceof FunctionNode) {
				entries.add(term.toText(ctx));
			}

			else {
				// A non-negative PowerExpr renders bare. Every other type outside the list above,
				// including a negative PowerExpr, gets plain parentheses.
				if (term instanceof PowerExpr && !term.negative)
					entries.add(term.toText(ctx));
				else {
					entries.add("(" + term.toText(ctx) + ")");
				}

			}

		}

		// For example, negative terms 2 and x give "-(2*x)".
		return (this.negative ? "-(" : "") + join("*", entries) + (this.negative ? ")" : "");

	}

}
