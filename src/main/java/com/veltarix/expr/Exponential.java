package com.veltarix.expr;

import java.util.ArrayList;

/**
 * A Numeral whose digits are the coefficient of operand. It renders as the number followed by the
 * operand, which is bracketed unless it is a UnitValue.
 */
public class Exponential extends Numeral {

	public MathExpr operand;
	
	public Exponential(int digits, MathExpr operand) {
		super(digits);
		this.operand = operand;
	}

	public Exponential(String digits, MathExpr operand) {
		super(digits);
		this.operand = operand;
	}

	@Override
	public int addTo(ArrayList expr) {
		// Adds this node before the operand's nodes. The returned size counts both.
		expr.add(this);
		operand.addTo(expr);
		return expr.size();
	}
	
	@Override
	public MathExpr simplify() {
		// The constructor takes only digits and operand, so the sign and depth have to be copied
		// over by hand.
		Exponential result = new Exponential(this.digits, this.operand.simplify());
		result.negative = this.negative;
		result.depth = this.depth;
		return result;
	}
	
	@Override
	public String toLatex(RenderContext context) {
		// Currency operands show the coefficient rounded to two places.
		Numeral coefficient = new Numeral(signedText());
		if (this.operand instanceof UnitValue) {
			UnitValue base = (UnitValue) this.operand;
			if (equalsAny(base.siUnit, "eur","dollar","aud","jpy","cny","can","gbp")) {
				coefficient = new Numeral(roundTo(coefficient.signedText(),2));
			}
		}
		// With the unit "i", a coefficient equal to 1 is left out, so "1 i" renders as the operand
		// alone.
		if (this.operand instanceof UnitValue &&
				((UnitValue) this.operand).input.equals("i")) {
			return compare(context, this.signedText(), "1") == 0 ? "" + this.operand.toLatex(context) :
				coefficient.toLatex(context) + this.operand.toLatex(context);
											
		} else
		if (this.operand instanceof UnitValue) {
			return coefficient.toLatex(context) + this.operand.toLatex(context);
		} else {
			return coefficient.toLatex(context) + "\\left[" + this.operand.toLatex(context) + "\\right]";
		}		
	}

	@Override
	public String toHtml(RenderContext context) {
		Numeral coefficient = new Numeral(signedText());
		if (this.operand instanceof UnitValue) {
			UnitValue base = (UnitValue) this.operand;
			if (equalsAny(base.siUnit, "eur","dollar","aud","jpy","cny","can","gbp")) {
				coefficient = new Numeral(roundTo(coefficient.signedText(),2));
			}
		}
		if (this.operand instanceof UnitValue &&
			((UnitValue) this.operand).input.equals("i")) {
			return compare(context, this.signedText(), "1") == 0 ?
					"<span class=\"unittype\">" + renderNode(context, this.operand) + "</span>" :
					"<span class=\"unittext\">" + coefficient.toHtml(context) + "</span>" +
											"<span class=\"unittype\">" + renderNode(context, this.operand) + "</span>";
		} else
		if (this.operand instanceof UnitValue) {
			return "<span class=\"unittext\">" + coefficient.toHtml(context) + "</span>" +
											"<span class=\"unittype\">" + renderNode(context, this.operand) + "</span>";
		} else {
			// Non-unit operands are separated from the number by a non-breaking space.
			return "<span class=\"unittext\">" + coefficient.toHtml(context) + "</span>" +
											"<span class=\"unittype\">&nbsp;" + renderNode(context, this.operand) + "</span>";
		}
	}

	public MathExpr self() {
		return this;
	}

	@Override
	public MathExpr normalize(RenderContext context) {
		// The loop check runs before any recursion into the operand.
		if (context.checkLoop(this)) {
			return new LoopError(); 
		} else {
			MathExpr normalized = super.normalize(context);
			// The coefficient must still normalize to a Numeral. Anything else becomes an error.
			if (!(normalized instanceof Numeral)) { 
				return new ErrorExpr("invalid argument"); 
			}
			Numeral numeral = (Numeral) normalized;
	        MathExpr numerator = this.operand.normalize(context);
	        // This case is an operand that normalizes to i^n, where the factor is 1 and n is a
	        // whole number. As i^2 = -1, n = 1, 5, 9, 13 keeps the coefficient of i and n = 3, 7, 11
	        // negates it; n = 4, 8, 12 gives the coefficient and n = 2, 6, 10, 14 its negation. For
	        // example, 3 with i^2 gives -3 and 3 with i^3 gives -3i. Any other n falls through to
	        // the general case. Double.parseDouble throws on text that is not numeric.
	        if (numerator instanceof PowerExpr && 
	        		((PowerExpr) numerator).operands.get(0) instanceof UnitValue &&
	        		((UnitValue) ((PowerExpr) numerator).operands.get(0)).input.equals("i") &&
	        		Double.parseDouble(((UnitValue) ((PowerExpr) numerator).operands.get(0)).factor) == 1 &&
	        		((PowerExpr) numerator).operands.get(1) instanceof Numeral &&
	        		Double.parseDouble(((Numeral) ((PowerExpr) numerator).operands.get(1)).signedText()) == 
	        		Math.round(Double.parseDouble(((Numeral) ((PowerExpr) numerator).operands.get(1)).signedText()))) {
	        	switch ((int) Double.parseDouble(((Numeral) ((PowerExpr) numerator).operands.get(1)).signedText())) {
				case 1:
				case 5:
				case 9:	
				case 13: return new Exponential(numeral.signedText(), new UnitValue("i"));
				case 3: 
				case 7:
				case 11: return negate(new Exponential(numeral.signedText(), new UnitValue("i")));
				case 4:
				case 8:
				case 12: return new Numeral(numeral.signedText());
				case 2:
				case 6:
				case 10:	
				case 14: return negate(new Numeral(numeral.signedText()));
				}
	        }
			// An operand that comes out as a plain number (2pi, or 2x with x set) is a factor.
			if (numerator instanceof Numeral && !(numerator instanceof Exponential) && !(numerator instanceof Percent)) {
				return new Numeral(multiplyChecked(context, numeral.signedText(), ((Numeral) numerator).signedText()));
			}
			// A zero coefficient drops the operand and leaves a plain Numeral.
			return compare(context, numeral.digits, "0") == 0 ? new Numeral(numeral.signedText()) : new Exponential(numeral.signedText(),numerator);

		}
	}

	@Override
	public String toText(RenderContext context) {
		String invalue = this.operand.toText(context);
		// "i" is appended bare, and any other operand text is bracketed.
		return invalue.equals("i") ? super.toText(context) + invalue : super.toText(context) + "[" + invalue + "]";
	}

	@Override
	public MathExpr toFraction() {
		MathExpr result = this; 
		MathExpr numerator = super.toFraction();
		if (numerator instanceof Fraction) {
			// A Product multiplies its terms, so this stands for the fraction times 1 of the same
			// operand. If the coefficient is not a Fraction, this is returned unchanged.
			result = new Product(listOf(((Fraction) numerator), new Exponential("1",this.operand)));
		}
		return result;
		
	}

	/**
	 * Adds two quantities: Exponential(a+c,e) if both bases render alike, otherwise a sum of both.
	 */
	public static MathExpr add(RenderContext context, Exponential q1, Exponential q2) {
		MathExpr b1 = toBase(context, q1.operand);
		MathExpr b2 = toBase(context, q2.operand);
		String c1 = unitFactor(context, q1.operand);
		String c2 = unitFactor(context, q2.operand);
		// Any failed conversion yields Conv.Error wrapping both inputs.
		if (b1 == null || b2 == null || c1 == null || c2 == null) {
			return new ErrorExpr("Conv.Error",new Product(listOf(q1,q2)));
		}
		// Each coefficient is scaled by its operand's factor before adding. With factors 1000 and
		// 1, 2 + 3 gives 2003 over base b1. Bases match when their toText strings are equal.
		return // a@b + c@d or Exponential(a+c,e) if b=d 
		b1.toText(context).equals(b2.toText(context))
			? new Exponential(add(context, multiplyChecked(context, q1.signedText(), c1), multiplyChecked(context, q2.signedText(), c2)), b1)
		: new Sum(listOf(q1,q2));
	}

	/**
	 * Multiplies two quantities; the product of two imaginary units with factor 1 yields the negated numeral.
	 */
	public static MathExpr multiply(RenderContext context, Exponential q1, Exponential q2) {
		MathExpr b1 = toBase(context, q1.operand);
		MathExpr b2 = toBase(context, q2.operand);
		String c1 = unitFactor(context, q1.operand);
		String c2 = unitFactor(context, q2.operand);
		if (b1 == null || b2 == null || c1 == null || c2 == null) {
			return new ErrorExpr("Conv.Error",new Product(listOf(q1,q2)));
		}
		MathExpr exp = new Product(listOf(b1,b2));
		if (b1 instanceof UnitValue && b2 instanceof UnitValue) {
			UnitValue unit1 = (UnitValue) b1;
			UnitValue unit2 = (UnitValue) b2;
			// Two i units with factor 1 multiply to the negated product, so 2i times 3i gives -6.
			if (unit1.input.equals("i") && unit2.input.equals("i") && Double.parseDouble(unit1.factor) == 1 &&
					Double.parseDouble(unit2.factor) == 1) {
				Numeral simple =  new Numeral(multiplyChecked(context, multiplyChecked(context, q1.signedText(), c1), multiplyChecked(context, q2.signedText(), c2)));
				simple.negative = !simple.negative;
				return simple.normalize(context);
			}
		}
		return exp instanceof Numeral && !exp.negative && 
				compare(context, ((Numeral) exp).signedText(), "1") == 0
				? new Numeral(multiplyChecked(context, multiplyChecked(context, q1.signedText(), c1), multiplyChecked(context, q2.signedText(), c2)))
			: new Exponential(multiplyChecked(context, multiplyChecked(context, q1.signedText(), c1), multiplyChecked(context, q2.signedText(), c2)), exp).normalize(context);
	}

	/**
	 * Returns the conversion rate for the given currency, or null if none is known.
	 */
	public static String currencyRate(String unit)
	{	
		String value = null;
		// Only gbp has a rate. Every other unit returns null, and unitFactor passes that null up.
		if (unit.equals("gbp")) value = "2.234";
		return value;
	}

	/**
	 * Divides the first quantity by the second.
	 */
	public static MathExpr divide(RenderContext context, Exponential q1, Exponential q2) {
		// A zero divisor is rejected before any unit conversion.
		if (compare(context, q2.digits, "0") == 0) {
			return new ErrorExpr("divbyzero", new Fraction(listOf(q1,q2)));
		}
		MathExpr b1 = toBase(context, q1.operand);
		MathExpr b2 = toBase(context, q2.operand);
		String c1 = unitFactor(context, q1.operand);
		String c2 = unitFactor(context, q2.operand);
		if (b1 == null || b2 == null || c1 == null || c2 == null) {
			return new ErrorExpr("Conv.Error",new Product(listOf(q1,q2)));
		}
		// Matching bases cancel to a plain Numeral, so 6 m divided by 2 m gives 3. Otherwise the
		// quotient keeps the Fraction of both bases.
		Fraction fraction = new Fraction(listOf(b1, b2));
		return b1.toText(context).equals(b2.toText(context))
				? new Numeral(divide(context, multiplyChecked(context, q1.signedText(), c1), multiplyChecked(context, q2.signedText(), c2)))
		: new Exponential(divide(context, multiplyChecked(context, q1.signedText(), c1), multiplyChecked(context, q2.signedText(), c2)), fraction);
	}
	
	/**
	 * Copies a unit expression, replacing supported foreign currencies by eur when useEuro is set.
	 * @param value unit expression to convert
	 * @param useEuro if true, convert currency to euro
	 * @return converted MathExpr 
	 */
	public static MathExpr convertUnits(RenderContext context, MathExpr value, boolean useEuro) {
		if (value instanceof UnitValue) {
			UnitValue unitvalue = (UnitValue) value;
			// The unit is rebuilt from siUnit alone.
			value = useEuro && equalsAny(unitvalue.siUnit,"dollar", "aud", "gbp", "jpy", "chf", "cny", "can") ? new UnitValue("eur")
					: new UnitValue(unitvalue.siUnit);
			return value;
		} else if (value instanceof Product) {
			Product product = (Product) value;
			ArrayList<MathExpr> result = new ArrayList<MathExpr>();
			for (int i = 0; i < product.terms.size(); i++) {
				result.add(convertUnits(context, (MathExpr) product.terms.get(i), useEuro));
			}
			return new Product(result);
		} else if (value instanceof Fraction) {
			Fraction fraction = (Fraction) value;
			ArrayList<MathExpr> result = new ArrayList<MathExpr>();
			for (int i = 0; i < fraction.terms.size(); i++) {
				result.add(convertUnits(context, (MathExpr) fraction.terms.get(i), useEuro));
			}
			return new Fraction(result);
		} else if (value instanceof PowerExpr) {
			PowerExpr ef = (PowerExpr) value;
			return new PowerExpr(convertUnits(context, (MathExpr) ef.operands.get(0), useEuro),
					convertUnits(context, (MathExpr) ef.operands.get(1), useEuro));
		} else if (!(value instanceof Numeral) || value instanceof Exponential || value instanceof Percent) {
			return new ErrorExpr("inv. types",value);
		} else {
			return value.simplify();
		}
	}

	/**
	 * Converts a unit expression without currency conversion.
	 */
	public static MathExpr toBase(RenderContext context, MathExpr value) {
		return convertUnits(context, value, false);
	}
	
	/**
	 * Computes the numeric factor of a unit expression.
	 * @param euro if true, use the currency conversion rate
	 * @return the factor as a number string, or "error"
	 */
	public static String unitFactor(RenderContext context, MathExpr simplified, boolean euro) {
		if (simplified instanceof UnitValue) {
			UnitValue unitvalue = (UnitValue) simplified;
			return euro ? currencyRate(unitvalue.siUnit)
					: unitvalue.factor;
		} else if (simplified instanceof Product) {
			Product product = (Product) simplified;
			// Needs at least one term. An empty list throws IndexOutOfBoundsException.
			String result = unitFactor(context,(MathExpr) product.terms.get(0),euro);
			for (int i = 1; i < product.terms.size(); ++i) {
				result = multiplyChecked(context, result, unitFactor(context, (MathExpr) product.terms.get(i),euro));
			}
			return result;
		} else if (simplified instanceof Fraction) {
			Fraction fraction = (Fraction) simplified;
			String result = unitFactor(context, (MathExpr) fraction.terms.get(0),euro);
			for (int i = 1; i < fraction.terms.size(); ++i) {
				// Terms alternate, with odd indices dividing and even ones multiplying. For
				// example, [6, 3, 4] gives 6 / 3 * 4 = 8.
				int dummy = i % 2; 
				if (dummy == 1) {
					result = divide(context, result, unitFactor(context, (MathExpr) fraction.terms.get(i),euro)); 
				} else {
					result = multiplyChecked(context, result, unitFactor(context, (MathExpr) fraction.terms.get(i),euro));
				}
			}
			return result;
		} else if (simplified instanceof PowerExpr) {
			PowerExpr ef = (PowerExpr) simplified;
			return power(context, 
					unitFactor(context, (MathExpr) ef.operands.get(0),euro),unitFactor(context, (MathExpr) ef.operands.get(1),euro));
		} else if (!(simplified instanceof Numeral) || simplified instanceof Exponential || simplified instanceof Percent) {
			// Unsupported types return the text "error" instead of a number.
			return "error";
		}		
		else {
			return ((Numeral) simplified).signedText();
		}
	}

	/**
	 * Computes the numeric factor of a unit expression without currency conversion.
	 */
	public static String unitFactor(RenderContext context, MathExpr simplified) {
		return unitFactor(context, simplified,false);
	}

}
