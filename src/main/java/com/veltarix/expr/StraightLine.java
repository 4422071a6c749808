package com.veltarix.expr;

import java.util.ArrayList;

/**
 * FunctionCall through points, labelled from the calling function's name and tied to a source range.
 */
public class StraightLine extends MathExpr implements ResultListener {
  public ArrayList points = new ArrayList();
  String name = "";
  public long startPos = -1L;
  public long endPos = -1L;

  public StraightLine(Vector p1, Vector p2) {
    points.add(p1);
    points.add(p2);
  }

  /**
   * Copies the line's points, source range, name as label, and sign.
   */
  public StraightLine(FunctionCall line) {
    for (MathExpr arg : (ArrayList<MathExpr>)line.args) {
      points.add(arg);
    }

    startPos = line.lower;
    endPos = line.upper;
    onMessage(line.getName());
    negative = line.negative;
  }

  public StraightLine(ArrayList list) {
    for(MathExpr item : (ArrayList<MathExpr>)list) {
      points.add(item);
    }
  }

  /**
   * Keeps the first two points with whatever types they simplify to, so a slope stays a number.
   */
  public MathExpr simplify() {
    StraightLine line = new StraightLine(listOf(((MathExpr)points.get(0)).simplify(), ((MathExpr)points.get(1)).simplify()));
    if (this.negative) {
      line.negative = !line.negative;
    }

    line.onMessage(getLabel());
    line.startPos = startPos;
    line.endPos = endPos;
    return line;
  }

  public String toLatex(RenderContext context) {
    ArrayList list = new ArrayList();
    
    for(MathExpr item : (ArrayList<MathExpr>)this.points) {
      // A numeral point is shown as the slope, Δy/Δx = value.
      if(item instanceof Numeral) {
        list.add("\\frac{\\Delta y}{\\Delta x}=" + item.toLatex(context));
      }
      else {
        list.add(item.toLatex(context));
      }
    }

    return (this.negative ? "-" : "") + "\\underset{_{" + context.localize("Straight", "Gerade") + "}}{\\boldsymbol{" + context.localize("S", "G") + (this.name.length() > 0 ? "_{" + wrapText("" + this.name) + "}" : "") + "}}" + "\\!\\!\\left(" + join(", ", list) + "\\right)";
  }

  public void onRange(long start, long end) {
    startPos = start;
    endPos = end;
  }

  public void onMessage(String text) {
    name = text;
  }

  /**
   * Returns the first point that normalizes to an ErrorExpr unchanged. Otherwise it builds a new
   * line keeping the range, label and sign.
   */
  public MathExpr normalize(RenderContext context) {
    ArrayList list = new ArrayList();
    for(int index = 0; index < points.size(); ++index) {
      MathExpr term = ((MathExpr)points.get(index)).normalize(context);
      if (term instanceof ErrorExpr) {
        return term;
      }
      
      list.add(term);
    }

    StraightLine expr = new StraightLine(list);
    if (this.negative) {
      expr.negative = !expr.negative;
    }

    expr.startPos = startPos;
    expr.endPos = endPos;
    expr.onMessage(getLabel());
    return expr;
  }

  public String getLabel() {
    return this.name;
  }

  public String toText(RenderContext context) {
    ArrayList list = new ArrayList();
    for(MathExpr point : (ArrayList<MathExpr>)this.points) {
      list.add(point.toText(context));
    }
    return (negative ? "-" : "") +
           context.localize("Straight", "Gerade") +
           "(" + join(", ", list) + ")";
  }
}
