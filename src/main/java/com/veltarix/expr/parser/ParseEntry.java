/*
 * Pairs a returned symbol with its lexer and a position, which is either the tokenizer position or
 * the token column.
 */
package com.veltarix.expr.parser;

import java_cup.runtime.Symbol;

public class ParseEntry {

  final Lexer lexer; 
  
  public Symbol symbol;
  public int position;
  public ParseEntry(Lexer lexer,Symbol symbol,int position) {
    this.lexer = lexer;
    this.symbol = symbol;
    this.position = position;
  }
  
}
