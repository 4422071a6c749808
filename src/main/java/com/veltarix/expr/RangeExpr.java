/*
 * Holds an ordered list of items and renders them as "a", "a..b" or "a..b:c". Lists of any other
 * length render as "ERROR", which includes an empty list and the four items the four-argument
 * constructor stores. normalize builds a new range from normalized items and keeps the sign.
 */
package com.veltarix.expr;

import java.util.ArrayList;
import java.util.Iterator;

public class RangeExpr extends MathExpr {
  public ArrayList items = new ArrayList();

  public RangeExpr(MathExpr first, MathExpr second) {
    items.add(first);
    items.add(second);
  }

  public RangeExpr(MathExpr first, MathExpr second, MathExpr third) {
    items.add(first);
    items.add(second);
    items.add(third);
  }

  public RangeExpr(MathExpr first, MathExpr second, MathExpr third, MathExpr fourth) {
    items.add(first);
    items.add(second);
    items.add(third);
    items.add(fourth);
  }

  /**
   * Keeps the given list itself, so later changes made through the caller's reference also change
   * this range.
   */
  public RangeExpr(ArrayList rangeItems) {
    this.items = rangeItems;
  }

  public String toLatex(RenderContext context) {
    ArrayList texts = new ArrayList();
    for(MathExpr item : (ArrayList<MathExpr>)items) {
      texts.add(item.toLatex(context));
    }

    // Three items rendering as 1, 10 and 2 produce "1..10:2", with the sign prefixed as "-" when
    // negative.
    if (texts.size() == 1) {
      return (this.negative ? "-" : "") + (String)texts.get(0);
    } else if (texts.size() == 2) {
      return (this.negative ? "-" : "") + (String)texts.get(0) + ".." + (String)texts.get(1);
    } else if (texts.size() == 3) {
      return (this.negative ? "-" : "") + (String)texts.get(0) + ".." + (String)texts.get(1) + ":" + (String)texts.get(2);
    } else {
      return "ERROR";
    }
  }

  public String toHtml(RenderContext context) {
    ArrayList texts = new ArrayList();
    for(MathExpr item : (ArrayList<MathExpr>)items) {
      texts.add(item.toHtml(context));
    }

    if (texts.size() == 1) {
      return (this.negative ? "-" : "") + (String)texts.get(0);
    } else if (texts.size() == 2) {
      return (this.negative ? "-" : "") + (String)texts.get(0) + ".." + (String)texts.get(1);
    } else if (texts.size() == 3) {
      return (this.negative ? "-" : "") + (String)texts.get(0) + ".." + (String)texts.get(1) + ":" + (String)texts.get(2);
    } else {
      return "ERROR";
    }
  }

  public MathExpr normalize(RenderContext context) {
    // Copying the list first leaves this range's items untouched. Each entry in the copy is then
    // overwritten by its normalized form, keeping the order.
    RangeExpr expr = new RangeExpr(new ArrayList(items));
    expr.negative = this.negative;
    ArrayList arrayList = expr.items;
    for(int index = 0; index < items.size(); ++index) {
      MathExpr item = ((MathExpr)items.get(index)).normalize(context);
      arrayList.set(index, item);
    }

    return expr;
  }

  public String toText(RenderContext context) {
    ArrayList list = new ArrayList();

    MathExpr term;
    // Each item's text is added in the loop's update clause, right after next() assigns it.
    for(Iterator iterator = this.items.iterator(); iterator.hasNext(); list.add(term.toText(context))) {
      term = (MathExpr)iterator.next();
    }

    // Uses the same size rules as toLatex.
    if (list.size() == 1) {
      return (this.negative ? "-" : "") + (String)list.get(0);
    } else if (list.size() == 2) {
      return (this.negative ? "-" : "") + (String)list.get(0) + ".." + (String)list.get(1);
    } else if (list.size() == 3) {
      return (this.negative ? "-" : "") + (String)list.get(0) + ".." + (String)list.get(1) + ":" + (String)list.get(2);
    } else {
      return "ERROR";
    }
  }
}
