/*
 * Stand-in for the symbol factory of the obfuscated LR-parser runtime (CUP's SymbolFactory): a thin
 * adapter whose a(...) calls are CUP's newSymbol(...).
 */
package a.a;

public interface d extends java_cup.runtime.SymbolFactory {
    default c a(String name, int id) {
        return (c) newSymbol(name, id);
    }

    default c a(String name, int id, Object value) {
        return (c) newSymbol(name, id, value);
    }

    default c a(String name, int id, c left, c right, Object value) {
        return (c) newSymbol(name, id, left, right, value);
    }
}
