/*
 * Orders expressions for sorting: two AngleExpr by numeric value, smallest first, and any other
 * pair by comparing their hash codes.
 */
package com.veltarix.expr;

import java.util.Comparator;

class ExpressionComparator implements Comparator {

  @Override
  public int compare(Object arg0, Object arg1) {
    if (arg0 instanceof AngleExpr && arg1 instanceof AngleExpr) {
      AngleExpr na = (AngleExpr)arg0;      
      AngleExpr nb = (AngleExpr)arg1;
      return Double.compare(na.toDouble(), nb.toDouble());
    } else {      
      return arg0.hashCode() < arg1.hashCode() ? -1 : (arg0.hashCode() > arg1.hashCode() ? 1 : 0);
    }
  }
  
}
