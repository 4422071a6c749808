/*
 * Stand-in for the parser symbol of the obfuscated LR-parser runtime (CUP's Symbol): a thin
 * adapter over java_cup.runtime.Symbol of the served java-cup-runtime, with d/e/f = left/right/value.
 */
package a.a;

public class c extends java_cup.runtime.Symbol {
    public int d;
    public int e;
    public Object f;

    c(int id, int left, int right, Object value) {
        super(id, left, right, value);
        d = left;
        e = right;
        f = value;
    }
}
