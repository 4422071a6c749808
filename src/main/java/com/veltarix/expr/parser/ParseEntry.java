package com.veltarix.expr.parser;

public class ParseEntry {

  /**
   * Links a symbol to its source column.
   */
  final Lexer lexer; 
  
  public a.a.c symbol;
  public int position;
  public ParseEntry(Lexer lexer,a.a.c symbol,int position) {
    this.lexer = lexer;
    this.symbol = symbol;
    this.position = position;
  }
  
}
