package com.veltarix.expr;

/**
 * Error expression whose message is "Missing arguments" alone, with " for '<name>'" added only
 * when the source is a FunctionNode.
 */
class MissingArgumentsError extends ErrorExpr
{
    public MissingArgumentsError(RenderContext context, MathExpr source)
    {
        super(
            context.localize("Missing arguments", "Fehlende Parameter")
            + (source instanceof FunctionNode ? " " + context.localize("for", "in") + " '" + ((FunctionNode)source).name + "'" : ""), source);
    }
}
