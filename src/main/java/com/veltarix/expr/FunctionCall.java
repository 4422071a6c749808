/*
 * Represents a line call as an expression with an argument list, a name and a numeric range.
 * toLatex and toText render the arguments inside a localized line label. As a ResultListener,
 * onMessage sets the name and onRange sets the bounds. normalize normalizes each argument and
 * builds a new call that keeps the name, range and sign, unless an argument normalizes to a
 * NullError.
 */
package com.veltarix.expr;

import java.util.ArrayList;

public class FunctionCall extends MathExpr implements ResultListener
{
    public ArrayList args; //MathExpr
    /**
     * Starts empty. When it is non-empty, toLatex shows it as a subscript on the L symbol, but
     * toText never shows it.
     */
    String name;
    /**
     * Together with upper, this stays -1 until onRange is called. The rendering methods here do
     * not read it.
     */
    public long lower;
    public long upper;

    /**
     * Copies the list but not its elements, so later changes to the passed list do not reach this
     * line.
     */
    public FunctionCall(ArrayList args)
    {
        this.args = new ArrayList();
        this.name = "";
        this.lower = -1;
        this.upper = -1;
        for (Object arg : args)
        {
            this.args.add(arg);
        }
    }

    @Override
    public String toLatex(RenderContext context)
    {
        ArrayList rs = new ArrayList();
        for (Object arg : this.args)
        {
            rs.add(((MathExpr)arg).toLatex(context));
        }

        return ((this.negative ? "-" : "")
            + "\\underset{_{" + context.localize("Line", "Linie") + "}}{\\boldsymbol{" + context.localize("L", "L")
            + ((this.name.length() > 0) ? "_{" + wrapText(this.name + "") + "}" : "")
            + "}}"
            + "\\!\\!\\left(" + join(", ", rs) + "\\right)");
    }

    @Override
    public void onRange(long lower, long upper)
    {
        this.lower = lower;
        this.upper = upper;
    }

    @Override
    public void onMessage(String message)
    {
        this.name = message;
    }

    @Override
    public MathExpr normalize(RenderContext context)
    {
        ArrayList args2 = new ArrayList();
        for (int i = 0; i < this.args.size(); i++)
        {
            // Arguments are normalized in order, so any argument after the first NullError is
            // never normalized.
            MathExpr arg = ((MathExpr)this.args.get(i)).normalize(context);

            // The first NullError argument replaces the whole line. Other arguments are kept after
            // normalizing, including other errors.
            if (arg instanceof NullError)
            {
                return arg;
            } else
            {
                args2.add(arg);
            }
        }
        // The new argument list goes through the copying constructor, so the result shares no list
        // with this call.
        FunctionCall copy = new FunctionCall(args2);
        if (this.negative)
        {
            copy.negative = !copy.negative;
        }
        // The copy keeps this line's name, range and sign.
        copy.onMessage(this.getName());
        copy.lower = this.lower;
        copy.upper = this.upper;

        return copy;
    }

    public String getName()
    {
        return this.name;
    }

    @Override
    public String toText(RenderContext context)
    {
        ArrayList arr = new ArrayList();
        for (Object arg : this.args)
        {
            arr.add(((MathExpr)arg).toText(context));
        }
        // A negative call renders as, for example, -Line(x, y), using the localized label without
        // the name.
        return ((this.negative ? "-" : "")
            + context.localize("Line", "Linie") + "(" + join(", ", arr) + ")");
    }
}
