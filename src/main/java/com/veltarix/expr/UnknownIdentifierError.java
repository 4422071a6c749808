/*
 * Error node holding a localized unknown-identifier message and the offending expression.
 */
package com.veltarix.expr;

public class UnknownIdentifierError extends ErrorExpr {

public UnknownIdentifierError(RenderContext context, MathExpr expr) {

		super(context.localize("Unknown Identifier", "Unbekannte Variable"), expr);
	}

	}
