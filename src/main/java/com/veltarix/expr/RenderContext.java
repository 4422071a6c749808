/*
 * Carries the settings that normalize and rendering read, plus a mutable loop counter. Every call
 * that is handed the same instance shares that counter.
 */
package com.veltarix.expr;

import java.util.HashMap;

public class RenderContext {

  public boolean radianMode = false;
  public boolean strictMode = false;
  public boolean showUnits = false;
  public boolean degreesMode = false;
  public String label = "";
  public int precision = 16;
  public int decimalPlaces = 0;
  public Language language;
  public HashMap variables = new HashMap();
  public HashMap symbolMap = new HashMap();
  public int loopCounter = 0;

  public RenderContext() {
    language = Language.en;
  }

  /**
   * Only de returns the German text; en, fr, es and ru all get the English one.
   */
  public String localize(String english, String _de) {
    return language != Language.de ? english : _de;
  }

  /**
   * The counter is never reset here. After 1000 calls on one context, every further call prints
   * the label and returns true.
   */
  public boolean checkLoop(MathExpr expr) {
    boolean flag = false;

    ++loopCounter;
    if (loopCounter > 1000) {
      System.out.println("INFINITY LOOP! : " + label);
      flag = true;
    }

    return flag;
  }
  
}
