/*
 * Stand-in for the scanner interface of the obfuscated LR-parser runtime (CUP's Scanner), whose
 * a() is next_token and throws at most IOException.
 */
package a.a;

import java.io.IOException;

public interface b_2 extends java_cup.runtime.Scanner {
    c a() throws IOException;

    @Override
    default java_cup.runtime.Symbol next_token() throws IOException {
        return a();
    }
}
