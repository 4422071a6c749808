/*
 * Stand-in for the default symbol factory of the obfuscated LR-parser runtime (CUP's
 * DefaultSymbolFactory): makes every symbol, the runtime's own included, an a.a.c.
 */
package a.a;

import java_cup.runtime.Symbol;

public class a_2 implements d {
    @Override
    public Symbol newSymbol(String name, int id, Symbol left, Symbol right, Object value) {
        return new c(id, left.left, right.right, value);
    }

    @Override
    public Symbol newSymbol(String name, int id, Symbol left, Symbol right) {
        return new c(id, left.left, right.right, null);
    }

    @Override
    public Symbol newSymbol(String name, int id, Symbol left, Object value) {
        return new c(id, left.right, left.right, value);
    }

    @Override
    public Symbol newSymbol(String name, int id, Object value) {
        return new c(id, -1, -1, value);
    }

    @Override
    public Symbol newSymbol(String name, int id) {
        return new c(id, -1, -1, null);
    }

    @Override
    public Symbol startSymbol(String name, int id, int state) {
        c start = new c(id, -1, -1, null);
        start.parse_state = state;
        return start;
    }
}
