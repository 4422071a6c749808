/*
 * Turns an input string into java_cup symbols by pulling tokens from a Tokenizer, with a FIFO
 * queue that next_token drains before it reads more input. Each direct read may skip runs of type
 * 8 and type 7 tokens, tracks nesting counts for types 17/18 and 37/38, and can insert a TIMES
 * symbol between certain adjacent token types. At end of input it emits one closing symbol per
 * still-open level, then EOF.
 */
package com.veltarix.expr.parser;

import com.veltarix.cache.EmptyHolder;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import java_cup.runtime.DefaultSymbolFactory;
import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.SymbolFactory;

public class Lexer extends EmptyHolder implements Scanner {

  public static int count = 0;
  SymbolFactory symbolFactory = new DefaultSymbolFactory();
  /**
   * Symbols queued for later calls, removed from the front, so they come out in insertion order
   * before any further tokenizer read.
   */
  ArrayList extras = new ArrayList();
  /**
   * One ParseEntry per symbol returned from a direct read; symbols later returned from extras are
   * not recorded here.
   */
  public ArrayList entries = new ArrayList();

  /**
   * Type of the previous token read, or -1 before the first, which drives the skip and insertion
   * rules below.
   */
  int lastToken = -1;
  int parenLevel = 0;
  int braceLevel = 0;
  Tokenizer tokenizer;

  public Lexer(String s) {

    StringReader sr = new StringReader(s);
    tokenizer = new Tokenizer(sr);

  }
  
  private int tokenCount = 0; 

  @Override
  public Symbol next_token() throws IOException { 
    
    tokenCount++; 
    // The counter also grows on calls answered from extras, and past 2000 every later call returns
    // EOF.
    if (tokenCount>2000) {
      System.out.println("lexer tokens > 2000");
      return symbolFactory.newSymbol("EOF", 0); 
    }
    if (extras.size()>0) {
      return (Symbol)extras.remove(0);
    }
    else {
      Token token = tokenizer.next();
      if (token==null) {
        symbolFactory.newSymbol("EOF", 0);
        /* Close parentheses still open at the end of input */
        if (parenLevel>0) {
          // Queues parenLevel-1 closers and returns one now, so parenLevel 3 gives one returned,
          // two queued, then the queued EOF.
          for (int i = 0; i < parenLevel-1; i++) {
            extras.add(symbolFactory.newSymbol("PARANR", 18, ")"));
          }
          parenLevel = 0;
          extras.add(symbolFactory.newSymbol("EOF", 0, ""));
          Symbol symbol = symbolFactory.newSymbol("PARANR", 18, ")");
          entries.add(new ParseEntry(this,symbol,tokenizer.position()));
          return symbol;
        }
        /* Close braces still open at the end of input */
        if (braceLevel>0) {
          for (int i = 0; i < braceLevel-1; i++) {
            extras.add(symbolFactory.newSymbol("BRACER", 38, ")"));
          }
          braceLevel = 0;
          extras.add(symbolFactory.newSymbol("EOF", 0, ""));
          Symbol symbol = symbolFactory.newSymbol("BRACER", 38, ")");
          entries.add(new ParseEntry(this,symbol,tokenizer.position()));
          return symbol;
        }
        return symbolFactory.newSymbol("EOF", 0);
      }
      /* Skip type 8 tokens until the tokenizer position stops advancing */
      if (lastToken!=13) {
        int lastPos = tokenizer.position();
        while (token.type==8) {
          token = tokenizer.next();
          
          if (token==null) {
            return symbolFactory.newSymbol("EOF", 0);
          }
          // When a read does not move the position, the tokenizer is reset and the current token
          // is kept, even if it is still type 8.
          if (tokenizer.position()==lastPos) {
        	 tokenizer.reset();
             break;  
          }
          lastPos = tokenizer.position();  
        
        }
      }
      

      /* Skip type 7 tokens the same way */
      int lastPos = tokenizer.position();
      while (token.type==7) {
    	  token = tokenizer.next();
    	  if (token==null) {
	            /* Stop processing */
	            return symbolFactory.newSymbol("EOF", 0);
	          }
    	  if (tokenizer.position()==lastPos) {
    		  tokenizer.reset();
              break;  
          }
          lastPos = tokenizer.position();  
      }
        switch(token.type) {
          case 17:
            parenLevel++;
            break;
          case 18:
            parenLevel--;
            break;
          case 37:
            braceLevel++;
            break;
          case 38:
            braceLevel--;
            break;
          default:
            break;
        }
        // A type 10 token directly after a type 12 is emitted as type 40.
        if (lastToken==12) {
          switch (token.type) {
          case 10:
            token.type=40; 
          }
        }
        // After type 18, a type 32 or 11 token gets a TIMES symbol returned first, with the real
        // token queued, so ")" then a type 11 token yields "*" and then that token.
        if (lastToken==18) {
          switch (token.type) {
          case 32:
          case 11:
            
            lastToken = token.type;
            extras.add(symbolFactory.newSymbol(token.text, token.type,token.text));
            Symbol symbol = symbolFactory.newSymbol("TIMES", 15,"*");
            entries.add(new ParseEntry(this,symbol,token.column));
            return symbol; 
          }

        }
        if (lastToken==11) {
            switch (token.type) {
           
            case 17:
              lastToken = token.type;
              extras.add(symbolFactory.newSymbol(token.text, token.type,token.text));
              Symbol symbol = symbolFactory.newSymbol("TIMES", 15,"*");
              entries.add(new ParseEntry(this,symbol,token.column));
              return symbol; 
            }
          }
              
      lastToken = token.type;  
    
      Symbol symbol = symbolFactory.newSymbol(token.text, token.type,token.text); 
      entries.add(new ParseEntry(this,symbol,token.column));
      return symbol;
    }
  
  }
}
