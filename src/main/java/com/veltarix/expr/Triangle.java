/*
 * Models a triangle as a list of vertices, with a name label set through onMessage and a source
 * range set through onRange, as a ResultListener. normalize returns the first vertex error or a
 * rebuilt triangle. toLatex shows a localized caption, a bold letter and the name as a subscript.
 */
package com.veltarix.expr;

import java.util.ArrayList;

public class Triangle extends MathExpr implements ResultListener {
  public ArrayList vertices = new ArrayList();
  String name = "";
  public long startPos = -1L;
  public long endPos = -1L;

  /**
   * Copies the entries into this triangle's own list, so later changes to vertexList do not reach
   * it.
   */
  protected Triangle(ArrayList vertexList) {
    for (MathExpr vertex : (ArrayList<MathExpr>)vertexList) {
      vertices.add(vertex);
    }
  }

  public String toLatex(RenderContext context) {
    ArrayList list = new ArrayList();

    for(MathExpr term : (ArrayList<MathExpr>)vertices) {
      list.add(term.toLatex(context));
    }

    // The subscript label renders only when there is one.
    return (this.negative ? "-" : "") + "\\underset{_{" + context.localize("Triangle", "Dreieck") + "}}{\\boldsymbol{" + context.localize("T", "D") + (this.name.length() > 0 ? "_{" + wrapText("" + this.name) + "}" : "") + "}}" + "\\!\\!\\left(" + join(", ", list) + "\\right)";
  }

  /**
   * Records the source range, which normalize copies onto its result.
   */
  public void onRange(long start, long end) {
    startPos = start;
    endPos = end;
  }

  public void onMessage(String text) {
    name = text;
  }

  /**
   * Returns the first vertex that normalizes to an ErrorExpr unchanged. Otherwise it builds a
   * new triangle keeping the label, sign and source range.
   */
  public MathExpr normalize(RenderContext context) {
    ArrayList list = new ArrayList();

    for(int index = 0; index < this.vertices.size(); ++index) {
      MathExpr vertex = ((MathExpr)this.vertices.get(index)).normalize(context);
      if (vertex instanceof ErrorExpr) {
        return vertex;
      }

      list.add(vertex);
    }

    Triangle expr = new Triangle(list);
    expr.onMessage(this.getLabel());
    if (this.negative) {
      expr.negative = !expr.negative;
    }

    expr.startPos = startPos;
    expr.endPos = endPos;
    return expr;
  }

  public String getLabel() {
    return this.name;
  }

  public String toText(RenderContext context) {
    ArrayList list = new ArrayList();

    // Unlike toLatex, the text form omits the name label.
    for(int index = 0; index < this.vertices.size(); ++index) {
      list.add(((MathExpr)this.vertices.get(index)).toText(context));
    }

    return (this.negative ? "-" : "") + context.localize("Triangle", "Dreieck") + "(" + join(", ", list) + ")";
  }
}
