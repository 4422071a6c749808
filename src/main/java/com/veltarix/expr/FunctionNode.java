/*
 * Represents a named function call in the expression tree and evaluates and renders it. The
 * constructor copies the arguments and maps several alias names onto canonical ones, which later
 * branches match on. normalize tries a long series of name checks: numeric functions of a number,
 * modular powers, complex parts, vector and matrix helpers, geometry intersections and linear
 * solving. If none gives a result it tries toGeometry, then falls back to a copy with normalized
 * arguments or an error node. toLatex and toText turn the node into markup or plain text. The
 * methods share the RenderContext, chiefly its radianMode, showUnits and variables fields, and
 * setLevel updates the static maxDepth.
 */
package com.veltarix.expr;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FunctionNode extends MathExpr {
	/**
	 * Argument expressions in call order. The list is raw, and every method casts its elements to
	 * MathExpr, so any other element type fails at the cast. simplify and the constructor build
	 * new lists, while the fallback in normalize replaces the list of a copy.
	 */
	public ArrayList args = new ArrayList();
	/**
	 * Canonical function name. The constructor trims it and maps aliases such as "ableiten" to
	 * "diff". toLatex may overwrite "e" with "exp" on this same node.
	 */
	public String name = "UNDEF!";

	/**
	 * Inverse hyperbolic cosine as ln(x + sqrt(x² − 1)). For example, acosh(1) = ln(0 + 1) = 0.
	 * For |x| < 1 the square root is NaN, and normalize turns that into an "invalid argument"
	 * error.
	 */
	static double acosh(double value) {
		return Math.log(Math.sqrt((value * value - 1)) + value);
	}

	/**
	 * Splits a whole number into its prime factors by trial division. Each prime is listed once,
	 * and a repeated prime becomes an Equation of its value and its power form. The items are
	 * returned in a CaseSystem. For example, 12 gives factors [2, 2, 3], which become [4 = 2^2,
	 * 3].
	 */
	private MathExpr factorize(RenderContext ctx, Numeral number) {
		boolean isNegative = number.negative;
		// Works on the magnitude; the sign is put back on the result at the end.
		String digits = abs(ctx, number.signedText());
		MathExpr it = null;
		// Magnitudes that compare above 2147483640 are rejected with an error, which keeps the
		// trial division bounded.
		if (compare(ctx, digits, "2147483640") > 0) {
			it = new ErrorExpr("invalid args.");
		} else {
			// The text is parsed as a double and truncated to long, so a fractional input such as
			// 12.7 is factored as 12.
			long val = (long) Double.parseDouble(digits);
			ArrayList factors = new ArrayList();
			ArrayList items = new ArrayList();
			// Values of 3 or less, including 0 and 1, go into the result unchanged as a single
			// item.
			if (val > 3) {
				// trial division, collecting every prime factor
				while (val > 1) {
					// Searches for the smallest divisor of val, starting at 2. The inner loop
					// stops at the first divisor, or at i == val when val is prime, so every pass
					// divides val down. For example, 12 → 6 → 3 → 1 records 2, 2, 3.
					long i = 2;
					while (val % i != 0 && i < val) {
						i++;
					}
					val = val / i;
					factors.add(new Long(i));
				}
				// The grouping pass below relies on equal factors sitting next to each other.
				Collections.sort(factors);
				long currentPrime = 0;
				int currentPower = 1;
				int n = factors.size();
				for (int i = 0; i < n; i++) {
					currentPrime = ((Long) factors.get(i)).longValue();
					// Entries already counted into a power are marked with Long.MAX_VALUE and
					// skipped here.
					if (currentPrime == Long.MAX_VALUE)
						continue;
					currentPower = 1;
					// count repeated factors and mark them as consumed
					for (int j = i + 1; j < n; j++) {
						// Counts how many times this prime repeats, marking each repeat as used
						// and advancing i past it. The first different factor ends the run.
						if (currentPrime == ((Long) (factors.get(j))).longValue()) {
							currentPower++;
							factors.set(j, Long.MAX_VALUE);
							i++;
						} else
							break;
					}
					if (currentPower == 1) {
						items.add(new Numeral(currentPrime));
					} else {
						// A repeated prime is shown as value = power. For example, three 2s give 8
						// = 2^3.
						items.add(new Equation(
								listOf(new Numeral(Math.pow(currentPrime, currentPower)),
										new PowerExpr(new Numeral(currentPrime), new Numeral(currentPower)))));
					}
				}
			} else
				items.add(new Numeral(val));
			it = new CaseSystem(items);
			// A negative input flips the sign of the whole case system, so -12 gives the same
			// items marked negative.
			if (number.negative)
				it.negative = !it.negative;
		}
		return it;
	}

	/**
	 * Inverse hyperbolic sine as ln(x + sqrt(x² + 1)). It is defined for every real x; for
	 * example, asinh(0) = ln(1) = 0.
	 */
	static double asinh(double value) {
		return Math.log(Math.sqrt((value * value + 1)) + value);
	}

	/**
	 * Inverse hyperbolic tangent as 0.5·(ln(1 + x) − ln(1 − x)). For |x| > 1 one logarithm is NaN,
	 * and at x = ±1 the result is infinite.
	 */
	static double atanh(double value) {
		return (0.5 * (-Math.log(1 - value) + Math.log(1 + value)));
	}

	/**
	 * Builds a call from a name and an argument list. The arguments are copied into a fresh list,
	 * so later changes to the caller's list do not reach this node.
	 */
	public FunctionNode(String nameOfFunction, ArrayList arguments) {
		for (int i = 0; i < arguments.size(); i++) {
			this.args.add((MathExpr) arguments.get(i));
		}
		// Surrounding spaces are removed before the alias checks, so " diff " is matched too.
		this.name = nameOfFunction.trim();
		// Alias mapping compares the lowercased name, so "Rad" and "RAD" both become "rad".
		if (equalsEither(this.name.toLowerCase(), "rad", "Rad")) {
			this.name = "rad";
		}
		// Derivative aliases become "diff", which toLatex and normalize test for.
		if (MathExpr.equalsAny(this.name.toLowerCase(), "ableiten", "diff", "dif", "differentiate", "ableitung")) {
			this.name = "diff";
		}
		// Integration aliases, including the short form "int", become "integrate".
		if (MathExpr.equalsAny(this.name.toLowerCase(), "integrieren", "int", "integrate", "integrade")) {
			this.name = "integrate";
		}
		// Plot aliases become "plot", which selects the range-labelled rendering in toLatex.
		if (equalsEither(this.name.toLowerCase(), "graph", "plot")) {
			this.name = "plot";
		}
		if (equalsEither(this.name.toLowerCase(), "draw", "zeichen")) {
			this.name = "draw";
		}
	}

	@Override
	public int addTo(ArrayList list) {
		list.add(this);
		for (MathExpr a : (ArrayList<MathExpr>) this.args) {
			a.addTo(list);
		}
		return list.size();
	}

	/**
	 * Computes b^e mod m by square-and-multiply, halving e each step. For example, 3^5 mod 7: r =
	 * 3, b = 2; then b = 4; then r = 12 mod 7 = 5, so the result is 5 (243 mod 7 = 5). normalize
	 * only calls it with base and exponent below 100000 and a whole modulus of at least 1.
	 */
	long modPow(long b, long e, long m) {
		long r = 1;
		while (e != 0) {
			long t = e % 2;
			e = e / 2;
			if (t == 1) {
				r = (r * b) % m;
			}
			b = (b * b) % m;
		}
		return r;
	}

	@Override
	public MathExpr simplify() {
		FunctionNode it = new FunctionNode(this.name, new ArrayList());
		it.negative = this.negative;
		it.depth = this.depth;
		for (MathExpr arg : (ArrayList<MathExpr>) this.args) {
			it.args.add(arg.simplify());
		}
		return it;
	}

	@Override
	public String toLatex(RenderContext ctx) {
		// This rewrites the stored name, not just the output, so after rendering normalize takes
		// the "exp" path instead of the "e" path.
		if (this.name.toLowerCase().equals("e"))
			this.name = "exp";
		ArrayList renderedArgs = new ArrayList();
		// Plot and draw show their functions one per row, with a grey axis label set under the
		// name.
		if (this.name.toLowerCase().equals("plot") || this.name.toLowerCase().equals("draw")) {
			MathExpr newEnd = null;
			MathExpr newStart = null;
			// Walks back from the last argument to find the last one to render, skipping trailing
			// ranges and variables. For plot(f, x, x = 0..5), index 2 sets start 0 and end 5,
			// index 1 is skipped, and index 0 stops the loop, so only f is rendered.
			int last = this.args.size() - 1;
			// skip trailing variables and ranges; only a range given as "x = a .. b" labels the axis
			for (; last >= 0; last--) {
				// A trailing variable is not rendered, but index 0 is never skipped, so there is
				// always something to render.
				if (last > 0 && (this.args.get(last) instanceof NamedTerm)) {
					continue;
				}
				// The bounds are taken only when the range normalizes to at least two numerals. A
				// later-scanned, lower-index range overwrites bounds found earlier.
				if (this.args.get(last) instanceof Equation
						&& ((Equation) this.args.get(last)).sides.get(1) instanceof RangeExpr) {
					RangeExpr range = (RangeExpr) ((RangeExpr) ((Equation) this.args.get(last)).sides
							.get(1)).normalize(ctx);
					if (range.items.size() >= 2 && (range.items.get(0) instanceof Numeral)
							&& (range.items.get(1) instanceof Numeral)) {
						newEnd = (MathExpr) range.items.get(1);
						newStart = (MathExpr) range.items.get(0);
					}
				} else if (this.args.get(last) instanceof RangeExpr) {
					RangeExpr range = (RangeExpr) ((RangeExpr) this.args.get(last)).normalize(ctx);
				} else {
					break;
				}
			}
			// Every argument up to last is rendered as one row of the array.
			for (int j = 0; j <= last; j++) {
				if (this.args.get(j) instanceof ResultListener)
					renderedArgs.add(((MathExpr) this.args.get(j)).toLatex(ctx));
				else
					renderedArgs.add(((MathExpr) this.args.get(j)).toLatex(ctx));
			}
			// The label always names x. The "= start .. end" part is added only when both bounds
			// were found.
			String buf = "" + wrapIdent("x");
			if (newEnd != null && newStart != null) {
				buf += "={" + (newStart == null ? " " : newStart.toLatex(ctx)) + "} \\,.."
						+ "\\, {" + (newEnd == null ? " " : newEnd.toLatex(ctx)) + "}";
			}
			return ("\\underset{\\,\\,\\,\\,{\\textcolor[rgb]{0.66,0.66,0.66}{" + buf +
							"}}}{" + wrapFunction(this.name) + "}" + "{" + openFunction("\\left(")
							+ "\\begin{array}{l}"
							+ join("\\\\\n", renderedArgs) + "\\end{array}" + closeBrace("\\right)") + "}");
					} else {
						// Every other function renders all arguments first; the branches below
						// pick from renderedArgs by position.
						int size = this.args.size();
						for (int k = 0; k < size; k++) {
							renderedArgs.add(((MathExpr) this.args.get(k)).toLatex(ctx));
						}
						// A limit renders as lim with "variable → value" set beneath it. With no
						// arguments it falls back to the plain-text form.
						if (equalsEither(this.name.toLowerCase(), "lim", "limit")) {
							if (this.args.size() == 0)
								return toText(ctx);
							int argsCount = this.args.size();
							ArrayList vars = new ArrayList();
							ArrayList exprs = new ArrayList();
							// Collects the unknowns from simplified copies of the arguments. These
							// are UnitValue inputs and non-constant NamedTerm names, lowercased
							// and each kept once in first-seen order. The call's sign is applied
							// to each copy.
							for (MathExpr item : (ArrayList<MathExpr>) this.args) {
								MathExpr copy = item.simplify();
								if (this.negative)
									copy.negative = !copy.negative;
								exprs.add(copy);
								ArrayList all = new ArrayList();
								copy.addTo(all);
								for (MathExpr g : (ArrayList<MathExpr>) all) {
									if (g instanceof UnitValue) {
										if (!vars.contains(((UnitValue) g).input)
												&& !vars.contains(((UnitValue) g).input.toLowerCase())) {
											vars.add(((UnitValue) g).input.toLowerCase());
										}
									}
									if (g instanceof NamedTerm) {
										if (!((NamedTerm) g).isConstant() && !vars.contains(((NamedTerm) g).name)
												&& !vars.contains(((NamedTerm) g).name.toLowerCase())) {
											vars.add(((NamedTerm) g).name.toLowerCase());
										}
									}
								}
							}
							// With one argument the label defaults to x → 0.
							Equation res = new Equation(listOf(new NamedTerm("x"), new Numeral("0")));
							// A second argument that is an Equation gives the whole label. A lone
							// variable replaces x. Any other value becomes the target of the first
							// unknown found, so lim(sin(x)/x, 0) shows x → 0.
							if (argsCount >= 2) {
								if (this.args.get(1) instanceof Equation) {
									res = (Equation) this.args.get(1);
								} else {
									if (this.args.get(1) instanceof NamedTerm) {
										res.sides.set(0, ((MathExpr) this.args.get(1)));
									} else {
										if (vars.size() > 0)
											res.sides.set(0, new NamedTerm((String) vars.get(0)));
										res.sides.set(1, ((MathExpr) this.args.get(1)));
									}
								}
							}
							return "\\underset{\\,\\,\\,\\,{\\textcolor[rgb]{0.66,0.66,0.66}{"
									+ res.sides.get(0).toLatex(ctx)
									+ " \\rightarrow "
									+ res.sides.get(1).toLatex(ctx)
									+ "}}}{"
									+ wrapFunction("lim") + "}" + openFunction("\\left(")
									+ ((MathExpr) this.args.get(0)).toLatex(ctx) + closeBrace("\\right)");
						}
						// Solve renders its equations, with a grey "→ unknowns" label under the
						// name. A non-equation argument is shown as "term = 0".
						if (this.name.toLowerCase().equals("solve")) {
							if (this.args.size() == 0)
								return toText(ctx);
							// Unknowns are collected the same way as for lim: from simplified,
							// sign-adjusted copies, lowercased and without repeats.
							ArrayList vars = new ArrayList();
							ArrayList exprs = new ArrayList();
							for (MathExpr item : (ArrayList<MathExpr>) this.args) {
								MathExpr copy = item.simplify();
								if (this.negative)
									copy.negative = !copy.negative;
								exprs.add(copy);
								ArrayList all = new ArrayList();
								copy.addTo(all);
								for (MathExpr g : (ArrayList<MathExpr>) all) {
									if (g instanceof UnitValue) {
										if (!vars.contains(((UnitValue) g).input)
												&& !vars.contains(((UnitValue) g).input.toLowerCase())) {
											vars.add(((UnitValue) g).input.toLowerCase());
										}
									}
									if (g instanceof NamedTerm) {
										if (!((NamedTerm) g).isConstant() && !vars.contains(((NamedTerm) g).name)
												&& !vars.contains(((NamedTerm) g).name.toLowerCase())) {
											vars.add(((NamedTerm) g).name.toLowerCase());
										}
									}
								}
							}
							// A single argument shows one equation, labelled with the first
							// unknown found or with nothing if there is none.
							if (this.args.size() == 1) {
								if (exprs.get(0) instanceof Equation) {
									return "\\underset{\\,\\,\\,\\,{\\textcolor[rgb]{0.66,0.66,0.66}{"
											+ "\\rightarrow " + wrapIdent(vars.isEmpty() ? "" : (String) vars.get(0)) + "}"
											+ "}}" + "{" + wrapFunction("solve") + "}" + openFunction("\\left(")
											+ ((Equation) exprs.get(0)).sides.get(0).toLatex(ctx) + "="
											+ ((Equation) exprs.get(0)).sides.get(1).toLatex(ctx)
											+ closeBrace("\\right)");
								} else {
									return "\\underset{\\,\\,\\,\\,{\\textcolor[rgb]{0.66,0.66,0.66}{"
											+ "\\rightarrow " + wrapIdent(vars.isEmpty() ? "" : (String) vars.get(0)) + "}}}{"
											+ wrapFunction("solve") + "}" + openFunction("\\left(")
											+ ((MathExpr) exprs.get(0)).toLatex(ctx) + "="
											+ (new Numeral(0.0)).toLatex(ctx) + closeBrace("\\right)");
								}
							} else if (this.args.size() > 1) {
								// trailing plain variables name the unknowns to solve for
								int max = this.args.size() - 1;
								// max ends at the last argument that is not a bare variable; the
								// variables after it name the unknowns.
								while (max >= 0 && (exprs.get(max) instanceof NamedTerm)) {
									max--;
								}
								// No trailing variables: all collected unknowns are listed. For
								// solve(x+y=3, x−y=1) the label reads "→ x, y" over two rows. When
								// there are fewer arguments than unknowns, the literal "0" is
								// returned.
								if (max == this.args.size() - 1) {
									if (this.args.size() < vars.size()) {
										return "0";
									}
									ArrayList eqVars = new ArrayList();
									for (int jk = 0; jk <= max; jk++) {
										if (exprs.get(jk) instanceof Equation) {
											eqVars.add(((Equation) exprs.get(jk)).sides.get(0).toLatex(ctx) + "="
													+ ((Equation) exprs.get(jk)).sides.get(1).toLatex(ctx));
										} else {
											eqVars.add(((MathExpr) exprs.get(jk)).toLatex(ctx) + "="
													+ (new Numeral(0.0)).toLatex(ctx));
										}
									}
									return "\\underset{\\,\\,\\,\\,{\\textcolor[rgb]{0.66,0.66,0.66}{" + "\\rightarrow "
											+ wrapIdent(join(", ", vars)) + "}}}{" + wrapFunction("solve")
											+ "}" + openFunction("\\left(") + "\\begin{array}{l}"
											+ join("\\\\\n", eqVars) + "\\end{array}" + closeBrace("\\right)");
								} else {
									// With trailing variables, only those name the unknowns. For
									// example, solve(a·x = b, x) labels "→ x" and renders only the
									// first argument as a row.
									ArrayList newVars = new ArrayList();
									for (int jk = max + 1; jk < this.args.size(); jk++) {
										MathExpr look = (MathExpr) exprs.get(jk);
										if (look instanceof NamedTerm) {
											if (!((NamedTerm) look).isConstant() && !newVars.contains(((NamedTerm) look).name)
													&& !newVars.contains(((NamedTerm) look).name.toLowerCase())) {
												newVars.add(((NamedTerm) look).name.toLowerCase());
											}
										}
									}
									ArrayList eqVars = new ArrayList();
									for (int jk = 0; jk <= max; jk++) {
										if (exprs.get(jk) instanceof Equation) {
											eqVars.add(((Equation) exprs.get(jk)).sides.get(0).toLatex(ctx) + "="
													+ ((Equation) exprs.get(jk)).sides.get(1).toLatex(ctx));
										} else {
											eqVars.add(((MathExpr) exprs.get(jk)).toLatex(ctx) + "="
													+ (new Numeral(0.0)).toLatex(ctx));
										}
									}
									return "\\underset{\\,\\,\\,\\,{\\textcolor[rgb]{0.66,0.66,0.66}{" + "\\rightarrow "
											+ wrapIdent(join(", ", newVars)) + "}}}{" + wrapFunction("solve")
											+ "}" + openFunction("\\left(") + "\\begin{array}{l}"
											+ join("\\\\\n", eqVars) + "\\end{array}"
											+ closeBrace("\\right)");
								}
							} else
								return "0";
						}
						// Derivative rendering. With exactly two arguments and a bare variable
						// second, that variable is the one shown in d/d….
						if (this.name.toLowerCase().startsWith("diff")) {
							if ((this.args.size() == 2) && (this.args.get(1) instanceof NamedTerm)) {
								NamedTerm var = (NamedTerm) this.args.get(1);
								return (this.negative ? wrapOperator("-") : "") + "\\frac{d}{d"
										+ wrapIdent(var.name) + "}" + openFunction("\\left(")
										+ (String) renderedArgs.get(0) + closeBrace("\\right)");
							}
							// Otherwise the variable is inferred from the first argument's
							// non-constant names, defaulting to x when there are none.
							String varName = "x";
							ArrayList vars = new ArrayList();
							ArrayList all = new ArrayList();
							((MathExpr) this.args.get(0)).addTo(all);
							for (MathExpr go : (ArrayList<MathExpr>) all) {
								if (go instanceof NamedTerm) {
									NamedTerm wec = (NamedTerm) go;
									if (!wec.isConstant() && !vars.contains(wec.name)
											&& !vars.contains(wec.name.toLowerCase())) {
										vars.add(wec.name.toLowerCase());
									}
								}
							}
							// with several variables prefer x or t
							if (vars.size() > 1) {
								// With several candidates, x or t wins over the first one found.
								// For example, diff(a·t²) shows d/dt.
								varName = (String) vars.get(0);
								for (String go : (ArrayList<String>) vars) {
									if (go.equals("x") || go.equals("t")) {
										varName = go;
										break;
									}
								}
							} else if (vars.size() > 0) {
								varName = (String) vars.get(0);
							}
							// All rendered arguments are joined with no separator inside the
							// parentheses.
							return (this.negative ? wrapOperator("-") : "") + "\\frac{d}{d"
									+ wrapIdent(varName) + "}" + openFunction("\\left(")
									+ join("", renderedArgs) + closeBrace("\\right)");
						}
						// Integration rendering. "intercept" also starts with "int", so it is
						// excluded here and handled as an ordinary name.
						if (this.name.toLowerCase().startsWith("int") && !this.name.toLowerCase().equals("intercept")) {
							// integrate(f, x) renders as ∫(f) dx.
							if ((this.args.size() == 2) && (this.args.get(1) instanceof NamedTerm)) {
								NamedTerm var = (NamedTerm) this.args.get(1);
								return (this.negative ? wrapOperator("-") : "") + "\\int"
										+ openFunction("\\left(") + (String) renderedArgs.get(0)
										+ closeBrace("\\right)") + "{d" + wrapIdent(var.name) + "}";
							}
							// integrate(f, x = a..b) renders with the first two range items as the
							// lower and upper bounds. For example, integrate(x², x = 0..1) shows
							// ∫_0^1(x²) dx.
							if ((this.args.size() == 2) && this.args.get(1) instanceof Equation) {
								Equation eq = (Equation) this.args.get(1);
								if (eq.sides.get(0) instanceof NamedTerm && eq.sides.get(1) instanceof RangeExpr) {
									RangeExpr range = (RangeExpr) eq.sides.get(1);
									NamedTerm var = (NamedTerm) eq.sides.get(0);
									return (this.negative ? wrapOperator("-") : "")
											+ "\\int_{"
											+ ((MathExpr) range.items.get(0)).toLatex(ctx) + "}^{"
											+ ((MathExpr) range.items.get(1)).toLatex(ctx) + "}"
											+ openFunction("\\left(") + (String) renderedArgs.get(0)
											+ closeBrace("\\right)") + "{d" + wrapIdent(var.name)
											+ "}";
								}
							}
							// Without an explicit variable, the differential variable is inferred
							// as for diff: x or t is preferred, and x is the default.
							String varName = "x";
							ArrayList vars = new ArrayList();
							ArrayList all = new ArrayList();
							((MathExpr) this.args.get(0)).addTo(all);
							for (MathExpr go : (ArrayList<MathExpr>) all) {
								if (go instanceof NamedTerm) {
									NamedTerm wec = (NamedTerm) go;
									if (!wec.isConstant() && !vars.contains(wec.name)
											&& !vars.contains(wec.name.toLowerCase())) {
										vars.add(wec.name.toLowerCase());
									}
								}
							}
							// with several variables prefer x or t
							if (vars.size() > 1) {
								varName = (String) vars.get(0);
								for (String go : (ArrayList<String>) vars) {
									if (go.equals("x") || go.equals("t")) {
										varName = go;
										break;
									}
								}
							} else if (vars.size() > 0) {
								varName = (String) vars.get(0);
							}
							return (this.negative ? wrapOperator("-") : "") + "\\int"
									+ openFunction("\\left(") + join("", renderedArgs)
									+ closeBrace("\\right)") + "{d" + wrapIdent(varName) + "}";
						}
						if (this.args.size() == 2 && this.name.toLowerCase().equals("solve")) {
							ArrayList exprs = new ArrayList();
							int start = 0;
							for (int l2 = start; l2 < renderedArgs.size(); l2++) {
								exprs.add((String) renderedArgs.get(l2) + "\\\\\n");
							}
							return (this.negative ? wrapOperator("-") : "")
									+ wrapFunction(identity(this.name)) + openFunction("\\left(")
									+ "\\begin{array}{l}" +
									join("", exprs) + "\\end{array}" + closeBrace("\\right)");
						}
						// One-argument functions with a dedicated notation.
						if (this.args.size() == 1) {
							// Plain square-root names render as \sqrt of the argument.
							if (equalsAny(this.name.toLowerCase(), "wuzel", "wurzel", "sqr", "sqrt", "sqrt2",
									"sqr2")) {
								return (this.negative ? wrapOperator("-") : "") + wrapFunction("\\sqrt{" + join(", ", renderedArgs) + "}");
							}
							// Other names starting with "sqr" lose their leading letters, and the
							// digits left over become the root index. For example, "sqrt3" gives
							// index 3.
							if (this.name.toLowerCase().startsWith("sqr")) {
								String num = this.name.replaceAll("^[a-zA-Z]+", "");
								return (this.negative ? wrapOperator("-") : "") + wrapFunction(
										"\\sqrt[{%COL_TEXT%{\\mathtt{" + num + "}}}" + "]{" + join(", ", renderedArgs) + "}");
							}
							// abs renders as |…|.
							if (sameAs(this.name.toLowerCase(), "abs")) {
								return (this.negative ? wrapOperator("-") : "") + openFunction("\\left|")
										+ join(",", renderedArgs) + closeBrace("\\right|");
							}
							// exp renders as a power of e.
							if (sameAs(this.name.toLowerCase(), "exp")) {
								return (this.negative ? wrapOperator("-") : "") + ("{" +
										new NamedTerm("e").toLatex(ctx) + "}^{"
										+ join(",", renderedArgs) + "}");
							}
							if (sameAs(this.name.toLowerCase(), "integrate")) {
								return (this.negative ? wrapOperator("-") : "") + "\\int "
										+ openFunction("\\left(") + (String) renderedArgs.get(0)
										+ closeBrace("\\right)");
							}
							// A one-argument log, lg or log10 is shown with base 10.
							if (equalsAny(this.name.toLowerCase(), "log10", "lg", "log")) {
								return ((this.negative ? wrapOperator("-") : "") + (wrapFunction("log"))
										+ "_{" + "10" + "}") + "\\left(" + (String) renderedArgs.get(0)
										+ "\\right)";
							}
							if (equalsEither(this.name.toLowerCase(), "log2", "lg2")) {
								return ((this.negative ? wrapOperator("-") : "") + (wrapFunction("log"))
										+ "_{" + "2" + "}") + openFunction("\\left(") + (String) renderedArgs.get(0)
										+ closeBrace("\\right)");
							}
							// Determinant aliases render as det(…).
							if (equalsAny(this.name.toLowerCase(), "det", "determinante", "determinant")) {
								return ((this.negative ? wrapOperator("-") : "")
										+ (wrapFunction("det"))) + "\\left(" + (String) renderedArgs.get(0)
										+ "\\right)";
							}
						}
						// Two-argument functions with a dedicated notation.
						if (this.args.size() == 2) {
							if (sameAs(this.name.toLowerCase(), "integrate")) {
								return (this.negative ? wrapOperator("-") : "") + "\\int "
										+ "\\left(" + (String) renderedArgs.get(0) + " d"
										+ (String) renderedArgs.get(1) + "\\right)";
							}
							// convert shows "value → target". Converting to dec shows the value
							// alone, and hex or bin are shown as a small typewriter subscript.
							if (sameAs(this.name.toLowerCase(), "convert")) {
								if ((this.args.get(1) instanceof NamedTerm)
										&& ((NamedTerm) this.args.get(1)).name.equals("dec")) {
									return ((this.negative ? wrapOperator("-") : "") + (String) renderedArgs
											.get(0));
								} else if ((this.args.get(1) instanceof NamedTerm) && equalsEither(
										((NamedTerm) this.args.get(1)).name, "hex", "bin")) {
									return ((this.negative ? wrapOperator("-") : "") + (String) renderedArgs.get(0))
											+ "\\,\\, " + wrapFunction("\\rightarrow") + "\\,\\, "
											+ "_{\\texttt{" + wrapFunction(
													((MathExpr) this.args.get(1)).toText(ctx)) + "}"
											+ "}";
								}
								return ((this.negative ? wrapOperator("-") : "") + (String) renderedArgs.get(0))
										+ "\\,\\, " + wrapFunction("\\rightarrow") + "\\,\\, "
										+ (String) renderedArgs.get(1);
							}
							// mod is written infix; operands that are not plain numbers are
							// parenthesized.
							if (sameAs(this.name.toLowerCase(), "mod")) {
								if ((this.args.get(0) instanceof Numeral) && (this.args.get(1) instanceof Numeral)) {
									return ((this.negative ? wrapOperator("-") : "")
											+ (String) renderedArgs.get(0)) + " \\," + wrapFunction(identity(this.name))
											+ "\\, " + (String) renderedArgs.get(1);
								}
								return ((this.negative ? wrapOperator("-") : "") + "\\left(" + (String) renderedArgs
										.get(0) + "\\right)") + " " + wrapFunction(identity(this.name)) + " "
										+ "\\left(" + (String) renderedArgs.get(1) + "\\right)";
							}
							// A two-argument root uses the second argument as its index, so
							// sqrt(8, 3) shows the cube root of 8.
							if (equalsAny(this.name.toLowerCase(), "wurzel", "sqr", "sqrt")) {
								return ((this.negative ? wrapOperator("-") : "") +
										wrapFunction(
												"\\sqrt[{%COL_TEXT%{\\mathtt{" + (String) renderedArgs.get(1) + "}}}" + "]{"
														+ (String) renderedArgs.get(0) + "}"));
							}
							if (equalsEither(this.name.toLowerCase(), "sum", "summe")) {
								return "TODO!!";
							}
							if (equalsEither(this.name.toLowerCase(), "pi", "product")) {
								return "TODO!!";
							}
							// cross is written infix with the # sign between the vectors.
							if (sameAs(this.name.toLowerCase(), "cross")) {
								return ((this.negative ? wrapOperator("-") : "") + (String) renderedArgs
										.get(0)) + (wrapFunction("\\#")) + (String) renderedArgs.get(1);
							}
							// The binomial coefficient is rendered as the fraction x! / (k!·(x −
							// k)!), built from simplified copies of the arguments.
							if (equalsAny(this.name.toLowerCase(), "ncr", "binominal", "binom", "biomial",
									"binomialkoeffizient", "nueberk")) {
								if (renderedArgs.size() == 2) {
									MathExpr x = ((MathExpr) this.args.get(0)).simplify();
									MathExpr k = ((MathExpr) this.args.get(1)).simplify();
									MathExpr n_k = ((MathExpr) this.args.get(1)).simplify();
									Fraction frac = new Fraction(
											listOf(new Factorial(x),
													new Product(listOf(new Factorial(k), new Factorial(
															new Sum(listOf(x, negate(n_k))))))));
									return ((this.negative ? wrapOperator("-") : "") + openFunction(
											"\\left(") + frac.toLatex(ctx) + closeBrace(
													"\\right)"));
								}
							} else if (sameAs(this.name.toLowerCase(), "npr")) {
								// Permutations are rendered as x! / (x − k)!.
								if (renderedArgs.size() == 2) {
									MathExpr x = ((MathExpr) this.args.get(0)).simplify();
									MathExpr k = ((MathExpr) this.args.get(1)).simplify();
									Fraction frac = new Fraction(
											listOf(new Factorial(x),
													new Factorial(new Sum(listOf(x, negate(k))))));
									return ((this.negative ? wrapOperator("-") : "")
											+ openFunction("\\left(") +
											frac.toLatex(ctx) + closeBrace("\\right)"));
								}
							} else if (equalsEither(this.name.toLowerCase(), "log", "ln")) {
								if (renderedArgs.size() == 1) {
									return ((this.negative ? wrapOperator("-") : "") + (wrapFunction(
											this.name.toLowerCase()))) + "\\left(" + (String) renderedArgs
													.get(0) + "\\right)";
								} else if (renderedArgs.size() == 2) {
									return ((this.negative ? wrapOperator("-") : "") + "{"
											+ (wrapFunction(this.name.toLowerCase())) + "}") + "_{"
											+ (String) renderedArgs.get(1)
											+ "}" + openFunction("\\left(") +
											(String) renderedArgs.get(
													0)
											+ closeBrace("\\right)");
								}
							} else if (equalsAny(this.name.toLowerCase(), "bin_ror", "bin_rol", "bin_lsh",
									"bin_rsh", "bin_xor", "bin_or", "bin_and")) {
								// Bit operations render infix. Operands that are not plain numbers
								// are parenthesized, and the operator text is chosen from the
								// name.
								String op = this.name.toLowerCase();
								String arg1 = (this.args.get(0) instanceof Numeral) ? (String) renderedArgs.get(0)
										: "\\left(" + (String) renderedArgs.get(0) + "\\right)";
								String arg2 = (this.args.get(1) instanceof Numeral) ? (String) renderedArgs.get(1)
										: "\\left(" + (String) renderedArgs.get(1) + "\\right)";
								String opStr = "?";
								if (op.equals("bin_xor")) {
									opStr = " \\;\\^{ }\\; ";
								} else if (op.equals("bin_and")) {
									opStr = " \\& ";
								} else if (op.equals("bin_or")) {
									opStr = " | ";
								} else if (op.equals("bin_lsh")) {
									opStr = " << ";
								} else if (op.equals("bin_rsh")) {
									opStr = " >> ";
								} else if (op.equals("bin_ror")) {
									opStr = " ror ";
								} else if (op.equals("bin_rol")) {
									opStr = " rol ";
								}
								return ((this.negative ? wrapOperator("-") : "") + arg1) + "\\,"
										+ wrapFunction(opStr) + "\\," + arg2;
							}
						}
						// Angle-unit suffixes are stripped for the trig match: "_rad" or "_deg"
						// first, then a bare "rad" or "deg". For example, "sin_deg" becomes "sin"
						// with inGrad set, and "cosrad" becomes "cos" with inRadian set.
						boolean inRadian = false;
						boolean inGrad = false;
						String keyName = this.name.toLowerCase();
						if (keyName.endsWith("_rad")) {
							keyName = keyName.substring(0, keyName.length() - 4);
							inRadian = true;
						}
						if (keyName.endsWith("_deg")) {
							keyName = keyName.substring(0, keyName.length() - 4);
							inGrad = true;
						}
						if (keyName.endsWith("rad")) {
							keyName = keyName.substring(0, keyName.length() - 3);
							inRadian = true;
						}
						if (keyName.endsWith("deg")) {
							keyName = keyName.substring(0, keyName.length() - 3);
							inGrad = true;
						}
						// The trig family, in plain, hyperbolic and inverse forms, renders with a
						// grey period label: 2π in radians, 360° in degrees.
						if (equalsAny(keyName, "sin", "cos", "tan", "asin", "acos", "atan") ||
								equalsAny(
										keyName, "sinh", "cosh", "tanh", "asinh", "acosh", "atanh")
								||
								equalsAny(keyName, "arcsinh", "arccosh", "arctanh", "arccos", "arcsin",
										"arctan")) {
							// numeric arguments in degree mode are shown with a degree sign
							if ((!ctx.radianMode && !inRadian || inGrad) && (this.args.get(0) instanceof Numeral)
									&& (equalsAny(keyName, "sin", "cos", "tan", "sinh") ||
											equalsAny(keyName, "cosh", "tanh", "cot", "csc", "sec"))) {
								// A numeric argument of a forward trig function gets a degree sign
								// when degrees apply. That is the case when the context is not in
								// radian mode and there is no rad suffix, or when a deg suffix
								// forces degrees.
								renderedArgs.set(0, (String) renderedArgs.get(0) + "^\\circ");
							}
							return ((this.negative ? wrapOperator("-") : "")
									+ ("\\underset{\\,\\,\\,\\,^{\\textcolor[rgb]{0.66,0.66,0.66}{"
											+ ((ctx.radianMode || inRadian) && !inGrad ? "2\\pi" : "360^\\circ")
											+ "}}}{" + (wrapFunction(identity(this.name))) + "}")
									+ (openFunction("\\left(")) + join(", ", renderedArgs) +
									(closeBrace("\\right)")));
						}
						// Real part, imaginary part and argument use their mathematical symbols
						// instead of the name.
						String finalName = this.name;
						if (keyName.equals("re")) {
							finalName = "\\Re";
						}
						if (keyName.equals("im")) {
							finalName = "\\Im";
						}
						if (keyName.equals("arg")) {
							finalName = "\\angle";
						}
						// With several arguments, each one is parenthesized separately inside the
						// outer parentheses. Otherwise they are joined with commas.
						if (renderedArgs.size() > 1 && !keyName.equals("plot")) {
							finalName = ((this.negative ? wrapOperator("-") : "")
									+ (wrapFunction(identity(finalName))) + (openFunction("\\left(")) +
									"\\left(" + join("\\right), \\left(", renderedArgs) + "\\right)")
									+ (closeBrace("\\right)"));
						} else {
							finalName = ((this.negative ? wrapOperator("-") : "")
									+ (wrapFunction(identity(finalName))) +
									(openFunction("\\left("))
									+ join(", ", renderedArgs) + (closeBrace(
											"\\right)")));
						}
						return finalName;
					}
				}

	/**
	 * Solves the arguments (equations, or terms equal to 0) for their unknowns when there are as
	 * many unknowns as equations and the system is linear: the residuals left - right are taken
	 * with every unknown 0 and with one unknown 1 at a time, and the system is eliminated. Null
	 * when that does not apply, when the residuals at one more point differ from that linear model
	 * or when the values found do not satisfy every equation.
	 */
	MathExpr solveLinear(RenderContext ctx) {
		// Every argument becomes a residual that equals zero at a solution: left − right for an
		// equation, or the term itself otherwise.
		ArrayList residuals = new ArrayList();
		ArrayList vars = new ArrayList();
		for (MathExpr item : (ArrayList<MathExpr>) this.args) {
			MathExpr residual = item;
			if (item instanceof Equation) {
				Equation eq = (Equation) item;
				residual = new Sum(listOf(eq.sides.get(0).simplify(), negate(eq.sides.get(1).simplify())));
			}
			residuals.add(residual);
			ArrayList all = new ArrayList();
			residual.addTo(all);
			// Unknowns are the non-constant NamedTerms, lowercased and in first-seen order. Unlike
			// rendering, UnitValues are not counted here.
			for (MathExpr g : (ArrayList<MathExpr>) all) {
				if ((g instanceof NamedTerm) && !((NamedTerm) g).isConstant()
						&& !vars.contains(((NamedTerm) g).name.toLowerCase())) {
					vars.add(((NamedTerm) g).name.toLowerCase());
				}
			}
		}
		int n = vars.size();
		// The system must be square: two unknowns need exactly two residuals.
		if (n == 0 || n != residuals.size())
			return null;
		double[] point = new double[n];
		// Residuals with every unknown at 0 give the constant part. For x + y = 3 and x − y = 1
		// this is (−3, −1).
		double[] base = residualsAt(ctx, residuals, vars, point);
		if (base == null)
			return null;
		double[][] m = new double[n][n + 1];
		// Column j is the change in the residuals when unknown j is set to 1. In the example, x
		// gives (−2, 0) − base = (1, 1) and y gives (1, −1).
		for (int j = 0; j < n; j++) {
			point[j] = 1;
			double[] r = residualsAt(ctx, residuals, vars, point);
			point[j] = 0;
			if (r == null)
				return null;
			for (int i = 0; i < n; i++)
				m[i][j] = r[i] - base[i];
		}
		// The right-hand column is −base, so solving M·v = −base makes base + M·v zero. In the
		// example that is (3, 1).
		for (int i = 0; i < n; i++)
			m[i][n] = -base[i];
		// the residuals at one more point must be those of the linear model
		for (int j = 0; j < n; j++)
			point[j] = j + 2;
		double[] more = residualsAt(ctx, residuals, vars, point);
		if (more == null)
			return null;
		for (int i = 0; i < n; i++) {
			double model = base[i];
			for (int j = 0; j < n; j++)
				model += m[i][j] * point[j];
			// A relative tolerance of 1e-9 lets rounding pass but rejects any curvature, such as
			// x².
			if (Math.abs(more[i] - model) > 1e-9 * (1 + Math.abs(more[i])))
				return null;
		}
		// Gauss-Jordan elimination with the largest pivot of each column
		for (int c = 0; c < n; c++) {
			// Chooses the row with the largest absolute value in this column as the pivot, to
			// limit rounding error.
			int p = c;
			for (int i = c + 1; i < n; i++)
				if (Math.abs(m[i][c]) > Math.abs(m[p][c]))
					p = i;
			// A pivot that is practically zero means the equations are dependent or inconsistent,
			// and there is no single solution.
			if (Math.abs(m[p][c]) < 1e-12)
				return null;
			double[] row = m[c];
			m[c] = m[p];
			m[p] = row;
			// Clears column c in every other row, so after the last column only the diagonal is
			// left. The inner loop starts at column c because the pivot row is already zero before
			// it.
			for (int i = 0; i < n; i++) {
				if (i == c)
					continue;
				double f = m[i][c] / m[c][c];
				for (int k = c; k <= n; k++)
					m[i][k] -= f * m[c][k];
			}
		}
		// With only the diagonal left, each unknown is its right-hand value divided by the
		// diagonal entry. In the example, x = 2 and y = 1.
		for (int i = 0; i < n; i++)
			point[i] = m[i][n] / m[i][i];
		// Substitutes the solution back as a final check, measured against the size of the
		// constant part.
		double[] check = residualsAt(ctx, residuals, vars, point);
		if (check == null)
			return null;
		CaseSystem result = new CaseSystem(new ArrayList());
		for (int i = 0; i < n; i++) {
			if (Math.abs(check[i]) > 1e-9 * (1 + Math.abs(base[i])))
				return null;
			// Rounds to 12 significant digits and removes trailing zeros, so a result of
			// 1.9999999999999998 is written as "2".
			String value = new BigDecimal(point[i]).round(new MathContext(12)).stripTrailingZeros().toPlainString();
			result.items.add(new Equation(new NamedTerm((String) vars.get(i)), new Numeral(value)));
		}
		return result;
	}

	/**
	 * The numeric values of the residuals with the unknowns set to point, or null when one is not
	 * a plain number. What the unknowns held before is put back.
	 */
	double[] residualsAt(RenderContext ctx, ArrayList residuals, ArrayList vars, double[] point) {
		// Temporarily binds each unknown in the context's variables, normalizes every residual,
		// and reads the result back as a double.
		double[] values = new double[residuals.size()];
		Object[] saved = new Object[point.length];
		try {
			for (int j = 0; j < point.length; j++)
				saved[j] = ctx.variables.put(vars.get(j), new Numeral(Double.toString(point[j])));
			for (int i = 0; i < values.length; i++) {
				// The loop counter is set to 0 before each residual is normalized, so each
				// evaluation starts with a fresh count.
				ctx.loopCounter = 0;
				MathExpr r = ((MathExpr) residuals.get(i)).normalize(ctx);
				// An Exponential is a Numeral that carries a unit or operand, so it is refused as
				// well as anything non-numeric.
				if (!(r instanceof Numeral) || (r instanceof Exponential))
					return null;
				values[i] = ((Numeral) r).toDouble();
			}
		} finally {
			// Runs on every exit, including an early null or an exception. Unknowns that had no
			// binding before are removed, and the others get their old value back.
			for (int j = 0; j < point.length; j++) {
				if (saved[j] == null)
					ctx.variables.remove(vars.get(j));
				else
					ctx.variables.put(vars.get(j), saved[j]);
			}
		}
		return values;
	}

	@Override
	public void setLevel(RenderContext ctx, int level) {
		// Records this node's depth and raises the shared maxDepth if needed. Arguments sit one
		// level deeper.
		this.depth = level;
		if (level > maxDepth)
			maxDepth = level;
		for (MathExpr arg : (ArrayList<MathExpr>) this.args)
			arg.setLevel(ctx, level + 1);
	}

	@Override
	public MathExpr normalize(RenderContext ctx) {
		MathExpr reference = null;
		// A node seen again while it is already being normalized becomes a LoopError; only the
		// sign flip at the end applies to it.
		if (ctx.checkLoop(this)) {
			reference = new LoopError();
		} else {
			String fac = ("1");
			FunctionNode fNode = null;
			// With units shown, simplify aliases return a simplified copy renamed "ratsimp", and
			// solve, expand, diff and integrate stay unevaluated as simplified copies.
			if (ctx.showUnits) {
				if (equalsAny(this.name.toLowerCase(), "simplify", "ratsimp", "einfach",
						"vereinfachen", "simplyfy")) {
					fNode = (FunctionNode) simplify();
					reference = fNode;
					fNode.name = ("ratsimp");
					return reference;
				}
				if (equalsAny(this.name.toLowerCase(), "solve", "expand", "diff", "integrate")) {
					return simplify();
				}
			}
			// solve(equations) gives the values of the unknowns, found directly when the system is
			// linear in them; otherwise one equation is solved by itself and several cannot be.
			if (sameAs(this.name.toLowerCase(), "solve") && this.args.size() > 0) {
				// Tries the linear solver first. A single equation it cannot handle is normalized
				// on its own; several of them become a "cannot solve" error.
				MathExpr solution = solveLinear(ctx);
				if (solution == null) {
					solution = this.args.size() == 1 ? ((MathExpr) this.args.get(0)).normalize(ctx)
							: new ErrorExpr("cannot solve", this);
				}
				return solution;
			}
			// factor from degrees to radians
			if (!ctx.radianMode)
				fac = ("0.017453292519943295769236907684886127134428718885417254560971914401710091");
			MathExpr target = null;
			// latex(expr) prints the expression's markup to standard output and returns it as
			// text.
			if (reference == null && this.name.equals("latex") && this.args.size() == 1) {
				String txt = ((MathExpr) this.args.get(0)).toLatex(ctx);
				System.out.println(txt);
				return new TextExpr(txt);
			}
			// mod(base^exp, m) is evaluated by modular exponentiation; a zero or fractional m is
			// left to the plain remainder below
			if (reference == null && (equalsAny(this.name.toLowerCase(), "mod", "modulo", "module")
					&& this.args.size() == 2)) {
				// The first argument is checked before it is normalized, so the PowerExpr shape is
				// still visible. The modulus is normalized and must be a non-negative whole number
				// of at least 1.
				MathExpr a1 = ((MathExpr) this.args.get(0));
				MathExpr a2 = ((MathExpr) this.args.get(1)).normalize(ctx);
				if ((a1 instanceof PowerExpr) && (a2 instanceof Numeral) && !a2.negative && !a1.negative
						&& Double.parseDouble(((Numeral) a2).signedText()) >= 1 && Double.parseDouble(((Numeral) a2)
								.signedText()) == Math.round(Double.parseDouble(((Numeral) a2).signedText()))) {
					PowerExpr power = (PowerExpr) a1;
					MathExpr base = ((MathExpr) power.operands.get(0)).normalize(ctx);
					MathExpr exp = ((MathExpr) power.operands.get(1)).normalize(ctx);
					// Base and exponent must normalize to non-negative whole numbers. For example,
					// mod(3^5, 7) goes to modPow and gives 5. Below 100000 modPow runs; otherwise
					// an error results.
					if ((base instanceof Numeral) && (exp instanceof Numeral) && !base.negative
							&& !exp.negative) {
						if ((Double.parseDouble(((Numeral) base).signedText()) == Math.round(Double
								.parseDouble(((Numeral) base).signedText())) && Double.parseDouble(((Numeral) exp)
										.signedText()) == Math.round(Double.parseDouble(((Numeral) exp).signedText())))) {
							double basePow = Double.parseDouble(((Numeral) base).signedText());
							double expPow = Double.parseDouble(((Numeral) exp).signedText());
							double modulo = Double.parseDouble(((Numeral) a2).signedText());
							if (basePow < 100000 && expPow < 100000) {
								target = new Numeral(modPow((long) basePow, (long) expPow, (long) modulo));
							} else if (reference == null)
								target = new ErrorExpr(ctx.localize("invalid argument", "ungueltiges Argument"),
										this);
						}
					}
				}
			}
			// Only the underscore suffixes are stripped here. "_rad" forces radians and "_deg"
			// forces degrees, whatever ctx.radianMode says.
			String lowerName = this.name.toLowerCase();
			// A suffix overrides the degree factor chosen from radianMode. "_rad" resets it to 1,
			// while "_deg" always applies the degree factor.
			if (lowerName.endsWith("_rad")) {
				fac = ("1");
				lowerName = lowerName.substring(0, lowerName.length() - 4);
			}
			if (lowerName.endsWith("_deg")) {
				lowerName = lowerName.substring(0, lowerName.length() - 4);
				fac = ("0.017453292519943295769236907684886127134428718885417254560971914401710091");
			}
			// Skipped once a modular power has set target, so mod(3^5, 7) is not recomputed by the
			// plain remainder.
			if (target == null && (this.args.size() > 0)) {
				int argCount = this.args.size();
				Numeral second = null;
				MathExpr first = ((MathExpr) this.args.get(0)).normalize(ctx);
				if (first instanceof Exponential) {
					// A quantity whose coefficient compares equal to zero is turned back into
					// a plain numeral so the numeric functions below can handle it.
					if (compare(ctx, ((Exponential) first).digits, "0") == 0) {
						first = new Numeral(((Exponential) first).signedText());
					}
				}
				// Numeric functions run only when the first argument is a plain number without a
				// unit.
				if ((!(first instanceof Exponential)) && (first instanceof Numeral)) {
					Numeral x = (Numeral) first;
					MathExpr next;
					// The second argument is normalized only when there is one, and it is used
					// only when it comes out as a number.
					if ((argCount > 1) && ((next = ((MathExpr) this.args.get(1)).normalize(ctx)) instanceof Numeral)) {
						second = (Numeral) next;
					}
					// pi(x) is the product π·x, normalized.
					if (sameAs(lowerName, "pi")) {
						target = new Product(
								listOf(new NamedTerm("pi"), x)).normalize(ctx);
					} else if (equalsEither(lowerName, "ceil", "ceiling")) {
						target = new Numeral(
								Double.toString(Math.ceil(Double.parseDouble(x.signedText()))));
					} else if (sameAs(lowerName, "floor")) {
						target = new Numeral(
								Double.toString(Math.floor(Double.parseDouble(x.signedText()))));
					} else if (equalsAny(lowerName, "round", "runde", "runden")) {
						// Math.round gives a long, and it is formatted through Double.toString.
						// round(2.5) therefore gives the text "3.0", and round(-2.5) gives "-2.0".
						target = new Numeral(
								Double.toString(Math.round(Double.parseDouble(x.signedText()))));
					} else if (equalsAny(lowerName, "factorize", "factor", "factorisiere")) {
						target = factorize(ctx, x);
					}
					// min and max need exactly two numeric arguments and compare them as doubles.
					if (argCount == 2 && second != null) {
						if (sameAs(lowerName, "min")) {
							target = new Numeral(Double.toString(
									Math.min(Double.parseDouble(x.signedText()),
											Double.parseDouble(second.signedText()))));
						} else if (sameAs(lowerName, "max")) {
							target = new Numeral(Double.toString(
									Math.max(Double.parseDouble(x.signedText()),
											Double.parseDouble(second.signedText()))));
						}
					}
					// The argument is multiplied by fac first, so in degree mode sin(30) uses
					// about 0.5236 radians. The result, just under 0.5, then goes through roundTo
					// with 12.
					if (equalsAny(lowerName, "sin", "sine", "sinus")) {
						target = new Numeral(
								roundTo(Double.toString(
										Math.sin(Double.parseDouble(multiplyChecked(ctx, x.signedText(), fac)))),
										12));
					}
					if (equalsAny(lowerName, "cos", "cosinus", "kosinus")) {
						target = new Numeral(
								roundTo(Double.toString(
										Math.cos(Double.parseDouble(multiplyChecked(ctx, x.signedText(), fac)))),
										12));
					}
					// tan results beyond 10e8 (that is, 1e9) or infinite become an infinity term,
					// signed like the value. In degree mode tan(90) evaluates the double nearest
					// π/2, which is about 1.6e16, so it is reported as infinity.
					if (equalsEither(lowerName, "tan", "tangens")) {
						double tanY = Math.tan(Double.parseDouble(multiplyChecked(ctx, x.signedText(), fac)));
						if ((tanY < 0 && (Double.isInfinite(tanY) || tanY < -10e8))) {
							target = new InfinityTerm();
							target.negative = true;
						} else if (!Double.isInfinite(tanY) && !(tanY > 10e8)) {
							target = new Numeral(roundTo(Double.toString(tanY), 12));
						} else {
							target = new InfinityTerm();
						}
					}
					if (equalsAny(lowerName, "sinh", "sineh", "sinush", "sinhyp")) {
						target = new Numeral(
								roundTo(Double.toString(
										Math.sinh(Double.parseDouble(multiplyChecked(ctx, x.signedText(), fac)))),
										12));
					}
					if (equalsAny(lowerName, "cosh", "cosinush", "kosinush", "coshyp")) {
						target = new Numeral(
								roundTo(Double.toString(
										Math.cosh(Double.parseDouble(multiplyChecked(ctx, x.signedText(), fac)))),
										12));
					}
					if (equalsAny(lowerName, "tanh", "tangensh", "tanhyp")) {
						target = new Numeral(
								roundTo(Double.toString(
										Math.tanh(Double.parseDouble(multiplyChecked(ctx, x.signedText(), fac)))),
										12));
					}
					// Inverse hyperbolic functions take the number unscaled and divide the result
					// by fac. A NaN result, as for acosh(0.5), becomes an "invalid argument" error
					// on a simplified copy.
					if (equalsAny(lowerName, "asinh", "arsinh", "arcsinh", "asineh", "asinush", "asinhyp")) {
						double r = asinh(Double.parseDouble(x.signedText()));
						target = Double.isNaN(r) ? new ErrorExpr("invalid argument", simplify())
								: new Numeral(roundTo(divide(ctx, Double.toString(r), fac), 12));
					}
					if (equalsAny(lowerName, "acosh", "arcosh", "arccosh", "acosinush", "akosinush", "acoshyp")) {
						double r = acosh(Double.parseDouble(x.signedText()));
						target = Double.isNaN(r) ? new ErrorExpr("invalid argument", simplify())
								: new Numeral(roundTo(divide(ctx, Double.toString(r), fac), 12));
					}
					if (equalsAny(lowerName, "atanh", "artanh", "arctanh", "atangensh", "atanhyp")) {
						double r = atanh(Double.parseDouble(x.signedText()));
						target = Double.isNaN(r) ? new ErrorExpr("invalid argument", simplify())
								: new Numeral(roundTo(divide(ctx, Double.toString(r), fac), 12));
					}
					// asin, acos, atan and atan2 all follow this pattern: compute in radians, then
					// divide by fac. In degree mode asin(1) gives 90, and the number is flagged
					// degree; in radian mode it gives about 1.5708, flagged radian.
					if (equalsAny(lowerName, "asin", "asine", "asinus", "arcsine", "arcsin")) {
						double angle = Math.asin(Double.parseDouble(x.signedText()));
						if (Double.isNaN(angle)) {
							target = new ErrorExpr("invalid argument", simplify());
						} else {
							// Inverse results are divided by fac, so in degree mode the radian
							// angle comes out in degrees. The flags tell later rendering which
							// unit the number carries: radian in symbolic mode, degree otherwise.
							target = new Numeral(roundTo(divide(ctx, Double.toString(angle), fac), 12));
							((Numeral) target).radian = ctx.radianMode;
							((Numeral) target).degree = !ctx.radianMode;
						}
					} else if (equalsAny(lowerName, "acos", "acosinus", "akosinus", "arccosine",
							"arccos")) {
						double angle = Math.acos(Double.parseDouble(x.signedText()));
						if (Double.isNaN(angle)) {
							target = new ErrorExpr("invalid argument", simplify());
						} else {
							target = new Numeral(roundTo(divide(ctx, Double.toString(angle), fac), 12));
							((Numeral) target).radian = ctx.radianMode;
							((Numeral) target).degree = !ctx.radianMode;
						}
					} else if (equalsAny(lowerName, "atan", "atangens", "arctan", "arctangens")) {
						double angle = Math.atan(Double.parseDouble(x.signedText()));
						if (Double.isNaN(angle)) {
							target = new ErrorExpr("invalid argument", simplify());
						} else {
							target = new Numeral(roundTo(divide(ctx, Double.toString(angle), fac), 12));
							((Numeral) target).radian = ctx.radianMode;
							((Numeral) target).degree = !ctx.radianMode;
						}
					} else if (equalsAny(lowerName, "atan2", "atangens2", "arctan2", "arctangens2")) {
						// atan2 takes y first and x second, and it needs both arguments to be
						// numbers. For example, atan2(1, 1) is 45 in degree mode.
						if (argCount == 2 && second != null) {
							double angle = Math.atan2(Double.parseDouble(x.signedText()),
									Double.parseDouble(second.signedText()));
							if (Double.isNaN(angle)) {
								target = new ErrorExpr("invalid argument", simplify());
							} else {
								target = new Numeral(roundTo(divide(ctx, Double.toString(angle), fac), 12));
								((Numeral) target).radian = ctx.radianMode;
								((Numeral) target).degree = !ctx.radianMode;
							}
						}
					} else if (sameAs(lowerName, "cot")) {
						// cot, sec and csc are built as fractions of new cos and sin nodes and
						// normalized. Those nodes pick the angle unit from the context's
						// radianMode.
						FunctionNode cos = new FunctionNode("cos",
								singletonList(x));
						FunctionNode sin = new FunctionNode("sin",
								singletonList(x.simplify()));
						target = new Fraction(listOf(cos, sin))
								.normalize(ctx);
					} else if (sameAs(lowerName, "sec")) {
						FunctionNode cos = new FunctionNode("cos",
								singletonList(x));
						target = new Fraction(
								listOf(new Numeral("1"), cos)).normalize(ctx);
					} else if (sameAs(lowerName, "csc")) {
						FunctionNode sin = new FunctionNode("sin",
								singletonList(x));
						target = new Fraction(
								listOf(new Numeral("1"), sin)).normalize(ctx);
					} else if (sameAs(lowerName, "acot")) {
						// acot, asec and acsc evaluate atan, acos and asin of 1/x, so acot(1)
						// gives 45 in degree mode.
						target = (new FunctionNode("atan", singletonList(
								new Fraction(listOf(new Numeral("1"),
										x)))))
												.normalize(ctx);
					} else if (sameAs(lowerName, "asec")) {
						target = (new FunctionNode("acos", singletonList(
								new Fraction(listOf(new Numeral("1"),
										x)))))
												.normalize(ctx);
					} else if (sameAs(lowerName, "acsc")) {
						target = (new FunctionNode("asin", singletonList(
								new Fraction(listOf(new Numeral("1"),
										x)))))
												.normalize(ctx);
					} else if (sameAs(lowerName, "ln")) {
						// Math.log is evaluated first to catch the special cases: ln(0) gives
						// negative infinity, and a negative argument gives NaN, which becomes an
						// error.
						double val = Math.log(Double.parseDouble(x.signedText()));
						if (val == Double.NEGATIVE_INFINITY) {
							target = new InfinityTerm();
							target.negative = true;
						} else if (val == Double.POSITIVE_INFINITY) {
							target = new InfinityTerm();
						} else if (Double.isNaN(val)) {
							target = new ErrorExpr("invalid argument", this);
						} else if (argCount == 1) {
							// With one argument the natural log goes through ln on the
							// text form. With two, the second argument is the base, as in ln(8, 2)
							// = 3.
							target = new Numeral(ln(ctx, x.signedText()));
						} else if (argCount == 2 && second != null) {
							target = new Numeral(Double.toString(
									val / Math.log(Double.parseDouble(second.signedText()))));
						}
					} else if (equalsEither(lowerName, "exp", "exponent")) {
						if (argCount == 1) {
							target = new Numeral(exp(ctx, x.signedText()));
						}
					} else if (equalsAny(lowerName, "log", "log10", "lg")) {
						// Negative arguments are rejected before evaluation. ln(0) and log(0) give
						// negative infinity, and log(x, b) divides the natural logarithms, so
						// log(100, 10) is about 2.
						if (Double.parseDouble(x.signedText()) < 0) {
							target = new ErrorExpr("invalid negative argument", self(ctx));
						} else if (argCount == 1) {
							double val = Math.log10(Double.parseDouble(x.signedText()));
							if (val == Double.NEGATIVE_INFINITY) {
								target = new InfinityTerm();
								target.negative = true;
							} else if (val == Double.POSITIVE_INFINITY) {
								target = new InfinityTerm();
							} else if (Double.isNaN(val)) {
								target = new ErrorExpr("invalid negative argument", this);
							} else {
								target = new Numeral(Double.toString(val));
							}
						} else if (argCount == 2 && second != null) {
							double val = Math.log(Double.parseDouble(x.signedText()));
							if (val == Double.NEGATIVE_INFINITY) {
								target = new InfinityTerm();
								target.negative = true;
							} else if (val == Double.POSITIVE_INFINITY) {
								target = new InfinityTerm();
							} else if (Double.isNaN(val)) {
								target = new ErrorExpr("invalid negative argument", this);
							} else {
								target = new Numeral(Double.toString(
										val / Math.log(Double.parseDouble(second.signedText()))));
							}
						}
					} else if (equalsAny(lowerName, "ln2", "log2", "lg2")) {
						if (Double.parseDouble(x.signedText()) < 0) {
							target = new ErrorExpr("invalid negative argument", self(ctx));
						} else {
							// The base-2 logarithm is ln x / ln 2, so log2(8) is about 3.
							double val = Math.log(Double.parseDouble(x.signedText()));
							if (val == Double.NEGATIVE_INFINITY) {
								target = new InfinityTerm();
								target.negative = true;
							} else if (val == Double.POSITIVE_INFINITY) {
								target = new InfinityTerm();
							} else if (Double.isNaN(val)) {
								target = new ErrorExpr("invalid argument", this);
							} else {
								target = new Numeral(Double.toString(val / Math.log(2)));
							}
						}
					} else if (equalsAny(lowerName, "sqrt", "sqr", "wurzel", "sqrt2", "sqr2")) {
						// sqrt(x, 2) is the same as sqrt(x), so it follows the one-argument path,
						// including its handling of negative numbers.
						if ((argCount == 2) && (second != null) && (Double.parseDouble(second.signedText()) == 2.0)) {
							argCount = 1;
						}
						if (Double.parseDouble(x.signedText()) < 0) {
							// square root of a negative number becomes imaginary
							if (argCount == 1) {
								// sqrt(-4) becomes an Exponential of the square root of the
								// digits, carrying the unit i: two times i.
								target = new Exponential(sqrt(ctx, x.digits),
										new UnitValue("i"));
							} else {
								target = new ErrorExpr("invalid negative argument", self(ctx));
							}
						} else if (argCount == 1) {
							target = new Numeral(sqrt(ctx, x.signedText()));
						} else if (argCount == 2 && second != null) {
							// Any other index goes to nthRoot, so sqrt(27, 3) is the cube root.
							target = new Numeral(nthRoot(ctx, x.signedText(), second.signedText()));
						}
					} else if (equalsAny(lowerName, "sqrt3", "sqr3", "wurzel3")) {
						target = new Numeral(nthRoot(ctx, x.signedText(), "3"));
					} else if (equalsAny(lowerName, "sqrt4", "sqr4", "wurzel4")) {
						target = new Numeral(nthRoot(ctx, x.signedText(), "4"));
					} else if (equalsAny(lowerName, "sqrt5", "sqr5", "wurzel5")) {
						target = new Numeral(nthRoot(ctx, x.signedText(), "5"));
					} else if (equalsAny(lowerName, "sqrt6", "sqr6", "wurzel6")) {
						target = new Numeral(nthRoot(ctx, x.signedText(), "6"));
					} else if (equalsAny(lowerName, "sqrt7", "sqr7", "wurzel7")) {
						target = new Numeral(nthRoot(ctx, x.signedText(), "7"));
					} else if (equalsAny(lowerName, "sqrt8", "sqr8", "wurzel8")) {
						target = new Numeral(nthRoot(ctx, x.signedText(), "8"));
					} else if (equalsAny(lowerName, "sqrt9", "sqr9", "wurzel9")) {
						target = new Numeral(nthRoot(ctx, x.signedText(), "9"));
					} else if (sameAs(lowerName, "e")) {
						// e(x) is Math.exp of the number as a double, so e(1) is about 2.71828.
						target = new Numeral(
								Double.toString(Math.exp(Double.parseDouble(x.signedText()))));
					} else if (equalsAny(lowerName, "mod", "modulo", "module")) {
						if (argCount == 2 && second != null) {
							String divident = x.signedText();
							String divisor = second.signedText();
							// A divisor that compares equal to zero gives a division-by-zero
							// error, before any BigDecimal division is tried.
							if (compare(ctx, divisor, "0") == 0) {
								target = new DivisionByZeroError(ctx,
										self(ctx));
							} else {
								BigDecimal value = new BigDecimal(divident);
								if (value.compareTo(new BigDecimal(0)) < 0) {
									// negative dividends still give a non-negative remainder
									BigDecimal dec = value.negate()
											.divide(new BigDecimal(divisor), 0, RoundingMode.CEILING);
									target = new Numeral(
											dec.multiply(new BigDecimal(divisor)).subtract(value.negate())
													.toPlainString());
								} else {
									// For a non-negative dividend the BigDecimal remainder is
									// used: mod(7, 3) = 1, and decimals work too, as in mod(7.5,
									// 2) = 1.5.
									BigDecimal a[] = value.divideAndRemainder(new BigDecimal(divisor));
									target = new Numeral(a[1].toPlainString());
								}
							}
						}
					} else if (second != null && equalsAny(lowerName, "bin_ror", "bin_rol", "bin_lsh", "bin_rsh",
							"bin_xor", "bin_or", "bin_and")) {
						// Bit operations run only when both operands are whole numbers; otherwise
						// target stays null. bin_rsh uses the unsigned shift, so negative values
						// are shifted in zeros; ror and rol rotate the low 32 bits, unsigned, by the
						// count modulo 32.
						double aValue = Double.parseDouble(x.signedText());
						double bValue = Double.parseDouble(second.signedText());
						if ((aValue == Math.round(aValue) && bValue == Math.round(bValue))) {
							long a = (long) aValue;
							long b = (long) bValue;
							long c = 0;
							if (lowerName.equals("bin_xor")) {
								c = a ^ b;
							} else if (lowerName.equals("bin_and")) {
								c = a & b;
							} else if (lowerName.equals("bin_or")) {
								c = a | b;
							} else if (lowerName.equals("bin_lsh")) {
								c = a << (int) b;
							} else if (lowerName.equals("bin_rsh")) {
								c = a >>> (int) b;
							} else if (lowerName.equals("bin_ror")) {
								// The rotation distance is taken modulo 32 and the result is read
								// as unsigned 32-bit. For example, bin_ror(1, 1) gives 2147483648.
								c = Integer.rotateRight((int) a, (int) b) & 0xFFFFFFFFL;
							} else if (lowerName.equals("bin_rol")) {
								c = Integer.rotateLeft((int) a, (int) b) & 0xFFFFFFFFL;
							}
							target = new Numeral(Long.toString(c));
						}
					} else if (lowerName.equalsIgnoreCase("not")) {
						// not is the bitwise complement of a whole number as a 64-bit long, so
						// not(5) = −6. For a fractional argument target stays null.
						double aValue = Double.parseDouble(x.signedText());
						if (aValue == Math.round(aValue)) {
							long a = (long) aValue;
							target = new Numeral(Long.toString(~a));
						}
					}
				}
				// convert shows a number in base dec, hex or bin, or a quantity in the target unit
				// (a factor of 1 of it, as divide reduces both to one base). What cannot be converted
				// is rebuilt with normalized arguments so rendering can show the conversion.
				if (lowerName.equals("convert") && this.args.size() == 2) {
					MathExpr arg1 = (MathExpr) this.args.get(1);
					arg1 = arg1.normalize(ctx);
					if ((arg1 instanceof NamedTerm) && equalsAny(((NamedTerm) arg1).name, "dec", "hex", "bin")
							&& (first instanceof Numeral) && !(first instanceof Exponential)) {
						// Converting a number keeps its value and sets the base used to show it:
						// 16 for hex, 2 for bin, 10 for dec.
						Numeral converted = ((Numeral) first).copyConfig();
						String baseName = ((NamedTerm) arg1).name;
						converted.base = baseName.equals("hex") ? 16 : (baseName.equals("bin") ? 2 : 10);
						target = converted;
					} else if (first instanceof Exponential) {
						try {
							// A quantity with a unit is divided by one unit of the target. A
							// plain-number quotient means the units are compatible, and the
							// quantity is rebuilt in the target unit.
							MathExpr amount = Exponential.divide(ctx, (Exponential) first, new Exponential("1", arg1));
							if ((amount instanceof Numeral) && !(amount instanceof Exponential)) {
								target = new Exponential(((Numeral) amount).signedText(), arg1);
							}
						} catch (NumberFormatException e) {
							// a unit the engine does not know has no factor: not converted
						}
					}
					if (target == null) {
						target = new FunctionNode("convert", listOf(first, arg1));
					}
				}
			}
			// Imaginary part. For a quantity in i or j it is the coefficient. A real number gives
			// 0·i. For a two-term sum of a number and an i-term it is that i-term, and the
			// fallback is 0.
			if (equalsAny(lowerName, "im", "Im", "imaginary", "img", "Img") && this.args.size() == 1) {
				MathExpr arg = ((MathExpr) this.args.get(0)).normalize(ctx);
				if ((arg instanceof Exponential) && (((Exponential) arg).operand instanceof UnitValue) &&
						equalsEither(((UnitValue) ((Exponential) arg).operand).input, "i", "j")) {
					target = new Numeral(((Exponential) arg).signedText());
				} else if (arg instanceof Numeral) {
					target = new Exponential("0", new UnitValue("i"));
				} else if (arg instanceof Sum) {
					Sum sum = (Sum) arg;
					// Only the first two terms of a sum are examined.
					MathExpr t1 = (MathExpr) sum.terms.get(0);
					MathExpr t2 = (MathExpr) sum.terms.get(1);
					if ((t1 instanceof Numeral) && (t2 instanceof Exponential)) {
						Exponential exp = (Exponential) t2;
						if ((exp.operand instanceof UnitValue) && ((UnitValue) exp.operand).input.equals("i")) {
							target = exp;
						}
					}
					if ((target == null) && (t2 instanceof Numeral) && (t1 instanceof Exponential)) {
						Exponential exp = (Exponential) t1;
						if ((exp.operand instanceof UnitValue) && ((UnitValue) exp.operand).input.equals("i")) {
							target = exp;
						}
					}
				} else if (arg instanceof Exponential) {
					Exponential exp = (Exponential) arg;
					if ((exp.operand instanceof UnitValue) && ((UnitValue) exp.operand).input.equals("i")) {
						target = exp;
					}
				}
				if (target == null) {
					target = new Numeral("0");
				}
			}
			// Real part. A pure i or j quantity gives 0, and a number gives itself. A quantity
			// with another unit is also a Numeral, so it is returned as is. For a number plus an
			// i-term the result is the number.
			if (equalsAny(lowerName, "re", "Re", "real", "Realpart", "realpart") && this.args.size() == 1) {
				MathExpr arg = ((MathExpr) this.args.get(0)).normalize(ctx);
				if ((arg instanceof Exponential) && (((Exponential) arg).operand instanceof UnitValue) &&
						(equalsEither(((UnitValue) ((Exponential) arg).operand).input, "i", "j"))) {
					target = new Numeral("0");
				} else if (arg instanceof Numeral) {
					target = arg;
				} else if (arg instanceof Sum) {
					Sum sum = (Sum) arg;
					MathExpr t1 = (MathExpr) sum.terms.get(0);
					MathExpr t2 = (MathExpr) sum.terms.get(1);
					if ((t1 instanceof Numeral) && (t2 instanceof Exponential)) {
						target = t1;
					}
					if ((target == null) && (t2 instanceof Numeral) && (t1 instanceof Exponential)) {
						target = t2;
					}
				}
				if ((target == null) && !(arg instanceof Exponential)) {
					target = new Numeral("0");
				}
			}
			// det and inv act only on a matrix argument; anything else leaves target null for the
			// fallbacks.
			if (equalsAny(lowerName, "det", "determinante", "determinant") && this.args.size() == 1) {
				MathExpr arg = ((MathExpr) this.args.get(0)).normalize(ctx);
				if (arg instanceof Matrix) {
					Matrix mat = (Matrix) arg;
					target = mat.determinant(ctx, mat).normalize(ctx);
				}
			}
			if (equalsAny(lowerName, "inv", "inverse", "invert") && this.args.size() == 1) {
				MathExpr arg = ((MathExpr) this.args.get(0)).normalize(ctx);
				if (arg instanceof Matrix) {
					Matrix mat = (Matrix) arg;
					target = mat.inverse(ctx, mat).normalize(ctx);
				}
			}
			if (equalsAny(lowerName, "ncr", "binominal", "binom", "biomial", "binomialkoeffizient",
					"nueberk")) {
				// ncr and npr normalize both arguments and use binomial or permutations. Whole
				// numbers give exact values, otherwise a factorial fraction results.
				if (this.args.size() == 2) {
					target = binomial(listOf(((MathExpr) this.args.get(0)).normalize(ctx),
							((MathExpr) this.args.get(1)).normalize(ctx))).normalize(ctx);
				}
			} else if (sameAs(lowerName, "npr")) {
				if (this.args.size() == 2) {
					target = permutations(listOf(((MathExpr) this.args.get(0)).normalize(ctx),
							((MathExpr) this.args.get(1)).normalize(ctx))).normalize(ctx);
				}
			} else if (sameAs(lowerName, "cross")) {
				if (this.args.size() == 2) {
					MathExpr a1 = ((MathExpr) this.args.get(0)).normalize(ctx);
					MathExpr a2 = ((MathExpr) this.args.get(1)).normalize(ctx);
					if ((a1 instanceof Vector) && (a2 instanceof Vector)) {
						Vector vector1 = (Vector) a1;
						Vector vector2 = (Vector) a2;
						// The cross product needs two 3-element vectors. For example, (1, 0, 0) ×
						// (0, 1, 0) = (0, 0, 1). Vectors of other sizes give a "size!=3" error.
						if ((vector1.elements.size() == 3) && (vector2.elements.size() == 3)) {
							MathExpr ax = (MathExpr) vector1.elements.get(0);
							MathExpr ay = (MathExpr) vector1.elements.get(1);
							MathExpr az = (MathExpr) vector1.elements.get(2);
							MathExpr bx = (MathExpr) vector2.elements.get(0);
							MathExpr by = (MathExpr) vector2.elements.get(1);
							MathExpr bz = (MathExpr) vector2.elements.get(2);
							MathExpr cx = new Sum(listOf(new Product(listOf(ay, bz)),
									negate(new Product(listOf(az, by)))));
							MathExpr cy =
									new Sum(listOf(new Product(listOf(az, bx)), negate(new Product(listOf(ax, bz)))));
							MathExpr cz =
									new Sum(listOf(new Product(listOf(ax, by)), negate(new Product(listOf(ay, bx)))));
							target = new Vector(listOf(cx.normalize(ctx),
									cy.normalize(ctx), cz.normalize(ctx)));
						} else {
							target = new ErrorExpr("size!=3", self(ctx));
						}
					}
				}
			}
			// len of a vector is the square root of the sum of squared elements, so len((3, 4)) =
			// sqrt(25) = 5. Each square multiplies an element by a simplified copy of itself.
			if (equalsAny(lowerName, "len", "length", "lenght", "laenge")) {
				if (this.args.size() == 1) {
					MathExpr arg = ((MathExpr) this.args.get(0)).normalize(ctx);
					if (arg instanceof Vector) {
						Vector vec = (Vector) arg;
						ArrayList terms = new ArrayList();
						for (MathExpr term : (ArrayList<MathExpr>) vec.elements) {
							terms.add(new Product(listOf(term, term.simplify())));
						}
						target = new FunctionNode("sqrt", singletonList(new Sum(terms)))
								.normalize(ctx);
					}
				} else {
					if (target == null)
						target = new ErrorExpr(
								ctx.localize("Invalid Argument", "Falscher Parameter"), this);
				}
			}
			// abs and its aliases: the modulus of a complex a + b·i, the magnitude of a number,
			// percent or i-quantity, the element count of a vector, or the (rows, columns) pair of
			// a matrix.
			if (target == null && equalsAny(lowerName, "abs", "betrag", "size", "dim")) {
				if (this.args.size() == 1) {
					MathExpr arg = ((MathExpr) this.args.get(0)).normalize(ctx);
					if (arg instanceof Sum) {
						Sum sum = (Sum) arg;
						if (sum.terms.size() == 2) {
							// complex number a + b*i
							MathExpr t1 = (MathExpr) sum.terms.get(0);
							MathExpr t2 = (MathExpr) sum.terms.get(1);
							Exponential exp = null;
							// Accepts a number plus an i-term in either order. In any other shape,
							// both parts are cleared so no result is built.
							if ((t1 instanceof Numeral) && (t2 instanceof Exponential)) {
								exp = (Exponential) t2;
								if (!(exp.operand instanceof UnitValue)
										|| !((UnitValue) exp.operand).input.equals("i")) {
									t1 = null;
									exp = null;
								}
							} else if ((t2 instanceof Numeral) && (t1 instanceof Exponential)) {
								exp = (Exponential) t1;
								if ((exp.operand instanceof UnitValue) && ((UnitValue) exp.operand).input.equals("i")) {
									t1 = t2;
								} else {
									t1 = null;
									exp = null;
								}
							} else {
								t1 = null;
								exp = null;
							}
							if ((t1 != null) && (exp != null)) {
								MathExpr a = t1;
								MathExpr b = new Numeral(exp.signedText());
								// The modulus is the square root of a² + b²: |3 + 4i| = sqrt(9 +
								// 16) = 5. "sqr" is one of the square-root aliases handled above.
								target = new FunctionNode("sqr", singletonList(new Sum(
										new Product(listOf(a, a.simplify())),
										new Product(listOf(b, b.simplify()))))).normalize(ctx);
							}
						}
					} else if ((arg instanceof Exponential) && ((Exponential) arg).operand instanceof UnitValue
							&& ((UnitValue) ((Exponential) arg).operand).input.equals("i")) {
						// A pure i-quantity is an Exponential, and so also a Numeral. Its digits
						// are taken without the sign and the i, so |−2i| = 2.
						Numeral num2 = (Numeral) arg;
						// Rebuilding from digits drops the negative flag: |−7| = 7.
						num2 = new Numeral(num2.digits);
						target = num2;
					} else if (arg instanceof Percent) {
						Percent p = (Percent) arg;
						Percent np = new Percent("1");
						np.digits = p.digits;
						target = np;
					} else if (arg instanceof Numeral) {
						Numeral num2 = (Numeral) arg;
						num2 = new Numeral(num2.digits);
						target = num2;
					} else if (arg instanceof Vector) {
						// For a vector the result is its element count. For a Matrix it is the
						// pair (rows, columns).
						Vector vec = (Vector) arg;
						target = new Numeral(
								java.lang.Long.toString(vec.elements.size()));
					} else if (arg instanceof Matrix) {
						Matrix vec = (Matrix) arg;
						target = new Vector(
								listOf(new Numeral(java.lang.Long.toString(vec.rowCount())),
										new Numeral(java.lang.Long.toString(vec.columnCount()))));
					}
				}
			} else if (equalsAny(lowerName, "arg", "phase", "fase")) {
				if (this.args.size() == 1) {
					MathExpr arg = ((MathExpr) this.args.get(0)).normalize(ctx);
					if (arg instanceof Sum) {
						Sum sum = (Sum) arg;
						if (sum.terms.size() == 2) {
							MathExpr t1 = (MathExpr) sum.terms.get(0);
							MathExpr t2 = (MathExpr) sum.terms.get(1);
							Exponential exp = null;
							if ((t1 instanceof Numeral) && (t2 instanceof Exponential)) {
								exp = (Exponential) t2;
								if (!(exp.operand instanceof UnitValue)
										|| !((UnitValue) exp.operand).input.equals("i")) {
									t1 = null;
									exp = null;
								}
							} else if ((t2 instanceof Numeral) && (t1 instanceof Exponential)) {
								exp = (Exponential) t1;
								if ((exp.operand instanceof UnitValue) && ((UnitValue) exp.operand).input.equals("i")) {
									t1 = t2;
								} else {
									t1 = null;
									exp = null;
								}
							} else {
								t1 = null;
								exp = null;
							}
							// For a + b·i the angle is atan2(b, a). For example, 1 + 1i gives 45
							// in degree mode.
							if ((t1 != null) && (exp != null)) {
								Numeral im = new Numeral(exp.signedText());
								target = new FunctionNode("atan2", listOf(im, t1)).normalize(ctx);
							}
						}
					} else if ((arg instanceof Exponential) && ((Exponential) arg).operand instanceof UnitValue
							&& ((UnitValue) ((Exponential) arg).operand).input.equals("i")) {
						Numeral num2 = (Numeral) arg;
						// A pure imaginary number lies on the vertical axis: ±π/2 in radians, ±90
						// in degrees, with the sign from the i coefficient.
						if (ctx.radianMode) {
							if (num2.negative) {
								target = negate(new Fraction(listOf(new NamedTerm("pi"),
										new Numeral("2")))).normalize(ctx);
							} else {
								target = new Fraction(listOf(new NamedTerm("pi"),
										new Numeral("2"))).normalize(ctx);
							}
						} else {
							if (num2.negative) {
								num2 = new Numeral("-90");
							} else {
								num2 = new Numeral("90");
							}
						}
						if (target == null) {
							num2.radian = ctx.radianMode;
							num2.degree = !ctx.radianMode;
							target = num2;
						}
					} else if (arg instanceof Numeral) {
						Numeral num2 = (Numeral) arg;
						// A real number has angle 0 if it is non-negative. A negative one has
						// angle π in radian mode, or 180 otherwise, so arg(−5) is 180 in degree
						// mode.
						if ((ctx.radianMode)) {
							if (num2.negative) {
								target = new NamedTerm("pi").normalize(ctx);
							} else {
								num2 = new Numeral("0");
							}
						} else {
							if (num2.negative) {
								num2 = new Numeral("180");
							} else {
								num2 = new Numeral("0");
							}
						}
						if (target == null) {
							num2.radian = ctx.radianMode;
							num2.degree = !ctx.radianMode;
							target = num2;
						}
					}
				}
			} else if (equalsAny(this.name.toLowerCase(), "norm", "normalize", "normalisieren")) {
				// norm divides each vector element by the vector's length: (3, 4) becomes (3/5,
				// 4/5). A non-vector or a wrong argument count gives an invalid-argument error.
				if (this.args.size() == 1) {
					MathExpr arg = ((MathExpr) this.args.get(0)).normalize(ctx);
					if (arg instanceof Vector) {
						Vector vec = (Vector) arg;
						MathExpr len = new FunctionNode("len", singletonList(vec)).normalize(ctx);
						ArrayList terms = new ArrayList();
						int i;
						for (i = 0; i < vec.elements.size(); i++) {
							terms.add(new Fraction(listOf((MathExpr) vec.elements.get(i),
									len.simplify())).normalize(ctx));
						}
						target = new Vector(terms);
						if (arg.negative)
							target.negative = !target.negative;
					}
				}
				if (target == null)
					target = new ErrorExpr(
							ctx.localize("Invalid Argument", "Falscher Parameter"), this);
			}
			// intercept sends each pair of shape types to the matching GeometryIntersections
			// method. Pairs not listed leave target null.
			if (sameAs(this.name.toLowerCase(), "intercept")) {
				if (this.args.size() == 2) {
					MathExpr a = ((MathExpr) this.args.get(0)).normalize(ctx);
					MathExpr b = ((MathExpr) this.args.get(1)).normalize(ctx);
					if ((a instanceof FunctionCall) && (b instanceof FunctionCall)) {
						target = GeometryIntersections.intersectLines((FunctionCall) a,
								(FunctionCall) b, ctx);
					} else if ((a instanceof StraightLine) && (b instanceof FunctionCall)) {
						target = GeometryIntersections.intersectStraightLineLine((StraightLine) a,
								(FunctionCall) b, ctx);
					} else if ((a instanceof FunctionCall) && (b instanceof StraightLine)) {
						target = GeometryIntersections.intersectLineStraightLine((FunctionCall) a,
								(StraightLine) b, ctx);
					} else if ((a instanceof CircleExpr) && (b instanceof CircleExpr)) {
						target = GeometryIntersections.intersectCircles((CircleExpr) a, (CircleExpr) b,
								ctx);
					} else if ((a instanceof CircleExpr) && (b instanceof FunctionCall)) {
						target = GeometryIntersections.intersectCircleLine((CircleExpr) a,
								(FunctionCall) b, ctx);
					} else if ((a instanceof FunctionCall) && (b instanceof CircleExpr)) {
						target = GeometryIntersections.intersectLineCircle((FunctionCall) a,
								(CircleExpr) b, ctx);
					} else if ((a instanceof CircleExpr) && (b instanceof StraightLine)) {
						target = GeometryIntersections.intersectCircleStraightLine((CircleExpr) a,
								(StraightLine) b, ctx);
					} else if ((a instanceof StraightLine) && (b instanceof CircleExpr)) {
						target = GeometryIntersections.intersectStraightLineCircle((StraightLine) a,
								(CircleExpr) b, ctx);
					} else if ((a instanceof StraightLine) && (b instanceof StraightLine)) {
						target = GeometryIntersections.intersectStraightLines((StraightLine) a,
								(StraightLine) b, ctx);
					}
				}
			}
			// The midpoint of a two-point line is (p0 + p1)/2. For a circle with two parts it is
			// its first part, normalized.
			if (sameAs(this.name.toLowerCase(), "midpoint")) {
				if (this.args.size() == 1) {
					MathExpr a = ((MathExpr) this.args.get(0)).normalize(ctx);
					if (a instanceof FunctionCall) {
						FunctionCall l1 = (FunctionCall) a;
						if (l1.args.size() == 2) {
							target = new Fraction(listOf(
									new Sum(listOf((MathExpr) l1.args.get(0), (MathExpr) l1.args.get(1))),
									new Numeral("2"))).normalize(ctx);
						}
					} else if (a instanceof CircleExpr) {
						CircleExpr l1 = (CircleExpr) a;
						if (l1.parts.size() == 2) {
							target = l1.parts.get(0).normalize(ctx);
						}
					}
				}
			}
			// vertical(line, point) finds the foot of the perpendicular from the point to the
			// line. Two-point lines are converted to straight lines, and the arguments may come in
			// either order.
			if (sameAs(this.name.toLowerCase(), "vertical")) {
				if (this.args.size() == 2) {
					MathExpr a = ((MathExpr) this.args.get(0)).normalize(ctx);
					MathExpr b = ((MathExpr) this.args.get(1)).normalize(ctx);
					if (a instanceof FunctionCall) {
						a = new StraightLine((FunctionCall) a);
					}
					if (b instanceof FunctionCall) {
						b = new StraightLine((FunctionCall) b);
					}
					if (((a instanceof Vector) && (b instanceof StraightLine))) {
						MathExpr p = a;
						a = b;
						b = p;
					}
					if ((a instanceof StraightLine) && (b instanceof Vector)) {
						StraightLine l1 = (StraightLine) a;
						Vector p2 = (Vector) b;
						// Needs a two-point line and a 2D point; other shapes leave target null.
						if (l1.points.size() == 2 && (p2.elements.size() == 2)) {
							MathExpr r = difference((MathExpr) l1.points.get(0),
									(MathExpr) l1.points.get(1)).normalize(ctx);
							if ((r instanceof Vector)) {
								// rotate the direction by 90 degrees to get the normal
								Vector rVector = (Vector) r;
								// Rotates the direction by a right angle: (rx, ry) becomes (ry,
								// −rx), so (1, 0) becomes (0, −1). This replaces the elements of
								// the normalized difference in place.
								ArrayList re = new ArrayList();
								re.add((MathExpr) rVector.elements.get(1));
								re.add(negate(((MathExpr) rVector.elements.get(0)).simplify()));
								rVector.elements = re;
								MathExpr intersection = GeometryIntersections.intersectStraightLines(l1,
										new StraightLine(
												listOf(p2, sumOf(p2, rVector).normalize(ctx))),
										ctx);
								// When the intersection comes back as a case system, its first
								// item is used if that item is a point vector.
								if (intersection instanceof CaseSystem) {
									CaseSystem cases = (CaseSystem) intersection;
									if (cases.items.size() >= 1) {
										if (cases.items.get(0) instanceof Vector) {
											intersection = (MathExpr) cases.items.get(0);
										}
									}
								}
								MathExpr distance = new FunctionNode("length", singletonList(
										sumOf(intersection, negate(b.simplify()))))
												.normalize(ctx);
								// point lies on the line: step along the normal instead
								if ((distance instanceof Numeral) && (((Numeral) distance).toDouble() < 1e-6)) {
									target = sumOf(intersection, rVector)
											.normalize(ctx);
								} else {
									target = intersection;
								}
							}
						}
					}
				}
			}
			// index(container, i) picks an element, counting from zero after rounding i down. For
			// example, index((5, 6, 7), 1) gives 6. It works on lines, straight lines, case
			// systems and vectors; out-of-range positions give an error.
			if (sameAs(this.name.toLowerCase(), "index")) {
				if (this.args.size() != 2) {
					reference = new InvalidArgumentsError(ctx, this.simplify());
				} else {
					reference = ((MathExpr) this.args.get(0)).normalize(ctx);
					MathExpr index = ((MathExpr) this.args.get(1)).normalize(ctx);
					if (index instanceof Numeral) {
						int pos = (int) Math.floor(((Numeral) index).toDouble());
						if (reference instanceof FunctionCall) {
							FunctionCall l1 = (FunctionCall) reference;
							if (pos >= 0 && (pos < l1.args.size())) {
								reference = (MathExpr) l1.args.get(pos);
							} else {
								reference = new ErrorExpr("invalid index", this.simplify());
							}
						} else if (reference instanceof StraightLine) {
							StraightLine l1 = (StraightLine) reference;
							if (pos >= 0 && (pos < l1.points.size())) {
								reference = (MathExpr) l1.points.get(pos);
							} else {
								reference = new ErrorExpr("invalid index", this.simplify());
							}
						} else if (reference instanceof CaseSystem) {
							CaseSystem l1 = (CaseSystem) reference;
							if (pos >= 0 && (pos < l1.items.size())) {
								reference = (MathExpr) l1.items.get(pos);
							} else {
								reference = new ErrorExpr("invalid index", this.simplify());
							}
						} else {
							if (!(reference instanceof Vector)) {
								// Any other container is returned as normalized, and the sign flip
								// at the end is skipped.
								return reference;
							}
							Vector l1 = (Vector) reference;
							if (pos >= 0 && (pos < l1.elements.size())) {
								reference = (MathExpr) l1.elements.get(pos);
							} else {
								reference = new ErrorExpr("invalid index", this.simplify());
							}
						}
					} else {
						// A non-numeric index leaves reference equal to target, usually null, so
						// the fallbacks below still run.
						reference = target;
					}
				}
			} else {
				reference = target;
			}
			if (reference == null)
				reference = this.toGeometry(ctx);
			if (reference == null) {
				if (this.args.size() >= 1) {
					try {
						// Names of letters followed by digits carry a base or index. For example,
						// log3(y) becomes log(y, 3) and sqrt4(y) becomes sqrt(y, 4). This covers
						// the case where the numeric path above did not apply, as with a symbolic
						// argument.
						Pattern pattern = Pattern.compile("([a-zA-Z]+)([0-9]+)");
						Matcher matcher = pattern.matcher(this.name);
						if (matcher.find() && matcher.groupCount() == 2) { // abc123
							String test = matcher.group(1).toString().toLowerCase();
							String argStr = matcher.group(2).toString();
							if ((this.args.size() == 1)) {
								if (equalsAny(test, "lg", "log", "ln")) {
									reference = new FunctionNode("log",
											listOf(((MathExpr) this.args.get(0)).normalize(ctx),
													new Numeral(argStr)));
								}
								if (equalsAny(test, "sqrt", "root", "sqr")) {
									reference = new FunctionNode("sqrt",
											listOf(((MathExpr) this.args.get(0)).normalize(ctx),
													new Numeral(argStr)));
								}
							}
						}
					} catch (Exception e) {
					}
				}
				if (reference == null) {
					ArrayList list = new ArrayList();
					boolean hasError = false;
					// Normalizes each argument and scans every node for an error node.
					for (MathExpr arg : (ArrayList<MathExpr>) this.args) {
						MathExpr x = arg.normalize(ctx);
						ArrayList all = new ArrayList();
						x.addTo(all);
						for (MathExpr g : (ArrayList<MathExpr>) all) {
							if (g instanceof ErrorExpr) {
								hasError = true;
							}
						}
						list.add(x);
					}
					// An error inside any argument is passed up inside a copy of this call holding
					// the normalized arguments. Returning here skips the final sign flip; the copy
					// keeps this node's sign.
					if (hasError) {
						fNode = (FunctionNode) simplify();
						reference = fNode;
						fNode.args = list;
						return reference;
					} else if (equalsAny(lowerName, "sqrt", "sqr", "wurzel", "exp")
							|| lowerName.startsWith("ln") || lowerName.startsWith("log")) {
						// sqrt, exp, ln and log names that got this far get an error by argument
						// count. Zero arguments means missing arguments, one or two means invalid
						// arguments, and more means too many.
						switch (this.args.size()) {
						case 0:
							reference = new MissingArgumentsError(ctx,
									this.simplify());
							break;
						case 1:
						case 2:
							reference = new InvalidArgumentsError(ctx,
									this.simplify());
							break;
						default:
							reference = new TooManyArgsError(ctx, this.simplify());
							break;
						}
					}
					if (equalsAny(lowerName, "sin", "cos", "tan", "asin", "acos", "cot",
							"sec", "csc")
							|| equalsAny(lowerName, "atan", "sinh", "cosh", "tanh", "asinh",
									"acosh", "atanh")) {
						// Trig names are checked only for a missing or surplus argument; one
						// argument sets no error here.
						switch (this.args.size()) {
						case 0:
							reference = new MissingArgumentsError(ctx,
									this.simplify());
							break;
						case 1:
							break;
						default:
							reference = new TooManyArgsError(ctx, this.simplify());
							break;
						}
					}
					// ncr and npr need exactly two arguments; fewer are reported as missing and
					// more as too many.
					if (equalsEither(lowerName, "ncr", "npr")) {
						switch (this.args.size()) {
						case 0:
						case 1:
							reference = new MissingArgumentsError(ctx, this.simplify());
							break;
						case 2:
							break;
						default:
							reference = new TooManyArgsError(ctx, this.simplify());
							break;
						}
					}
					// A name that matched nothing gives a localized "Unknown Function" error,
					// quoting the lowercased, suffix-stripped name.
					if (reference == null) {
						reference = new ErrorExpr(ctx.localize("Unknown Function",
								"Unbekannte Funktion") + " '" + lowerName + "'", this.simplify());
					}
				}
			}
			// The call's sign is applied to the result, which may be an error or a loop marker.
			if (this.negative)
				reference.negative = !reference.negative;
		}
		return reference;
	}

	/**
	 * Binomial coefficient C(x, k). When both arguments are whole numbers with x < 1000 and k < x,
	 * it is exact: (x−k+1)·…·x divided by k!. For example, C(5, 2) = (4·5)/2 = 10. Otherwise the
	 * fraction x!/(k!·(x−k)!) is returned unevaluated.
	 */
	public MathExpr binomial(ArrayList coeffs) {
		MathExpr x = (MathExpr) coeffs.get(0);
		MathExpr k = (MathExpr) coeffs.get(1);
		if ((x instanceof Numeral) && (k instanceof Numeral)) {
			Numeral a = (Numeral) x;
			Numeral b = (Numeral) k;
			if (((Double.parseDouble(a.signedText())) == Math.round(Double.parseDouble(a.signedText()))
					&& (Double.parseDouble(b.signedText()) == Math.round(Double.parseDouble(b.signedText()))))) {
				long aa = (long) Double.parseDouble(a.signedText());
				long bb = (long) Double.parseDouble(b.signedText());
				// k equal to or above x falls through to the factorial fraction, which the caller
				// normalizes.
				if (aa < 1000 && bb < aa) {
					BigDecimal zaehler = new BigDecimal(1);
					int ii;
					for (ii = (int) (aa - bb + 1); ii <= aa; ii++) {
						zaehler = zaehler.multiply(new BigDecimal(ii));
					}
					BigDecimal nenner = new BigDecimal(1);
					for (ii = 1; ii <= bb; ii++) {
						nenner = nenner.multiply(new BigDecimal(ii));
					}
					if (nenner.compareTo(new BigDecimal(0)) != 0) {
						return (new Numeral(zaehler.divide(nenner).toPlainString()));
					}
				}
			}
		}
		return new Fraction(listOf(new Factorial(x), new Product(listOf(
				new Factorial(k),
				new Factorial(new Sum(listOf(x.simplify(), negate(k.simplify()))))))));
	}

	/**
	 * Number of ordered selections, x!/(x−k)!. Under the same limits as binomial it is the product
	 * (x−k+1)·…·x. For example, P(5, 2) = 4·5 = 20. Otherwise the factorial fraction is returned.
	 */
	public MathExpr permutations(ArrayList coeffs) {
		MathExpr x = (MathExpr) coeffs.get(0);
		MathExpr k = (MathExpr) coeffs.get(1);
		if ((x instanceof Numeral) && (k instanceof Numeral)) {
			Numeral a = (Numeral) x;
			Numeral b = (Numeral) k;
			if ((Double.parseDouble(a.signedText()) == Math.round(Double.parseDouble(a.signedText()))
					&& (Double.parseDouble(b.signedText()) == Math.round(Double.parseDouble(b.signedText()))))) {
				long aa = (long) Double.parseDouble(a.signedText());
				long bb = (long) Double.parseDouble(b.signedText());
				if (aa < 1000 && bb < aa) {
					BigDecimal zaehler = new BigDecimal(1);
					int ii;
					for (ii = (int) (aa - bb + 1); ii <= aa; ii++) {
						zaehler = zaehler.multiply(new BigDecimal(ii));
					}
					return (new Numeral(zaehler.toPlainString()));
				}
			}
		}
		return new Fraction(listOf(new Factorial(x),
				new Factorial(new Sum(listOf(x.simplify(), negate(k.simplify()))))));
	}

	@Override
	public String toText(RenderContext ctx) {
		// Plain-text form. Bit operations, mod and cross are written infix, and everything else as
		// name(arg, …).
		ArrayList argsStr = new ArrayList();
		for (int i = 0; i < this.args.size(); i++)
			argsStr.add(((MathExpr) this.args.get(i)).toText(ctx));
		// The operator name without its "bin_" prefix is placed between the operands, with no
		// spaces added: bin_xor(5, 3) becomes "5xor3". A negative call is wrapped as "-(…)".
		if (this.args.size() == 2 && equalsAny(this.name.toLowerCase(), "bin_ror",
				"bin_rol", "bin_lsh", "bin_rsh", "bin_xor", "bin_or", "bin_and")) {
			// the operator name without its "bin_" prefix joins the operands
			return (this.negative ? "-(" : "")
					+ join(this.name.substring(4), argsStr) + (this.negative ? ")" : "");
		}
		if (equalsAny(this.name.toLowerCase(), "mod", "modulo", "module") && this.args.size() == 2) {
			return (this.negative ? "-(" : "")
					+ ((MathExpr) this.args.get(0)).toText(ctx) + " mod "
					+ ((MathExpr) this.args.get(1)).toText(ctx) + (this.negative ? ")" : "");
		} else if (sameAs(this.name.toLowerCase(), "cross") && this.args.size() == 2) {
			return (this.negative ? "-(" : "")
					+ ((MathExpr) this.args.get(0)).toText(ctx)
					+ " # " + ((MathExpr) this.args.get(1)).toText(ctx) + (this.negative ? ")" : "");
		}
		return (this.negative ? "-" : "") + this.name + "(" + join(", ", argsStr) + ")";
	}

	@Deprecated
	MathExpr self(RenderContext ctx) {
		return this;
	}

	/**
	 * Maps shape names onto geometry objects built from the arguments, for example "kreis" or
	 * "circle" to CircleExpr. It returns null for any other name. When the result listens for
	 * results, the first case-system argument supplies its message and range.
	 */
	public MathExpr toGeometry(RenderContext ctx) {
		long rangeStart = -1;
		long rangeEnd = -1;
		MathExpr target = null;
		if (ctx == null) {
			// Called from normalize with a context, but a null context is replaced by a fresh one.
			ctx = new RenderContext();
		}
		String l1 = this.name.toLowerCase();
		ArrayList args = new ArrayList();
		for (final MathExpr arg : (ArrayList<MathExpr>) this.args) {
			args.add(arg);
		}
		// a trailing case system carries the label and range, not a shape argument
		if (args.size() > 1) {
			if (args.get(args.size() - 1) instanceof CaseSystem)
				args.remove(args.size() - 1);
		}
		// The first matching name wins. "dreieck" and "triangle" already match the earlier
		// triangle check, so the last one adds only "trig".
		if (target == null && MathExpr.equalsAny(l1, "point", "punkt", "p")) {
			target = new Point(args);
		}
		if (target == null && MathExpr.equalsAny(l1, "t", "d", "triangle", "tri", "drei", "dreieck")) {
			target = new Triangle(args);
		}
		if (target == null && MathExpr.equalsAny(l1, "line", "linie", "l")) {
			target = new FunctionCall(args);
		}
		if (target == null && MathExpr.equalsEither(l1, "winkel", "angle")) {
			target = new AngleExpr(args);
		}
		if (target == null && MathExpr.equalsAny(l1, "c", "k", "kreis", "circle")) {
			target = new CircleExpr(args);
		}
		if (target == null && MathExpr.equalsAny(l1, "gerade", "straight", "straigth", "g", "s")) {
			target = new StraightLine(args);
		}
		if (target == null && MathExpr.equalsAny(l1, "dreieck", "triangle", "trig")) {
			target = new Triangle(args);
		}
		if (target != null) {
			if ((target instanceof ResultListener)) {
				// Only the first case system in the original arguments is used. Item 0 as text is
				// the message, and items 1 and 2 as numbers are the range bounds, truncated to
				// whole numbers and −1 when absent. For example, ("A", 0, 10) gives message "A"
				// and range 0 to 10.
				for (MathExpr p2 : (ArrayList<MathExpr>) this.args) {
					if (p2 instanceof CaseSystem) {
						CaseSystem g = (CaseSystem) p2;
						String info = "";
						rangeStart = -1;
						rangeEnd = -1;
						if (g.items.size() > 0) {
							if ((g.items.get(0) instanceof TextExpr)) {
								info = ((TextExpr) g.items.get(0)).text;
							}
						}
						if (g.items.size() > 1) {
							if ((g.items.get(1) instanceof Numeral)) {
								rangeStart = (long) Double.parseDouble(((Numeral) g.items.get(1)).signedText());
							}
						}
						if (g.items.size() > 2) {
							if ((g.items.get(2) instanceof Numeral)) {
								rangeEnd = (long) Double.parseDouble(((Numeral) g.items.get(2)).signedText());
							}
						}
						((ResultListener) target).onMessage(info);
						((ResultListener) target).onRange(rangeStart, rangeEnd);
						break;
					}
				}
			}
		}
		return target;
	}
}
