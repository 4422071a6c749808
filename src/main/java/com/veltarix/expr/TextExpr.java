/*
 * Wraps a fixed string. LaTeX shows it upright with spaces escaped, so "unit error" becomes
 * \mathrm{unit\ error}. toText returns the raw string and drops the sign.
 */
package com.veltarix.expr;

public class TextExpr extends MathExpr {

  String text = "";
  
  public TextExpr(String text) {
    this.text = text;
  }
  
  /**
   * Copies the text, sign and depth into a new node.
   */
  public MathExpr simplify() {
    TextExpr expr = new TextExpr(this.text);
    expr.negative = this.negative;
    expr.depth = this.depth;
    return expr;
  }

  public String toLatex(RenderContext context) {
    return (this.negative ? wrapOperator("-") : "") + "\\mathrm{" + this.text.replace(" ", "\\ ") + "}";
  }
  
  public String toText(RenderContext context) {
    return text;
  }
  
}
