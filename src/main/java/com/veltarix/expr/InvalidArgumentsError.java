package com.veltarix.expr;

/**
 * Error expression whose message reads, for example, "invalid arguments for 'f'" when the source
 * is a FunctionNode named f.
 */
class InvalidArgumentsError extends ErrorExpr
{
    public InvalidArgumentsError(RenderContext context, MathExpr source)
    {
        super(context.localize("invalid arguments", "Falsche Parameter")
            + (source instanceof FunctionNode ? " " + context.localize("for", "in") + " '" + ((FunctionNode)source).name + "'" : ""), source);
    }
}
