/*
 * Holds an identifier and decides by its spelling how it renders and what it normalizes to.
 * toLatex and toHtml match fixed spellings (function names, base suffixes, infinity words, pi,
 * some Greek letters, the imaginary unit) and otherwise print a generic identifier. normalize
 * resolves the name in order: base suffix, imaginary unit, infinity, built-in pi or e, a variable
 * in ctx.variables, letter-digit shorthand, and finally an unknown-identifier error. The term's
 * sign is applied to whatever the name resolves to.
 */
package com.veltarix.expr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An identifier that may be a constant, function name, base suffix, infinity or imaginary unit, or
 * a variable resolved through ctx.variables on normalize.
 */
public class NamedTerm extends MathExpr {
    /**
     * Most checks compare the name as given; function names, infinity words, "error" and variable
     * lookups compare its lowercase form.
     */
    public String name = "";

    public NamedTerm(String name) {
        this.name = name;
    }

    @Override
    public MathExpr simplify() {
        // Builds a new term with the same name, sign and depth, so normalize can clear the copy's
        // sign for the error without changing this term.
        NamedTerm nt = new NamedTerm(this.name);
        nt.negative = this.negative;
        nt.depth = this.depth;
        return nt;
    }

    @Override
    public String toLatex(RenderContext ctx) {
        String result = "";
        String actName = this.name.toLowerCase();
        // The three function branches give the same output: the name and an opening \left(, with
        // no argument or closing bracket.
        if (equalsAny(actName, "ln", "log", "lg", "sin", "cos", "tan")) {
            result = (this.negative ? wrapOperator("-") : "") + wrapFunction(this.name) + "\\left(";
        } else if (equalsAny(actName, "asin", "acos", "atan")) {
            result = (this.negative ? wrapOperator("-") : "") + wrapFunction(this.name) + "\\left(";
        } else if (equalsAny(actName, "ncr", "npr", "cot", "sec", "csc")) {
            result = (this.negative ? wrapOperator("-") : "") + wrapFunction(this.name) + "\\left(";
        } else if (sameAs(this.name, "i")) {
            MathExpr eterm = new Exponential("1", new UnitValue("i"));;
            eterm.negative = this.negative;
            return eterm.toLatex(ctx);
        } else if (equalsAny(this.name, "dec", "bin", "hex")) {
            // Base suffixes and the constants below get a plain "-" instead of the
            // wrapOperator("-") used for functions and generic names.
            result = (this.negative ? "-" : "") + "_{" + wrapIdent(this.name) + "}";
        } else if (equalsAny(actName, "inf", "infinity", "unendlich")) {
            result = (this.negative ? "-" : "") + wrapIdent("\\infty");
        } else if (equalsAny(this.name, "pi", "Pi", "PI")) {
            result = (this.negative ? "-" : "")
                    + wrapIdent("\\pi");
        } else if (equalsEither(this.name, "Alpha", "alpha")) {
            result = (this.negative ? "-" : "")
                    + wrapIdent("\\alpha");
        } else if (equalsEither(this.name, "Beta", "beta")) {
            result = (this.negative ? "-" : "")
                    + wrapIdent("\\beta");
        } else if (equalsEither(this.name, "Gamma", "gamma")) {
            result = (this.negative ? "-" : "")
                    + wrapIdent("\\gamma");
        } else if (equalsEither(this.name, "sqr", "sqrt")) {
            // Square and cube roots emit an empty root; the radicand is not part of this term.
            result = (this.negative ? wrapOperator("-") : "") + wrapFunction("\\sqrt{}");
        } else if (equalsEither(this.name, "sqr3", "sqrt3")) {
            result = (this.negative ? wrapOperator("-") : "") + wrapFunction("\\sqrt[3]{}");
        } else {
            // Every other name, including "e", goes through wrapIdent as written.
            result = (this.negative ? wrapOperator("-") : "") + wrapIdent(this.name);
        }
        return result;
    }

    @Override
    public String toHtml(RenderContext ctx) {
        String result = "";
        // HTML covers fewer names than toLatex: functions, Greek letters and roots fall to the
        // generic ident span.
        if (sameAs(this.name, "i")) {
            MathExpr eterm = new Exponential("1", new UnitValue("i"));
            eterm.negative = this.negative;
            return eterm.toHtml(ctx);
        } else if (equalsAny(name, "dec", "bin", "hex")) {
            result = (this.negative ? "-" : "") + "<sub class=\"base\">" + this.name + "</sub>";
        } else if (equalsAny(name.toLowerCase(), "inf", "infinity", "unendlich")) {
            result = (this.negative ? "-" : "") + "&#8734;";
        } else if (equalsAny(name, "pi", "Pi", "PI")) {
            result = (this.negative ? "-" : "") + "<span class=\"pi\">&#960;</span>";
        } else {
            result = (this.negative ? "-" : "") + "<span class=\"ident\">" + this.name + "</span>";
        }
        return result;
    }

    @Override
    public MathExpr normalize(RenderContext ctx) {
        MathExpr result = this;
        // Base suffixes return this term itself, sign included, because the sign flip at the end
        // sits only in the last branch.
        if (equalsAny(this.name, "dec", "bin", "hex")) {
            // base suffixes stay as they are
            ;
        } else if (sameAs(this.name, "i")) {
            // The sign is copied onto the Exponential directly and not flipped again.
            result = new Exponential("1", new UnitValue("i"));
            result.negative = this.negative;
        } else {
            if (equalsAny(name.toLowerCase(), "inf", "infinity", "unendlich")) {
                // Infinity words resolve to an InfinityTerm whose negative flag is then set by the
                // flip below.
                result = new InfinityTerm();
            } else {
                MathExpr constant = null;
                if (equalsAny(this.name, "pi", "Pi", "PI")) {
                    constant = new Numeral("3.1415926535897932384626433832795028841971693993751058209749445923078164062862089986280348253421170679");
                } else if (equalsEither(this.name, "e", "E")) {
                    constant = new Numeral("2.7182818284590452353602874713526624977572470936999595749669676277240766303535475945713821785251664274");
                }
                // A lowercase match on "error" yields TextExpr("ERROR"). Otherwise result is the
                // pi or e constant, or null for any other name.
                if (this.sameAs(name.toLowerCase(), "error")) {
                	result = new TextExpr("ERROR");
                } else {
                	result = constant;
                }
                // Variable names are looked up lowercase, so "X" and "x" read the same entry.
                if (ctx.variables.containsKey(this.name.toLowerCase())) {
                    // A variable wins over pi, e and "error", and its stored value passes through
                    // simplify before use.
                    result = ((MathExpr)ctx.variables.get(this.name.toLowerCase())).simplify();
                }
                else {
                	try {
                    	// Shorthand examples: "sin30" becomes sin(30), "log100" becomes log(100),
                    	// "pi2" becomes Product(pi, 2). lg maps to "log", ln stays "ln". find() accepts
                    	// the pattern anywhere in the name, and the shorthand is tried only when
                    	// no variable of that name is set.
                    	Pattern pattern = Pattern.compile("([a-zA-Z]+)([0-9]+)");
                    	Matcher matcher = pattern.matcher(this.name);
                        // Example: "x2" matches with actName "x", which no branch handles, so
                        // result stays null and becomes an unknown-identifier error, while "sinh5"
                        // becomes sinh(5).
                        if (matcher.find() && matcher.groupCount() == 2) { // groups start from 1
                        	String actName = matcher.group(1).toString().toLowerCase();
                        	String actValue = matcher.group(2).toString();
                        	if (equalsEither(actName, "pi", "e")) {
                        		// The Product holds a new NamedTerm and a Numeral, neither of them
                        		// normalized here.
                        		result = new Product(MathExpr.listOf(new NamedTerm(actName), new Numeral(actValue)));
                        	}
                        	else if (equalsAny(actName, "lg", "log", "ln")) {
                        		result = new FunctionNode(sameAs(actName, "ln") ? "ln" : "log", MathExpr.singletonList(new Numeral(actValue)));
                        	}
                        	else if (equalsAny(actName, "sqrt", "sqr", "root", "radic")) {
                        		result = new FunctionNode("sqrt", MathExpr.singletonList(new Numeral(actValue)));
                        	}
                        	else if (equalsAny(actName, "sin", "cos", "tan", "asin", "acos", "atan")) {
                        		result = new FunctionNode(actName, MathExpr.singletonList(new Numeral(actValue)));
                        	}
                        	else if (equalsAny(actName, "sinh", "cosh", "tanh", "asinh", "acosh", "atanh")) {
                        		result = new FunctionNode(actName, MathExpr.singletonList(new Numeral(actValue)));
                        	}
                        	else if (equalsAny(actName, "cot", "csc", "sec")) {
                        		result = new FunctionNode(actName, MathExpr.singletonList(new Numeral(actValue)));
                        	}
                        	else if (sameAs(actName, "exp")) {
                        		result = new FunctionNode(actName, MathExpr.singletonList(new Numeral(actValue)));
                        	}
                        }
                    } catch (Exception e) {};
                }
                // Null here means no constant, variable or shorthand applied.
                if (result == null) {
                    // unknown identifier
                    MathExpr cm = simplify();
                    cm.negative = false;
                    result = new UnknownIdentifierError(ctx, cm);
                }
            }

            // Toggles rather than sets, so a negative term whose variable value is already
            // negative ends up positive.
            if (this.negative) {
                result.negative = !result.negative;
            }
        }
        return result;
    }

    /**
     * True only for the pi and e spellings. It ignores ctx.variables, although normalize lets a
     * variable override these names.
     */
    public boolean isConstant() {
        return (equalsAny(this.name, "pi", "Pi", "PI") || equalsEither(this.name, "e", "E"));
    }

    @Override
    public String toText(RenderContext ctx) {
        // Plain text keeps the raw name, without the symbol mapping done by toLatex and toHtml.
        return (this.negative ? "-" : "") + this.name;
    }
}
