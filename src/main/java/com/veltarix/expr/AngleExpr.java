/*
 * Angle expression that is also a number: its value is either given directly or computed in
 * normalize from operands that describe geometry. normalize turns the operands into one or more
 * candidate vertex, arm, arm triples. The operands may be three points, a point and a line, two
 * lines or a single number. It computes each candidate's size in degrees with atan2 and stores the
 * size by reparsing the numeral. Candidates are wrapped in a CaseSystem and sorted by value, and a
 * lone case is returned bare. The label and source range arrive through the ResultListener
 * callbacks and are copied onto every result.
 */
package com.veltarix.expr;

import java.util.ArrayList;
import java.util.Collections;

public class AngleExpr extends Numeral implements ResultListener {
	public String name = "";
	/**
	 * Source range of the expression, -1 until onRange sets it; normalize copies it to each
	 * result.
	 */
	public long startPos = -1;
	public long endPos = -1;
	public AngleExpr(String t) {
		super(t);
	}	
	/**
	 * The value starts as 0 and is replaced in normalize. operands is already initialised here
	 * although declared below, because field initialisers run before the constructor body.
	 */
	public AngleExpr(ArrayList<MathExpr> l) {
		super("0");
		for (MathExpr x : l) {
			operands.add(x);
		}
	}
	public ArrayList<MathExpr> operands = new ArrayList<MathExpr>();
	  
  /**
   * Renders the localised symbol with the label as subscript and the operands in parentheses; the
   * numeric value itself is not rendered here.
   */
  public String toLatex(RenderContext ctx) { 
  	ArrayList<String> s = new ArrayList<String>();
    for (MathExpr x : operands) {
      s.add(x.toLatex(ctx));
    }
    return (negative ? "-" : "") + "\\underset{_{" + ctx.localize("Angle", "Winkel") + "}}{\\boldsymbol{" + ctx.localize("A", "A") + (name.length() > 0 ? ("_{" + wrapText(""+ name) + "}") : "") + "}}\\!\\!\\left(" + join(", ", s) + "\\right)";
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
  
  public MathExpr normalize(RenderContext ctx) {
  	MathExpr r = null;
  	
  	ArrayList<MathExpr> nops = new ArrayList<MathExpr>();
  	for (int i = 0; i < operands.size(); i++) {
  		// An operand that normalises to NullError is returned at once, and the remaining operands
  		// are not normalised.
  		MathExpr t = operands.get(i).normalize(ctx);
  		if (t instanceof NullError) {
  		  return t;
  		} else {
  		  nops.add(t);
  		}
  	}
  	// Three leading vectors are read as vertex, first arm point and second arm point; further
  	// operands stay in the list, and a fourth numeral is read below.
  	if (nops.size() >= 3 && nops.get(0) instanceof Vector && nops.get(1) instanceof Vector && nops.get(2) instanceof Vector) {
  	    r = new AngleExpr(nops); 	    
  	} else if (nops.size() == 1) {
        // A single operand must be a number, which becomes the angle's value; anything else falls
        // through to the zero angle.
        MathExpr first = nops.get(0);
        if (first instanceof Numeral) {
          r = new AngleExpr(((Numeral) first).signedText());
        } else {
          r = null;
        }
      } else if (nops.size() == 2) {
      	MathExpr first = nops.get(0);
        MathExpr second = nops.get(1);
        // The point is the vertex and both orders of the line's two points are tried, giving
        // two candidates. A line with fewer than two points gives the zero angle below.
        if (first instanceof Vector && second instanceof FunctionCall && ((FunctionCall)second).args.size() >= 2) {
        	FunctionCall line = (FunctionCall)second;
        	r = new CaseSystem(MathExpr.listOf(
        	   new AngleExpr(listOf(first, (MathExpr) line.args.get(0), (MathExpr) line.args.get(1))),
        	   new AngleExpr(listOf(first, (MathExpr) line.args.get(1), (MathExpr) line.args.get(0)))));
        } else if (first instanceof FunctionCall && second instanceof Vector && ((FunctionCall)first).args.size() >= 2) {
        	FunctionCall line = (FunctionCall)first;
        	// Line first, then point: each line point is tried as vertex, with the other line
        	// point and the given point as arms in both orders, giving four candidates.
        	r = new CaseSystem(MathExpr.listOf(
        			new AngleExpr(listOf((MathExpr) line.args.get(0), (MathExpr) line.args.get(1), second)),
        			new AngleExpr(listOf((MathExpr) line.args.get(1), (MathExpr) line.args.get(0), second)),
        			new AngleExpr(listOf((MathExpr) line.args.get(0), second, (MathExpr) line.args.get(1))),
        			new AngleExpr(listOf((MathExpr) line.args.get(1), second, (MathExpr) line.args.get(0)))));        	
        } else if ((first instanceof FunctionCall && second instanceof FunctionCall) ||
        		(first instanceof StraightLine && second instanceof StraightLine)) {
        	StraightLine f1 = null;
        	StraightLine f2 = null;
        	MathExpr ip = null;
        	if (first instanceof FunctionCall && second instanceof FunctionCall) {
	        	FunctionCall line1 = (FunctionCall)first;
                f1 = new StraightLine(line1);
	        	FunctionCall line2 = (FunctionCall)second;        	
	        	f2 = new StraightLine(line2);
	        	ip = GeometryIntersections.intersectLines(line1, line2, ctx);
        	} else {
	        	// straight line / straight line
        		f1 = (StraightLine)first;
                f2 = (StraightLine)second;
	        	ip = GeometryIntersections.intersectStraightLines(f1, f2, ctx);
        	}
        	if (ip != null) {
        		// A single-case intersection is unwrapped so the Vector test below can match it.
        		if (ip instanceof CaseSystem && ((CaseSystem)ip).items.size() == 1) {
        			ip = (MathExpr)((CaseSystem)ip).items.get(0);
        		}        			
        		// Only an intersection that is a single point yields angles; otherwise r stays
        		// null and the zero angle is used.
        		if (ip instanceof Vector)  {
        			// Collects arm pairs, one point from each line, both away from the
        			// intersection. Each pair goes in twice, in both orders, so both rotation
        			// directions become candidates: two points per line, none at the intersection,
        			// gives 8 pairs.
        			ArrayList<MathExpr[]> cons = new ArrayList<MathExpr[]>();
        			for (MathExpr pa : (ArrayList<MathExpr>) f1.points) {
        				MathExpr dl = new FunctionNode("length", singletonList(
     	    			   new Sum(listOf(ip.simplify(), negate(pa.simplify())))
     	    			)).normalize(ctx);
        				// A point at the intersection would give a zero-length arm, so a point is
        				// kept only when its distance is numeric and positive.
        				if (dl instanceof Numeral && ((Numeral)dl).toDouble() > 0) {
         		        	for (MathExpr pw : (ArrayList<MathExpr>) f2.points) {
	        		           	MathExpr dm = new FunctionNode("length", singletonList(
	        		      	      new Sum(listOf(ip.simplify(), negate(pw.simplify())))
	        		      	    )).normalize(ctx);
	        		           	if (dm instanceof Numeral && ((Numeral)dm).toDouble() > 0) { 
	        		           		if (pa instanceof Vector && pw instanceof Vector) {
	        		           			cons.add(new MathExpr[] {pw, pa});
	        		           			cons.add(new MathExpr[] {pa, pw});
	        		           		}	        		           			
	        		           	}
         		        	}        				 
        				}
        			}
        			if (cons.size() == 1) {
        				r = new AngleExpr(listOf(ip, cons.get(0)[0], cons.get(0)[1]));
        			} else if (cons.size() > 1) {
        				ArrayList<MathExpr> ci = new ArrayList<MathExpr>();
        				for (MathExpr[] rr : cons) {
        					ci.add(new AngleExpr(listOf(ip, rr[0], rr[1])));
        				}
        				r = new CaseSystem(ci);
        			}        			
        		}
        	}
        } else {
        	 r = null;
        }
      } else {
        r = null;
      }
  	 // A null result becomes a single zero angle and a bare result is wrapped, so the loop below
  	 // always sees a CaseSystem whose items are all AngleExpr.
  	 if (r == null) {
  		r = new CaseSystem(singletonList(new AngleExpr("0"))); 
  	} else if (!(r instanceof CaseSystem)) {
  		r = new CaseSystem(singletonList(r));
  	}
  	for (MathExpr x : (ArrayList<MathExpr>) ((CaseSystem)r).items) {
  		AngleExpr ax = (AngleExpr)x; 
  		// A negated source angle flips the sign of each result.
  		if (negative) {
  			ax.negative = !ax.negative;
  		}
  		ax.onMessage(this.getLabel());
  		ax.startPos = startPos;
  		ax.endPos = endPos;
  		if (ax.operands.size() >= 3 && ax.operands.get(0) instanceof Vector && ax.operands.get(1) instanceof Vector && ax.operands.get(2) instanceof Vector) {
  			Vector c = (Vector)ax.operands.get(0).normalize(ctx);
  			Vector p1 = (Vector)ax.operands.get(1);
  			Vector p2 = (Vector)ax.operands.get(2);
  			// Each arm vector is its arm point minus the vertex.
  			Sum pd1 = new Sum(listOf(p1, negate(c.simplify())));
  			Sum pd2 = new Sum(listOf(p2, negate(c.simplify())));
  			// A fresh context with radianMode off makes atan2 work in degrees, as the 360 wraps
  			// below expect.
  			RenderContext fctx = new RenderContext();
  			fctx.radianMode = false;
  			// Direction of each arm from the positive x axis: atan2 of component 1 over component
  			// 0.
  			MathExpr alpha = new FunctionNode("atan2", MathExpr.listOf(new FunctionNode("index", MathExpr.listOf(pd1, new Numeral("1"))), new FunctionNode("index", MathExpr.listOf(pd1, new Numeral("0"))))).normalize(fctx);
  			MathExpr beta = new FunctionNode("atan2", MathExpr.listOf(new FunctionNode("index", MathExpr.listOf(pd2, new Numeral("1"))), new FunctionNode("index", MathExpr.listOf(pd2, new Numeral("0"))))).normalize(fctx);
  			double dir = 1;
  			if (ax.operands.size() >= 4 && ax.operands.get(3) instanceof Numeral) {
  	  			Numeral num = (Numeral)ax.operands.get(3);
  				dir = num.toDouble();
  			} 			
  			// If either direction is not numeric, the candidate keeps the value it was constructed
  			// with.
  			if (alpha instanceof Numeral && beta instanceof Numeral) {
  				double a = ((Numeral)alpha).toDouble();
  				double b = ((Numeral)beta).toDouble();
  				// Both directions are brought into the range 0 to 360.
  				while (a < 0) {
  					a += 360;
  				}
  				while (b < 0) {
  					b += 360;
  				}
  				while (a > 360) {
  					a -= 360;
  				}
  				while (b > 360) {
  					b -= 360;
  				}
  				// counterclock
  				if (b < a) {
  					b += 360;
  				}
  				double dab = Math.abs(b - a);
  				Numeral res = new Numeral(dab);
  				// The size is stored by reparsing the text of the result numeral.
  				ax.parse(res.signedText());   				
  			}
  			
  		} 			
  	}
  	// Candidates are ordered by angle value, smallest first.
  	Collections.sort(((CaseSystem)r).items, new ExpressionComparator());  	
  	if (r instanceof CaseSystem && ((CaseSystem)r).items.size() == 1) {
  		return (MathExpr)((CaseSystem)r).items.get(0);
  	}
    return r;     
  }

  public String getLabel() {
    return name;
  }
	  
}
