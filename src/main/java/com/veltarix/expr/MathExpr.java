/*
 * Base type of an expression tree that turns nodes into HTML and carries string-based number
 * arithmetic and formatting helpers. toHtml passes the node to renderNode. renderNode dispatches
 * on the node's runtime type and builds the markup for compound nodes from their children's toHtml
 * output, while leaf types such as numerals, percents and unit values render themselves. The
 * static arithmetic helpers take and return decimal strings, and ctx.strictMode switches them
 * between float/double math and BigDecimal math. The sqrt, exp, ln, nthRoot and power helpers
 * cross-check their BigDecimal results against double results. Static state is shared by every
 * instance: maxDepth drives the bracket size classes, and fixedPrecision and groupDigits drive
 * formatNumber.
 */
package com.veltarix.expr;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

import lib.math.decimal.DecimalFunctions;

/**
 * Subclasses override toHtml, toText and simplify. The defaults here serve as fallbacks: toHtml
 * goes through renderNode, toText returns "ERROR", and simplify returns the node itself.
 */
public class MathExpr {

	/**
	 * Static, so changing it affects number formatting for every expression at once.
	 */
	public static boolean fixedPrecision = true; // true: round to the context precision (12..64 digits), false: to 64 digits
	/**
	 * Static and read only by groupThousands, which returns its input unchanged while this is
	 * false.
	 */
	public static boolean groupDigits = false; // "1000000" -> "1 000 000"

	public final int bufferSize = 4096;

	// deepest nesting level seen, used for the bracket size classes
	public static int maxDepth = 0;
	/**
	 * Nesting level of this node as set by setLevel. Bracket spans use the class "l" + (maxDepth -
	 * depth), so shallower nodes get larger size classes. For example, with maxDepth 3 a node at
	 * depth 1 gets "l2".
	 */
	protected int depth = 0;

	public String label = null;
	/**
	 * Sign flag read by every render branch. negate flips it, and formatNumber clears it when the
	 * text is zero, so a rendered "-0" is avoided.
	 */
	public boolean negative = false;

	/**
	 * Plain equals; a null first argument throws.
	 */
	public static boolean sameAs(String a, String b) {
		return a.equals(b);
	}

	/**
	 * Overloads of this helper check n against 3 to 8 candidates with equals, short-circuiting on
	 * the first match. n must not be null.
	 */
	public static boolean equalsAny(String n, String a, String b, String c) {
		return n.equals(a) || n.equals(b) || n.equals(c);
	}
	public static boolean equalsAny(String n, String a, String b, String c, String d) {
		return n.equals(a) || n.equals(b) || n.equals(c)|| n.equals(d);
	}
	public static boolean equalsAny(String n, String a, String b, String c, String d, String e) {
		return n.equals(a) || n.equals(b) || n.equals(c)|| n.equals(d) || n.equals(e);
	}
	public static boolean equalsAny(String n, String a, String b, String c, String d, String e, String f) {
		return n.equals(a) || n.equals(b) || n.equals(c)|| n.equals(d) || n.equals(e) || n.equals(f);
	}
	public static boolean equalsAny(String n, String a, String b, String c, String d, String e, String f, String g) {
		return n.equals(a) || n.equals(b) || n.equals(c)|| n.equals(d) || n.equals(e) || n.equals(f) || n.equals(g);
	}
	public static boolean equalsAny(String n, String a, String b, String c, String d, String e, String f, String g, String h) {
		return n.equals(a) || n.equals(b) || n.equals(c)|| n.equals(d) || n.equals(e) || n.equals(f) || n.equals(g) || n.equals(h);
	}
	public static boolean equalsEither(String n, String a, String b) {
		return n.equals(a) || n.equals(b);
	}


	/**
	 * The "Inf" checks come before any parsing. If a contains "Inf" the result is -1 even when b
	 * does too, so b is checked only for finite a. Strict mode compares doubles. Otherwise
	 * BigDecimal comparison ignores scale, so "2.0" and "2" compare as 0. Non-numeric text without
	 * "Inf" throws NumberFormatException.
	 */
	public static int compare(RenderContext ctx, String a, String b) {
		if (a.indexOf("Inf") >= 0) return -1;
		if (b.indexOf("Inf") >= 0) return 1;
		if (ctx.strictMode) {
			double a1 = Double.parseDouble(a);
			double b1 = Double.parseDouble(b);
			if (a1 == b1) return 0;
			return a1 < b1 ? -1 : 1;
		}
		else {
			BigDecimal bd1 = new BigDecimal(a);
			BigDecimal bd2 = new BigDecimal(b);
			return bd1.compareTo(bd2);
		}
	}


	/**
	 * Builds a new mutable raw list each call, so callers may add to it without affecting other
	 * lists. listOf below does the same for two to four nodes.
	 */
	public static ArrayList singletonList(MathExpr a) {
		ArrayList r = new ArrayList();
		r.add(a);
		return r;
	}
	public static ArrayList listOf(MathExpr a, MathExpr b) {
		ArrayList r = new ArrayList();
		r.add(a);
		r.add(b);
		return r;
	}
	public static ArrayList listOf(MathExpr a, MathExpr b, MathExpr c) {
		ArrayList r = new ArrayList();
		r.add(a);
		r.add(b);
		r.add(c);
		return r;
	}
	public static ArrayList listOf(MathExpr a, MathExpr b, MathExpr c, MathExpr d) {
		ArrayList r = new ArrayList();
		r.add(a);
		r.add(b);
		r.add(c);
		r.add(d);
		return r;
	}

	/**
	 * Records this node's depth and raises the static maxDepth when the level is deeper. Nothing
	 * in this class lowers maxDepth, so it keeps the deepest level seen across all expressions.
	 * ctx is unused.
	 */
	public void setLevel(RenderContext ctx, int level) {
		if (level > maxDepth) {
			maxDepth = level;
		}
		depth = level;
	}

	/**
	 * Mutates and returns the same object instead of creating a negated copy, so any other holder
	 * of a sees the flipped sign.
	 */
	public static MathExpr negate(MathExpr a) {
		a.negative = !a.negative;
		return a;
	}

	public static MathExpr sumOf(MathExpr a, MathExpr b) {
		ArrayList l = new ArrayList();
		l.add(a);
		l.add(b);
		return new Sum(l);
	}

	/**
	 * The sign flip lands on whatever simplify returns. With the default simplify that is b
	 * itself, so b is changed in place.
	 */
	public static MathExpr difference(MathExpr a, MathExpr b) {
		ArrayList l = new ArrayList();
		l.add(a);
		l.add(negate(b.simplify()));
		return new Sum(l);
	}


	/**
	 * Subclasses that do not override this still go through renderNode with themselves as the
	 * node.
	 */
	public String toHtml(RenderContext ctx) {
		return renderNode(ctx, this);
	}

	/**
	 * Markup comes from t's type, but the bracket size classes use this object's depth. Percent,
	 * Numeral, InfinityTerm and UnitValue are sent straight back to their own toHtml. They must
	 * override it, because the base toHtml would call straight back into this method.
	 */
	String renderNode(RenderContext ctx, MathExpr t) {
		String s = "";
		if (t instanceof Percent) {
			s = t.toHtml(ctx);
		}
		else if (t instanceof Numeral) {
			s = t.toHtml(ctx);
		}
		else if (t instanceof InfinityTerm) {
			s = t.toHtml(ctx);
		}
		else if (t instanceof Sum) {
			Sum t2 = (Sum)t;
			int sz = t2.terms.size();
			s = "";
			
			for (int j = 0; j < sz; j++) {
				MathExpr t3 = (MathExpr)t2.terms.get(j);
				// A "+" operator is allowed only when an earlier term exists and that term is not
				// text, so text fragments are never followed by a dangling plus.
				boolean freePlus = j > 0 && !(t2.terms.get(j - 1) instanceof TextExpr);
				if (t3 instanceof TextExpr) {
					s += t3.toHtml(ctx);
				}
				else if (t3 instanceof Numeral) {
					Numeral n = (Numeral)t3;
					// A negative zero numeral gets the minus operator while keeping its own flag,
					// so its toHtml renders with the flag unchanged.
					if (t3.negative && compare(ctx, n.signedText(), "0") == 0) {
						s += "<span class=\"add\">&#8201;-&#8201;</span>" + t3.toHtml(ctx);						
					}
					else if (t3.negative) {
						// The flag is cleared while the child renders so that the minus appears
						// once, as the operator, and is restored afterward. Restoring it is
						// required because the tree is rendered again later and the sign must
						// persist.
						t3.negative = false;
						s += "<span class=\"add\">&#8201;-&#8201;</span>";
						s += t3.toHtml(ctx);
						t3.negative = true;
					}
					else {
						s += j > 0 && freePlus ? "<span class=\"add\">&#8201;+&#8201;</span>" : "";
						s += t3.toHtml(ctx);
					}
				}
				else if (t3 instanceof NamedTerm || t3 instanceof Vector || t3 instanceof Matrix) {
					// Named terms, vectors and matrices render their own minus span when negative,
					// so only positive ones get a "+" operator here.
					s += !t3.negative ? (freePlus ? "<span class=\"add\">&#8201;+&#8201;</span>" : "") : "";
					s += t3.toHtml(ctx);
				}
				else {
					// add operator
					if (t3.negative) {
						// Same save, clear and restore of the sign flag as for numerals, so the
						// minus is the operator and not part of the child's markup.
						t3.negative = false;
						s += "<span class=\"add\">&#8201;-&#8201;</span>";
						s += t3.toHtml(ctx);
						t3.negative = true;
					}
					else {
						// A positive term gets the "+" operator whenever freePlus holds; the
						// Product/Fraction test yields the same string either way.
						s += (!(t3 instanceof Product || t3 instanceof Fraction) ? (freePlus ? "<span class=\"add\">&#8201;+&#8201;</span>" : "") : (freePlus ? "<span class=\"add\">&#8201;+&#8201;</span>" : ""));
						s += t3.toHtml(ctx);
					}
				}
			}
			// A negative SignedSum gets a leading minus operator with no parentheses. Any other
			// negative sum is wrapped as minus followed by bracketed content. In both cases a
			// leading literal "+" character is dropped first.
			if (t.negative && t instanceof SignedSum) {
				String add = "<span class=\"add\">&#8201;-&#8201;</span>";
				s = indexOf(s, "+") == 0 ? add + substringFrom(s, 1) : add + s;
			}
			else if (t.negative) {
				String pl = "<span class=\"paranl " + "l" + (maxDepth - depth) + "\">(</span>";
				String pl2 = indexOf(s, "+") == 0 ? pl + substringFrom(s, 1) : pl + s;
				String pr = "<span class=\"paranr " + "l" + (maxDepth - depth) + "\">)</span>";
				String mi = "<span class=\"minus\">-</span>";
				s = mi + pl2 + pr;
			}
			else {
				// Only a string that begins with a bare "+" loses its first character. Operator
				// spans begin with "<", so they are left intact.
				s = indexOf(s, "+") == 0 ? substringFrom(s, 1) : s;
			}
		}
		else if (t instanceof Product) {
			Product t2 = (Product)t;
			ArrayList l = new ArrayList();
			int sz = t2.terms.size();
			for (int j = 0; j < sz; j++) {
				l.add("");
			}
			for (int j = 0; j < sz; j++) {
				MathExpr t3 = (MathExpr)t2.terms.get(j);
				// These factor types are rendered bare. Sums, negative powers and all other types
				// fall to the bracketed branch, so something like a+b inside a product shows as
				// (a+b).
				if (t3 instanceof Product || t3 instanceof Fraction || t3 instanceof Factorial || (t3 instanceof Numeral) || (t3 instanceof NamedTerm) || (t3 instanceof UnitValue) || (t3 instanceof Vector) || (t3 instanceof Matrix) || (t3 instanceof FunctionNode)) {
					l.set(j, "" + t3.toHtml(ctx));
				}
				else if ((t3 instanceof PowerExpr) && !t3.negative) {
					l.set(j, "" + t3.toHtml(ctx));					
				}
				else {
					String pl = ("<span class=\"paranl " + "l" + (maxDepth - depth) + "\">(</span>");
					String pr = ("<span class=\"paranr " + "l" + (maxDepth - depth) + "\">)</span>");
					l.set(j, pl + t3.toHtml(ctx) + pr);
				}
			}
			// A negative product is rendered as a minus followed by the whole joined product in
			// brackets. The factors are not negated individually.
			if (t.negative) {
				String pl = ("<span class=\"paranl " + "l" + (maxDepth - depth) + "\">(</span>");
				String pr = ("<span class=\"paranr " + "l" + (maxDepth - depth) + "\">)</span>");
				s = ("<span class=\"minus\">-</span>")
					+ pl
					+ join("<span class=\"times\">&#8201;&#215;&#8201;</span>", l)
					+ pr;
			}
			else {
				s = join(("<span class=\"times\">&#8201;&#215;&#8201;</span>"), l);
			}
		}
		else if (t instanceof NamedTerm) {
			NamedTerm nt = (NamedTerm)t;
			// The three spellings of pi render as the π entity. Here the minus is a bare "-" and
			// not a minus span.
			if (equalsAny(nt.name, "pi", "Pi", "PI")) {
				String minus = "";
				if (t.negative) {
					minus = "-";
				}
				s = minus + "&#960;";
			}
			else {
				s = ("<span class=\"ident\">")
					+ (t.negative ? "<span class=\"minus\">-</span>" : "")
					+ escapeHtml(nt.name)
					+ "</span>";
			}
		}
		else if (t instanceof Fraction) {
			// Only terms 0 and 1 are used, as dividend and divisor of a three-row table, so a
			// Fraction needs at least two terms or get(1) throws.
			Fraction t2 = (Fraction)t;
			ArrayList l = new ArrayList();
			int sz = t2.terms.size();
			for (int j = 0; j < sz; j++) {
				l.add("");
			}
			for (int j = 0; j < sz; j++) {
				MathExpr t3 = (MathExpr)t2.terms.get(j);
				l.set(j, t3.toHtml(ctx));
			}
			String minus = "";
			if (t.negative) {
				minus = "<span class=\"minus\">-</span>";
			}
	
			// The negative form adds a left column whose minus cell spans the stroke and divisor
			// rows, so the sign sits beside the fraction bar.
			s = t.negative ? ("<span class=\"division\">" +
					"<table>" +
					"<tr><td></td><td class=\"dividend\">" +
							((String)l.get(0)) + "</td></tr>" +
					"<tr><td rowspan=\"2\" class=\"divstrokesign\">"+minus+"</td><td class=\"divstroke\"> </td></tr>" +
					"<tr><td class=\"divisor\">"+
					((String)l.get(1)) +
					"</td></tr>" +
					"</table></span>") 
				:
					("<span class=\"division\">" +
					"<table><tr><td class=\"dividend\">" +
							((String)l.get(0)) +
							"</td></tr>" +
					"<tr><td class=\"divstroke\"> </td></tr>" +
					"<tr><td class=\"divisor\">"+
					((String)l.get(1)) +
					"</td></tr>" +
					"</table>" +
					"</span>");
		}
		else if (t instanceof UnitValue) {
			s = t.toHtml(ctx);
		}
		else if (t instanceof Vector) {
			Vector t2 = (Vector)t;
			ArrayList l = new ArrayList();
			int sz = t2.elements.size();
			// Element 0 shares the first row with the bracket cells. Each remaining element gets
			// its own row, and the last one gets class "bottom". For 3 elements, l holds 2 rows
			// and the brackets span 3 rows. A null element shows as "??".
			if (sz > 1) {
				for (int j = 1; j < sz; j++) {
					MathExpr t3 = (MathExpr)t2.elements.get(j);
					if (t3 == null)
						l.add("<tr><td>??</td></tr>");
					else
						l.add(("<tr><td" + (j == sz - 1 ? " class=\"bottom\"" : "") + ">")
							+ t3.toHtml(ctx)
							+ ("</td></tr>"));
				}
					s = 
						 ("<span class=\"vector\">")
						+ (t.negative ? "<span class=\"minus\">-</span>" : "")
						+ ("<table><tr><td class=\"left\" rowspan=\"" + (l.size() + 1) + "\"><span>(</span></td>")
						+ "<td>" + ((MathExpr)t2.elements.get(0)).toHtml(ctx) + ("</td>")
						+ ("<td class=\"right\" rowspan=\"" + (l.size() + 1) + "\"><span>)</span></td></tr>")
						+ join("", l)
						+ ("</table>")
						+ ("</span>");
			}
			else {
				// A vector with fewer than two elements is rendered as the plain text "ERR".
				s = "ERR";
			}
		}
		else if (t instanceof Matrix) {
			ArrayList l = new ArrayList();
			Matrix m = (Matrix)t;
			ArrayList first = new ArrayList();
	
			// Rows are held as a list of lists and read at [row][column] for every column index.
			// Each row must therefore have at least columnCount entries.
			int anzRows = m.rowCount();
			int anzCols = m.columnCount();
	
			if (anzRows > 0) {
				// The first row is built apart from the others because it shares its table row
				// with the bracket cells, which span all anzRows rows.
				for (int x = 0; x < anzCols; x++) {
					first.add("<td>&#160;"
						     + ((MathExpr)((ArrayList)m.rows.get(0)).get(x)).toHtml(ctx)
						     + "&#160;</td>");
				}
				for (int y = 1; y < anzRows; y++) {
					String xrow = "<tr>";
					for (int x = 0; x < anzCols; x++) {
						MathExpr t3 = (MathExpr)((ArrayList)m.rows.get(y)).get(x);
						xrow += "<td>&#160;"+ t3.toHtml(ctx) + "&#160;</td>";
					}
					xrow += "</tr>";
					l.add(xrow);
				}
				s = ("<span class=\"matrix\">")
					+ (t.negative ? "<span class=\"minus\">-</span>" : "") +
					("<table><tr><td class=\"left\" rowspan=\""+anzRows+"\"><span>[</span></td>")
								+
					join("", first)
								+
					("<td class=\"right\" rowspan=\""+anzRows+"\"><span>]</span></td></tr>")
									+
					join("", l)
									+
					("</table>")
					+
					("</span>");
			}
			else {
				// A matrix with no rows renders as "ERR".
				s = "ERR";
			}
		}
		else if (t instanceof PowerExpr) {
			// operands(0) is the base and operands(1) the exponent.
			PowerExpr t2 = (PowerExpr)t;
			MathExpr base = (MathExpr)t2.operands.get(0);
			MathExpr exponent = (MathExpr)t2.operands.get(1);
			String baseHtml = base.toHtml(ctx);
			// A negative numeral base and an exponential base are bracketed. So is any base that
			// is not a simple type, so that (-2)^2 and (a+b)^n keep their grouping.
			if (base instanceof Numeral && base.negative) {
				baseHtml = "<span><span class=\"paranl " + "l" + (maxDepth - depth) + "\">(</span>" + baseHtml + "<span class=\"paranr " + "l" + (maxDepth - depth) + "\">)</span></span>";
			}
			else if (base instanceof Exponential) {
				baseHtml = "<span><span class=\"paranl " + "l" + (maxDepth - depth) + "\">(</span>" + baseHtml + "<span class=\"paranr " + "l" + (maxDepth - depth) + "\">)</span></span>";
			}
			else if (!(base instanceof Vector || base instanceof Matrix || base instanceof NamedTerm || base instanceof Numeral || base instanceof UnitValue || base instanceof FunctionNode)
			) {
				baseHtml = "<span><span class=\"paranl " + "l" + (maxDepth - depth) + "\">(</span>" + baseHtml + "<span class=\"paranr " + "l" + (maxDepth - depth) + "\">)</span></span>";
			}
	
			String exponentHtml = exponent.toHtml(ctx);
			boolean needBrace = exponent instanceof Exponential;
			// The exponent markup is written twice into a two-row table: once in the powexp cell
			// and once in the powdummy cell below it. For a negative power over a numeral base,
			// the minus precedes a bracket that encloses both base and exponent.
			if (t2.negative && base instanceof Numeral) {
				baseHtml =
				(t.negative ? "<span class=\"minus\">-</span>" : "") +
				"<span class=\"paranl " + "l" + (maxDepth - depth) + "\">(</span>" + baseHtml + 
				("<table class=\"powtable\">") + 
				("<tr><td class=\"powexp\">")
				 + exponentHtml 
				+ ("</td></tr>") 
				+ ("<tr><td class=\"powdummy\">") 
				+ exponentHtml
				+ ("</td></tr>") 
				+ ("</table>") + "<span class=\"paranr " + "l" + (maxDepth - depth) + "\">)</span>";
			}
			else {
				// In the general case the minus, if any, only prefixes the base and exponent, with
				// no extra bracket.
				baseHtml = 
				(t.negative ? "<span class=\"minus\">-</span>" : "") + baseHtml + 
					("<table class=\"powtable\">") + 
					("<tr><td class=\"powexp\">")
					 + exponentHtml 
					+ ("</td></tr>") 
					+ ("<tr><td class=\"powdummy\">") 
					+ exponentHtml
					+ ("</td></tr>") 
					+ ("</table>");
		
			}
			s = baseHtml;		
		}
		else if (t instanceof FunctionNode) {
			FunctionNode t2 = (FunctionNode)t;
			// This rewrites the node's own name, so after the first render an "e" function stays
			// named "exp" for every later use.
			if (t2.name.toLowerCase().equals("e")) t2.name = "exp";
			ArrayList l = new ArrayList();
			int anz = t2.args.size();
			for (int j = 0; j < anz; j++) {
				l.add(((MathExpr)t2.args.get(j)).toHtml(ctx));
			}				
			if (anz == 1) {
				// With one argument the name chooses a special layout. Names matching no branch
				// here fall through to the generic function layout after the two-argument block.
				if (equalsAny(t2.name.toLowerCase(), "wurzel", "sqr", "sqrt", "sqrt2", "sqr2")) {
					return (("<span class=\"sqr\">"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ "<table><tr>" +
							  "<td class=\"radic\">" +
								 ("<span class=\"radicsign\">&radic;</span>")
								 + "</td>"
							 + "<td class=\"radicbody\">"
								 + join(",", l)
								 + "</td>"
							+ ("</tr></table>")
							+ ("</span>");
				}
				else if (t2.name.toLowerCase().startsWith("sqr")) {
					// Leading letters are removed and the rest becomes the root index. For
					// example, "sqr3" renders as a root with index 3. "sqrt2" and "sqr2" never get
					// here because the branch above matches them first.
					String z = escapeHtml(t2.name.replaceAll("^[a-zA-Z]+", ""));
					return (("<span class=\"sqr\">"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ "<table><tr>" +
							  "<td class=\"radicup\" height=\"1%\"><sup>"
							     + z
							     + "</sup></td>"
								+ ("<td rowspan=\"2\" style=\"vertical-align: top;\" class=\"radic\">")
							 + ("<span class=\"radicsign\">&radic;</span>")
								 + "</td>"
							  + "<td rowspan=\"2\" class=\"radicbody\">"
							 + join(",", l) + "</td>"
							 + ("</tr><tr><td height=\"99%\">&#160;</td></tr></table>")+ ("</span>");
				}
				else if (sameAs(t2.name.toLowerCase(), "abs")) {
					return (("<span>"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ "|"
							 + join(",", l)
							 + "|"
							 + ("</span>");
				}
				else if (sameAs(t2.name.toLowerCase(), "exp")) {
					// exp(x) is shown as e with the argument as a superscript, built from a fresh
					// NamedTerm.
					return (("<span class=\"exp\">"))
						+ (t.negative ? "<span class=\"minus\">-</span>" : "")
						+ "<span>"
						+ (new NamedTerm("e").toHtml(ctx))
						+ ("</span><sup>")
						 + join(",", l)
						 + ("</sup>")
						 + " </span>";
				}
				else if (sameAs(t2.name.toLowerCase(), "integrate")) {
					return (("<span class=\"func\">"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ "<span class=\"funcname\">&#8747;</span>"
							 + "<span class=\"fparanl " + "l" + (maxDepth - depth) + "\">(</span>"
							 + "<span class=\"funcargs\">"
								 + ((String)l.get(0))
								 + "</span>"
							 + "<span class=\"fparanr " + "l" + (maxDepth - depth) + "\">)</span>"
							 + ("</span>");
				}
				else if (equalsAny(t2.name.toLowerCase(), "log10", "lg", "log")) {
					// log, lg and log10 with one argument all display as a base-10 logarithm.
					return (("<span class=\"func\">"))
						+ (t.negative ? "<span class=\"minus\">-</span>" : "")
						+ "<span class=\"funcname\">log<sub>10</sub></span>"
						 + "<span class=\"fparanl " + "l" + (maxDepth - depth) + "\">(</span>"
						 + "<span class=\"funcargs\">"
							 + ((String)l.get(0))
							 + "</span>"
						 + "<span class=\"fparanr " + "l" + (maxDepth - depth) + "\">)</span>"
						 + ("</span>");
				}
				else if (equalsEither(t2.name.toLowerCase(), "log2", "lg2")) {
					return (("<span class=\"func\">"))
						+ (t.negative ? "<span class=\"minus\">-</span>" : "")
						+ "<span class=\"funcname\">log<sub>2</sub></span>"
						 + "<span class=\"fparanl " + "l" + (maxDepth - depth) + "\">(</span>"
						 + "<span class=\"funcargs\">"
							 + ((String)l.get(0))
							 + "</span>"
						 + "<span class=\"fparanr " + "l" + (maxDepth - depth) + "\">)</span>"
						 + ("</span>");
				}
			}
			else if (anz == 2) {
				// With two arguments the second one is the integration variable, shown after a
				// "d".
				if (sameAs(t2.name.toLowerCase(), "integrate")) {
					return (("<span class=\"func\">"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ "<span class=\"funcname\">&#8747;</span>"
							 + "<span class=\"fparanl " + "l" + (maxDepth - depth) + "\">(</span>"
							 + "<span class=\"funcargs\">"
								 + ((String)l.get(0))
								 + "</span>"
								 + " d" + "<span class=\"funcargs\">"
									 + ((String)l.get(1))
										+ "</span>"
							 + "<span class=\"fparanr " + "l" + (maxDepth - depth) + "\">)</span>"
							 + ("</span>");
				}
				else if (sameAs(t2.name.toLowerCase(), "convert")) {
					// A conversion to the target named "dec" shows only the value. Any other
					// target shows "value in target", with the target rendered in bold italics.
					if (t2.args.get(1) instanceof NamedTerm && ((NamedTerm)t2.args.get(1)).name.equals("dec")) {
						return (("<span class=\"func\">"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ (String)l.get(0)
							 + ("</span>");
					}
					else {
						return (("<span class=\"func\">"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ (String)l.get(0)
							+ " " + ("<span class=\"funcname\">in</span>") + " "
							+ ("<span class=\"funcname\"><b><i>")+ (String)l.get(1) + "</i></b></span>"
							 + ("</span>");
					}
				}
				else if (sameAs(t2.name.toLowerCase(), "mod")) {
					// Two numeral operands render bare around "mod". Any other operand pair is
					// bracketed on both sides so the operator's scope stays visible.
					if (t2.args.get(0) instanceof Numeral && t2.args.get(1) instanceof Numeral) {
						return (("<span class=\"mod\">"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ (String)l.get(0)+"&#160;"
							+ "<span class=\"funcname\">" + escapeHtml(t2.name) + "</span>"
							+ "&#160;" + (String)l.get(1)
							 + ("</span>");
					}
					else {
						return (("<span class=\"mod\">"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ "<span class=\"fparanl " + "l" + (maxDepth - depth) + "\">(</span>"
									+ (String)l.get(0)
									+ "<span class=\"fparanr " + "l" + (maxDepth - depth) + "\">)</span>"
									+ " "
							+ "&#160;"+ "<span class=\"funcname\">" + escapeHtml(t2.name) + "</span>"+ "&#160;"
									+ " "
							+ "<span class=\"fparanl " + "l" + (maxDepth - depth) + "\">(</span>"
									+ (String)l.get(1)
									+ "<span class=\"fparanr " + "l" + (maxDepth - depth) + "\">)</span>"
								 + ("</span>");
					}
				}
				else if (equalsAny(t2.name.toLowerCase(), "wurzel", "sqr", "sqrt")) {
					// With two arguments the second one is the root index and the first one the
					// radicand.
					return (("<span class=\"sqr\">"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ "<table><tr>" +
							  "<td class=\"radicup\" height=\"1%\"><sup>"
							     + (String)l.get(1)
							     + "</sup></td>"
								+ ("<td rowspan=\"2\" class=\"radic\">")
							 + ("<span class=\"radicsign\">&radic;</span>")
								 + "</td>"
							  + "<td rowspan=\"2\" class=\"radicbody\">"
							 + (String)l.get(0) + "</td>"
							 + ("</tr><tr><td height=\"99%\">&#160;</td></tr></table>")+ ("</span>");
				}
				else if (equalsEither(t2.name.toLowerCase(), "sum", "summe")) {
					return "TODO!!";
				}
				else if (equalsEither(t2.name.toLowerCase(), "pi", "product")) {
					return "TODO!!";
				}
				else if (sameAs(t2.name.toLowerCase(), "cross")) {
					return (("<span class=\"cross\">"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ (String)l.get(0)+"&#160;"
							+ "<span class=\"funcname\">" + ("#") + "</span>"
							+"&#160;" + (String)l.get(1)
							 + ("</span>");
				}
				else if (equalsAny(t2.name.toLowerCase(), "ncr", "binominal", "binom", "biomial", "binomialkoeffizient", "nueberk")) {
					// The coefficient is shown in expanded form n!/(k!(n-k)!), built from
					// simplified arguments and rendered as a Fraction. n-k is written as a sum
					// with a negated term, so negate mutates whatever simplify returned.
					if (l.size() == 2) {
						MathExpr n = ((MathExpr)t2.args.get(0)).simplify();
						MathExpr k = ((MathExpr)t2.args.get(1)).simplify();
						MathExpr nk = ((MathExpr)t2.args.get(1)).simplify();
						Fraction exp = new Fraction(
							listOf(
							new Factorial(n), 
							new Product(
								listOf(
								new Factorial(k),
								new Factorial(new Sum(listOf(n, negate(nk))))
								)
							))
						);
						return (("<span class=\"ncr\">"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ "<span class=\"fparanl " + "l" + (maxDepth - depth) + "\">(</span>"
							+ exp.toHtml(ctx)
							+ "<span class=\"fparanr " + "l" + (maxDepth - depth) + "\">)</span>"
							+ ("</span>");
					}
				}
				else if (sameAs(t2.name.toLowerCase(), "npr")) {
					if (l.size() == 2) {
						MathExpr n = ((MathExpr)t2.args.get(0)).simplify();
						MathExpr k = ((MathExpr)t2.args.get(1)).simplify();
						// Built as n!/(n-k)! from simplified arguments. negate flips the sign flag
						// on the object that simplify returned for k.
						Fraction exp = new Fraction(
							listOf(
								new Factorial(n), 
								new Factorial(new Sum(listOf(n, negate(k))))
							)
						);
						return (("<span class=\"ncr\">"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ "<span class=\"fparanl " + "l" + (maxDepth - depth) + "\">(</span>"
							+ exp.toHtml(ctx)
							+ "<span class=\"fparanr " + "l" + (maxDepth - depth) + "\">)</span>"
							+ ("</span>");
					}
				}
				else if (equalsEither(t2.name.toLowerCase(), "log", "ln")) {
					if (l.size() == 1) {
						return (("<span class=\"func\">"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ ("<span class=\"funcname\">")+escapeHtml(t2.name.toLowerCase())
							+ ("</span>")
							 + "<span class=\"fparanl " + "l" + (maxDepth - depth) + "\">(</span>"
							 + ("<span class=\"funcargs\">")
								 + ((String)l.get(0))
								 + ("</span>")
							 + "<span class=\"fparanr " + "l" + (maxDepth - depth) + "\">)</span>"
							 + ("</span>");
					}
					else if (l.size() == 2) {
						// For two arguments the second is shown as the subscript base, as in
						// log_b(x).
						return (("<span class=\"func\">"))
								+ (t.negative ? "<span class=\"minus\">-</span>" : "")
								+ ("<span class=\"funcname\">")+escapeHtml(t2.name.toLowerCase())
								+ ("</span>")
								+ ("<sub>")
								+ (String)l.get(1)
								+ ("</sub>")
								 + "<span class=\"fparanl " + "l" + (maxDepth - depth) + "\">(</span>"
								 + ("<span class=\"funcargs\">")
									 + ((String)l.get(0))
									 + ("</span>")
								 + "<span class=\"fparanr " + "l" + (maxDepth - depth) + "\">)</span>"
								 + ("</span>");
					}
				}
				else if (equalsAny(t2.name.toLowerCase(), "bin_ror", "bin_rol", "bin_lsh", "bin_rsh", "bin_xor", "bin_or", "bin_and")) {
					String a = t2.name.toLowerCase();
					// Numeral operands render bare. Any other operand is wrapped in function
					// brackets so the bitwise operator's scope stays clear.
					String arg1 = t2.args.get(0) instanceof Numeral ? ((String)l.get(0)) : "<span class=\"fparanl " + "l" + (maxDepth - depth) + "\">(</span>" + ("<span class=\"funcargs\">") +((String)l.get(0)) + ("</span>")+ "<span class=\"fparanr " + "l" + (maxDepth - depth) + "\">)</span>";
					String arg2 = t2.args.get(1) instanceof Numeral ? ((String)l.get(1)) : "<span class=\"fparanl " + "l" + (maxDepth - depth) + "\">(</span>" + ("<span class=\"funcargs\">") +((String)l.get(1)) + ("</span>")+ "<span class=\"fparanr " + "l" + (maxDepth - depth) + "\">)</span>";

					String f = "?";
					// Maps each operator name to its display text. Because the guard above lists
					// exactly these seven names, the "?" default is replaced in every case.
					if (a.equals("bin_xor")) f = " ^ ";
					else if (a.equals("bin_and")) f = " &amp ";
					else if (a.equals("bin_or")) f = " | ";
					else if (a.equals("bin_lsh")) f = " &lt;&lt; ";
					else if (a.equals("bin_rsh")) f = " &gt;&gt; ";
					else if (a.equals("bin_ror")) f = " ror ";
					else if (a.equals("bin_rol")) f = " rol ";
					return ("<span class=\"func\">")
								+ (t2.negative ? "<span class=\"minus\">-</span>" : "")
								+ arg1
								+ ("<span class=\"funcname\">")+ f + ("</span>")
								+ arg2
					+ ("</span>");
				}
			}
			String fn = t2.name.toLowerCase();
			boolean asRad = false;
			// A "_rad" or "_deg" suffix forces the angle mode for this call. Both suffixes are
			// tested in that order, so "sin_rad_deg" loses "_deg" only.
			if (fn.endsWith("_rad")) {
				asRad = true;
				fn = fn.substring(0, fn.length() - "_rad".length());
			}
			boolean asDeg = false;
			if (fn.endsWith("_deg")) {
				asDeg = true;
				fn = fn.substring(0, fn.length() - "_deg".length());
			}
			if (equalsAny(fn, "sin", "cos", "tan", "asin", "acos", "atan") ||
				equalsAny(fn, "sinh", "cosh", "tanh", "asinh", "acosh", "atanh") ||
				equalsAny(fn, "arcsinh", "arccosh", "arctanh", "arccos", "arcsin", "arctan")) {

				// numeric arguments of the direct functions get a degree sign in degree mode
				if ((!ctx.radianMode && !asRad || asDeg) && t2.args.get(0) instanceof Numeral && (equalsAny(fn, "sin", "cos", "tan", "sinh") || equalsAny(fn, "cosh", "tanh", "cot", "csc", "sec"))) {
					l.set(0, ((String)l.get(0)) + "&#176;");
				}
				// A small marker after the name shows "360°" in degree mode and "2π" in radian
				// mode. The name shown is the lowercased name with its suffix removed.
				s = (("<span class=\"func\">"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ ("<span class=\"funcname\">") + escapeHtml(fn) + "<span class=\"raddeg\"><span>" + (!ctx.radianMode && !asRad || asDeg ? "360&#176;" : "2&#960;") + "</span></span>" + ("</span>")
							 + "<span class=\"fparanl " + "l" + (maxDepth - depth) + "\">(</span>"
							 + ("<span class=\"funcargs\">")
								 + join(", ", l)
								 + ("</span>")
							 + "<span class=\"fparanr " + "l" + (maxDepth - depth) + "\">)</span>"
							 + ("</span>");
			}
			else {
				// Non-trigonometric functions show their original, case-preserved name, escaped,
				// with all arguments joined by ", ".
				s = (("<span class=\"func\">"))
							+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+ ("<span class=\"funcname\">") + escapeHtml(t2.name) + ("</span>")
							 + "<span class=\"fparanl " + "l" + (maxDepth - depth) + "\">(</span>"
							 + ("<span class=\"funcargs\">")
								 + join(", ", l)
								 + ("</span>")
							 + "<span class=\"fparanr " + "l" + (maxDepth - depth) + "\">)</span>"
							 + ("</span>");
			}
		}
		else if (t instanceof CaseSystem) {
			ArrayList l = new ArrayList();
			CaseSystem t2 = (CaseSystem)t;
			// The extra top and bottom decoration rows frame the item rows. The first item row
			// carries brace cells spanning every item row.
			l.add("<tr><td class=\"bracel top\"> </td><td> </td><td class=\"bracer top\"> </td></tr>");
			for (int j = 0; j < t2.items.size(); j++) {
				MathExpr cs = (MathExpr)t2.items.get(j);
				if (j == 0)
					l.add(("<tr><td rowspan=\""+t2.items.size()+"\" class=\"bracel middle\">{</td><td class=\"left\">")+cs.toHtml(ctx)+("</td><td rowspan=\""+t2.items.size()+"\" class=\"bracer middle\">}</td></tr>"));
				else
					l.add(("<tr><td class=\"left\">")+cs.toHtml(ctx)+("</td></tr>"));
			}
			l.add("<tr><td class=\"bracel bottom\"> </td><td> </td><td class=\"bracer bottom\"> </td></tr>");
			String ext = "";
			if (t2.note != null && t2.note.length() > 0) {
				ext = "<span style=\"font-size: 0.5em;\">"+t2.note+"</span>";
			}
			s = (("<span class=\"multi\">"))
						+ (t.negative ? "<span class=\"minus\">-</span>" : "")
						+ ("</span>")
						 + "<span class=\"funcargs\">"
							 + "<table>"+ join("", l) +"</table>"
							 + "</span>"
						 + "<span class=\"funcargs\">"
							+ ext
							+ "</span>";
		}
		else if (t instanceof Equation) {
			Equation t2 = (Equation)t;
			// Units are forced on while both sides render and the previous setting is restored
			// afterward. The restore must come after both toHtml calls, or later renders would
			// inherit the forced value.
			boolean a = ctx.showUnits;
			ctx.showUnits = true;
			s =  (("<span class=\"assign\">"))
						+ (t.negative ? "<span class=\"minus\">-</span>" : "")
						+ (t2.sides.get(0).toHtml(ctx))
						+ " "
						+ ("<span class=\"eq\">")
						+ "="
						+ ("</span>")
						+ " "
						+ (t2.sides.get(1).toHtml(ctx))
						+ ("</span>");
			ctx.showUnits = a;
		}
		else if (t instanceof ErrorExpr) {
			ErrorExpr err = (ErrorExpr)t;
			// Without operands only the error text is shown. Otherwise the first operand is shown
			// above its error text in a two-row table.
			if (err.operands.size() == 0) {
				s = (("<span class=\"error\">"))
						+ (t.negative ? "<span class=\"minus\">-</span>" : "")
							+(err.toText(ctx))
							 + ("</span>");
			}
			else {
				s = (("<span class=\"error\">"))
						+ (t.negative ? "<span class=\"minus\">-</span>" : "")
						+ "<table>"+
						"<tr><td class=\"errbody\">" + ((MathExpr)err.operands.get(0)).toHtml(ctx) + "</td></tr>" +
						"<tr><td class=\"errdesc\">"+err.toText(ctx)+"</td></tr>"
						+ "</table>"
						 + ("</span>");

			}
		}
		else if (t instanceof TextExpr || t instanceof Placeholder) {
			// Text, placeholder and factorial nodes are emitted as their toText output without
			// escaping.
			s = t.toText(ctx);
		}
		else if (t instanceof Factorial) {
			s = t.toText(ctx);
		}
		else {
			// default
			s = ("<span>")
				+ (identity(t.toText(ctx)))
				+ ("</span>");
		}
		return s;
	}

	/**
	 * Thin wrappers over String methods; they keep Java's exceptions for out-of-range indexes.
	 */
	public String substringFrom(String s, int i) {
		return s.substring(i);
	}

	public int indexOf(String s, String part) {
		return s.indexOf(part);
	}

	/**
	 * Takes the substring from a up to index b - a. With a = 0 this is the prefix of length b,
	 * which is how every call in this class uses it.
	 */
	public String substringRange(String s, int a, int b) {
		return s.substring(a, b - a);
	}
	
	public int lastIndexOf(String s, String part) {
		return s.lastIndexOf(part);
	}

	public MathExpr normalize(RenderContext ctx) {
		return this;
	}

	public String toLatex(RenderContext ctx) {
		return "";
	}

	/**
	 * Accepts a pattern written as /regex/ by stripping one leading and one trailing slash. For
	 * example, "/[0]*$/" becomes "[0]*$". A pattern without slashes is used as is.
	 */
	public String replaceRegex(String regex, String replacement, String s) {
		// strip the surrounding slashes of a /regex/ literal
		if (regex.length() > 0 && regex.charAt(0) == '/') regex = regex.substring(1);
		if (regex.length() > 0 && regex.charAt(regex.length() - 1) == '/') regex = regex.substring(0, regex.length() - 1);
		return s.replaceAll(regex, replacement);
	}

	public double parseDouble(String s) {
		return Double.parseDouble(s);
	}

	/**
	 * Rounds to a fixed number of decimal places with HALF_DOWN and drops a fractional part made
	 * only of zeros. For example, "2.5000" at 2 places gives "2.50", while "3.000" at 2 places
	 * gives "3". Any parse failure, such as on "NaN", returns the input unchanged.
	 */
	public String roundTo(String s, int precision) {
		try {
			s = new BigDecimal(s).setScale(precision, RoundingMode.HALF_DOWN).toPlainString();
			s = s.replaceAll("\\.0+$", "");
		} catch(Exception e) {}
		return s;
	}

	public String toText(RenderContext ctx) {
		return "ERROR";
	}

	public static String identity(String x) {
		return x;
	}

	/**
	 * Replaces the five markup-sensitive characters with entities so names cannot break the
	 * surrounding tags. null becomes "".
	 */
	private static String escapeHtml(String s) {
		if (s == null) return "";
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				case '\'': b.append("&#39;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}

	public String passThrough(String s) {
		return s;
	}

	public String keepFirst(String a, String b) {
		return a;
	}

	/**
	 * Strict mode goes through float, so the result has float precision and float formatting;
	 * non-strict mode is exact. For example, "-2.5" gives "2.5" either way.
	 */
	public static String abs(RenderContext ctx, String a) {
		if (ctx.strictMode) {
			return Float.toString(Math.abs(Float.parseFloat(a)));
		}
		else {
			return new BigDecimal(a).abs().toPlainString();
		}
	}

	/**
	 * Strict mode sums as floats and returns Float.toString, so large or fractional values lose
	 * digits. BigDecimal addition is exact, and its plain string never uses exponent notation.
	 */
	public static String add(RenderContext ctx, String a, String b) {
		if (ctx.strictMode) {
			float a2 = Float.parseFloat(a);
			float b2 = Float.parseFloat(b);
			return Float.toString(a2 + b2); 
		}
		else {
			return new BigDecimal(a).add(new BigDecimal(b)).toPlainString();
		}
	}

	public static String multiply(RenderContext ctx, String a, String b) {
		if (ctx.strictMode) {
			float a2 = Float.parseFloat(a);
			float b2 = Float.parseFloat(b);
			return Float.toString(a2 * b2); 
		}
		else {
			return new BigDecimal(a).multiply(new BigDecimal(b)).toPlainString();
		}
	}

	/**
	 * Same computation as multiply: float product in strict mode, exact BigDecimal product
	 * otherwise.
	 */
	public static String multiplyChecked(RenderContext ctx, String a1, String b1) {
		if (ctx.strictMode) {
			float a = Float.parseFloat(a1);
			float b = Float.parseFloat(b1);

			return Float.toString(a * b);
		}
		else {
		  return new BigDecimal(a1).multiply(new BigDecimal(b1)).toPlainString();
		}
	}

	/**
	 * A divisor equal to zero as a double returns "nan" before either path runs. ctx may be null,
	 * which selects the BigDecimal path. That path keeps 64 decimal places with HALF_UP, so "1" /
	 * "3" gives "0." followed by 64 threes.
	 */
	public static String divide(RenderContext ctx, String a1, String b1) {
		double b2 = Double.parseDouble(b1);
		if (b2 == 0) {
			return "nan";
		}
		if (ctx != null && ctx.strictMode) {
			float a2 = Float.parseFloat(a1);
			return Float.toString(a2 / (float) b2);
		}
		else {
			return new BigDecimal(a1).divide(new BigDecimal(b1), 64, RoundingMode.HALF_UP).toPlainString();
		}
	}

	public static String sqrt(RenderContext ctx, String a) {
		// The double result is computed first. It is the strict-mode answer and the fallback for
		// every failure below. Non-numeric input throws here, before any try block.
		double result = Math.sqrt(Double.parseDouble(a));
		if (ctx.strictMode) {
			try {
				return Double.toString(result);
			} catch (Exception e) {
				// ignore
			}
			return "NaN";
		}
		else {
			try {
				// The working scale is at least 20 and otherwise precision + 4. For example,
				// precision 30 gives 34 and precision 10 gives 20. setScale without rounding
				// throws if a has more decimals than that, and the catch below then falls back to
				// the double.
				int pres = Math.max(20, ctx.precision + 4);
				BigDecimal bd = new BigDecimal(a).setScale(pres);
				bd = DecimalFunctions.sqrt(bd);
				// When the BigDecimal and double results differ by more than 0.0001, the case is
				// appended to a log file and the double result is returned instead.
				if (Math.abs(result - bd.doubleValue()) > 0.0001) {
					FileWriter fileWriter = new FileWriter("/tmp/sqrterrors.txt", true);
					BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
					bufferedWriter.write("sqrt("+a+"): "+result+" != "+bd.toPlainString()+"\n");
					bufferedWriter.close();
					try {
						return Double.toString(result);
					}
					catch (Exception e) {
						// ignore
					}
					return "NaN";
				}
				else
					return bd.toPlainString();
			}
			catch (Throwable e) {
			}
			try {
				return Double.toString(result);
			} catch (Exception ee) {
				// ignore
			}
		}
		return "NaN";
	}

	public static String exp(RenderContext ctx, String a) {
		// Same structure as sqrt: the double result comes first, then a BigDecimal result at scale
		// max(20, precision + 4) that is kept only when it agrees with the double within 0.0001.
		double result = Math.exp(Double.parseDouble(a));
		if (ctx.strictMode) {
			try {
				return Double.toString(result);
			} catch (Exception e) {
				// ignore
			}
			return "NaN";
		}
		else {
			try {
				int pres = Math.max(20, ctx.precision + 4);
				BigDecimal bd = new BigDecimal(a).setScale(pres);
				bd = DecimalFunctions.exp(bd);
				// Same cross-check and fallback as in sqrt, logged to the same file.
				if (Math.abs(result - bd.doubleValue()) > 0.0001) {
					FileWriter fileWriter = new FileWriter("/tmp/sqrterrors.txt", true);
					BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
					bufferedWriter.write("exp("+a+"): "+result+" != "+bd.toPlainString()+"\n");
					bufferedWriter.close();
					try {
						return Double.toString(result);
					}
					catch (Exception e) {
						// ignore
					}
					return "NaN";
				}
				else
					return bd.toPlainString();
			}
			catch (Throwable e) {
			}
			try {
				return Double.toString(result);
			} catch (Exception ee) {
				// ignore
			}
		}
		return "NaN";
	}

	public static String ln(RenderContext ctx, String a) {
		// Same structure as sqrt and exp. Math.log yields NaN for negative input, and that NaN
		// then reaches the logged disagreement or the fallback.
		double result = Math.log(Double.parseDouble(a));
		if (ctx.strictMode) {
			try {
				return Double.toString(result);
			} catch (Exception e) {
				// ignore
			}
			return "NaN";
		}
		else {
			try {
				int pres = Math.max(20, ctx.precision + 4);
				BigDecimal bd = new BigDecimal(a).setScale(pres);
				bd = DecimalFunctions.ln(bd);
				if (Math.abs(result - bd.doubleValue()) > 0.0001) {
					FileWriter fileWriter = new FileWriter("/tmp/sqrterrors.txt", true);
					BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
					bufferedWriter.write("ln("+a+"): "+result+" != "+bd.toPlainString()+"\n");
					bufferedWriter.close();
					try {
						return Double.toString(result);
					}
					catch (Exception e) {
						// ignore
					}
					return "NaN";
				}
				else
					return bd.toPlainString();
			}
			catch (Throwable e) {
			}
			try {
				return Double.toString(result);
			} catch (Exception ee) {
				// ignore
			}
		}
		return "NaN";
	}

	public static String nthRoot(RenderContext ctx, String x, String n) {
		double n2 = Double.parseDouble(n);
		// A zero root degree returns "NaN" instead of dividing by zero.
		if (n2 == 0) {
			return "NaN";
		}
		double result = Math.pow(Double.parseDouble(x), 1 / Double.parseDouble(n));
		if (ctx.strictMode) {
			try {
				return Double.toString(result);
			} catch (Exception e) {
				// ignore
			}
			return "NaN";
		}
		else {
			try {
				int pres = Math.max(20, ctx.precision + 4);
				BigDecimal a = new BigDecimal(x).setScale(pres);
				BigDecimal b = new BigDecimal(n).setScale(pres);
				// The exponent 1/n is formed in BigDecimal at the working scale with HALF_UP. For
				// example, n = 3 at scale 20 gives 0.33333333333333333333. The power's result is
				// then checked against the double as in sqrt.
				BigDecimal bd = DecimalFunctions.pow(a, new BigDecimal(1).setScale(pres).divide(b, RoundingMode.HALF_UP).setScale(pres));
				if (Math.abs(result - bd.doubleValue()) > 0.0001) {
					FileWriter fileWriter = new FileWriter("/tmp/sqrterrors.txt", true);
					BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
					bufferedWriter.write("sqrt("+x+", "+n+"): "+result+" != "+bd.toPlainString()+"\n");
					bufferedWriter.close();
					try {
						return Double.toString(result);
					}
					catch (Exception e) {
						// ignore
					}
					return "NaN";
				}
				else
					return bd.toPlainString();
			}
			catch (Throwable e) {
			}
			try {
				return Double.toString(result);
			} catch (Exception ee) {
				// ignore
			}
		}
		return "NaN";
	}

	/**
	 * Renders a in base n using the digit alphabet from digitsFor.
	 */
	public String convertBase(RenderContext ctx, String a, String n) {
		return formatInBase(ctx, a, n, false);
	}

	/**
	 * Rounds toward zero to an integer. For example, "15.9375" gives "15" and "-2.5" gives "-2".
	 */
	public String truncateInt(String a) {
		a = new BigDecimal(a).setScale(0, RoundingMode.DOWN).toPlainString();
		a = a.replaceAll("\\.0+$", "");
		return a;
	}

	public static String power(RenderContext ctx, String a, String b) {
		if (ctx.strictMode) {
			float a2 = Float.parseFloat(a);
			float b2 = Float.parseFloat(b);

			// Strict mode computes in double but rounds the result to float precision.
			return Float.toString((float)Math.pow(a2, b2));
		}
		else {
			double a2 = Double.parseDouble(a);
			double b2 = Double.parseDouble(b);
			double result = Math.pow(a2, b2);
			if (a2 == 0 && b2 == 0)
				return "indeterminante";
			if (result == Double.NEGATIVE_INFINITY)
				return "-INF";
			if (Double.isInfinite(result))
				return "INF";
			// Rough size estimate: ceil(ln|a|) * |b|. For a = 2 and b = 10 it is 1 * 10 = 10, well
			// under 2000, so 2^10 takes the exact path and gives "1024". For a = 0, ln gives
			// -Infinity and the cast gives Integer.MIN_VALUE, so 0^5 also takes the exact path and
			// gives "0".
			int wouldBeLength = (int)(Math.ceil(Math.log(Math.abs(a2))) * Math.abs(b2));
			// Only whole exponents between -1000 and 1000 with a small estimate take exact
			// BigDecimal.pow. Fractional or larger exponents go to DecimalFunctions.pow further
			// down.
			if (b2 > 0 && b2 < 1000 && b2 == Math.round(b2) && wouldBeLength < 2000 && !Double.isInfinite(result)) {
				return new BigDecimal(a).pow((int)b2).toPlainString();
			}
			else if (b2 < 0 && b2 > -1000 && b2 == Math.round(b2) && wouldBeLength < 2000 && !Double.isInfinite(result)) {
				// Negative integer exponents become 1 / a^|b|, carried to 64 decimal places by
				// divide.
				return divide(ctx, "1", new BigDecimal(a).pow((int)-b2).toPlainString());
			}
			else {
				try {
					// The general path uses the same scale rule and double cross-check as sqrt.
					int pres = Math.max(20, ctx.precision + 4);
					BigDecimal bd = new BigDecimal(a).setScale(pres);
					BigDecimal bd2 = new BigDecimal(b).setScale(pres);
					bd = DecimalFunctions.pow(bd, bd2);
					if (Math.abs(result - bd.doubleValue()) > 0.0001) {
						FileWriter fileWriter = new FileWriter("/tmp/sqrterrors.txt", true);
						BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
						bufferedWriter.write("pow("+a+", "+b+"): "+result+" != "+bd.toPlainString()+"\n");
						bufferedWriter.close();
						try {
							return Double.toString(result);
						}
						catch (Exception e) {
							// ignore
						}
						return "NaN";
					}
					else
						return bd.toPlainString();
				}
				catch (Throwable t) {
				}
				// The final fallback is the double text. Text longer than 2000 characters is
				// reported as "INF".
				String s = Double.toString(result);
				if (s.length() > 2000)
					s = "INF";
				return s;
			}
		}
	}

	public String formatNumber(RenderContext ctx, String s) {
		int def_precision = 12;
		int max_precision = 64;

		// Only text with a decimal point is rounded or trimmed. Integers pass straight through to
		// the zero checks and grouping.
		if (indexOf(s, ".") != -1) {
			if (!fixedPrecision)
				s = roundTo(s, max_precision);
			if (s.contains(".")) {
				if (!s.contains("e") && !s.contains("E")) // Do not touch "000" with E notations!
					s = replaceRegex("/[0]*$/", "", s);
				s = replaceRegex("/\\.$/", "", s); // "1." => "1"
			}
			// The check is repeated because the trimming above may already have removed the point.
			// For example, "2.000" becomes "2".
			if (indexOf(s, ".") != -1) { // look again if there's a comma!
				int prec = ctx.precision;
				if (prec < def_precision)
					prec = def_precision;
				if (prec > max_precision)
					prec = max_precision;
				// precision is clamped to 12..64 and used as decimal places, not significant
				// digits, so precision 5 still rounds to 12 places. With fixedPrecision off, 64 is
				// used. A nonzero ctx.decimalPlaces overrides both.
				int digits = fixedPrecision ? prec : max_precision;
				// With precision 5 and fixedPrecision on, prec is clamped to 12.
				// "3.14159265358979323" then rounds to "3.141592653590" and trims to
				// "3.14159265359".
				s = roundTo(s, ctx.decimalPlaces != 0 ? ctx.decimalPlaces : digits);
				if (s.contains(".")) {
					if (!s.contains("e") && !s.contains("E")) // Do not touch "000" with E notations!
						s = replaceRegex("/[0]*$/", "", s);
					s = replaceRegex("/\\.$/", "", s); // "1." => "1"
				}
			}
		}
		// An empty result, for example when "0.000" lost every digit to trimming, becomes "0".
		if (s.length() == 0) {
			negative = false; // no negative zero
			s = "0";
		}
		else if (s.equals("0")) {
			negative = false;
		}
		s = groupThousands(s);
		return s;
	}

	public int parseInt(String s) {
		return Integer.parseInt(s);
	}

	public String digitsFor(String base) {
		// The alphabet holds 64 symbols: digits, uppercase, lowercase, '-' and '_'. Base 16 takes
		// the first 16 and gives "0123456789ABCDEF". A base outside the alphabet's length makes
		// the substring call throw.
		int b = parseInt(base);
		String chars = "";
		if (b > 64) { // bases above 64 use the first 256 chars as digits
			for (int i = 0; i < 256; i++) {
				chars += Character.toString((char)i);
			}
		}
		else {
			chars += "0123456789";
			chars += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			chars += "abcdefghijklmnopqrstuvwxyz";
			chars += "-_";
		}
		chars = substringRange(chars, 0, b);
		return chars;
	}

	public void onLevel(int level) {
	}

	public String formatInBase(RenderContext ctx, String num, String base, boolean negative_numbers) {
		int b = parseInt(base);
		// Bases below 2 or above 256 return the number unchanged.
		if (b < 2 || b > 256)
			return num;

		onLevel(0);
		String v = "";
		String chars = "";
		// The alphabet is loaded only when negative_numbers is false. Otherwise chars stays empty
		// and any charAt on it throws.
		if (!negative_numbers) {
			chars = digitsFor(base);
		}
		String nn = base;
		String n = num;
		// Loops while n > base - 1. Each pass prepends the digit for n mod base and replaces n
		// with the truncated quotient. For 255 in base 16: remainder 15 gives 'F', and n becomes
		// truncate(15.9375) = 15. Since 15 > 15 is false, the loop stops, and the final digit
		// gives "FF".
		while (compare(ctx, n, add(ctx, nn, "-1")) > 0) {
			String a = truncateInt(remainder(ctx, n, nn)); // compute remainder
			n = truncateInt(divide(ctx, n, nn));
			v = chars.charAt((int)parseDouble(a)) + v;
		}
		v = chars.charAt((int)parseDouble(n)) + v;
		return v;
	}

	public static String remainder(RenderContext ctx, String a, String b) {
		if (ctx.strictMode) {
			// Strict mode truncates both operands to long before %. The sign follows the dividend,
			// as with BigDecimal.
			return Double.toString((long) Double.parseDouble(a) % (long) Double.parseDouble(b));
		}
		else {
			// MathContext(0) means unlimited precision, so the integer quotient and remainder are
			// exact. bd[1] is the remainder.
			BigDecimal[] bd = new BigDecimal(a).divideAndRemainder(new BigDecimal(b), new MathContext(0));
			return bd[1].toPlainString();
		}
	}

	/**
	 * Puts del between elements via toString. An empty list yields "" and a single element yields
	 * that element alone.
	 */
	public String join(String del, ArrayList l) {
		String r = "";
		for (int j = 0; j < l.size() - 1; j++) {
			r += l.get(j).toString() +  del;
		}
		if (l.size() > 0) r += l.get(l.size() - 1).toString();
		return r;
	}

	public static String wrapOperator(String s) {
	// Returns a LaTeX fragment tagged with a %COL_...% colour marker. A bare "+" is additionally
	// made small and bold, so "+" yields "%COL_FUNC%{\mathtt{\,\small\textbf+\,}}".
	return "%COL_FUNC%{\\mathtt{\\,"+ (s.equals("+") ? "\\small\\textbf"+s : s) +"\\,}}";
	}

	public static String wrapText(String s) {
	return "%COL_TEXT%{"+ s +"}";
	}

	public static String wrapIdent(String s) {
	return "%COL_IDENT%{\\mathtt{"+ s +"}}";
	}

	public static String wrapFunction(String s) {
	return "%COL_FUNC%{" + s + "}";
	}

	/**
	 * Opens a coloured group without closing it. closeBrace supplies the matching "}".
	 */
	public static String openFunction(String s) {
		return "%COL_FUNC%{" + s;
	}
	public static String closeBrace(String s) {
		return s + "}";
	}

	public int length(String s) {
	return s.length();
	}


	/**
	 * Adds this node and returns how many nodes were added; here that is always 1.
	 */
	public int addTo(ArrayList l) {
		l.add(this);
		return 1;
	}

	public MathExpr simplify() {
		return this;
	}

	/**
	 * Only the part before the decimal point is grouped. Walking left from the second-to-last
	 * digit, a space is inserted after every third digit. For example, "1234567" becomes "1 234
	 * 567".
	 */
	public String groupThousands(String s) {
		int sp = 0;
		if (!groupDigits)
			return s;
		String first = "";
		String second = "";
		int y = indexOf(s, ".");
		if (y != -1) {
			first = substringRange(s, 0, y);
			second = substringFrom(s, y + 1);
		}
		else {
			first = s;
		}

		String q = "";
		if (length(first) > 0) q = "" + first.charAt(length(first) - 1);
		for (int j = length(first) - 1 - 1; j >= 0; j--) {
			sp += 1;
			q = first.charAt(j) + (sp % 3 == 0 ? " " : "") + q;
		}
		// When there was no decimal point, second is still the literal "", so no "." is appended.
		s = q + (second == "" ? "" : "." + second);
		return s;
	}

	@Override
	@Deprecated
	public String toString() {
		return "";
	}

}
