/*
 * Equation of two or more sides that normalize either treats as an assignment or solves
 * numerically. When units are hidden and strict mode is off, a NamedTerm on the left is assigned
 * the normalised right side in the context's variables. Any other left side is solved for x by
 * sampling left minus right over [-100, 100] and refining each sign change, and the roots come
 * back as a CaseSystem. With units shown or strict mode on, the equation itself is returned. The
 * scan temporarily takes over x and strictMode in the context and puts both back when it ends.
 */
package com.veltarix.expr;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Rendering and plain text read only the first two sides, so at least two are required.
 */
public class Equation extends MathExpr {
  public ArrayList<MathExpr> sides = new ArrayList<MathExpr>();

  public Equation(MathExpr left, MathExpr right) {
    super();
    sides.add(left);
    sides.add(right);
  }

  public Equation(ArrayList<MathExpr> l) {
    super();
    for (int i = 0; i < l.size(); i++) {
      sides.add(l.get(i));
    }
  }

  /**
   * Adds this node, then every node of each side, and returns the list's new size.
   */
  public int addTo(ArrayList exp) {
    exp.add(this);
    for (MathExpr e : sides) {
      e.addTo(exp);
    }
    return exp.size();
  }
  
  /**
   * Copies sign and depth and simplifies each side, keeping all sides.
   */
  public MathExpr simplify() {
    Equation e = new Equation(new ArrayList<MathExpr>());
    e.negative = this.negative;
    e.depth = this.depth;
    for (MathExpr x : this.sides) {
      e.sides.add(x.simplify());
    }
    return e;
  }

  public String toLatex(RenderContext ctx) {           
    // A negated equation is rendered as minus the whole equation in parentheses.
    if (this.negative) {
      return wrapOperator("-") + "\\left(" + sides.get(0).toLatex(ctx) + " = " + sides.get(1).toLatex(ctx) + "\\right)";  
    } else {        
      return sides.get(0).toLatex(ctx) + " = " + sides.get(1).toLatex(ctx);
    }
  }
  
  @Override
  public void setLevel(RenderContext ctx, int d) {
    // Sets this node's depth, raises maxDepth when this node is deeper, and puts each side one
    // level below.
    depth = d;
    if (depth > maxDepth) {
      maxDepth = depth;
    }
    for (MathExpr x : sides) {
      x.setLevel(ctx, d + 1);
    }
    
  }

  public MathExpr normalize(RenderContext ctx) {
    MathExpr res = this;
    // A loop reported by the context gives LoopError instead of evaluating.
    if(ctx.checkLoop(this)) {
      return new LoopError();      
    } else {
    	if (!ctx.showUnits && !ctx.strictMode) {
    		MathExpr op = sides.get(0);
    		if (op instanceof NamedTerm) {
    			// Only the right side is normalised; the name on the left is kept as it is.
    			MathExpr eres = sides.get(1).normalize(ctx);
    			res = new Equation(listOf(op, eres));
    			if (this.negative) {
    				res.negative = !res.negative;
    			}
                NamedTerm am = (NamedTerm)op;
                // A constant name is not stored. The key is the lowercase name, so A and a refer
                // to the same variable.
                if (!am.isConstant()) {
                	if (ctx.variables.containsKey(am.name.toLowerCase())) {
                		ctx.variables.remove(am.name.toLowerCase());
                	}
                	// A negated name stores the negated value, so -a = 5 sets a to -5.
                	if (am.negative) {
                		ctx.variables.put(am.name.toLowerCase(), negate(eres));
                	} else {
                	    ctx.variables.put(am.name.toLowerCase(), eres);
                	}
                }
    		} else 
    		if (false) {
    			if (res instanceof CaseSystem) {
    				CaseSystem rs = (CaseSystem)res;
    				if (rs.items.size() > 0 && rs.items.get(0) instanceof Equation) {
    					Equation e = (Equation)rs.items.get(0);
    					MathExpr first = e.sides.get(0);
    					if (first instanceof NamedTerm) {
    						MathExpr eres = e.sides.get(1).normalize(ctx);
                            if (first instanceof NamedTerm) {
                                NamedTerm am = (NamedTerm)first;
                                if (!am.isConstant()) {
                                	if (ctx.variables.containsKey(am.name.toLowerCase())) {
                                		ctx.variables.remove(am.name.toLowerCase());
                                	}
                                	if (am.negative) {
                                		ctx.variables.put(am.name.toLowerCase(), negate(eres));
                                	} else {
                                	    ctx.variables.put(am.name.toLowerCase(), eres);
                                	}
                                }
                            }
    					}
    				}
    			}
    			res = null;
    		} else {    			
    			ArrayList<Double> sols = new ArrayList<Double>();    
    			MathExpr left = sides.get(0).simplify();
    			MathExpr right = sides.get(1).simplify();
    			// Roots of left = right are the zeros of this difference.
    			Sum d = new Sum(listOf(left, negate(right)));
    			// what the user stored in x, put back when the scan ends
    			Object savedX = ctx.variables.get("x");
    			try {
    				double from = -100;    				
    				double to = 100;
    				// Step width: the slightly widened interval, about 200.0000358, split into
    				// 1200 steps of about 0.1667.
    				double dd = ((to + 0.0000234567890) - (from - 0.0000123456789)) / 1200;   
    				Numeral n = new Numeral("0");
    				// One Numeral is reparsed for every sample, so x in the variables always holds the
    				// current sample.
    				ctx.variables.put("x", n);    				
    				double last = Double.NaN;    
    				// left end of the interval used when refining a root
    				double lastX = from;
    				
    				// strictMode is set to false again when the scan ends, in the finally below.
    				ctx.strictMode = true;
    				// About 1201 samples, from just below -100 to just above 100.
    				for (double x = from - 0.0000123456789; x <= to + 0.0000234567890; x += dd) {
    					n.parse(Double.toString(x));
    					ctx.variables.remove("x");
                        ctx.variables.put("x", n);       
                        // loopCounter is reset before each evaluation so one sample's count does
                        // not carry over to the next.
                        ctx.loopCounter = 0;
    					MathExpr res2 = d.normalize(ctx);
    					// Non-numeric samples are skipped and leave last and lastX unchanged, so a
    					// bracket can span them.
    					if (res2 instanceof Numeral) {    						
    						double val = Double.parseDouble(((Numeral)res2).signedText());
    						// The first numeric sample has no predecessor, because last is still
    						// NaN, so it only seeds last.
    						if (!Double.isNaN(val) && !Double.isInfinite(val) && !Double.isNaN(last) && !Double.isInfinite(last)) {
    							if (Math.signum(val) != Math.signum(last)) {
    								if (sols.size() > 10) {
    								  break;	
    								}
    								// refine the root in the interval by the secant method
    								double x1 = lastX;
    								double x2 = x;
    								double fx1 = last;
    								double fx2 = val;
    								double x0 = 0;
    								double lastX0 = Double.MIN_VALUE;
    								// Up to 20 steps. x0 is where the chord through the two
    								// bracket ends crosses zero: x1 = 1, fx1 = -2, x2 = 2, fx2 = 2
    								// gives x0 = -2 / -4 * 1 + 1 = 1.5. Equal end values fall back
    								// to the midpoint.
    								for (int k = 0; k < 20; k++) {
    									double diff = fx1 - fx2;
    									if (diff != 0) {
    									    x0 = fx1 / diff * (x2 - x1) + x1;
    									} else {
    									  x0 = (x1 + x2) / 2;	
    									}
    									// Stops once a step no longer moves x0.
    									if (x0 == lastX0) {
    									   break;	
    									}
    									// Evaluates at x0 through the same Numeral n that is bound
    									// to x.
    									n.parse(Double.toString(x0));    									
    									MathExpr rx0 = d.normalize(ctx);
    									if (rx0 instanceof Numeral) {
    										double yi = Double.parseDouble(((Numeral)rx0).signedText());
    										// The end whose value has the same sign as yi is
    										// replaced, so the bracket keeps its sign change; a
    										// non-numeric result leaves the bracket unchanged.
    										if (Math.signum(fx1) != Math.signum(yi)) {
    											x2 = x0; 											
    											fx2 = yi;
    										} else {
    											x1 = x0;
    											fx1 = yi;
    										}
    									}
    									lastX0 = x0;  									
    								}    								    								
    								// The last x0 is taken as the root even if the 20 steps end
    								// before it settles.
    								sols.add(x0);
    								// At most 11 roots are kept: the scan stops once the 11th is
    								// added.
    								if (sols.size() > 10) {
      								  break;	
      								}
    							}
    						}       
                            // lastX moves with last, so a bracket pairs each end with its own value.
                            lastX = x;
                            last = val;
    					}    					 					
    				}  
    				// create cs system
    				 CaseSystem cs = new CaseSystem(new ArrayList<MathExpr>());
    				 cs.negative = this.negative; 
                     // The note shows the searched interval next to the roots.
                     cs.note = " in [" + from + ", " + to + "]";     				     				 
        			 // Roots are rounded to 6 significant digits, so 1.41421356 becomes 1.41421;
        			 // toPlainString avoids exponent notation.
        			 MathContext mc = new MathContext(6, RoundingMode.HALF_DOWN);
        			 for (double solx : sols) {
        				 BigDecimal bd = new BigDecimal(solx);
        				 Numeral sq = new Numeral(bd.round(mc).toPlainString());
        				 cs.items.add(sq);
        			 }
    				 // The finally block still runs on this return, restoring x and strictMode.
    				 return cs;
    			} catch (Exception ex) {    				
                    ctx.strictMode = false;				
    			    // Any exception during the scan gives a cannot-solve error, returned at the
    			    // end.
    			    res = new ErrorExpr("cannot solve", this);
    			} finally {
    				ctx.strictMode = false;
    				// x is removed if it was unset before the scan; otherwise its old value is put
    				// back.
    				if (savedX == null) {
    					ctx.variables.remove("x");
    				} else {
    					ctx.variables.put("x", savedX);
    				}
    			}
    		}
    	}
    }
    return res;
  }

  @Override
  public String toText(RenderContext ctx) {
    return (negative ? "-" : "") + sides.get(0).toText(ctx) + "=" + sides.get(1).toText(ctx);
  }
}
