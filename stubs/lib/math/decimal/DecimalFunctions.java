/*
 * Stand-in for the outside library lib.math.decimal.DecimalFunctions, which no registry serves.
 * It holds only the members MathExpr calls and hands the work on to ch.obermuhlner:big-math.
 * The working precision comes from the argument's scale, and the result keeps that scale.
 */
package lib.math.decimal;

import ch.obermuhlner.math.big.BigDecimalMath;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public final class DecimalFunctions {

	private DecimalFunctions() {
	}

	private static MathContext context(BigDecimal x) {
		// integer digits plus the requested decimal places, with a few guard digits
		return new MathContext(Math.max(x.precision() - x.scale(), 1) + Math.max(x.scale(), 0) + 5);
	}

	private static BigDecimal rounded(BigDecimal value, BigDecimal x) {
		return value.setScale(Math.max(x.scale(), 0), RoundingMode.HALF_UP);
	}

	public static BigDecimal sqrt(BigDecimal x) {
		return rounded(BigDecimalMath.sqrt(x, context(x)), x);
	}

	public static BigDecimal exp(BigDecimal x) {
		return rounded(BigDecimalMath.exp(x, context(x)), x);
	}

	public static BigDecimal ln(BigDecimal x) {
		return rounded(BigDecimalMath.log(x, context(x)), x);
	}

	public static BigDecimal pow(BigDecimal x, BigDecimal y) {
		return rounded(BigDecimalMath.pow(x, y, context(x)), x);
	}
}
