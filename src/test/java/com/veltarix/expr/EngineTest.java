/*
 * Unit tests that parse an input with ParserTest, normalize it in a RenderContext and compare the
 * text result, one engine rule per test. Tests that pass their own RenderContext rely on it
 * carrying stored variables from one evaluate call to the next, so the order of calls inside such
 * a test matters.
 */
package com.veltarix.expr;

import static com.veltarix.expr.parser.ParserTest.evaluate;
import static com.veltarix.expr.parser.ParserTest.parse;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The engine's own rules, on trees built by the parser and evaluated as EvaluateTask does. */
public class EngineTest {

    @Test
    public void fractionsReduceAndFunctionsKeepDecimalPrecision() throws Exception {
        // 6/4 reduces to 3/2 and prints as 1.5; 5! is 5*4*3*2*1 = 120.
        assertEquals("1.5", evaluate("6/4"));
        assertEquals("120", evaluate("5!"));
        // DecimalFunctions carries exp past the 15 decimals of a double
        assertEquals("2.7182818284590452", evaluate("exp(1)"));
        assertEquals("1.414213562373095", evaluate("2^0.5"));
    }

    @Test
    public void anglesAreDegreesUnlessRadiansAreSet() throws Exception {
        // No RenderContext is passed, so the default context evaluates sin in degrees: sin(90°) is
        // 1.
        assertEquals("1", evaluate("sin(90)"));
        RenderContext radians = new RenderContext();
        radians.radianMode = true;
        assertEquals("1", evaluate("sin(pi/2)", radians));
    }

    @Test
    public void equationScanLeavesStrictModeAndTheStoredXAsTheyWere() throws Exception {
        // strict mode computes in float, which would give 1.23456792E8
        assertEquals("{{-2, 2}, 123456790}", evaluate("{x^2=4; 123456789+1}"));
        // The shared context makes x=5 a stored value; the scan for x^2=4 still finds -2 and 2,
        // and y=x afterwards shows x is still 5.
        RenderContext ctx = new RenderContext();
        evaluate("x=5", ctx);
        assertEquals("{-2, 2}", evaluate("x^2=4", ctx));
        assertEquals("y=5", evaluate("y=x", ctx));
        assertEquals("10", evaluate("y*2", ctx));
    }

    @Test
    public void geometryWithOnePointLinesOrSymbolicPartsGivesNoCrash() throws Exception {
        // A point against a one-point line, in either order, gives 0 instead of an exception.
        assertEquals("0", evaluate("angle([1, 2], line([3, 4]))"));
        assertEquals("0", evaluate("angle(line([3, 4]), [1, 2])"));
        // Two radius-5 circles centred 8 apart meet where x = 4 and y = ±3, since 4² + 3² = 25.
        assertEquals("{(4, 3), (4, -3)}", evaluate("intercept(circle([0, 0], 5), circle([8, 0], 5))"));
        // With a symbolic radius the result is the unknown-function error text instead of points.
        assertEquals("Error: Unknown Function 'intercept'", evaluate("intercept(circle([0, 0], r), circle([8, 0], 5))"));
        assertEquals("Error: Unknown Function 'midpoint'", evaluate("midpoint(straight([0, 0], 2))"));
    }

    @Test
    public void numberBeforeAConstantIsAProduct() throws Exception {
        assertEquals("6.2831853071795865", evaluate("2pi"));
        // 2x+4=10 still solves to x = 3, since (10 - 4) / 2 = 3.
        assertEquals("{3}", evaluate("2x+4=10"));
    }

    @Test
    public void conversionsReduceUnitsToOneBase() throws Exception {
        assertEquals("5000[m]", evaluate("5[km] in [m]"));
        assertEquals("16.4041994750656168[ft]", evaluate("5[m] in [ft]"));
        // Squared units square the factor: 3 × 100² = 30000.
        assertEquals("30000[(cm)^2]", evaluate("3[m^2] in [cm^2]"));
        // units of another kind are not converted
        assertEquals("convert(5[m], s)", evaluate("5[m] in [s]"));
        // a unit the engine does not know gives its error instead of throwing
        assertEquals("convert(5[Error: Unknown Identifier], m)", evaluate("5[foo] in [m]"));
    }

    @Test
    public void unitFactorsAndExponentSigns() throws Exception {
        // kWh is its own base unit, with factor 1
        assertEquals("5[KWh]", evaluate("2[kWh]+3[kWh]"));
        // a negative unit exponent divides by the factor
        assertEquals("0.005[(m)^-1]", evaluate("5[km^-1] in [m^-1]"));
    }

    @Test
    public void powersOfIRepeatEveryFour() throws Exception {
        // i² is -1, so 3i² = -3, 3i³ = -3i, 3i⁴ = 3 and 3i⁵ = 3i.
        assertEquals("-3", evaluate("3i^2"));
        assertEquals("-3i", evaluate("3i^3"));
        assertEquals("3", evaluate("3i^4"));
        assertEquals("3i", evaluate("3i^5"));
    }

    @Test
    public void vectorsAndMatricesWithSymbolsAndSigns() throws Exception {
        assertEquals("(2*(Error: Unknown Identifier), 2)", evaluate("2*[x, 1]"));
        // A negated vector in either place keeps its sign in the dot product: -(1·3 + 2·4) = -11.
        assertEquals("-11", evaluate("(-[1, 2])*[3, 4]"));
        assertEquals("-11", evaluate("[1, 2]*(-[3, 4])"));
        assertEquals("(Error: Unknown Identifier)+(4, 6)", evaluate("[1, 2]+x+[3, 4]"));
    }

    @Test
    public void factorialOfANegativeNumberIsAnError() throws Exception {
        // A negative argument yields an error text rather than an exception, while 0! is 1.
        assertEquals("Error: invalid negative argument", evaluate("(-3)!"));
        assertEquals("1", evaluate("0!"));
    }

    @Test
    public void plainTextKeepsThePlusBeforeAFunction() throws Exception {
        assertEquals("2+sin(Error: Unknown Identifier)", evaluate("2+sin(x)"));
    }

    @Test
    public void copiesKeepHowANumberIsShown() throws Exception {
        RenderContext ctx = new RenderContext();
        // simplify returns a copy that keeps the hex form, the degree flag and the percent sign of
        // the value it came from.
        assertEquals("0xFF", new Numeral("0xff").simplify().toText(ctx));
        Numeral angle = new Numeral("30");
        angle.degree = true;
        assertEquals("<b>30&#176;</b>", angle.simplify().toHtml(ctx));
        assertEquals(new Numeral("5").toLatex(ctx) + "\\%", new Percent("5").normalize(ctx).toLatex(ctx));
        assertEquals(new Numeral(Double.NEGATIVE_INFINITY).toText(ctx), new Numeral("-INF").toText(ctx));
        // normalizing a negative one-term product twice gives the same value
        Product product = new Product(MathExpr.singletonList(new Numeral("2")));
        product.negative = true;
        // Calling normalize twice on the same product must not flip its sign again, so both calls
        // print -2.
        assertEquals("-2", product.normalize(ctx).toText(ctx));
        assertEquals("-2", product.normalize(ctx).toText(ctx));
    }

    @Test
    public void conversionsToBases() throws Exception {
        // The target base decides only the display: 255 is 0xFF and 0b11111111.
        assertEquals("0xFF", evaluate("255 in hex"));
        assertEquals("0b11111111", evaluate("255 in bin"));
        assertEquals("255", evaluate("0xff in dec"));
    }

    @Test
    public void modOfAPowerTakesOnlyAWholeModulusAsItsExponentiation() throws Exception {
        // 8 mod 5 is 3; a zero modulus gives the division error, and a fractional one works like 8
        // - 3 × 2.5 = 0.5.
        assertEquals("3", evaluate("2^3 mod 5"));
        assertEquals("Error: Division by zero", evaluate("2^3 mod 0"));
        assertEquals("0", evaluate("2^3 mod 0.5"));
        assertEquals("0.5", evaluate("2^3 mod 2.5"));
    }

    @Test
    public void numericFunctionsWithASymbolicSecondArgumentStayCalls() throws Exception {
        assertEquals("min(2, Error: Unknown Identifier)", evaluate("min(2, y)"));
        assertEquals("max(2, Error: Unknown Identifier)", evaluate("max(2, y)"));
        assertEquals("7 mod Error: Unknown Identifier", evaluate("7 mod y"));
        assertEquals("5xorError: Unknown Identifier", evaluate("5 xor y"));
        assertEquals("Error: Unknown Function 'bin_xor'", evaluate("bin_xor(5)"));
        assertEquals("atan2(1, Error: Unknown Identifier)", evaluate("atan2(1, y)"));
        assertEquals("ln(8, Error: Unknown Identifier)", evaluate("ln(8, y)"));
        assertEquals("log(8, Error: Unknown Identifier)", evaluate("log(8, y)"));
        assertEquals("sqrt(8, Error: Unknown Identifier)", evaluate("sqrt(8, y)"));
    }

    @Test
    public void logShorthandsKeepTheirBase() throws Exception {
        assertEquals("ln(2)", evaluate("ln2"));
        assertEquals("log(2)", evaluate("lg2"));
        assertEquals("0.6931471805599453", evaluate(evaluate("ln2")));
    }

    @Test
    public void shapeLabelsAndLatexOfSolveWithoutUnknowns() throws Exception {
        assertEquals("Point(1, 2)", evaluate("point(1, 2, {\"A\"; 1})"));
        assertEquals("\\underset{\\,\\,\\,\\,{\\textcolor[rgb]{0.66,0.66,0.66}{\\rightarrow %COL_IDENT%{\\mathtt{}}}}}"
                + "{%COL_FUNC%{solve}}%COL_FUNC%{\\left(%COL_TEXT%{\\mathtt{2}}=%COL_TEXT%{\\mathtt{2}}\\right)}",
                evaluate("latex(solve(2=2))"));
    }

    @Test
    public void binomialAndPermutationDisplayLeavesTheArgumentsAlone() throws Exception {
        RenderContext ctx = new RenderContext();
        String[][] cases = {{"nCr(5, 3!)", "(5! (3!)!&#8201;&#215;&#8201;(5-3!)!)"}, {"nPr(5, 2!)", "(5! (5-2!)!)"}};
        for (String[] c : cases) {
            MathExpr call = parse(c[0]);
            call.setLevel(ctx, 0);
            // Each case renders the HTML twice with tags stripped, so a rendering that altered the
            // call would show on the second pass; toText afterwards must still give the input.
            for (int pass = 0; pass < 2; pass++) {
                assertEquals(c[1], call.toHtml(ctx).replaceAll("<[^>]*>", ""));
            }
            assertEquals(c[0], call.toText(ctx));
        }
    }

    @Test
    public void rotationsTurnTheLow32Bits() throws Exception {
        // 6 is 110 in binary and turns right to 011 = 3; 2^31 rolled left wraps its top bit round
        // to 1.
        assertEquals("3", evaluate("6 ror 1"));
        assertEquals("1", evaluate("2147483648 rol 1"));
        // negative operands are taken as their unsigned low 32 bits, counts modulo 32
        assertEquals("2147483647", evaluate("-2 ror 1"));
        // -2 is 0xFFFFFFFE: turned right it is 0x7FFFFFFF = 2147483647, turned left 0xFFFFFFFD =
        // 4294967293; a count of 33 acts as 1.
        assertEquals("4294967293", evaluate("-2 rol 1"));
        assertEquals(evaluate("3 ror 1"), evaluate("3 ror 33"));
    }

    @Test
    public void matrices() throws Exception {
        // Row times column: 1·5 + 2·7 = 19, 1·6 + 2·8 = 22, 3·5 + 4·7 = 43, 3·6 + 4·8 = 50.
        assertEquals("[[19, 22],[43, 50]]", evaluate("[[1, 2],[3, 4]]*[[5, 6],[7, 8]]"));
        assertEquals("[[1, 3],[2, 4]]", evaluate("[[1, 2],[3, 4]]^T"));
    }

    @Test
    public void nonSquareMatrices() throws Exception {
        assertEquals("[[1, 4],[2, 5],[3, 6]]", evaluate("[[1, 2, 3],[4, 5, 6]]^T"));
        // A 2-vector acts as one row: (1 + 8, 2 + 10, 3 + 12) = (9, 12, 15), while a 3-vector does
        // not fit two rows.
        assertEquals("[[9, 12, 15]]", evaluate("[1, 2]*[[1, 2, 3],[4, 5, 6]]"));
        assertEquals("Error: incompatible", evaluate("[1, 2, 3]*[[1, 2, 3],[4, 5, 6]]"));
        // matrices of different sizes are not divided element by element
        assertEquals("([[1, 2],[3, 4]]/[[1, 2, 3],[3, 4, 5]])", evaluate("[[1, 2],[3, 4]]/[[1, 2, 3],[3, 4, 5]]"));
    }

    @Test
    public void matrixPowersAndInverses() throws Exception {
        // det is 1·4 - 2·3 = -2, and the adjugate [[4, -2],[-3, 1]] divided by -2 gives the
        // expected rows.
        assertEquals("[[-2, 1],[1.5, -0.5]]", evaluate("[[1, 2],[3, 4]]^-1"));
        assertEquals("5", evaluate("det([[5]])"));
        // only whole exponents from 1 to 23 are multiplied out; others keep the power
        assertEquals("([[1, 2],[3, 4]])^0", evaluate("[[1, 2],[3, 4]]^0"));
        assertEquals("-(([[1, 2],[3, 4]])^30)", evaluate("-([[1, 2],[3, 4]]^30)"));
    }

    @Test
    public void singularAndNonSquareMatricesHaveNoInverse() throws Exception {
        // A row of zeros makes det 0, so the same matrix has no inverse; det of a non-square
        // matrix names the size rule in its error.
        assertEquals("0", evaluate("det([[0, 0, 0],[1, 2, 3],[4, 5, 6]])"));
        assertEquals("Error: No Inverse", evaluate("[[0, 0, 0],[1, 2, 3],[4, 5, 6]]^-1"));
        assertEquals("Error: rows(a)!=cols(a)", evaluate("det([[1, 2, 3],[4, 5, 6]])"));
        assertEquals("Error: No Inverse", evaluate("[[1, 2],[3, 4],[5, 6]]^-1"));
    }

    @Test
    public void aNumberOverAUnitHasTheUnitBelow() throws Exception {
        // 6 over 3 m is 2 per metre; 1/(2 m) is 0.5 per metre, which is 500 per kilometre.
        assertEquals("2[(1/(m))]", evaluate("6/(3[m])"));
        assertEquals("500[(1/(km))]", evaluate("1/(2[m]) in [1/km]"));
    }

    @Test
    public void normalizingARangeLeavesTheInputAsTyped() throws Exception {
        MathExpr range = parse("1+1__5");
        RenderContext ctx = new RenderContext();
        // normalize returns a new tree: the range shows as 2..5 while the parsed input still
        // prints as typed.
        assertEquals("2..5", range.normalize(ctx).toText(ctx));
        assertEquals("1+1..5", range.toText(ctx));
    }

    @Test
    public void solveFindsTheUnknownsOfLinearSystemsAndScansOthers() throws Exception {
        // x + y = 3 and x - y = 1 give x = 2, y = 1; in the second system 2z = 6, x = y and x + y
        // = 3 give 1.5 each.
        assertEquals("{x=2, y=1}", evaluate("solve(x+y=3, x-y=1)"));
        assertEquals("{x=1.5, y=1.5, z=3}", evaluate("solve(x+y+z=6, x-y=0, 2z=6)"));
        assertEquals("{-2, 2}", evaluate("solve(x^2=4)"));
    }

    @Test
    public void solveTakesNoNonlinearOrUnsolvableSystemForLinearAndKeepsStoredValues() throws Exception {
        assertEquals("{-1, 1}", evaluate("solve(x^2=1)"));
        // A system with squared unknowns, and one with parallel equations, both give the error
        // text.
        assertEquals("Error: cannot solve", evaluate("solve(x^2+y^2=2, x-y=0)"));
        assertEquals("Error: cannot solve", evaluate("solve(x+y=1, x+y=2)"));
        RenderContext ctx = new RenderContext();
        evaluate("y=4", ctx);
        // With y stored as 4, solve still returns y = 1, and y*2 after it gives 8, so solving
        // leaves the stored value unchanged.
        assertEquals("{x=2, y=1}", evaluate("solve(x+y=3, x-y=1)", ctx));
        assertEquals("8", evaluate("y*2", ctx));
    }

    @Test
    public void errorsGiveTheirText() throws Exception {
        assertEquals("Error: DivByZero", evaluate("1/0"));
        assertEquals("Error: Missing arguments for 'nCr'", evaluate("nCr(5)"));
        assertEquals("Error: Unknown Function 'foo'", evaluate("foo(2)"));
    }
}
