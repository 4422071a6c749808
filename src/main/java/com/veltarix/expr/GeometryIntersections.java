/*
 * Computes intersection points between unbounded StraightLines, circles and bounded lines given as
 * FunctionCalls, using static methods that share no state. Each routine normalizes the end points
 * and the direction (second point minus first) and goes on only while these reduce to Vectors with
 * Numeral coordinates, computing in double from then on. Otherwise most routines fall through to
 * an empty CaseSystem. Line pairs are solved parametrically, circle-line cuts go through the
 * perpendicular foot from the center, and circle pairs are reduced to their common chord and
 * passed to the circle-line routine. The FunctionCall variants reuse or repeat that logic and
 * bound results to a segment, and the swapped-argument methods delegate.
 */
package com.veltarix.expr;

import java.util.ArrayList;

/**
 * Pairwise intersections of straight lines, circles and lines. A line is the segment
 * between its first two arguments. Results are one Vector point, a CaseSystem list of points
 * (empty when none is found), c1.simplify() for equal circles, or null from intersectCircles.
 */
public class GeometryIntersections {
    /**
     * Treats both StraightLines as unbounded and never range-checks t: p1 + t*d1 meets p2 + s*d2
     * at t = ((p1-p2) x d2) / denom, with denom = dx2*dy1 - dx1*dy2. Example: (0,0)-(2,2) against
     * (0,2)-(2,0) gives d1=(2,2), d2=(2,-2), denom=8, t=(0+4)/8=0.5 and the point (1,1).
     */
    public static MathExpr intersectStraightLines(StraightLine seg1, StraightLine seg2, RenderContext ctx) {
        MathExpr p1 = ((MathExpr) seg1.points.get(0)).normalize(ctx);
        MathExpr p2 = ((MathExpr) seg2.points.get(0)).normalize(ctx);
        // The direction is the second point plus the negated first, so normalize must reduce the
        // Sum to a Vector or the method returns no points.
        MathExpr d1 = new Sum(MathExpr.listOf((MathExpr) seg1.points.get(1), MathExpr.negate(((MathExpr) seg1.points.get(0)).simplify()))).normalize(ctx);
        MathExpr d2 = new Sum(MathExpr.listOf((MathExpr) seg2.points.get(1), MathExpr.negate(((MathExpr) seg2.points.get(0)).simplify()))).normalize(ctx);

        if (p1 instanceof Vector && p2 instanceof Vector && d1 instanceof Vector && d2 instanceof Vector) {
            Vector mp1 = (Vector) p1;
            Vector mp2 = (Vector) p2;
            Vector md1 = (Vector) d1;
            Vector md2 = (Vector) d2;

            // Simple 2D intersection: p1 + t*d1
            MathExpr px = (MathExpr) mp1.elements.get(0);
            // Only components 0 and 1 of each vector are read, so points are handled as 2D and any
            // further components are ignored.
            MathExpr py = (MathExpr) mp1.elements.get(1);
            MathExpr qx = (MathExpr) mp2.elements.get(0);
            MathExpr qy = (MathExpr) mp2.elements.get(1);
            MathExpr dx1 = (MathExpr) md1.elements.get(0);
            MathExpr dy1 = (MathExpr) md1.elements.get(1);
            MathExpr dx2 = (MathExpr) md2.elements.get(0);
            MathExpr dy2 = (MathExpr) md2.elements.get(1);

            // From here each coordinate must already be a Numeral, and the result is built from
            // double arithmetic.
            if (px instanceof Numeral && py instanceof Numeral && qx instanceof Numeral && qy instanceof Numeral && dx1 instanceof Numeral && dy1 instanceof Numeral && dx2 instanceof Numeral && dy2 instanceof Numeral) {
            	Numeral n_px = (Numeral) px;
            	Numeral n_py = (Numeral) py;
            	Numeral n_qx = (Numeral) qx;
            	Numeral n_qy = (Numeral) qy;
            	Numeral n_dx1 = (Numeral) dx1;
            	Numeral n_dy1 = (Numeral) dy1;
            	Numeral n_dx2 = (Numeral) dx2;
            	Numeral n_dy2 = (Numeral) dy2;
            	double denom = n_dx2.toDouble() * n_dy1.toDouble() - n_dx1.toDouble() * n_dy2.toDouble();
            	// Exact zero test: lines that are nearly parallel still produce a point, possibly
            	// very far away.
            	if (denom != 0) {
            		double t = (n_dy2.toDouble() * (n_px.toDouble() - n_qx.toDouble()) - n_dx2.toDouble() * (n_py.toDouble() - n_qy.toDouble())) / denom;
                	return new Vector(MathExpr.listOf(new Numeral(n_px.toDouble() + t * n_dx1.toDouble()), new Numeral(n_py.toDouble() + t * n_dy1.toDouble())));
            	}
            }
        }

        // Parallel or coincident lines and any non-numeric input all end here, so callers cannot
        // tell these cases apart.
        return new CaseSystem(new ArrayList<MathExpr>());
    }
    
    /**
     * Swaps the arguments and returns intersectCircleStraightLine's CaseSystem unchanged.
     */
    public static MathExpr intersectStraightLineCircle(StraightLine seg1, CircleExpr c2, RenderContext ctx) {
    	return GeometryIntersections.intersectCircleStraightLine(c2, seg1, ctx);
    }

    /**
     * Same swap; the line routine bounds only the line's segment, not seg1.
     */
    public static MathExpr intersectStraightLineLine(StraightLine seg1, FunctionCall f2, RenderContext ctx) {
        return GeometryIntersections.intersectLineStraightLine(f2, seg1, ctx);
    }

    /**
     * Treats s2 as an unbounded line. It finds the foot of the perpendicular from the circle
     * center onto s2, compares that foot's distance with the radius, and only then solves for the
     * crossings. Every path returns a CaseSystem: empty, one tangent point, or two points.
     */
    public static MathExpr intersectCircleStraightLine(CircleExpr c1, StraightLine s2, RenderContext ctx) {
    	MathExpr d1 = new Sum(MathExpr.listOf((MathExpr) s2.points.get(1), MathExpr.negate(((MathExpr) s2.points.get(0)).simplify()))).normalize(ctx);
    	if (d1 instanceof Vector) {
    		Vector direction = (Vector)d1;
    		// The center is type-checked before normalizing, so a center that only becomes a
    		// Vector after normalize ends with no points.
    		if (c1.getCenter() instanceof Vector) {
    			// line E runs through the circle center, perpendicular to the segment
    			MathExpr se = new Vector(MathExpr.listOf((MathExpr) direction.elements.get(1), MathExpr.negate(((MathExpr) direction.elements.get(0)).simplify())));
    			// Rotating the direction (dx,dy) to (dy,-dx) gives a perpendicular of the same
    			// length, so the center and center+se span the helper line.
    			MathExpr E2 = new Sum(MathExpr.listOf(c1.getCenter(), se)).normalize(ctx);
    			if (E2 instanceof Vector) {
    				// Against this perpendicular helper, denom in intersectStraightLines equals
    				// dx^2 + dy^2, which is nonzero unless the direction is (0,0). So schnitt is
    				// the point of s2 nearest the center.
    				MathExpr schnitt = GeometryIntersections.intersectStraightLines(s2, new StraightLine((Vector)c1.getCenter(), (((Vector)E2))), ctx);
    				MathExpr distance = new FunctionNode("length", MathExpr.singletonList(new Sum(MathExpr.listOf(schnitt, MathExpr.negate(c1.getCenter().simplify()))))).normalize(ctx);
    				// A distance or radius that is not numeric falls through to the empty result
    				// at the end.
    				if (distance instanceof Numeral) {
    					MathExpr radius = c1.getRadius().normalize(ctx);
    					if (radius instanceof Numeral) {
    						// This runs before the tangent test, so a distance just above the
    						// radius, such as 5.000001 for radius 5, gives no points even though
    						// it is within the 0.00001 tolerance.
    						if (((Numeral)distance).toDouble() > ((Numeral)radius).toDouble()) {
    							// kein Schnittpunkt
    							return new CaseSystem(new ArrayList<MathExpr>());
    						}
    						// Within 0.00001 of the radius the foot point itself is the single
    						// touching point.
    						if (Math.abs(((Numeral)distance).toDouble() - ((Numeral)radius).toDouble()) < 0.00001) {
    							// beruehrt
    							return new CaseSystem(MathExpr.singletonList(schnitt));
    						}
                            double r = ((Numeral) radius).toDouble();
                            MathExpr center = c1.getCenter().normalize(ctx);
                            if (center instanceof Vector) {
                                Numeral cx = (Numeral) ((Vector) center).elements.get(0);
                                Numeral cy = (Numeral) ((Vector) center).elements.get(1);

                                MathExpr pExpr = ((MathExpr) s2.points.get(0)).normalize(ctx);
                                MathExpr dExpr = new Sum(MathExpr.listOf((MathExpr) s2.points.get(1), MathExpr.negate(((MathExpr) s2.points.get(0)).simplify()))).normalize(ctx);
                                if (pExpr instanceof Vector && dExpr instanceof Vector) {
                                    Vector pMat = (Vector) pExpr;
                                    Vector dMat = (Vector) dExpr;
                                    Numeral px = (Numeral) ((MathExpr) pMat.elements.get(0)).normalize(ctx);
                                    Numeral py = (Numeral) ((MathExpr) pMat.elements.get(1)).normalize(ctx);
                                    Numeral dx = (Numeral) ((MathExpr) dMat.elements.get(0)).normalize(ctx);
                                    Numeral dy = (Numeral) ((MathExpr) dMat.elements.get(1)).normalize(ctx);

                                    if (px instanceof Numeral && py instanceof Numeral && dx instanceof Numeral && dy instanceof Numeral) {
                                        // Vertical line x = px: the points are (px, cy + sqrt(r^2
                                        // - (px-cx)^2)) and then the lower one. Example: center
                                        // (0,0), r 5, line through (3,-10) and (3,10) gives (3,4)
                                        // then (3,-4).
                                        if (dx.toDouble() == 0) {
                                            double delta1 = px.toDouble() - cx.toDouble();
                                            double x = delta1 * delta1;
                                            double y = Math.sqrt(r * r - x);
                                            double a1 = -y;
                                            double a2 = y;
                                            double g1 = delta1 + cx.toDouble();
                                            double g2 = delta1 + cx.toDouble();
                                            double y3 = a2 + cy.toDouble();
                                            double y4 = a1 + cy.toDouble();
                                            return new CaseSystem(MathExpr.listOf(new Vector(MathExpr.listOf(new Numeral(g1), new Numeral(y3))), new Vector(MathExpr.listOf(new Numeral(g2), new Numeral(y4)))));
                                        }
                                        // Puts the line in center-relative form y = m*x + p_m.
                                        // delta1 is the line parameter where x equals cx, so p_m
                                        // is the line's height above the center there, and m =
                                        // dy/dx is its slope.
                                        double delta1 = (-(px.toDouble() - cx.toDouble())) / dx.toDouble();
                                        double delta2 = py.toDouble() - cy.toDouble();
                                        double p_m = delta1 * dy.toDouble() + delta2;
                                        double m = dy.toDouble() / dx.toDouble();
                                        
                                        // inner4 is the square root of the discriminant
                                        // 4*m^2*p_m^2 - 4*(1+m^2)*(p_m^2 - r^2) of (1+m^2)x^2 +
                                        // 2*m*p_m*x + p_m^2 - r^2 = 0, found by substituting the
                                        // line into x^2 + y^2 = r^2.
                                        double inner2 = 4.0 * p_m * p_m * m * m;
                                        double inner3 = (p_m * p_m - r * r);
                                        double inner4 = Math.sqrt(inner2 - inner3 * (4.0 * (1.0 + m * m)));
                                        // Dividing inner4 by (1+m^2) rather than 2*(1+m^2) places
                                        // (x1,y1) and (x2,y2) twice as far from the chord midpoint
                                        // (mx,my) as the real crossings.
                                        double x1 = (-p_m * m - inner4) / (1.0 + m * m) + cx.toDouble();
                                        double x2 = (-p_m * m + inner4) / (1.0 + m * m) + cx.toDouble();
                                        double y1 = (p_m - inner4 * m) / (1.0 + m * m) + cy.toDouble();
                                        double y2 = (inner4 * m + p_m) / (1.0 + m * m) + cy.toDouble();
                                        double mx = (x1 + x2) / 2.0;
                                        double my = (y1 + y2) / 2.0;
                                        
                                        // Averaging each point with the midpoint halves that
                                        // offset and yields the crossings. Example: center (0,0),
                                        // r 5, line through (-10,0) and (10,0): m=0, p_m=0,
                                        // inner4=10, x1=-10, x2=10, midpoint (0,0), result (-5,0)
                                        // and (5,0).
                                        return new CaseSystem(MathExpr.listOf(new Vector(MathExpr.listOf(new Numeral((x1 + mx) / 2.0), new Numeral((y1 + my) / 2.0))), new Vector(MathExpr.listOf(new Numeral((mx + x2) / 2.0), new Numeral((my + y2) / 2.0)))));
                                    }
                                }
                            }
    					}
    				}
    			}
    		}
    	}
    	// no intersection
    	return new CaseSystem(new ArrayList<MathExpr>());

    }
    
    /**
     * Intersects two circles by finding their common chord and intersecting it with c1. Returns
     * null, not an empty CaseSystem, where a radius does not normalize to a number or the centers
     * or the chord point do not evaluate to numeric 2-vectors, so callers must check for null.
     */
    public static MathExpr intersectCircles(CircleExpr c1, CircleExpr c2, RenderContext ctx) {

    	// This is the vector m from c1's center to c2's center; its length is the center distance
    	// d used below.
    	MathExpr dExpr = new Sum(MathExpr.listOf(c2.getCenter(), MathExpr.negate(c1.getCenter().simplify()))).normalize(ctx);
    	if (!(dExpr instanceof Vector)) {
    		return null;
    	}
    	Vector m = (Vector) dExpr;
    	MathExpr r1 = c1.getRadius().normalize(ctx);
    	MathExpr r2 = c2.getRadius().normalize(ctx);
    	if (!(r1 instanceof Numeral && r2 instanceof Numeral)) {
    		return null;
    	}
    	Numeral nR1 = (Numeral) r1;
    	Numeral nR2 = (Numeral) r2;
    	MathExpr d = new FunctionNode("length", MathExpr.singletonList(m)).normalize(ctx);
    	if (d instanceof Numeral) {
    		Numeral nD = (Numeral) d;
    		// Concentric circles: equal radii within 0.00001 return the whole circle c1, otherwise
    		// no points.
    		if (Math.abs(nD.toDouble()) < 0.0001) {
    			// same center
     			if (Math.abs(nR1.toDouble() - nR2.toDouble()) < 0.00001) {
     				return c1.simplify();
    			}
    			return new CaseSystem(new ArrayList<MathExpr>());
    		}
    		// Only the case of circles lying apart is rejected here. Because it runs before the
    		// tangent test, a d just above r1+r2 but within the tolerance gives no points.
    		if (nD.toDouble() > nR1.toDouble() + nR2.toDouble()) {
    			// kein Schnittpunkt
    			return new CaseSystem(new ArrayList<MathExpr>());
    		}
    		// For outer tangency the result is c1's center plus r1 times normalize(m), returned as
    		// a lone expression rather than a CaseSystem.
    		if (Math.abs(nD.toDouble() - (nR1.toDouble() + nR2.toDouble())) < 0.00001) {
    			// beruehrt
    			return new Sum(MathExpr.listOf(c1.getCenter(), new Product(MathExpr.listOf(c1.getRadius(), new FunctionNode("normalize", MathExpr.singletonList(m)))))).normalize(ctx);
    		}
    		// distance from c1's center to the common chord: a = (r1^2 - r2^2 + d^2) / 2d
    		MathExpr a = new Fraction(MathExpr.listOf(new Sum(MathExpr.listOf(new Sum(MathExpr.listOf(new PowerExpr(nR1, new Numeral(2d)), MathExpr.negate(new PowerExpr(nR2, new Numeral(2d)).simplify()))), new PowerExpr(nD, new Numeral(2d)))), new Product(MathExpr.listOf(new Numeral(2d), nD)))).normalize(ctx);
    		// point of the chord on the line between both centers
    		MathExpr schnitt = new Sum(MathExpr.listOf(c1.getCenter(), new Product(MathExpr.listOf(m, new Fraction(MathExpr.listOf(a, nD)))))).normalize(ctx);
    		// Example: c1 at (0,0) r 5 and c2 at (8,0) r 5 give d=8, a=(25-25+64)/16=4 and the
    		// chord point (0,0)+(8,0)*4/8=(4,0). Adding the perpendicular (m_y,-m_x)=(0,-8) gives
    		// the chord's second point (4,-8), and the circle-line routine returns (4,3) and
    		// (4,-3).
    		if (schnitt instanceof Vector) {
    			Vector mS = (Vector) schnitt;
    			MathExpr dSchnitt = new Sum(MathExpr.listOf(schnitt, new Vector(MathExpr.listOf((MathExpr) m.elements.get(1), MathExpr.negate(((MathExpr) m.elements.get(0)).simplify()))))).normalize(ctx);
    			if (dSchnitt instanceof Vector) {
    				Vector m1 = (Vector) dSchnitt;
    				// The chord goes to the circle-line routine as an unbounded StraightLine, so
    				// that routine's empty, tangent or two-point CaseSystem is returned as is.
    				return GeometryIntersections.intersectCircleStraightLine(c1, new StraightLine(mS, m1), ctx);
    			}
    		}
    		
    	}
    	// This is also reached when d does not normalize to a number.
    	return null;
    }
    
    /**
     * Intersects circle c1 with line f2. It keeps only points within half the segment
     * length of the segment's midpoint, so only points on the segment itself remain.
     */
    public static MathExpr intersectCircleLine(CircleExpr c1, FunctionCall f2, RenderContext ctx) {
    	// keep only points whose distance to the middle of the line is at most half its length
    	MathExpr centerLine = new Fraction(MathExpr.listOf(new Sum(MathExpr.listOf((MathExpr) f2.args.get(0), (MathExpr) f2.args.get(1))), new Numeral("2"))).normalize(ctx);
    	// This stays 0 when the line length is not numeric; then only a point exactly at the
    	// midpoint survives.
    	double halfRadius = 0;
    	// This is the segment's full length; halved, it gives the radius of the disc around the
    	// midpoint that holds the whole segment.
    	MathExpr dist = new FunctionNode("length", MathExpr.singletonList(new Sum(MathExpr.listOf((MathExpr) f2.args.get(0), MathExpr.negate(((MathExpr) f2.args.get(1)).simplify()))))).normalize(ctx);
    	if (dist instanceof Numeral) {
    		halfRadius = ((Numeral)dist).toDouble() / 2d;
    	}
    	// The circle is first cut with the unbounded line through both arguments, and the filter
    	// below then trims the result to the segment.
    	MathExpr schnitt = GeometryIntersections.intersectCircleStraightLine(c1, new StraightLine(f2.args), ctx);
    	if (schnitt != null) {
    		if (schnitt instanceof CaseSystem) {
    			ArrayList<MathExpr> results = new ArrayList<MathExpr>();
    			// Non-Vector items are skipped and points with a non-numeric distance are dropped,
    			// so the result may hold fewer items than schnitt.
    			for (MathExpr item: (ArrayList<MathExpr>) ((CaseSystem)schnitt).items) {
    				if (!(item instanceof Vector)) {
    					continue;
    				}
    				Vector m1 = (Vector) item;
    				dist = new FunctionNode("length", MathExpr.singletonList(new Sum(MathExpr.listOf(m1, MathExpr.negate(centerLine.simplify()))))).normalize(ctx);
    		    	// Example: line (0,0)-(4,0) has midpoint (2,0) and halfRadius 2, so (5,0),
    		    	// being 3 away, is dropped.
    		    	if (dist instanceof Numeral && ((Numeral)dist).toDouble() <= halfRadius) {
    		    		results.add(m1);
    		    	}
    			}
    	    	// Even an empty list is wrapped in a CaseSystem, matching the no-point result of
    	    	// the other methods.
    	    	return new CaseSystem(results);
    		}
    		if (schnitt instanceof Vector) {
    			Vector m1 = (Vector) schnitt;
    			dist = new FunctionNode("length", MathExpr.singletonList(new Sum(MathExpr.listOf(m1, MathExpr.negate(centerLine.simplify()))))).normalize(ctx);
		    	if (!(dist instanceof Numeral && ((Numeral)dist).toDouble() <= halfRadius)) {
		    		// not on the line
		    		schnitt = new CaseSystem(new ArrayList<MathExpr>());
		    	}
    		}
    	}		
    	return schnitt;
    }

    /**
     * Swaps the arguments; the segment bound in intersectCircleLine then applies to f1.
     */
    public static MathExpr intersectLineCircle(FunctionCall f1, CircleExpr c2, RenderContext ctx) {
    	return GeometryIntersections.intersectCircleLine(c2, f1, ctx);
    }

    /**
     * Bounds t to [0,1] on the segment of line f1 only; s2 counts as an
     * infinite line. Returns one Vector point or an empty CaseSystem.
     */
    public static MathExpr intersectLineStraightLine(FunctionCall f1, StraightLine s2, RenderContext ctx) {
        // FunctionCall segment as StraightLine
        StraightLine arcLine = new StraightLine(f1.args);
        // p1 and d1 come from f1, so t measures along f1: t=0 at its first argument and t=1 at its
        // second.
        MathExpr p1 = ((MathExpr) arcLine.points.get(0)).normalize(ctx);
        MathExpr pLine = ((MathExpr) s2.points.get(0)).normalize(ctx);
        MathExpr d1 = new Sum(MathExpr.listOf((MathExpr) arcLine.points.get(1), MathExpr.negate(((MathExpr) arcLine.points.get(0)).simplify()))).normalize(ctx);
        MathExpr dLine = new Sum(MathExpr.listOf((MathExpr) s2.points.get(1), MathExpr.negate(((MathExpr) s2.points.get(0)).simplify()))).normalize(ctx);
        if (p1 instanceof Vector && pLine instanceof Vector && d1 instanceof Vector && dLine instanceof Vector) {
            Vector mp1 = (Vector) p1;
            Vector mpLine = (Vector) pLine;
            Vector md1 = (Vector) d1;
            Vector mdLine = (Vector) dLine;
            MathExpr px = (MathExpr) mp1.elements.get(0);
            MathExpr py = (MathExpr) mp1.elements.get(1);
            MathExpr qx = (MathExpr) mpLine.elements.get(0);
            MathExpr qy = (MathExpr) mpLine.elements.get(1);
            MathExpr dx1 = (MathExpr) md1.elements.get(0);
            MathExpr dy1 = (MathExpr) md1.elements.get(1);
            MathExpr dx2 = (MathExpr) mdLine.elements.get(0);
            MathExpr dy2 = (MathExpr) mdLine.elements.get(1);
            if (px instanceof Numeral && py instanceof Numeral && qx instanceof Numeral && qy instanceof Numeral && dx1 instanceof Numeral && dy1 instanceof Numeral && dx2 instanceof Numeral && dy2 instanceof Numeral) {
            	Numeral n_px = (Numeral) px;
            	Numeral n_py = (Numeral) py;
            	Numeral n_qx = (Numeral) qx;
            	Numeral n_qy = (Numeral) qy;
            	Numeral n_dx1 = (Numeral) dx1;
            	Numeral n_dy1 = (Numeral) dy1;
            	Numeral n_dx2 = (Numeral) dx2;
            	Numeral n_dy2 = (Numeral) dy2;
                double denom = n_dx2.toDouble() * n_dy1.toDouble() - n_dx1.toDouble() * n_dy2.toDouble();
                if (denom != 0) {
                    // Example: f1 (0,0)-(2,2) against s2 through (0,6) and (1,5): d2=(1,-1),
                    // denom=4, t=(0+6)/4=1.5. The crossing (3,3) lies past f1's end, so an empty
                    // CaseSystem is returned.
                    double t = (n_dy2.toDouble() * (n_px.toDouble() - n_qx.toDouble()) - n_dx2.toDouble() * (n_py.toDouble() - n_qy.toDouble())) / denom;
                    // The inclusive bounds keep hits exactly on a line end.
                    if (t >= 0 && t <= 1) {
                        return new Vector(MathExpr.listOf(new Numeral(n_px.toDouble() + t * n_dx1.toDouble()), new Numeral(n_py.toDouble() + t * n_dy1.toDouble())));
                    }
                }
            }
        }
        // Parallel lines also end here, since only denom != 0 is solved.
        return new CaseSystem(new ArrayList<MathExpr>());
    }

    /**
     * Only the first line's t is bounded, so the point may lie beyond
     * the second line's ends.
     */
    public static MathExpr intersectLines(FunctionCall f1, FunctionCall f2, RenderContext ctx) {
        // FunctionCall as StraightLine
        StraightLine s1 = new StraightLine(f1.args);
        StraightLine s2 = new StraightLine(f2.args);
        MathExpr p1 = ((MathExpr) s1.points.get(0)).normalize(ctx);
        MathExpr p2 = ((MathExpr) s2.points.get(0)).normalize(ctx);
        // The end points p3 and p4 are used only for the shared-end check on parallel lines.
        MathExpr p3 = ((MathExpr) s1.points.get(1)).normalize(ctx);
        MathExpr p4 = ((MathExpr) s2.points.get(1)).normalize(ctx);
        MathExpr d1 = new Sum(MathExpr.listOf((MathExpr) s1.points.get(1), MathExpr.negate(((MathExpr) s1.points.get(0)).simplify()))).normalize(ctx);
        MathExpr d2 = new Sum(MathExpr.listOf((MathExpr) s2.points.get(1), MathExpr.negate(((MathExpr) s2.points.get(0)).simplify()))).normalize(ctx);

        if (p1 instanceof Vector && p2 instanceof Vector && p3 instanceof Vector && p4 instanceof Vector && d1 instanceof Vector && d2 instanceof Vector) {
            Vector mp1 = (Vector) p1;
            Vector mp2 = (Vector) p2;
            Vector mp3 = (Vector) p3;
            Vector mp4 = (Vector) p4;
            Vector md1 = (Vector) d1;
            Vector md2 = (Vector) d2;

            // Simple 2D intersection: mp1 + t*md1
            MathExpr px = (MathExpr) mp1.elements.get(0);
            MathExpr py = (MathExpr) mp1.elements.get(1);
            MathExpr qx = (MathExpr) mp2.elements.get(0);
            MathExpr qy = (MathExpr) mp2.elements.get(1);
            MathExpr dx1 = (MathExpr) md1.elements.get(0);
            MathExpr dy1 = (MathExpr) md1.elements.get(1);
            MathExpr dx2 = (MathExpr) md2.elements.get(0);
            MathExpr dy2 = (MathExpr) md2.elements.get(1);

            if (px instanceof Numeral && py instanceof Numeral && qx instanceof Numeral && qy instanceof Numeral && dx1 instanceof Numeral && dy1 instanceof Numeral && dx2 instanceof Numeral && dy2 instanceof Numeral) {
            	Numeral n_px = (Numeral) px;
            	Numeral n_py = (Numeral) py;
            	Numeral n_qx = (Numeral) qx;
            	Numeral n_qy = (Numeral) qy;
            	Numeral n_dx1 = (Numeral) dx1;
            	Numeral n_dy1 = (Numeral) dy1;
            	Numeral n_dx2 = (Numeral) dx2;
            	Numeral n_dy2 = (Numeral) dy2;
                double denom = n_dx2.toDouble() * n_dy1.toDouble() - n_dx1.toDouble() * n_dy2.toDouble();
                if (denom != 0) {
                    // This is the same formula as intersectStraightLines, measured along f1 from
                    // its first argument to its second.
                    double t = (n_dy2.toDouble() * (n_px.toDouble() - n_qx.toDouble()) - n_dx2.toDouble() * (n_py.toDouble() - n_qy.toDouble())) / denom;
                    if (t >= 0 && t <= 1) {
                        // p1 + t*d1 is den schnittpunkt der geraden
                    	double sx = n_px.toDouble() + t * n_dx1.toDouble();
                    	double sy = t * n_dy1.toDouble() + n_py.toDouble();
                        Numeral iPx = new Numeral(sx);
                        Numeral iPy = new Numeral(sy);
                        return new Vector(MathExpr.listOf(iPx, iPy));
                    }
                }
                else {
                	// parallel lines: check for a shared end point
                	double x1 = ((Numeral) mp1.elements.get(0)).toDouble();
                	double y1 = ((Numeral) mp1.elements.get(1)).toDouble();
                	double x3 = ((Numeral) mp3.elements.get(0)).toDouble();
                	double y3 = ((Numeral) mp3.elements.get(1)).toDouble();
                	double x2 = ((Numeral) mp2.elements.get(0)).toDouble();
                	double y2 = ((Numeral) mp2.elements.get(1)).toDouble();
                	double x4 = ((Numeral) mp4.elements.get(0)).toDouble();
                	double y4 = ((Numeral) mp4.elements.get(1)).toDouble();
                	// Uses exact double equality. If f1's start matches either end of f2, f1's
                	// start is returned as a bare Vector. Example: (0,0)-(1,0) with (1,0)-(3,0)
                	// fails this test, and the next one matches f1's end (1,0) with f2's start.
                	if (x1 == x2 && y1 == y2 || x1 == x4 && y1 == y4) {
                		return mp1;
                	}
                	if (x3 == x2 && y3 == y2) {
                		return mp3;
                	}
                	if (x3 == x4 && y3 == y4) {
                		return mp3;
                	}
                }
            }
        }
        // Returned when t falls outside [0,1], for parallel segments with no shared end point, and
        // for any non-numeric input.
        return new CaseSystem(new ArrayList<MathExpr>());
    }

}
