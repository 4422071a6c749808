/*
 * Lists the output languages; RenderContext.localize picks its German text only for de.
 */
package com.veltarix.expr;

public enum Language {
  de,
  en,
  fr,
  es,
  ru
}
