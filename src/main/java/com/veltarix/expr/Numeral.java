/*
 * Holds a number as an unsigned decimal digit string plus a sign flag, and renders it as plain
 * text, LaTeX or HTML in base 10, 2 or 16. Text input goes through parse. It trims long fractions,
 * strips leading zeros and the minus, turns 0x and 0b literals into decimal digits with
 * toBaseDigits, and expands exponents through BigDecimal. toLatex and toHtml build on toPlainText,
 * then add digit-group separators or an exponent layout; the scientific flag switches base-10
 * output to DecimalFormat notation at ctx.precision. simplify, normalize and copyConfig rebuild a
 * fresh Numeral from digits and copy chosen settings back.
 */
package com.veltarix.expr;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Numeral extends MathExpr {
    boolean exact;
    /**
     * Magnitude only, with no minus sign. After parse it is a plain decimal string even for hex
     * and binary input; otherwise it is one of the markers INF or NaN.
     */
    public String digits;

    /**
     * Base used for output. 2 and 16 print with 0b or 0x prefixes; any other value takes the
     * decimal path.
     */
    public int base;

    /**
     * Base the literal was written in, set by parse from its 0x or 0b prefix. The renderers go by
     * base instead.
     */
    public int inputBase;
    public boolean radian;
    public boolean degree;
    /**
     * When true and base is 10, toLatex and toHtml replace the grouped digits with DecimalFormat
     * exponent notation.
     */
    public boolean scientific;
    /**
     * Text as parse saw it after trimming, before leading zeros and the sign are stripped. Percent
     * renders from it.
     */
    String source;

    public Numeral(double number) {
        this.exact = true;
        this.digits = "";
        this.base = 10;
        this.inputBase = 10;
        this.radian = false;
        this.degree = false;
        this.scientific = false;
        this.source = "";
        // Special values are stored as markers directly instead of being parsed. Negative infinity
        // keeps its minus in negative, since digits holds no sign.
        if (Double.isNaN(number)) {
            this.digits = "NaN";
            this.source = "NaN";
        } else if (number == Double.NEGATIVE_INFINITY) {
            this.digits = "INF";
            this.source = "INF";
            this.negative = true;
        } else if (Double.isInfinite(number)) {
            this.digits = "INF";
            this.source = "INF";
        } else {
            // Finite values go through their Double.toString text, such as 1.0E10, and toPlain
            // then expands the exponent into plain digits.
            parse(Double.toString(number));
        }
    }

    public Numeral(String number) {
        this.exact = true;
        this.digits = "";
        this.base = 10;
        this.inputBase = 10;
        this.radian = false;
        this.degree = false;
        this.scientific = false;
        this.source = "";
        parse(number);
    }

    // Pads to a multiple of four digits and separates the groups of four with non-breaking spaces.
    private String groupDigits(String text) {
        String value = text;
        while (length(value) % 4 != 0) {
            value = "0" + value;
        }
        int j = length(value) - 1;
        String result = "";
        int count2 = 0;
        while (j >= 0) {
            // Fires at count2 = 4, 8, ... and never before the first digit, because -1 % 4 is -1
            // in Java; e.g. "10110" is padded to "00010110" and returned as "0001&#160;0110".
            if ((count2 - 1) % 4 == 3) {
                result = "&#160;" + result;
            }
            result = value.charAt(j) + result;
            j--;
            count2++;
        }
        return result;
    }

    public static void discard(String message) {
    }

    @Override
    public MathExpr simplify() {
        // Re-parsing digits resets the sign, bases and source. The assignments after it restore
        // this object's sign, bases, degree, source, depth and scientific flag.
        Numeral result = new Numeral(this.digits);
        result.negative = this.negative;
        result.base = this.base;
        result.inputBase = this.inputBase;
        result.degree = this.degree;
        result.source = this.source;
        result.depth = this.depth;
        result.scientific = this.scientific;
        return result;
    }

    @Override
    public String toLatex(RenderContext ctx) {
        String result;
        if (this.digits.equals("INF")) {
            result = (this.negative ? "-" : "") + "\\infty";
        } else {
            String sign;
            String sign2;
            // Base 2 and 16 text arrives grouped with &#160; from groupDigits; in LaTeX each gap
            // becomes the thin space \,.
            String numText = toPlainText(ctx, true).replace("&#160;", "\\,");
            // Taken before any prefix is stripped; only the base-10 branch uses it.
            int pointIndex = lastIndexOf(numText, ".");
            // Strips the 0b or 0x prefix, keeps a leading minus as an operator, and sets the
            // digits with a bin or hex subscript.
            if (this.base == 2 && indexOf(numText, "0b") == 0) {
                sign = substringFrom(numText, 2);
                numText = "{" + sign + "}_{_{" + wrapFunction("bin") + "}} ";
            } else if (this.base == 2 && indexOf(numText, "-0b") == 0) {
                sign = "-";
                sign2 = substringFrom(numText, 3);
                numText = wrapOperator(sign) + "{" + sign2 + "}_{_{" + wrapFunction("bin") + "}} ";
            } else if (this.base == 16 && indexOf(numText, "0x") == 0) {
                sign = substringFrom(numText, 2);
                numText = "{" + sign + "}_{_{" + wrapFunction("hex") + "}} ";
            } else if (this.base == 16 && indexOf(numText, "-0x") == 0) {
                sign = "-";
                sign2 = substringFrom(numText, 3);
                numText = wrapOperator(sign) + "{" + sign2 + "}_{_{" + wrapFunction("hex") + "}} ";
            } else if (this.base == 10 && numText.indexOf("E") == -1 && numText.indexOf("e") == -1) {
                if (pointIndex > 0) {
                    for (int i = length(numText) - 1; i > pointIndex + 1; i--) {
                        char s = numText.charAt(i);
                        if (s != '0' && s != '1' && s != '2' && s != '3' && s != '4' && s != '5' && s != '6' && s != '7' && s != '8' && s != '9') {
                            break;
                        }
                        // Inserts before index i when i is 4, 7, 10 and so on places past the
                        // point, so 0.1234567 becomes 0.123\: \!456\: \!7. Working from the right
                        // keeps each insertion from shifting the indices still to visit.
                        if ((((i + 2) - pointIndex) % 3) == 0) {
                            numText = substringRange(numText, 0, i) + "\\: \\!" + substringFrom(numText, i);
                        }
                    }
                } else {
                    // Otherwise the integer grouping below starts from the end of the text.
                    pointIndex = length(numText);
                }
                int i2 = pointIndex - 1;
                int counter = 0;
                // Stops at index 1, or 2 after a minus, so no separator lands before the first
                // digit; one is inserted after every third digit counted left from the point, e.g.
                // 1234567 gives 1\,234\,567.
                while (i2 >= (numText.charAt(0) == '-' ? 2 : 1)) {
                    char s2 = numText.charAt(i2);
                    if (s2 != '0' && s2 != '1' && s2 != '2' && s2 != '3' && s2 != '4' && s2 != '5' && s2 != '6' && s2 != '7' && s2 != '8' && s2 != '9') {
                        break;
                    }
                    counter++;
                    if (counter == 3) {
                        numText = substringRange(numText, 0, i2) + "\\," + substringFrom(numText, i2);
                        counter = 0;
                    }
                    i2--;
                }
            }
            if (this.scientific && this.base == 10) {
                // Replaces the grouped text. The pattern is the first ctx.precision characters of
                // 0.### plus E0, so precision 6 gives 0.####E0 and 12345 formats as 1.2345E4, then
                // 1.2345e4. The comma swap covers locales whose DecimalFormat writes a decimal
                // comma.
                numText = new DecimalFormat("0.####################################################################################################".substring(0, ctx.precision) + "E0").format(new BigDecimal(signedText())).toString().replace(',', '.').replace('E', 'e');
            }
            // An e after the first character becomes a power of ten, e.g. 1.2345e4 renders as
            // 1.2345\times 10^{4}.
            if (this.base == 10 && !this.digits.equals("INF") && numText.indexOf("e") > 0) {
                numText = numText.replace("e", "\\times 10^{") + "}";
            }
            // The degree mark goes after the whole number, including any exponent.
            result = wrapText("\\mathtt{" + (this.degree ? numText + "^{\\circ}" : numText) + "}");
        }
        return result;
    }

    public String toPlainText(RenderContext ctx, boolean universal) {
        if (this.digits.equals("INF")) {
            // INF prints as a word picked by keepFirst, with a minus when negative is set.
            return (this.negative ? "-" : "") + keepFirst("Unendlich", "Infinity");
        }
        if (this.base == 2) {
            // Binary and hex output come from convertBase on truncateInt(digits). With universal
            // true they are padded and grouped for the markup renderers; toText passes false and
            // gets them ungrouped.
            String decimal = convertBase(ctx, truncateInt(this.digits), "2");
            if (universal) {
                decimal = groupDigits(decimal);
            }
            return (this.negative ? "-" : "") + "0b" + decimal;
        } else if (this.base == 16) {
            String decimal2 = convertBase(ctx, truncateInt(this.digits), "16");
            if (universal) {
                decimal2 = groupDigits(decimal2);
            }
            return (this.negative ? "-" : "") + "0x" + decimal2;
        } else {
            // Zero never prints as -0, because the minus is skipped when digits compares equal to
            // 0.
            return ((compare(ctx, this.digits, "0") == 0 || !this.negative) ? "" : "-") + formatNumber(ctx, this.digits);
        }
    }

    @Override
    public String toHtml(RenderContext ctx) {
        String numText;
        // A percent shows its toText, e.g. 12.5%, and skips the grouping below.
        if (this instanceof Percent) {
            numText = "<b>" + toText(ctx) + "</b>";
        } else {
            numText = toPlainText(ctx, true);
            int pointIndex = lastIndexOf(numText, ".");
            // Same prefix handling as toLatex, with the base shown in a bin or hex sub element.
            if (this.base == 2 && indexOf(numText, "0b") == 0) {
                numText = substringFrom(numText, 2) + "<sub class=\"base\">bin</sub> ";
            } else if (this.base == 2 && indexOf(numText, "-0b") == 0) {
                numText = "-" + substringFrom(numText, 3) + "<sub class=\"base\">bin</sub> ";
            } else if (this.base == 16 && indexOf(numText, "0x") == 0) {
                numText = substringFrom(numText, 2) + "<sub class=\"base\">hex</sub> ";
            } else if (this.base == 16 && indexOf(numText, "-0x") == 0) {
                numText = "-" + substringFrom(numText, 3) + "<sub class=\"base\">hex</sub> ";
            } else if (this.base == 10 && numText.indexOf("E") == -1 && numText.indexOf("e") == -1) {
                if (pointIndex > 0) {
                    for (int i = length(numText) - 1; i > pointIndex + 1; i--) {
                        char s = numText.charAt(i);
                        if (s != '0' && s != '1' && s != '2' && s != '3' && s != '4' && s != '5' && s != '6' && s != '7' && s != '8' && s != '9') {
                            break;
                        }
                        if ((((i + 2) - pointIndex) % 3) == 0) {
                            // Same grouping as toLatex, with a thin space in place of the
                            // LaTeX gaps.
                            numText = substringRange(numText, 0, i) + "<g>&#8201;</g>" + substringFrom(numText, i);
                        }
                    }
                } else {
                    pointIndex = length(numText);
                }
                int counter = 0;
                int i2 = pointIndex - 1;
                while (i2 >= (numText.charAt(0) == '-' ? 2 : 1)) {
                    char s2 = numText.charAt(i2);
                    if (s2 != '0' && s2 != '1' && s2 != '2' && s2 != '3' && s2 != '4' && s2 != '5' && s2 != '6' && s2 != '7' && s2 != '8' && s2 != '9') {
                        break;
                    }
                    counter++;
                    if (counter == 3) {
                        numText = substringRange(numText, 0, i2) + "<g>&#8201;</g>" + substringFrom(numText, i2);
                        counter = 0;
                    }
                    i2--;
                }
            }
            if (this.scientific && this.base == 10) {
                numText = new DecimalFormat("0.####################################################################################################".substring(0, ctx.precision) + "E0").format(new BigDecimal(signedText())).toString().replace(',', '.').replace('E', 'e');
            }
            if (this.base == 10 && !this.digits.equals("INF") && numText.indexOf("e") > 0) {
                // The mantissa and the ×10 stay in the outer bold. The exponent goes into the top
                // cell of a two-row powtable whose lower cell holds a placeholder 0, so 1.2345e4
                // puts 4 in that top cell.
                numText = numText.replace("</b>", "").replace("e", "&times;10</b><table class=\"powtable\"><tbody><tr><td class=\"powexp\"><b>") + "</b></td></tr><tr><td class=\"powdummy\"><b>0</b></td></tr></tbody></table>";
            }
            numText = "<b>" + (this.degree ? numText + "&#176;" : numText) + "</b>";
        }
        return numText;
    }

    @Override
    public MathExpr normalize(RenderContext ctx) {
        // A true checkLoop result ends normalization with a LoopError.
        if (ctx.checkLoop(this)) {
            return new LoopError();
        }
        // copyConfig re-parses digits and carries over only base, inputBase and sign. Degree,
        // scientific and source come from the fresh parse instead of from this.
        Numeral simplified = copyConfig();
        if (equalsAny(simplified.digits, "inf", "INF", "Infinity")) {
            InfinityTerm result = new InfinityTerm();
            result.negative = this.negative;
            return result;
        } else if (simplified.digits.equals("NaN")) {
            ErrorExpr result2 = new ErrorExpr("NotANumber");
            result2.negative = this.negative;
            return result2;
        } else if (this.digits.length() > 2000) {
            return this.negative ? negate(new InfinityTerm()) : new InfinityTerm();
        } else {
            // parse sets negative afresh from the text. A copy whose digits compare below zero
            // therefore takes its sign from them instead of from this.
            if (compare(ctx, this.digits, "0") < 0) {
                simplified.parse(simplified.digits);
            }
            return simplified;
        }
    }

    public String signedText() {
        // Magnitude with its minus restored. The scientific renderers feed it to BigDecimal, and
        // Percent feeds it to multiplyChecked.
        return this.negative ? "-" + this.digits : this.digits;
    }

    @Override
    public String toText(RenderContext ctx) {
        return toPlainText(ctx, false);
    }

    public double toDouble() {
        return parseDouble(this.negative ? "-" + this.digits : this.digits);
    }

    public Numeral copyConfig() {
        Numeral copy = new Numeral(this.digits);
        copy.base = this.base;
        copy.inputBase = this.inputBase;
        copy.negative = this.negative;
        return copy;
    }

    public MathExpr toFraction() {
        MathExpr result = this;
        try {
            // Parses the magnitude only. A marker such as INF makes Double.parseDouble throw, and
            // the catch then returns this unchanged.
            double val = Double.parseDouble(this.digits);
            int[] frac = FractionApprox.approximate(val);
            // A result is tried only when it has two parts, a denominator other than 0 or 1, and
            // both parts at most 10000.
            if (frac.length == 2 && frac[1] != 0 && frac[1] != 1 && frac[1] <= 10000 && frac[0] <= 10000) {
                Fraction f = new Fraction(listOf(new Numeral(Long.toString(frac[0])), new Numeral(Long.toString(frac[1]))));
                if (this.negative) {
                    // Flips the fraction's sign for a negative number, whatever sign Fraction
                    // starts with.
                    f.negative = f.negative ? false : true;
                }
                // Accepts the fraction only if it differs from digits by less than one millionth.
                // For 0.333333333 and 1/3 the difference 0.000000000333… truncates to 0.000000 and
                // matches; for 0.3334 it truncates to -0.000066 and is rejected.
                boolean match = new BigDecimal(Long.toString(frac[0])).divide(new BigDecimal(Long.toString(frac[1])), 32, RoundingMode.HALF_UP).subtract(new BigDecimal(this.digits)).setScale(6, RoundingMode.DOWN).compareTo(new BigDecimal(0)) == 0;
                if (match) {
                    result = f;
                }
            }
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    public String toBaseDigits(RenderContext ctx, String value, String baseText) {
        // Bases outside 2 to 256 return the input unchanged. Inside that range only 16 and 2 are
        // converted; any other base returns the current digits field rather than value.
        int base = parseInt(baseText);
        if (base < 2 || base > 256) {
            return value;
        }
        if (base == 16) {
            String raw = value;
            if (raw.indexOf("0x") == 0) {
                raw = raw.substring(2);
            }
            String value2 = "0";
            int j = 0;
            // Reads hex digits from the right, adding digit × 16^j with j counting from 0 through
            // the string arithmetic helpers, e.g. 0x1F gives 15 + 1×16 = 31.
            for (int i = raw.length() - 1; i >= 0; i--) {
                char s = raw.charAt(i);
                if (s >= '0' && s <= '9') {
                    s = (char) (s - '0');
                } else if (s >= 'a' && s <= 'f') {
                    s = (char) ((s + 10) - 'a');
                } else if (s < 'A' || s > 'F') {
                    // Any character that is not a hex digit ends the conversion and returns the
                    // text with its prefix removed.
                    return raw;
                } else {
                    s = (char) ((s + 10) - 'A');
                }
                value2 = add(ctx, value2, multiplyChecked(ctx, Integer.toString((int) s), power(ctx, "16", Integer.toString(j))));
                j++;
            }
            return value2;
        } else if (base != 2) {
            return this.digits;
        } else {
            String raw2 = value;
            if (raw2.indexOf("0b") == 0) {
                raw2 = raw2.substring(2);
            }
            int j2 = 0;
            String value3 = "0";
            int i2 = raw2.length() - 1;
            // Same scheme for base 2, e.g. 0b101 gives 1 + 0 + 4 = 5. A digit other than 0 or 1
            // returns the unprefixed text.
            while (i2 >= 0) {
                char s2 = raw2.charAt(i2);
                if (s2 < '0' || s2 > '1') {
                    return raw2;
                }
                value3 = add(ctx, value3, multiplyChecked(ctx, Integer.toString((int) ((char) (s2 - '0'))), power(ctx, "2", Integer.toString(j2))));
                i2--;
                j2++;
            }
            return value3;
        }
    }

    public String toPlain(String value) {
        // BigDecimal expands an exponent, e.g. 1.5e3 becomes 1500, and throws
        // NumberFormatException on text it cannot read.
        BigDecimal bd = new BigDecimal(value);
        return bd.toPlainString();
    }

    public void parse(String number) {
        String text;
        // A fresh default context serves only the base conversions below.
        RenderContext ctx = new RenderContext();
        String text2 = number;
        int i = text2.indexOf(".");
        // Keep at most 64 fractional digits
        if (i >= 0 && text2.length() - i - 1 > 64) {
            text2 = text2.substring(0, i + 64 + 1);
        }
        // Text longer than bufferSize is replaced by the INF marker.
        if (length(text2) > bufferSize) {
            text2 = "INF";
        }
        // A trailing point is dropped, so 12. parses as 12.
        if (text2.length() > 0 && text2.charAt(text2.length() - 1) == '.') {
            text2 = text2.substring(0, text2.length() - 1);
        }
        // Only a lowercase e after the first character sets scientific. The check runs before E is
        // lowercased below.
        if (text2.indexOf("e") > 0) {
            this.scientific = true;
        }
        // Hex text keeps its case, since E is a hex digit there.
        if (!text2.contains("0x")) {
            text2 = text2.replace("E", "e");
        }
        this.source = text2;
        // An empty string is parsed as 0.
        String cleaned = passThrough(text2.equals("") ? "0" : text2);
        int len = length(cleaned);
        int counter = 0;
        int j = 0;
        // Count leading zeros that are followed by another digit
        while (j < len - 1) {
            if (cleaned.charAt(j) != '0') {
                break;
            }
            char v = cleaned.charAt(j + 1);
            if (v == '0') {
                counter++;
            } else {
                if (v != '1' && v != '2' && v != '3' && v != '4' && v != '5' && v != '6' && v != '7' && v != '8' && v != '9') {
                    break;
                }
                counter++;
            }
            j++;
        }
        // Drops the counted zeros, so 007 becomes 7. In 0.5 and 0x1F the scan stops at the point
        // or the x, so their zero stays.
        if (counter > 0) {
            cleaned = substringFrom(cleaned, counter);
        }
        // The minus moves into negative so digits holds only the magnitude. The zero scan stops at
        // a minus, so -007 reaches toPlain with its zeros, and BigDecimal drops them there.
        if (indexOf(cleaned, "-") == 0) {
            this.negative = true;
            cleaned = substringFrom(cleaned, 1);
        } else {
            this.negative = false;
        }
        // Hex and binary literals are stored as decimal digits, with base and inputBase recording
        // the prefix.
        if (indexOf(cleaned, "0x") == 0) {
            text = cleaned;
            this.digits = toBaseDigits(ctx, text, "16");
            this.inputBase = 16;
            this.base = 16;
        } else if (indexOf(cleaned, "0b") == 0) {
            text = cleaned;
            this.digits = toBaseDigits(ctx, text, "2");
            this.inputBase = 2;
            this.base = 2;
        } else {
            text = cleaned;
            this.digits = text;
            // The INF marker skips toPlain, which could not read it.
            if (!text.equals("INF")) {
                this.digits = toPlain(this.digits);
            }
        }
        if (length(this.digits) > bufferSize) {
        }
    }
}
