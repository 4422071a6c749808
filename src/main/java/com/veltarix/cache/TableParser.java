package com.veltarix.cache;

import a.a.e;

import java.io.IOException;
import java.util.Stack;

public class TableParser extends e {
    // Parse tables, unpacked from their string-encoded form
    protected static final short[][] actionTable = a(new String[] {
            ""
    });
    protected static final short[][] gotoTable = a(new String[] {
            ""
    });
    protected static final short[][] errorTable = a(new String[] {
            ""
    });
    protected ReduceActions delegate;

    public TableParser() {
        super();
    }

    public TableParser(a.a.b_2 lexer) {
        super(lexer);
    }

    @Override
    public a.a.c a(int rule, e p, Stack stack, int base) {
        return delegate.reduce(rule, p, stack, base);
    }

    @Override
    public short[][] a() {
        return actionTable;
    }

    @Override
    public short[][] b() {
        return gotoTable;
    }

    @Override
    public short[][] c() {
        return errorTable;
    }

    @Override
    protected void d() {
        delegate = new ReduceActions(this);
    }

    @Override
    public int e() {
        return 0;
    }

    @Override
    public int f() {
        return 0;
    }

    @Override
    public int g() {
        return 0;
    }

    @Override
    public int h() {
        return 1;
    }

    @Override
    public void i() {
    }

    // Reads the next token from the lexer
    @Override
    public a.a.c j() throws IOException {
        return n().a();
    }
}
