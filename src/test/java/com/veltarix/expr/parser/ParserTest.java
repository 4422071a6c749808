/*
 * Test helpers and parser tests: parseLines runs Lexer and TableParser and returns one tree per
 * line, parse takes the first, and evaluate sets levels, normalizes and prints in the given
 * RenderContext. EngineTest imports parse and evaluate, so both test classes share their
 * behaviour; tokens instead drains the Lexer directly to show its token stream.
 */
package com.veltarix.expr.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltarix.cache.TableParser;
import com.veltarix.expr.FunctionNode;
import com.veltarix.expr.MathExpr;
import com.veltarix.expr.NamedTerm;
import com.veltarix.expr.RenderContext;
import com.veltarix.expr.TextExpr;
import com.veltarix.expr.UnitValue;
import com.veltarix.expr.WrappedTerm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java_cup.runtime.Symbol;

import org.junit.Test;

/**
 * Lexer → TableParser → engine, as EvaluateTask and PreviewTask run them. MainActivity does not
 * compile in the test class path yet, so every input is a text that MainActivity.normalizeExpression
 * leaves as it is ("1..5" arrives as "1__5", "[[1, 2], [3, 4]]" as "[[1, 2],[3, 4]]").
 */
public class ParserTest {

    private static ArrayList parseLines(String text) throws Exception {
        // roots holds one tree per line of input, so "1+2;3+4" gives two and a trailing ";" adds
        // none.
        return (ArrayList) new TableParser(new Lexer(text)).parseTree().roots;
    }

    public static MathExpr parse(String text) throws Exception {
        return (MathExpr) parseLines(text).get(0);
    }

    /** The parsed input as text, before evaluation (the convert and solve calls stay calls). */
    private static String parsed(String text) throws Exception {
        return parse(text).toText(new RenderContext());
    }

    /** The result text that EvaluateTask shows for the first line. */
    public static String evaluate(String text) throws Exception {
        return evaluate(text, new RenderContext());
    }

    public static String evaluate(String text, RenderContext ctx) throws Exception {
        MathExpr root = parse(text);
        // setLevel runs on the parsed tree before normalize and again on its result before
        // printing, since the text is taken from the normalized tree.
        root.setLevel(ctx, 0);
        MathExpr normalized = root.normalize(ctx);
        normalized.setLevel(ctx, 0);
        return normalized.toText(ctx);
    }

    /** Token types and texts in the order the Lexer hands them to the parser, up to EOF. */
    private static List<String> tokens(String text) throws Exception {
        Lexer lexer = new Lexer(text);
        List<String> out = new ArrayList<String>();
        // Symbol id 0 ends the loop, so the EOF symbol itself never appears in the list; each
        // entry is type:text.
        for (Symbol symbol = lexer.next_token(); symbol.sym != 0; symbol = lexer.next_token()) {
            out.add(symbol.sym + ":" + symbol.value);
        }
        return out;
    }

    @Test
    public void arithmeticKeepsPrecedenceAndSigns() throws Exception {
        // * binds before +, while - and / group from the left (1 - 2 - 3 = -4, 8 / 2 / 2 = 2), and
        // 2^-3 = 1/8 = 0.125.
        assertEquals("7", evaluate("1+2*3"));
        assertEquals("0.125", evaluate("2^-3"));
        assertEquals("-4", evaluate("8/-2"));
        assertEquals("-5", evaluate("-(2+3)"));
        assertEquals("-4", evaluate("1-2-3"));
        assertEquals("2", evaluate("8/2/2"));
    }

    @Test
    public void implicitProducts() throws Exception {
        // Brackets next to a number or to each other multiply: (1 + 2)(3 + 4) = 21.
        assertEquals("14", evaluate("2(3+4)"));
        assertEquals("21", evaluate("(1+2)(3+4)"));
        assertEquals("9", evaluate("(1+2)3"));
        // a number before a name is a number with a unit; x makes EvaluateTask plot it
        assertEquals("2[x]", parsed("2x"));
    }

    @Test
    public void functionsWithOneAndTwoArguments() throws Exception {
        assertEquals("0.5", evaluate("sin(30)"));
        assertEquals("3", evaluate("log(8, 2)"));
        assertEquals("4", evaluate("sqrt(16)"));
        assertEquals("10", evaluate("nCr(5, 2)"));
    }

    @Test
    public void factorialPercentAndStrings() throws Exception {
        assertEquals("25", evaluate("4!+1"));
        // 10% counts as 0.1, so 200 * 10% = 20.
        assertEquals("20", evaluate("200*10%"));
        assertEquals("hello", evaluate("\"hello\""));
    }

    @Test
    public void equationsAndSystems() throws Exception {
        assertEquals("{2}", evaluate("x+1=3"));
        assertEquals("solve(x+y=3, x-y=1)", parsed("solve(x+y=3, x-y=1)"));
        assertEquals("{{-2, 2}, x=1}", evaluate("{x^2=4; x=1}"));
    }

    @Test
    public void vectorsAndMatrices() throws Exception {
        assertEquals("(1, 2, 3)", evaluate("[1, 2, 3]"));
        assertEquals("-2", evaluate("det([[1, 2],[3, 4]])"));
        // # is the cross product: (2·6 - 3·5, 3·4 - 1·6, 1·5 - 2·4) = (-3, 6, -3).
        assertEquals("(-3, 6, -3)", evaluate("[1, 2, 3] # [4, 5, 6]"));
        // A name directly before brackets parses as a WrappedTerm rather than a product.
        assertTrue(parse("m[1, 2]") instanceof WrappedTerm);
    }

    @Test
    public void unitsAndConversions() throws Exception {
        assertEquals("convert(5[km], m)", parsed("5[km] in [m]"));
        assertTrue(((FunctionNode) parse("5[km] in [m]")).args.get(1) instanceof UnitValue);
        assertEquals("convert(5[((km)/(h))], ((m)/(s)))", parsed("5[km/h] in [m/s]"));
        assertEquals("convert(3[(m)^2], (cm)^2)", parsed("3[m^2] in [cm^2]"));
        // Only the in after a blank becomes the conversion, so inch still works as a unit inside
        // brackets.
        assertEquals("convert(5[in], cm)", parsed("5[in] in [cm]"));
    }

    @Test
    public void basesAndBitOperators() throws Exception {
        assertEquals("256", evaluate("0xff + 1"));
        assertEquals("2", evaluate("6 and 3"));
        assertEquals("16", evaluate("1 lsh 4"));
        // the target base is a name that the renderers test for
        assertTrue(((FunctionNode) parse("255 in hex")).args.get(1) instanceof NamedTerm);
        assertEquals("convert(0xFF, dec)", parsed("0xff in dec"));
    }

    @Test
    public void modRangesAndLines() throws Exception {
        assertEquals("1", evaluate("7 mod 3"));
        assertEquals("3..5", evaluate("1+2__5"));
        assertEquals(2, parseLines("1+2;3+4").size());
        // evaluate reads only the first root, so the second line's 7 is not part of the result.
        assertEquals("3", evaluate("1+2;3+4"));
        assertEquals(1, parseLines("1+2;").size());
    }

    @Test
    public void syntaxErrorRecoversToErrorNode() throws Exception {
        // A chained power does not parse; the parser recovers with a TextExpr whose text is ERROR.
        assertTrue(parse("2^3^2") instanceof TextExpr);
        assertEquals("ERROR", evaluate("2^3^2"));
        assertTrue(parsed("3+*4").endsWith("ERROR"));
    }

    @Test
    public void lexerInsertsTimesAndNegAndPassesBlankAfterComma() throws Exception {
        // A * token of type 15 is inserted between ')' and '3' and between '3' and '(', which
        // turns (2)3(4) into a product.
        assertEquals(Arrays.asList("17:(", "11:2", "18:)", "15:*", "11:3", "15:*", "17:(", "11:4", "18:)"),
                tokens("(2)3(4)"));
        // A minus right after '/' comes back as type 40 rather than its single-character type 9,
        // so 8/-2 divides by a negative number.
        assertEquals(Arrays.asList("11:8", "12:/", "40:-", "11:2"), tokens("8/-2"));
        // The blank after a comma stays as a type-8 token, while the blanks around + do not
        // appear.
        assertEquals(Arrays.asList("32:f", "17:(", "11:1", "13:,", "8: ", "11:2", "18:)", "3:+", "11:3"),
                tokens("f(1, 2) + 3"));
    }

    @Test
    public void lexerClosesOpenBracesAndParensAtTheEnd() throws Exception {
        // The missing ')' is added at the end of input as a token of type 18.
        assertEquals(Arrays.asList("32:sin", "17:(", "11:3", "18:)"), tokens("sin(3"));
        assertEquals("{1, 2}", evaluate("{1, 2"));
    }

    @Test
    public void tokenizerKeywordsLiteralsAndComments() throws Exception {
        assertEquals(Arrays.asList("11:5", "19:[", "32:in", "20:]", "26:in", "19:[", "32:cm", "20:]"),
                tokens("5[in] in [cm]"));
        // 50% yields type 14 with the text 50, and oz.tr and sin_deg each stay one name token.
        assertEquals(Arrays.asList("21:[[", "11:0x1F", "22:__", "14:50", "25:xor", "16:mod", "32:oz.tr", "32:sin_deg"),
                tokens("[[0x1F__50% xor mod oz.tr sin_deg"));
        assertEquals(Arrays.asList("11:1.5e-3", "27:\"a b\"", "28:note"), tokens("1.5e-3 \"a b\" 'note"));
        // The comment after 3+4 counts as a second root.
        assertEquals(2, parseLines("3+4 'note").size());
    }
}
