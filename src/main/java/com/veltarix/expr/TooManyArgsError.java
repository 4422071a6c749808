package com.veltarix.expr;

class TooManyArgsError extends ErrorExpr {

  /**
   * The function name is appended only when the source is a FunctionNode.
   */
  public TooManyArgsError(RenderContext context, MathExpr source) {
    super(context.localize("Too many arguments","Zu viele Parameter") + 
          (source instanceof FunctionNode ? " " + context.localize("for","in") + " '" +  ((FunctionNode)source).name + "'" : ""), 
          source);
  }

}
