/*
 * Models a base raised to an exponent, kept as a two-entry operand list that every method reads by
 * position. normalize first normalizes both operands, then picks a rewrite from the base and
 * exponent types: repeated products for integer powers, transpose or inverse for matrices, numeric
 * evaluation for two numerals, a polar-style expansion for a special exponent, or a "unit error"
 * wrapper. toLatex and toText render the same tree, choosing parentheses from the operand types,
 * labels and sign. The sign lives in the negative flag, and each rewrite carries it into its
 * result.
 */
package com.veltarix.expr;

import java.util.ArrayList;

public class PowerExpr extends MathExpr {

  /**
   * Index 0 is the base and index 1 the exponent; the constructor adds exactly these two, and
   * every method reads them with get(0) and get(1).
   */
  ArrayList operands = new ArrayList();
  
  public PowerExpr(MathExpr first, MathExpr second) {
    operands.add(first);
    operands.add(second);
  }

  /**
   * Flattens the tree in pre-order: this node, then the base subtree, then the exponent subtree.
   * The returned size counts entries already in the buffer, so it is a running total, not this
   * subtree's size.
   */
  public int addTo(ArrayList buffer) {
    buffer.add(this);
    for(MathExpr expr : (ArrayList <MathExpr>)operands) {
      expr.addTo(buffer);
    }
    return buffer.size();
  }

  /**
   * Builds a new node from simplified copies of both operands and copies the sign and depth.
   */
  public MathExpr simplify() {
    PowerExpr expr = new PowerExpr(((MathExpr)operands.get(0)).simplify(), ((MathExpr)operands.get(1)).simplify());
    expr.negative = negative;
    expr.depth = depth;
    return expr;
  }

  /**
   * For a base x and exponent 2 the output has the form "{x}^{2}". The base, the exponent and the
   * whole power are wrapped separately, so each part's parentheses are decided on its own.
   */
  public String toLatex(RenderContext context) {
    PowerExpr power = this;
    MathExpr base = (MathExpr)power.operands.get(0);
    MathExpr exponentExpr = (MathExpr)power.operands.get(1);
    String baseLatex;
    baseLatex = base.toLatex(context);
    String leftBracket = "";
    String rightBracket = "";
    // A labelled base is left unwrapped here. An unlabelled base is parenthesised if it is a
    // Exponential, a negative Numeral or NamedTerm, or any type outside the plain-atom list below.
    if (base.label == null) {
      if ((base instanceof Exponential)) {
        baseLatex = "{\\left(" + baseLatex + "\\right)}";
      } else if (((base instanceof Numeral)) && (base.negative)) {
        baseLatex = "{\\left(" + baseLatex + "\\right)}";
      } else if (((base instanceof NamedTerm)) && (base.negative)) {
        baseLatex = "{\\left(" + baseLatex + "\\right)}";
      } else if ((!(base instanceof Vector)) && (!(base instanceof Matrix)) && (!(base instanceof NamedTerm)) && (!(base instanceof Numeral))  && (!(base instanceof UnitValue)) && (!(base instanceof FunctionNode))) {
        baseLatex = "{\\left(" + baseLatex + "\\right)}";
      }
    }
    // These sign parentheses keep "-" from reading as part of the base. A recognised label below
    // replaces them with its own bracket pair.
    if (power.negative) {
      leftBracket = "\\left(";
      rightBracket = "\\right)";
    }
    // Only the labels "()", "[]" and "{}" change the brackets. Any other label keeps whatever the
    // sign check chose.
    if (power.label != null) {
      if (power.label.equals("()")) {
        leftBracket = "\\left(";
        rightBracket = "\\right)";
      } else if (power.label.equals("[]")) {
        leftBracket = "\\left[";
        rightBracket = "\\right]";
      } else if (power.label.equals("{}")) {
        leftBracket = "\\left\\{";
        rightBracket = "\\right\\}";
      }
    }
    String expText = exponentExpr.toLatex(context);
    boolean useSpace = exponentExpr instanceof Exponential;

    // A FunctionNode base gets a thin space "\," at the start of the exponent group. For a
    // negative power with label "[]" the result is wrapOperator("-") followed by
    // "\left[{…}^{…}\right]".
    return (power.negative ? wrapOperator("-") : "") + leftBracket + "{" + baseLatex + "}^" + "{" + (base instanceof FunctionNode ? "\\," : "") + expText + "}" + rightBracket;
  }
  
  
  /**
   * Each operand is set one level deeper than this node, so a root at level 0 puts its base and
   * exponent at level 1. maxDepth is raised whenever a deeper level is reached.
   */
  public void setLevel(RenderContext context, int lvl) {
    depth = lvl;
    if (lvl > maxDepth) {
      maxDepth = lvl;
    }

    for(MathExpr expr : (ArrayList<MathExpr>)operands) {
      expr.setLevel(context, lvl + 1);
    }
  }
  
  /**
   * Each call counts against the context's shared loop counter, so deep or repeated normalization
   * can end in a LoopError. Both operands are normalized before any case is chosen, and every
   * later test looks at these normalized values unless it reads operands.get(1) directly.
   */
  public MathExpr normalize(RenderContext context) {
    if (context.checkLoop(this)) {
      return new LoopError();
    } else {
      MathExpr left = ((MathExpr)operands.get(0)).normalize(context);
      MathExpr right = ((MathExpr)operands.get(1)).normalize(context);
      MathExpr expr = null;
      // A Matrix or Vector base with a non-negative Numeral exponent is expanded only if the
      // exponent's text equals its truncated integer form. A non-integer exponent such as 2.5
      // skips this block and falls through to the cases below.
      if (((left instanceof Matrix) || (left instanceof Vector)) && ((right instanceof Numeral) && (!right.negative))) {
        Numeral num = (Numeral)right;
        String text = num.signedText();
        if (compare(context, text, truncateInt(text)) == 0) {
          int power = (int)num.toDouble();
          // Powers from 1 to 23 are expanded. Any other integer, such as 0 or 30, is kept as a
          // PowerExpr of the normalized operands.
          if (power >= 1 && power <= 23) {
            MathExpr result = left;
  
            // The loop runs power−1 times, each time multiplying by a fresh simplified copy of the
            // base. For power 3, c takes the values 1 and 0, which gives Product(Product(left,
            // left′), left′). Power 1 skips the loop and normalizes the base alone.
            for(int c = power - 2; c >= 0; --c) {
              result = new Product(listOf(result, left.simplify()));
            }
  
            expr = result.normalize(context);
          } else {
            expr = new PowerExpr(left, right);
          }
  
          // This branch flips the flag, whereas the Exponential and Sum expansions below wrap the
          // result with negate().
          if (this.negative) {
            expr.negative = !expr.negative;
          }
  
          return expr;
        }
      }
  
      if (!(left instanceof Sum)) {
        if ((left instanceof Numeral) && ((right instanceof Exponential)) && (((Exponential)right).operand instanceof UnitValue) && (equalsAny(((UnitValue)((Exponential)right).operand).input, "i", "j", "I", "J"))) {
          MathExpr abs = new FunctionNode("abs", singletonList(left));
          MathExpr arg = new FunctionNode("arg", singletonList(left));
          MathExpr n = new FunctionNode("re", singletonList(right));
          MathExpr phi = new FunctionNode("im", singletonList(right));
          MathExpr part1 = new PowerExpr(abs, n);
          MathExpr part2 = new FunctionNode("exp", singletonList(new Product(listOf(negate(phi.simplify()), arg))));
          MathExpr angle = new Sum(listOf(new Product(listOf(n, arg)), new Product(listOf(phi, new FunctionNode("ln", singletonList(abs))))));
          MathExpr realPart = new Product(listOf(part1, part2));
          MathExpr cosPart = new FunctionNode("cos", singletonList(angle));
          MathExpr sinPart = new FunctionNode("sin", singletonList(angle));
          MathExpr part4 = new Product(listOf(realPart, cosPart));
          MathExpr part5 = new Product(listOf(realPart, sinPart));
          // A fresh context keeps the expansion symbolic and starts its own loop counter at zero.
          // Only decimalPlaces is carried over.
          RenderContext context2 = new RenderContext();
          context2.radianMode = true;
          context2.decimalPlaces = context.decimalPlaces;
          // The sign of this node is not applied in this branch; the expansion goes on to the
          // shared sign step at the end of the method.
          expr = (new Sum(listOf(part4, new Product(listOf(part5, new Exponential("1", new UnitValue("i"))))))).normalize(context2);
        } else if (left instanceof Exponential) {
          if (right instanceof Numeral) {
            Numeral num = (Numeral)right;
            String text = num.signedText();
            if (Math.round(Double.parseDouble(text)) == Double.parseDouble(text)) {
              long power = (long)Double.parseDouble(text);
              if (power >= 1L && power <= 12L) {
                MathExpr result = left.simplify();
  
                // The loop runs power−1 times, starting from one simplified copy. For power 2 this
                // gives Product(left′, left′).
                for(int c = 1; (long)c < power; ++c) {
                  result = new Product(listOf(result, left.simplify()));
                }
  
                expr = result.normalize(context);
                if (this.negative) {
                  expr = negate(expr);
                }
  
                return expr;
              }
            }
          }
  
          MathExpr result = new PowerExpr(left, right);
          if (this.negative) {
            result = negate(result);
          }
  
          return new ErrorExpr("unit error", result);
        } else if (left instanceof Matrix && operands.get(1) instanceof NamedTerm && ((NamedTerm)operands.get(1)).name.toLowerCase().equals("t")) {
          expr = ((Matrix)left).transpose(context);
        } else if (left instanceof Matrix && operands.get(1) instanceof Numeral && ((MathExpr)operands.get(1)).negative) {
          // A Matrix with a negative numeral exponent is inverted only when the digits compare
          // equal to "1". Otherwise expr stays null and the power is kept.
          Numeral _num = (Numeral)operands.get(1);
          if (compare(context, _num.digits, "1")==0) {
            MathExpr _expr = ((Matrix)left).inverse(context, ((Matrix)left));
            expr = _expr.normalize(context);
          }
        } else if (left instanceof Vector && operands.get(1) instanceof NamedTerm && ((NamedTerm)operands.get(1)).name.toLowerCase().equals("t")) {
          expr = ((Vector)left).toMatrix(context);
        } else if ((left instanceof Numeral) && ((right instanceof Numeral))) {
          Numeral _left = (Numeral) left;
          Numeral _right = (Numeral) right;
          String str = power(context, _left.signedText(), _right.signedText());
          if (str.equals("indeterminante")) {
            expr = new IndeterminateTerm(context, new PowerExpr(left, right));
          } else if (str.equals("NaN")) {
            expr = new ErrorExpr("not real", new PowerExpr(left, right));
          } else {
            Numeral result = new Numeral(str);
            expr = result.normalize(context);
          }
        }
      } else {
        // A Sum base follows the same rule as an Exponential base. For example, (a+b)^2 becomes
        // Product(a+b, a+b), normalized. A non-integer exponent, or one outside 1 to 12, yields a
        // "unit error".
        if ((right instanceof Numeral)) {
          Numeral num = (Numeral)right;
          String text = num.signedText();
          if (Math.round(Double.parseDouble(text)) == Double.parseDouble(text)) {
            long power = (long)Double.parseDouble(text);
            if (power >= 1L && power <= 12L) {
              MathExpr result = left.simplify();
  
              for(int c = 1; (long)c < power; ++c) {
                result = new Product(listOf(result, left.simplify()));
              }
  
              expr = result.normalize(context);
              if (this.negative) {
                expr = negate(expr);
              }
  
              return expr;
            }
          }
        }
  
        MathExpr result = new PowerExpr(left, right);
        if (this.negative) {
          result = negate(result);
        }
  
        return new ErrorExpr("unit error", result);
      }
  
      // Bases matched by no branch keep a PowerExpr of the normalized operands. Examples are a
      // NamedTerm base, or a Matrix whose negative exponent's digits are not 1.
      if (expr == null) {
        expr = new PowerExpr(left, right);
      }
  
      // Flipping the flag, rather than calling negate(), lets a result that is already negative
      // turn positive. For example, −(−2)^3 evaluated to −8 becomes 8.
      if (this.negative) {
        expr.negative = !expr.negative;
      }
  
      return expr;
    }
  }

  /**
   * For a NamedTerm x and a Numeral 2 this yields "x^2". A negative power yields "-(x^2)", because
   * the sign parentheses wrap the whole power.
   */
  public String toText(RenderContext context) {
    MathExpr left = (MathExpr)operands.get(0);
    MathExpr right = (MathExpr)operands.get(1);
    String leftText = left.toText(context);
    String rightText = right.toText(context);

    // First pass: any base other than a NamedTerm, Numeral or Exponential is parenthesised before
    // the label rules below run, unless those rules parenthesise it (an unlabelled compound base).
    if (!(left instanceof NamedTerm) && !(left instanceof Numeral) && !(left instanceof Exponential)
        && (left.label != null || left instanceof Vector || left instanceof Matrix || left instanceof UnitValue || left instanceof FunctionNode)) {
      leftText = "(" + leftText + ")";
    }

    if (left.label == null) {
      if (left instanceof Exponential) {
        leftText = "(" + leftText + ")";
      } else if (left instanceof Numeral && left.negative) {
        leftText = "(" + leftText + ")";
      } else if (left instanceof NamedTerm && left.negative) {
        leftText = "(" + leftText + ")";
      } else if (!(left instanceof Vector) && !(left instanceof Matrix) && !(left instanceof NamedTerm) && !(left instanceof Numeral) && !(left instanceof UnitValue) && !(left instanceof FunctionNode)) {
        leftText = "(" + leftText + ")";
      }
    }

    // Any exponent other than a NamedTerm or Numeral is parenthesised, as in "x^(y+1)". This
    // includes an Exponential exponent, which toLatex only groups in braces.
    if (!(right instanceof NamedTerm) && !(right instanceof Numeral)) {
      rightText = "(" + rightText + ")";
    }

    String leftBracket = "";
    String rightBracket = "";
    if (this.negative) {
      leftBracket = "(";
      rightBracket = ")";
    }

    // As in toLatex, a label's brackets replace the parentheses added for the sign.
    if (this.label != null) {
      if (this.label.equals("()")) {
        leftBracket = "(";
        rightBracket = ")";
      } else if (this.label.equals("[]")) {
        leftBracket = "[";
        rightBracket = "]";
      } else if (this.label.equals("{}")) {
        leftBracket = "{";
        rightBracket = "}";
      }
    }

    // The minus sign sits outside the chosen brackets. With label "[]" and a negative sign, the
    // output is "-[x^2]".
    return this.negative ? "-" + leftBracket + leftText + "^" + rightText + rightBracket : leftBracket + leftText + "^" + rightText + rightBracket;
  }
}
