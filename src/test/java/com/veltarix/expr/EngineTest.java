package com.veltarix.expr;

import static com.veltarix.expr.parser.ParserTest.evaluate;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The engine's own rules, on trees built by the parser and evaluated as EvaluateTask does. */
public class EngineTest {

    @Test
    public void fractionsReduceAndFunctionsKeepDecimalPrecision() throws Exception {
        assertEquals("1.5", evaluate("6/4"));
        assertEquals("120", evaluate("5!"));
        // DecimalFunctions carries exp past the 15 decimals of a double
        assertEquals("2.7182818284590452", evaluate("exp(1)"));
        assertEquals("1.414213562373095", evaluate("2^0.5"));
    }

    @Test
    public void anglesAreDegreesUnlessRadiansAreSet() throws Exception {
        assertEquals("1", evaluate("sin(90)"));
        RenderContext radians = new RenderContext();
        radians.symbolicMode = true;
        assertEquals("1", evaluate("sin(pi/2)", radians));
    }

    @Test
    public void equationScanLeavesStrictModeAndTheStoredXAsTheyWere() throws Exception {
        // strict mode computes in float, which would give 1.23456792E8
        assertEquals("{{-2, 2}, 123456790}", evaluate("{x^2=4; 123456789+1}"));
        RenderContext ctx = new RenderContext();
        evaluate("x=5", ctx);
        assertEquals("{-2, 2}", evaluate("x^2=4", ctx));
        assertEquals("y=5", evaluate("y=x", ctx));
        assertEquals("10", evaluate("y*2", ctx));
    }

    @Test
    public void geometryWithOnePointLinesOrSymbolicPartsGivesNoCrash() throws Exception {
        assertEquals("0", evaluate("angle([1, 2], line([3, 4]))"));
        assertEquals("0", evaluate("angle(line([3, 4]), [1, 2])"));
        assertEquals("{(4, 3), (4, -3)}", evaluate("intercept(circle([0, 0], 5), circle([8, 0], 5))"));
        assertEquals("Error: Unknown Function 'intercept'", evaluate("intercept(circle([0, 0], r), circle([8, 0], 5))"));
        assertEquals("Error: Unknown Function 'midpoint'", evaluate("midpoint(straight([0, 0], 2))"));
    }

    @Test
    public void numberBeforeAConstantIsAProduct() throws Exception {
        assertEquals("6.2831853071795865", evaluate("2pi"));
        assertEquals("{3}", evaluate("2x+4=10"));
    }

    @Test
    public void conversionsReduceUnitsToOneBase() throws Exception {
        assertEquals("5000[m]", evaluate("5[km] in [m]"));
        assertEquals("16.4041994750656168[ft]", evaluate("5[m] in [ft]"));
        assertEquals("30000[(cm)^2]", evaluate("3[m^2] in [cm^2]"));
        // units of another kind are not converted
        assertEquals("convert(5[m], s)", evaluate("5[m] in [s]"));
        // a unit the engine does not know gives its error instead of throwing
        assertEquals("convert(5[Error: Unknown Identifier], m)", evaluate("5[foo] in [m]"));
    }

    @Test
    public void conversionsToBases() throws Exception {
        assertEquals("0xFF", evaluate("255 in hex"));
        assertEquals("0b11111111", evaluate("255 in bin"));
        assertEquals("255", evaluate("0xff in dec"));
    }

    @Test
    public void rotationsTurnTheLow32Bits() throws Exception {
        assertEquals("3", evaluate("6 ror 1"));
        assertEquals("1", evaluate("2147483648 rol 1"));
        // negative operands are taken as their unsigned low 32 bits, counts modulo 32
        assertEquals("2147483647", evaluate("-2 ror 1"));
        assertEquals("4294967293", evaluate("-2 rol 1"));
        assertEquals(evaluate("3 ror 1"), evaluate("3 ror 33"));
    }

    @Test
    public void matrices() throws Exception {
        assertEquals("[[19, 22],[43, 50]]", evaluate("[[1, 2],[3, 4]]*[[5, 6],[7, 8]]"));
        assertEquals("[[1, 3],[2, 4]]", evaluate("[[1, 2],[3, 4]]^T"));
    }

    @Test
    public void solveFindsTheUnknownsOfLinearSystemsAndScansOthers() throws Exception {
        assertEquals("{x=2, y=1}", evaluate("solve(x+y=3, x-y=1)"));
        assertEquals("{x=1.5, y=1.5, z=3}", evaluate("solve(x+y+z=6, x-y=0, 2z=6)"));
        assertEquals("{-2, 2}", evaluate("solve(x^2=4)"));
    }

    @Test
    public void solveTakesNoNonlinearOrUnsolvableSystemForLinearAndKeepsStoredValues() throws Exception {
        assertEquals("{-1, 1}", evaluate("solve(x^2=1)"));
        assertEquals("Error: cannot solve", evaluate("solve(x^2+y^2=2, x-y=0)"));
        assertEquals("Error: cannot solve", evaluate("solve(x+y=1, x+y=2)"));
        RenderContext ctx = new RenderContext();
        evaluate("y=4", ctx);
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
