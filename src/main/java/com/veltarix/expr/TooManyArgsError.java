package com.veltarix.expr;

class TooManyArgsError extends ErrorExpr {

  /**
   * The function name is appended only when the argument is a FunctionNode.
   */
  public TooManyArgsError(RenderContext context, MathExpr functionName) {
    super(context.localize("Too many arguments","Zu viele Parameter") + 
          (functionName instanceof FunctionNode ? " " + context.localize("for","in") + " '" +  ((FunctionNode)functionName).name + "'" : ""), 
          functionName);
  }

}
