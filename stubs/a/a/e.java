/*
 * Stand-in for the LR-parser driver of the obfuscated runtime (CUP's lr_parser): a thin adapter
 * that maps its letter names onto java_cup.runtime.lr_parser of the served java-cup-runtime, which
 * does the parsing and the error recovery.
 */
package a.a;

import java.io.IOException;
import java.util.Stack;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

public abstract class e extends lr_parser {
    public e() {
        super(new a_2());
    }

    public e(b_2 scanner) {
        super(scanner, new a_2());
    }

    protected static short[][] a(String[] packed) {
        return unpackFromStrings(packed);
    }

    public abstract c a(int action, e parser, Stack stack, int top);

    public abstract short[][] a();

    public abstract short[][] b();

    public abstract short[][] c();

    protected abstract void d();

    public abstract int e();

    public abstract int f();

    public abstract int g();

    public abstract int h();

    public abstract void i();

    public abstract c j() throws IOException;

    public d k() {
        return (d) getSymbolFactory();
    }

    public void m() {
        done_parsing();
    }

    public b_2 n() {
        return (b_2) getScanner();
    }

    @Override
    public Symbol do_action(int action, lr_parser parser, Stack stack, int top) {
        return a(action, (e) parser, stack, top);
    }

    @Override
    public short[][] production_table() {
        return a();
    }

    @Override
    public short[][] action_table() {
        return b();
    }

    @Override
    public short[][] reduce_table() {
        return c();
    }

    @Override
    protected void init_actions() {
        d();
    }

    @Override
    public int start_state() {
        return e();
    }

    @Override
    public int start_production() {
        return f();
    }

    @Override
    public int EOF_sym() {
        return g();
    }

    @Override
    public int error_sym() {
        return h();
    }

    @Override
    public void user_init() {
        i();
    }

    @Override
    public Symbol scan() throws IOException {
        return j();
    }

    // Reported without the expected tokens, which the served runtime would name from a sym class
    @Override
    public void syntax_error(Symbol token) {
        report_error("Syntax error", token);
    }
}
