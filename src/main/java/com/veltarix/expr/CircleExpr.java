/*
 * Circle expression whose parts hold the center at index 0 and the radius at index 1, with label
 * and source range set through the ResultListener callbacks. simplify and normalize each build a
 * new circle from the processed parts and copy over the sign, label and range. Rendering uses
 * localised names.
 */
package com.veltarix.expr;

import java.util.ArrayList;

public class CircleExpr extends MathExpr implements ResultListener {
  public CircleExpr(Vector coordinates, Numeral radius) {
    parts.add(coordinates);
    parts.add(radius);
  }
  public ArrayList<MathExpr> parts = new ArrayList<MathExpr>();
  public String name = "";
  /**
   * Copies every element; getCenter, getRadius and simplify expect at least two.
   */
  public CircleExpr(ArrayList<MathExpr> l) {
    for (MathExpr a : l) {
      parts.add(a);
    }
  }
  public long startPos = -1;
  public long endPos = -1;
  /**
   * The parts keep whatever types they simplify to, so a symbolic radius stays as it is.
   */
  public MathExpr simplify() {
    // Only the first two parts are simplified, and any further part is dropped from the copy.
    CircleExpr r = new CircleExpr(listOf(
        parts.get(0).simplify(),
        parts.get(1).simplify()));    
    if (negative) {
      r.negative = !r.negative;
    }
    r.onMessage(this.getLabel());
    r.startPos = startPos;
    r.endPos = endPos;
    return r;   
  }
  
  public String toLatex(RenderContext ctx) { 
  	ArrayList<String> s = new ArrayList<String>();
    for (MathExpr x : parts) {
      s.add(x.toLatex(ctx));
    }
    return (negative ? "-" : "") + "\\underset{_{" + ctx.localize("Circle", "Kreis") + "}}{\\boldsymbol{" + ctx.localize("C", "K") + (name.length() > 0 ? ("_{" + wrapText(""+ name) + "}") : "") + "}}\\!\\!\\!\\left(" + join(", ", s) + "\\right)";
  }
  
  @Override
  public void onRange(long start, long end) {
    this.startPos = start;
    this.endPos = end;
  }
  
  @Override
  public void onMessage(String message) {
    this.name = message;
    
  }
   
  public MathExpr getCenter() {
    return parts.get(0);
  }
  /**
   * Unlike simplify, every part is kept. A NullError from any part is returned at once instead of
   * a circle.
   */
  public MathExpr normalize(RenderContext ctx) {
    ArrayList<MathExpr> nops = new ArrayList<MathExpr>();
    for (int i = 0; i < parts.size(); i++) {
      MathExpr t = parts.get(i).normalize(ctx);
      if (t instanceof NullError) {  
        return t;
      } else {
        nops.add(t);
      }
    }
    CircleExpr r = new CircleExpr(nops);
    if (negative) {
      r.negative = !r.negative;
    }
    r.onMessage(this.getLabel());
    r.startPos = startPos;
    r.endPos = endPos;
    return r;       
  }
  
  public MathExpr getRadius() {
    return parts.get(1);
  }
  public String toText(RenderContext ctx) {
    ArrayList<String> a = new ArrayList<String>();
    for (MathExpr x : parts) {
      a.add(x.toText(ctx));
    }
    // Plain text shows the localised name and the parts but not the label.
    return (negative ? "-" : "") + ctx.localize("Circle", "Kreis") + "(" + join(", ", a) + ")";    
  }
  public String getLabel() {    
    return name;
  }
}
