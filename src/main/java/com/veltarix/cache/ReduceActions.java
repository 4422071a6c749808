package com.veltarix.cache;

import a.a.e;

import com.veltarix.expr.CaseSystem;
import com.veltarix.expr.Equation;
import com.veltarix.expr.Assignment;
import com.veltarix.expr.Quantity;
import com.veltarix.expr.Factorial;
import com.veltarix.expr.Fraction;
import com.veltarix.expr.FunctionNode;
import com.veltarix.expr.MathExpr;
import com.veltarix.expr.Vector;
import com.veltarix.expr.Matrix;
import com.veltarix.expr.NamedTerm;
import com.veltarix.expr.Numeral;
import com.veltarix.expr.Percent;
import com.veltarix.expr.Placeholder;
import com.veltarix.expr.PlainExpr;
import com.veltarix.expr.PowerExpr;
import com.veltarix.expr.RangeExpr;
import com.veltarix.expr.Sum;
import com.veltarix.expr.Product;
import com.veltarix.expr.TextExpr;
import com.veltarix.expr.UnitValue;
import com.veltarix.expr.WrappedTerm;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack and lists are raw types, so the casts of stack values and generic lists are unchecked.
 */
@SuppressWarnings("unchecked")
class ReduceActions {
    private final TableParser parser;

    /**
     * The parser given here supplies k() for every reduction.
     */
    ReduceActions(TableParser parser) {
        this.parser = parser;
    }

    /**
     * The nonterminal names and node strings here are grammar symbols and fixed node text, not
     * messages to translate.
     */
    @SuppressWarnings("nls")
    public final a.a.c reduce(final int actionIndex, e lrParser, final Stack stack, final int tos) {
        try {
            a.a.c result;
            // These finals are declared once, outside the switch. Java accepts one assignment in
            // each case only because every case returns before the next one starts. A case without
            // a return would fall through, assign again and fail to compile. Some cases use their
            // own locals with an x suffix instead.
            final int startLine;
            final int startCol;
            final int midLine;
            final int midCol;
            final int endLine;
            final int endCol;
            switch (actionIndex) {
                case 0: {
                    startLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    ArrayList rhsRet = ((ArrayList) ((a.a.c) stack.elementAt(tos - 1)).f);
                    result = parser.k().a("$START", 0, (a.a.c) stack.elementAt(tos - 1), (a.a.c) stack.peek(), rhsRet);
                    // Only the $START reduction calls m() on the driver, and it does so after the
                    // result is built.
                    lrParser.m();
                    return result;
                }

                case 1: {
                    startLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    ArrayList rhsRet = ((ArrayList) ((a.a.c) stack.elementAt(tos - 1)).f);
                    result = parser.k().a("program", 0, (a.a.c) stack.elementAt(tos - 1), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 2: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    ArrayList rhsRet = ((ArrayList) ((a.a.c) stack.peek()).f);
                    result = parser.k().a("program", 0, (a.a.c) stack.peek(), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 3: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    ArrayList list1 = ((ArrayList) ((a.a.c) stack.elementAt(tos - 2)).f);
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr value = ((MathExpr) ((a.a.c) stack.peek()).f);
                    // The list from two below the top is appended to in place and handed on as the
                    // new value. One ArrayList therefore collects every line in source order. The
                    // entry between the two contributes no value.
                    list1.add(value);
                    ArrayList rhsRet = list1;
                    result = parser.k().a("programlines", 1, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 4: {
                    startLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    MathExpr solve = ((MathExpr) ((a.a.c) stack.elementAt(tos - 1)).f);
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    String str = (String) ((a.a.c) stack.peek()).f;

                    // A line followed by a string token yields two list elements: the expression,
                    // then a Placeholder for the string.
                    ArrayList list = new ArrayList();
                    list.add(solve);
                    list.add(new Placeholder(str));
                    ArrayList rhsRet = list;
                    result = parser.k().a("programlines", 1, (a.a.c) stack.elementAt(tos - 1), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 5: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr rhsRet = ((MathExpr) ((a.a.c) stack.peek()).f);

                    // Starts a new list for the first line.
                    ArrayList list = new ArrayList();
                    list.add(rhsRet);
                    result = parser.k().a("programlines", 1, (a.a.c) stack.peek(), (a.a.c) stack.peek(), list);
                    return result;
                }

                case 6: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    String sol = (String) ((a.a.c) stack.peek()).f;
                    MathExpr rhsRet = new Placeholder(sol);
                    result = parser.k().a("programline", 2, (a.a.c) stack.peek(), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 7: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr rhsRet = ((MathExpr) ((a.a.c) stack.peek()).f);
                    result = parser.k().a("programline", 2, (a.a.c) stack.peek(), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 8: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    MathExpr e = ((MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f);
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr units = ((MathExpr) ((a.a.c) stack.peek()).f);

                    ArrayList list = new ArrayList();
                    list.add(e);
                    list.add(units);
                    // The convert call takes the expression first and the units second, and this
                    // order must be kept.
                    FunctionNode rhsRet = new FunctionNode("convert", list);
                    result = parser.k().a("expr", 3, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 9: {
                    startLine = ((a.a.c) stack.elementAt(tos - 4)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 4)).e;
                    // The expression sits four below the top and the units one below. The top
                    // entry adds no value but still ends the span.
                    MathExpr e = ((MathExpr) ((a.a.c) stack.elementAt(tos - 4)).f);
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    MathExpr units = ((MathExpr) ((a.a.c) stack.elementAt(tos - 1)).f);

                    ArrayList list = new ArrayList();
                    list.add(e);
                    list.add(units);
                    FunctionNode rhsRet = new FunctionNode("convert", list);
                    result = parser.k().a("expr", 3, (a.a.c) stack.elementAt(tos - 4), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 10: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    MathExpr var = ((MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f);
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    String s = (String) ((a.a.c) stack.elementAt(tos - 1)).f;
                    endLine = ((a.a.c) stack.peek()).d;
                    endCol = ((a.a.c) stack.peek()).e;
                    MathExpr expr = (MathExpr) ((a.a.c) stack.peek()).f;
                    // The operator text from the middle entry is passed along with the target and
                    // the value.
                    MathExpr rhsRet = new Assignment(var, expr, s);
                    result = parser.k().a("expr", 3, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 11: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    ArrayList<MathExpr> list = (ArrayList<MathExpr>) ((a.a.c) stack.elementAt(tos - 2)).f;
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr s = ((MathExpr) ((a.a.c) stack.peek()).f);
                    // Appends in place. This case and the next build the list the same way.
                    list.add(s);
                    ArrayList rhsRet = list;
                    result = parser.k().a("bracelist", 13, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 12: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    ArrayList<MathExpr> list = (ArrayList<MathExpr>) ((a.a.c) stack.elementAt(tos - 2)).f;
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr s = ((MathExpr) ((a.a.c) stack.peek()).f);
                    list.add(s);
                    ArrayList rhsRet = list;
                    result = parser.k().a("bracelist", 13, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 13: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr s = ((MathExpr) ((a.a.c) stack.peek()).f);

                    ArrayList list = new ArrayList();
                    list.add(s);
                    result = parser.k().a("bracelist", 13, (a.a.c) stack.peek(), (a.a.c) stack.peek(), list);
                    return result;
                }

                case 14: {
                    startLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    MathExpr head = ((MathExpr) ((a.a.c) stack.elementAt(tos - 3)).f);
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    ArrayList<MathExpr> rest = (ArrayList<MathExpr>) ((a.a.c) stack.elementAt(tos - 1)).f;
                    // The head goes in at index 0, so it becomes the first case, ahead of those
                    // parsed after it. The list from one below the top is changed in place. The
                    // span starts four below the top, one entry left of the head.
                    rest.add(0, head);
                    CaseSystem rhsRet = new CaseSystem(rest);
                    result = parser.k().a("topexpr", 4, (a.a.c) stack.elementAt(tos - 4), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 15: {
                    startLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    MathExpr head = ((MathExpr) ((a.a.c) stack.elementAt(tos - 3)).f);
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    ArrayList<MathExpr> rest = (ArrayList<MathExpr>) ((a.a.c) stack.elementAt(tos - 1)).f;
                    rest.add(0, head);
                    CaseSystem rhsRet = new CaseSystem(rest);
                    result = parser.k().a("topexpr", 4, (a.a.c) stack.elementAt(tos - 4), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 16: {
                    startLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    MathExpr head = ((MathExpr) ((a.a.c) stack.elementAt(tos - 1)).f);
                    MathExpr obj;
                    if (head instanceof MathExpr) {
                        obj = (MathExpr) head;
                        // Marks the expression as braced in place rather than wrapping it.
                        obj.label = "{}";
                    } else {
                        ArrayList<MathExpr> rest = new ArrayList<MathExpr>();
                        rest.add(head);
                        obj = new CaseSystem(rest);
                    }
                    result = parser.k().a("topexpr", 4, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), obj);
                    return result;
                }

                case 17: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    MathExpr var = ((MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f);
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr s = ((MathExpr) ((a.a.c) stack.peek()).f);
                    MathExpr rhsRet = new Equation(var, s);
                    result = parser.k().a("topexpr", 4, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 18: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr rhsRet = ((MathExpr) ((a.a.c) stack.peek()).f);
                    result = parser.k().a("topexpr", 4, (a.a.c) stack.peek(), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 19: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    ArrayList<MathExpr> l = (ArrayList<MathExpr>) ((a.a.c) stack.elementAt(tos - 2)).f;
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr s = ((MathExpr) ((a.a.c) stack.peek()).f);
                    l.add(s);
                    ArrayList rhsRet = l;
                    result = parser.k().a("arglist", 15, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 20: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr s = ((MathExpr) ((a.a.c) stack.peek()).f);
                    ArrayList list = new ArrayList();
                    list.add(s);
                    result = parser.k().a("arglist", 15, (a.a.c) stack.peek(), (a.a.c) stack.peek(), list);
                    return result;
                }

                case 21: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;

                    // String literal with its quotes removed
                    String res = (String) ((a.a.c) stack.peek()).f;
                    // replace drops every double quote, not only the outer pair, so a quote
                    // written inside the literal is dropped as well.
                    TextExpr textExpr = new TextExpr(res.replace("\"", ""));

                    result = parser.k().a("expr", 3, (a.a.c) stack.peek(), (a.a.c) stack.peek(), textExpr);
                    return result;
                }

                case 22: {
                    final int startLinex = ((a.a.c) stack.elementAt(tos - 2)).d;
                    final int startColx = ((a.a.c) stack.elementAt(tos - 2)).e;
                    final MathExpr s1 = (MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f;
                    final int midLinex = ((a.a.c) stack.peek()).d;
                    final int midColx = ((a.a.c) stack.peek()).e;
                    final MathExpr s2 = (MathExpr) ((a.a.c) stack.peek()).f;

                    final ArrayList list = new ArrayList();
                    list.add(s1);
                    list.add(s2);
                    // The left operand goes in as it stands. This action itself does not merge a
                    // left operand that is already a Sum into the new list.
                    final Sum sum = new Sum(list);

                    result = parser.k().a("expr", 3, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), sum);
                    return result;
                }

                case 23: {
                    // Same as the sum above, but with the right operand negated
                    final int startLinex = ((a.a.c) stack.elementAt(tos - 2)).d;
                    final int startColx = ((a.a.c) stack.elementAt(tos - 2)).e;
                    final MathExpr s1 = (MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f;
                    final int midLinex = ((a.a.c) stack.peek()).d;
                    final int midColx = ((a.a.c) stack.peek()).e;
                    final MathExpr s2 = (MathExpr) ((a.a.c) stack.peek()).f;
                    // The sign flag is toggled, not set, and the node is changed in place. For a -
                    // b the right operand becomes negative. If b was already negative, for example
                    // after a unary minus, it turns positive, so a - -b is stored as a + b.
                    s2.negative = !s2.negative;

                    final ArrayList list = new ArrayList();
                    list.add(s1);
                    list.add(s2);
                    final Sum sum = new Sum(list);

                    result = parser.k().a("expr", 3, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), sum);
                    return result;
                }

                case 24: {
                    final int startLinex = ((a.a.c) stack.elementAt(tos - 2)).d;
                    final int startColx = ((a.a.c) stack.elementAt(tos - 2)).e;
                    final MathExpr s1 = (MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f;
                    final int midLinex = ((a.a.c) stack.peek()).d;
                    final int midColx = ((a.a.c) stack.peek()).e;
                    final MathExpr s2 = (MathExpr) ((a.a.c) stack.peek()).f;

                    // Two-value range, with the left operand as the first value.
                    final RangeExpr range = new RangeExpr(s1, s2);
                    result = parser.k().a("expr", 3, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), range);
                    return result;
                }

                case 25: {
                    final int startLinex = ((a.a.c) stack.elementAt(tos - 4)).d;
                    final int startColx = ((a.a.c) stack.elementAt(tos - 4)).e;
                    final MathExpr s1 = (MathExpr) ((a.a.c) stack.elementAt(tos - 4)).f;
                    final int midLinex = ((a.a.c) stack.elementAt(tos - 2)).d;
                    final int midColx = ((a.a.c) stack.elementAt(tos - 2)).e;
                    final MathExpr s2 = (MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f;
                    final int endLinex = ((a.a.c) stack.peek()).d;
                    final int endColx = ((a.a.c) stack.peek()).e;
                    final MathExpr s3 = (MathExpr) ((a.a.c) stack.peek()).f;

                    // Three values, kept in source order.
                    final RangeExpr range = new RangeExpr(s1, s2, s3);
                    result = parser.k().a("expr", 3, (a.a.c) stack.elementAt(tos - 4), (a.a.c) stack.peek(), range);
                    return result;
                }

                case 26: {
                    final int startLinex = ((a.a.c) stack.elementAt(tos - 5)).d;
                    final int startColx = ((a.a.c) stack.elementAt(tos - 5)).e;
                    final MathExpr s1 = (MathExpr) ((a.a.c) stack.elementAt(tos - 5)).f;
                    final int midLinex = ((a.a.c) stack.elementAt(tos - 3)).d;
                    final int midColx = ((a.a.c) stack.elementAt(tos - 3)).e;
                    final MathExpr s2 = (MathExpr) ((a.a.c) stack.elementAt(tos - 3)).f;
                    final int endLinex = ((a.a.c) stack.peek()).d;
                    final int endColx = ((a.a.c) stack.peek()).e;
                    final MathExpr s3 = (MathExpr) ((a.a.c) stack.peek()).f;

                    // This form fills slots one, two and four and leaves the third null. The
                    // three-value form above fills slots one to three, so the two forms differ by
                    // position, not only by count.
                    final RangeExpr range = new RangeExpr(s1, s2, null, s3);
                    result = parser.k().a("expr", 3, (a.a.c) stack.elementAt(tos - 5), (a.a.c) stack.peek(), range);
                    return result;
                }

                case 27: {
                    final int startLinex = ((a.a.c) stack.elementAt(tos - 2)).d;
                    final int startColx = ((a.a.c) stack.elementAt(tos - 2)).e;
                    final MathExpr s1 = (MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f;
                    final int midLinex = ((a.a.c) stack.peek()).d;
                    final int midColx = ((a.a.c) stack.peek()).e;
                    final MathExpr s2 = (MathExpr) ((a.a.c) stack.peek()).f;

                    final ArrayList list = new ArrayList();
                    list.add(s1);
                    list.add(s2);
                    // Operand order is kept: left first, right second.
                    FunctionNode mod = new FunctionNode("mod", list);

                    result = parser.k().a("expr", 3, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), mod);
                    return result;
                }

                case 28: {
                    final int startLinex = ((a.a.c) stack.elementAt(tos - 2)).d;
                    final int startColx = ((a.a.c) stack.elementAt(tos - 2)).e;
                    final MathExpr s1 = (MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f;
                    final int midLinex = ((a.a.c) stack.peek()).d;
                    final int midColx = ((a.a.c) stack.peek()).e;
                    final MathExpr s2 = (MathExpr) ((a.a.c) stack.peek()).f;

                    final ArrayList list = new ArrayList();
                    list.add(s1);
                    list.add(s2);
                    // Operand order is kept, since the two operands are not interchangeable here.
                    FunctionNode f = new FunctionNode("cross", list);

                    result = parser.k().a("expr", 3, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), f);
                    return result;
                }

                case 29: {
                    final int startLinex = ((a.a.c) stack.elementAt(tos - 2)).d;
                    final int startColx = ((a.a.c) stack.elementAt(tos - 2)).e;
                    final MathExpr s1 = (MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f;
                    final int midLinex = ((a.a.c) stack.elementAt(tos - 1)).d;
                    final int midColx = ((a.a.c) stack.elementAt(tos - 1)).e;
                    final String op = (String) ((a.a.c) stack.elementAt(tos - 1)).f;
                    final int endLinex = ((a.a.c) stack.peek()).d;
                    final int endColx = ((a.a.c) stack.peek()).e;
                    final MathExpr s2 = (MathExpr) ((a.a.c) stack.peek()).f;

                    final ArrayList list = new ArrayList();
                    list.add(s1);
                    list.add(s2);
                    // The function name is "bin_" plus the operator text with surrounding
                    // whitespace trimmed, so " xor " gives "bin_xor".
                    FunctionNode f = new FunctionNode("bin_" + op.toString().trim(), list);

                    result = parser.k().a("expr", 3, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), f);
                    return result;
                }

                case 30: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    Object str = ((a.a.c) stack.peek()).f;
                    // The entry's value is read but not used. This rule always yields a text node
                    // reading "ERROR".
                    MathExpr error = new TextExpr("ERROR");

                    result = parser.k().a("expr", 3, (a.a.c) stack.peek(), (a.a.c) stack.peek(), error);
                    return result;
                }

                case 31: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr s = ((MathExpr) ((a.a.c) stack.peek()).f);

                    result = parser.k().a("expr", 3, (a.a.c) stack.peek(), (a.a.c) stack.peek(), s);
                    return result;
                }

                case 32: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr x = ((MathExpr) ((a.a.c) stack.peek()).f);

                    result = parser.k().a("indexsub", 5, (a.a.c) stack.peek(), (a.a.c) stack.peek(), x);
                    return result;
                }

                case 33: {
                    // Reads no value from the stack. It yields an empty PlainExpr, and both span
                    // arguments are the top entry.
                    final PlainExpr x = new PlainExpr();
                    result = parser.k().a("indexsub", 5, (a.a.c) stack.peek(), (a.a.c) stack.peek(), x);
                    return result;
                }

                case 34: {
                    startLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    MathExpr v = ((MathExpr) ((a.a.c) stack.elementAt(tos - 3)).f);
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    MathExpr e = ((MathExpr) ((a.a.c) stack.elementAt(tos - 1)).f);

                    ArrayList list = new ArrayList();
                    list.add(e);
                    final WrappedTerm wt = new WrappedTerm(v, list);
                    // The sign moves from the inner term to the wrapping term
                    wt.negative = v.negative;
                    v.negative = false;

                    result = parser.k().a("term", 6, (a.a.c) stack.elementAt(tos - 3), (a.a.c) stack.peek(), wt);
                    return result;
                }

                case 35: {
                    startLine = ((a.a.c) stack.elementAt(tos - 5)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 5)).e;
                    MathExpr v = ((MathExpr) ((a.a.c) stack.elementAt(tos - 5)).f);
                    midLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    MathExpr e1 = ((MathExpr) ((a.a.c) stack.elementAt(tos - 3)).f);
                    endLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    endCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    MathExpr e2 = ((MathExpr) ((a.a.c) stack.elementAt(tos - 1)).f);

                    ArrayList list = new ArrayList();
                    list.add(e1);
                    list.add(e2);
                    // Unlike the one-argument form, the sign flag stays on v here.
                    final WrappedTerm wt = new WrappedTerm(v, list);

                    result = parser.k().a("term", 6, (a.a.c) stack.elementAt(tos - 5), (a.a.c) stack.peek(), wt);
                    return result;
                }

                case 36: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    MathExpr v = ((MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f);
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr exp = ((MathExpr) ((a.a.c) stack.peek()).f);

                    // The base comes from two below the top and the exponent from the top.
                    PowerExpr pow = new PowerExpr(v, exp);

                    result = parser.k().a("term", 6, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), pow);
                    return result;
                }

                case 37: {
                    startLine = ((a.a.c) stack.elementAt(tos - 4)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 4)).e;
                    MathExpr v = ((MathExpr) ((a.a.c) stack.elementAt(tos - 4)).f);
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr exp = ((MathExpr) ((a.a.c) stack.peek()).f);

                    // The base comes from four below the top and the exponent from the top. The
                    // entries between add no value.
                    PowerExpr pow = new PowerExpr(v, exp);

                    result = parser.k().a("term", 6, (a.a.c) stack.elementAt(tos - 4), (a.a.c) stack.peek(), pow);
                    return result;
                }

                case 38: {
                    startLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    MathExpr v = ((MathExpr) ((a.a.c) stack.elementAt(tos - 3)).f);
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr exp = ((MathExpr) ((a.a.c) stack.peek()).f);

                    // The base comes from three below the top.
                    PowerExpr pow = new PowerExpr(v, exp);

                    result = parser.k().a("term", 6, (a.a.c) stack.elementAt(tos - 3), (a.a.c) stack.peek(), pow);
                    return result;
                }

                case 39: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    MathExpr lhsRet = ((MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f);
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr rhsRet = ((MathExpr) ((a.a.c) stack.peek()).f);

                    ArrayList list = new ArrayList();
                    list.add(lhsRet);
                    list.add(rhsRet);
                    // Always a two-element list: the left operand, then the right.
                    final Product sum = new Product(list);

                    result = parser.k().a("term", 6, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), sum);
                    return result;
                }

                case 40: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    MathExpr m1 = ((MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f);
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr m2 = ((MathExpr) ((a.a.c) stack.peek()).f);

                    ArrayList list = new ArrayList();
                    list.add(m1);
                    list.add(m2);
                    // The first operand goes first in the list and the second goes second.
                    final Fraction frac = new Fraction(list);

                    result = parser.k().a("term", 6, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), frac);
                    return result;
                }

                case 41: {
                    startLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    MathExpr m1 = ((MathExpr) ((a.a.c) stack.elementAt(tos - 3)).f);
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr m2 = ((MathExpr) ((a.a.c) stack.peek()).f);

                    ArrayList list = new ArrayList();
                    list.add(m1);
                    // The second operand's sign flag is toggled in place before it is stored. The
                    // first operand comes from three below the top, and the entry between adds no
                    // value.
                    m2.negative = !m2.negative;
                    list.add(m2);
                    final Fraction frac = new Fraction(list);

                    result = parser.k().a("term", 6, (a.a.c) stack.elementAt(tos - 3), (a.a.c) stack.peek(), frac);
                    return result;
                }

                case 42: {
                    startLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    MathExpr s4 = ((MathExpr) ((a.a.c) stack.elementAt(tos - 1)).f);

                    // Built from the entry one below the top. The top entry only ends the span.
                    Factorial rhsRet = new Factorial(s4);

                    result = parser.k().a("term", 6, (a.a.c) stack.elementAt(tos - 1), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 43: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr s5 = ((MathExpr) ((a.a.c) stack.peek()).f);

                    result = parser.k().a("term", 6, (a.a.c) stack.peek(), (a.a.c) stack.peek(), s5);
                    return result;
                }

                case 44: {
                    startLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    MathExpr m = ((MathExpr) ((a.a.c) stack.elementAt(tos - 1)).f);

                    result = parser.k().a("term", 6, (a.a.c) stack.elementAt(tos - 1), (a.a.c) stack.peek(), m);
                    return result;
                }

                case 45: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr m = ((MathExpr) ((a.a.c) stack.peek()).f);

                    // The value comes from the top entry, but the span starts one below it.
                    result = parser.k().a("term", 6, (a.a.c) stack.elementAt(tos - 1), (a.a.c) stack.peek(), m);
                    return result;
                }

                case 46: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    ArrayList<MathExpr> m1 = (ArrayList<MathExpr>) ((a.a.c) stack.elementAt(tos - 2)).f;

                    // The list two below the top is passed on unchanged, and the entries above it
                    // add no value.
                    result = parser.k().a("vectorlist", 14, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), m1);
                    return result;
                }

                case 47: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    ArrayList<MathExpr> l1 = (ArrayList<MathExpr>) ((a.a.c) stack.elementAt(tos - 2)).f;
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr m1 = ((MathExpr) ((a.a.c) stack.peek()).f);

                    // Appends in place, so the same list grows with each element.
                    l1.add(m1);
                    result = parser.k().a("vectorlist", 14, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), l1);
                    return result;
                }

                case 48: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    ArrayList<MathExpr> l1 = (ArrayList<MathExpr>) ((a.a.c) stack.elementAt(tos - 2)).f;
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr m1 = ((MathExpr) ((a.a.c) stack.peek()).f);

                    l1.add(m1);
                    result = parser.k().a("vectorlist", 14, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), l1);
                    return result;
                }

                case 49: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr s6 = ((MathExpr) ((a.a.c) stack.peek()).f);

                    ArrayList list = new ArrayList();
                    list.add(s6);
                    result = parser.k().a("vectorlist", 14, (a.a.c) stack.peek(), (a.a.c) stack.peek(), list);
                    return result;
                }

                case 50: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    ArrayList l1 = (ArrayList) ((a.a.c) stack.elementAt(tos - 2)).f;
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    ArrayList<MathExpr> m = (ArrayList<MathExpr>) ((a.a.c) stack.peek()).f;

                    // Every element of this list is itself a list holding one row, so the result
                    // is a list of lists. It is appended in place.
                    l1.add(m);
                    result = parser.k().a("matrixrowlist", 17, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), l1);
                    return result;
                }

                case 51: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    ArrayList l1 = (ArrayList) ((a.a.c) stack.elementAt(tos - 2)).f;
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    ArrayList<MathExpr> m = (ArrayList<MathExpr>) ((a.a.c) stack.peek()).f;

                    l1.add(m);
                    result = parser.k().a("matrixrowlist", 17, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), l1);
                    return result;
                }

                case 52: {
                    startLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    ArrayList l1 = (ArrayList) ((a.a.c) stack.elementAt(tos - 1)).f;
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    ArrayList<MathExpr> m = (ArrayList<MathExpr>) ((a.a.c) stack.peek()).f;

                    l1.add(m);
                    result = parser.k().a("matrixrowlist", 17, (a.a.c) stack.elementAt(tos - 1), (a.a.c) stack.peek(), l1);
                    return result;
                }

                case 53: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    ArrayList s7 = ((ArrayList) ((a.a.c) stack.peek()).f);

                    ArrayList list = new ArrayList();
                    // The first row is wrapped in a new outer list.
                    list.add(s7);
                    result = parser.k().a("matrixrowlist", 17, (a.a.c) stack.peek(), (a.a.c) stack.peek(), list);
                    return result;
                }

                case 54: {
                    startLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    ArrayList aList = (ArrayList<MathExpr>) ((a.a.c) stack.elementAt(tos - 1)).f;

                    // The row's list, one below the top, is passed on as it is. The span runs from
                    // two below the top up to the top.
                    result = parser.k().a("matrixrow", 16, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), aList);
                    return result;
                }

                case 55: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr s8 = (MathExpr) ((a.a.c) stack.peek()).f;
                    // Toggles rather than sets, so --x leaves the flag as it was. The node is
                    // changed in place.
                    s8.negative = !s8.negative;

                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 1), (a.a.c) stack.peek(), s8);
                    return result;
                }

                case 56: {
                    startLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    final String functionName = (String) ((a.a.c) stack.elementAt(tos - 3)).f;
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    final ArrayList<MathExpr> parameters = (ArrayList<MathExpr>) ((a.a.c) stack.elementAt(tos - 1)).f;
                    Object x = new FunctionNode(functionName, parameters);

                    // Use the evaluated form where the call can already be evaluated
                    Object alpha = ((FunctionNode) x).toGeometry(null);
                    // A null result keeps the unevaluated call node.
                    if (alpha != null) {
                        x = (MathExpr) alpha;
                    }

                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 3), (a.a.c) stack.peek(), x);
                    return result;
                }

                case 57: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    String functionName = (String) ((a.a.c) stack.elementAt(tos - 2)).f;

                    // A call with no arguments gets an empty list, not null.
                    FunctionNode f = new FunctionNode(functionName, new ArrayList());
                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), f);
                    return result;
                }

                case 58: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    ArrayList<MathExpr> l1 = (ArrayList<MathExpr>) ((a.a.c) stack.elementAt(tos - 2)).f;

                    ArrayList list = new ArrayList();
                    // A single row becomes a one-row matrix: an outer list holding just that row.
                    list.add(l1);

                    final Matrix m3 = new Matrix(list);
                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 3), (a.a.c) stack.peek(), m3);
                    return result;
                }

                case 59: {
                    startLine = ((a.a.c) stack.elementAt(tos - 4)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 4)).e;
                    ArrayList<MathExpr> m1 = (ArrayList<MathExpr>) ((a.a.c) stack.elementAt(tos - 4)).f;
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    ArrayList<ArrayList<MathExpr>> m34 = (ArrayList<ArrayList<MathExpr>>) ((a.a.c) stack.elementAt(tos - 1)).f;

                    // The first row goes in at index 0, ahead of the rows parsed after it, and the
                    // row list is changed in place. The span starts one entry left of that first
                    // row.
                    m34.add(0, m1);
                    final Matrix m3 = new Matrix(m34);
                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 5), (a.a.c) stack.peek(), m3);
                    return result;
                }

                case 60: {
                    startLine = ((a.a.c) stack.elementAt(tos - 4)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 4)).e;
                    ArrayList<MathExpr> m1 = (ArrayList<MathExpr>) ((a.a.c) stack.elementAt(tos - 4)).f;
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    ArrayList<ArrayList<MathExpr>> m34 = (ArrayList<ArrayList<MathExpr>>) ((a.a.c) stack.elementAt(tos - 1)).f;

                    m34.add(0, m1);
                    final Matrix m3 = new Matrix(m34);
                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 5), (a.a.c) stack.peek(), m3);
                    return result;
                }

                case 61: {
                    startLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    ArrayList<MathExpr> m1 = (ArrayList<MathExpr>) ((a.a.c) stack.elementAt(tos - 3)).f;
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    ArrayList<ArrayList<MathExpr>> m34 = (ArrayList<ArrayList<MathExpr>>) ((a.a.c) stack.elementAt(tos - 1)).f;

                    m34.add(0, m1);
                    final Matrix m3 = new Matrix(m34);
                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 4), (a.a.c) stack.peek(), m3);
                    return result;
                }

                case 62: {
                    startLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    MathExpr s10 = ((MathExpr) ((a.a.c) stack.elementAt(tos - 1)).f);
                    s10.label = "[]";

                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), s10);
                    return result;
                }

                case 63: {
                    startLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    MathExpr s11 = ((MathExpr) ((a.a.c) stack.elementAt(tos - 1)).f);
                    s11.label = "{}";

                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), s11);
                    return result;
                }

                case 64: {
                    startLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    MathExpr s12 = ((MathExpr) ((a.a.c) stack.elementAt(tos - 3)).f);
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    ArrayList<MathExpr> l1 = (ArrayList<MathExpr>) ((a.a.c) stack.elementAt(tos - 1)).f;
                    // The first element goes in at index 0, ahead of the rest, and the list is
                    // changed in place.
                    l1.add(0, s12);
                    final Vector mathE = new Vector(l1);

                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 4), (a.a.c) stack.peek(), mathE);
                    return result;
                }

                case 65: {
                    startLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    MathExpr s13 = ((MathExpr) ((a.a.c) stack.elementAt(tos - 3)).f);
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    ArrayList l12 = (ArrayList) ((a.a.c) stack.elementAt(tos - 1)).f;
                    l12.add(0, s13);
                    final Vector mathE2 = new Vector(l12);

                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 4), (a.a.c) stack.peek(), mathE2);
                    return result;
                }

                case 66: {
                    startLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    MathExpr s13 = ((MathExpr) ((a.a.c) stack.elementAt(tos - 3)).f);
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    ArrayList l12 = ((ArrayList) ((a.a.c) stack.elementAt(tos - 1)).f);
                    l12.add(0, s13);
                    final Vector mathE2 = new Vector(l12);

                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 4), (a.a.c) stack.peek(), mathE2);
                    return result;
                }

                case 67: {
                    startLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    MathExpr s13 = ((MathExpr) ((a.a.c) stack.elementAt(tos - 3)).f);
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    ArrayList l12 = (ArrayList) ((a.a.c) stack.elementAt(tos - 1)).f;
                    l12.add(0, s13);
                    final Vector mathE2 = new Vector(l12);

                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 4), (a.a.c) stack.peek(), mathE2);
                    return result;
                }

                case 68: {
                    startLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    MathExpr s13 = ((MathExpr) ((a.a.c) stack.elementAt(tos - 3)).f);
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    ArrayList l12 = (ArrayList) ((a.a.c) stack.elementAt(tos - 1)).f;
                    // The first case goes in at index 0, ahead of the rest, and the list is
                    // changed in place.
                    l12.add(0, s13);
                    final CaseSystem cs = new CaseSystem(l12);

                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 4), (a.a.c) stack.peek(), cs);
                    return result;
                }

                case 69: {
                    startLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    MathExpr s13 = ((MathExpr) ((a.a.c) stack.elementAt(tos - 3)).f);
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    ArrayList l12 = ((ArrayList) ((a.a.c) stack.elementAt(tos - 1)).f);
                    l12.add(0, s13);
                    final CaseSystem cs = new CaseSystem(l12);

                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 4), (a.a.c) stack.peek(), cs);
                    return result;
                }

                case 70: {
                    startLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    MathExpr s14 = ((MathExpr) ((a.a.c) stack.elementAt(tos - 1)).f);
                    // The bracket marker is set in place and overwrites any earlier one. For ([x])
                    // the node ends up with "()", because the outer reduction runs after the inner
                    // one set "[]".
                    s14.label = "()";

                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), s14);
                    return result;
                }

                case 71: {
                    final int startLinex = ((a.a.c) stack.elementAt(tos - 4)).d;
                    final int startColx = ((a.a.c) stack.elementAt(tos - 4)).e;
                    final MathExpr s1 = (MathExpr) ((a.a.c) stack.elementAt(tos - 4)).f;
                    final int midLinex = ((a.a.c) stack.elementAt(tos - 1)).d;
                    final int midColx = ((a.a.c) stack.elementAt(tos - 1)).e;
                    final MathExpr s2 = (MathExpr) ((a.a.c) stack.elementAt(tos - 1)).f;

                    final ArrayList list = new ArrayList();
                    list.add(s1);
                    list.add(s2);
                    final Product sum = new Product(list);
                    // A two-operand Product marked as parenthesized. The operands sit four and one
                    // below the top.
                    sum.label = "()";

                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 5), (a.a.c) stack.peek(), sum);
                    return result;
                }

                case 72: {
                    final int startLinex = ((a.a.c) stack.elementAt(tos - 5)).d;
                    final int startColx = ((a.a.c) stack.elementAt(tos - 5)).e;
                    final MathExpr s1 = (MathExpr) ((a.a.c) stack.elementAt(tos - 5)).f;
                    final int midLinex = ((a.a.c) stack.elementAt(tos - 1)).d;
                    final int midColx = ((a.a.c) stack.elementAt(tos - 1)).e;
                    final MathExpr s2 = (MathExpr) ((a.a.c) stack.elementAt(tos - 1)).f;

                    final ArrayList list = new ArrayList();
                    list.add(s1);
                    list.add(s2);
                    final Product sum = new Product(list);
                    // Same as above, but the operands sit five and one below the top.
                    sum.label = "()";

                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 6), (a.a.c) stack.peek(), sum);
                    return result;
                }

                case 73: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr s15 = ((MathExpr) ((a.a.c) stack.peek()).f);

                    result = parser.k().a("factor", 9, (a.a.c) stack.peek(), (a.a.c) stack.peek(), s15);
                    return result;
                }

                case 74: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr s16 = ((MathExpr) ((a.a.c) stack.peek()).f);

                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 1), (a.a.c) stack.peek(), s16);
                    return result;
                }

                case 75: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    String val = (String) ((a.a.c) stack.peek()).f;
                    // "i" and "j" become a unit value, any other name a named term
                    MathExpr o = (val != "i" && val != "j") ? new NamedTerm(val) : new Quantity(1, new UnitValue(val));

                    result = parser.k().a("factor", 9, (a.a.c) stack.peek(), (a.a.c) stack.peek(), o);
                    return result;
                }

                case 76: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    String val = (String) ((a.a.c) stack.peek()).f;
                    // Same mapping as above, with the span starting one below the top.
                    MathExpr o = (val != "i" && val != "j") ? new NamedTerm(val) : new Quantity(1, new UnitValue(val));

                    result = parser.k().a("factor", 9, (a.a.c) stack.elementAt(tos - 1), (a.a.c) stack.peek(), o);
                    return result;
                }

                case 77: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    String x = (String) ((a.a.c) stack.peek()).f;
                    // Built straight from the token text.
                    Percent p = new Percent(x);

                    result = parser.k().a("factor", 9, (a.a.c) stack.peek(), (a.a.c) stack.peek(), p);
                    return result;
                }

                case 78: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr s17 = ((MathExpr) ((a.a.c) stack.peek()).f);

                    result = parser.k().a("unitexpr", 8, (a.a.c) stack.peek(), (a.a.c) stack.peek(), s17);
                    return result;
                }

                case 79: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    MathExpr base = ((MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f);
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr top = ((MathExpr) ((a.a.c) stack.peek()).f);

                    final ArrayList list = new ArrayList();
                    list.add(base);
                    list.add(top);
                    final Fraction f = new Fraction(list);

                    result = parser.k().a("unitterm", 10, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), f);
                    return result;
                }

                case 80: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    String base = (String) ((a.a.c) stack.elementAt(tos - 2)).f;
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr top = ((MathExpr) ((a.a.c) stack.peek()).f);

                    // The numeric text becomes a Numeral, used as the first part of the fraction,
                    // with the unit expression second.
                    final Numeral c = new Numeral(base);
                    final Fraction f = new Fraction(c, top);

                    result = parser.k().a("unitterm", 10, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), f);
                    return result;
                }

                case 81: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    MathExpr lhsRet = ((MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f);
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr rhsRet = ((MathExpr) ((a.a.c) stack.peek()).f);

                    ArrayList list = new ArrayList();
                    list.add(lhsRet);
                    list.add(rhsRet);
                    final Product sum = new Product(list);

                    result = parser.k().a("unitterm", 10, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), sum);
                    return result;
                }

                case 82: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    MathExpr base = ((MathExpr) ((a.a.c) stack.elementAt(tos - 2)).f);
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    String exp = (String) ((a.a.c) stack.peek()).f;

                    final Numeral numExp = new Numeral(0.0);
                    // The exponent Numeral starts at 0.0 and takes its value from the token text
                    // through parse.
                    numExp.parse(exp);
                    final PowerExpr pow = new PowerExpr(base, numExp);

                    result = parser.k().a("unitterm", 10, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), pow);
                    return result;
                }

                case 83: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr rhsRet = ((MathExpr) ((a.a.c) stack.peek()).f);

                    result = parser.k().a("unitterm", 10, (a.a.c) stack.peek(), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 84: {
                    startLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    final MathExpr unit = (MathExpr) ((a.a.c) stack.elementAt(tos - 1)).f;

                    result = parser.k().a("unitfactor", 11, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), unit);
                    return result;
                }

                case 85: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    MathExpr rhsRet = ((MathExpr) ((a.a.c) stack.peek()).f);

                    result = parser.k().a("unitfactor", 11, (a.a.c) stack.peek(), (a.a.c) stack.peek(), rhsRet);
                    return result;
                }

                case 86: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    String str = (String) ((a.a.c) stack.peek()).f;

                    // An unknown unit ("?") is kept as a named term
                    UnitValue unit = new UnitValue(str);
                    MathExpr baseUnit = unit.siUnit == "?" ? new NamedTerm(unit.input) : unit;

                    result = parser.k().a("unittype", 12, (a.a.c) stack.peek(), (a.a.c) stack.peek(), baseUnit);
                    return result;
                }

                case 87: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    String base = (String) ((a.a.c) stack.elementAt(tos - 2)).f;
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr top = ((MathExpr) ((a.a.c) stack.peek()).f);

                    UnitValue unit = new UnitValue(base);
                    MathExpr baseUnit = unit.siUnit == "?" ? new NamedTerm(unit.input) : unit;

                    final ArrayList list = new ArrayList();
                    // The unit, or a named term when the unit is unknown, comes first and the
                    // second value comes second.
                    list.add(baseUnit);
                    list.add(top);
                    final Fraction f = new Fraction(list);

                    result = parser.k().a("unittype", 12, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), f);
                    return result;
                }

                case 88: {
                    startLine = ((a.a.c) stack.elementAt(tos - 2)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 2)).e;
                    String base = (String) ((a.a.c) stack.elementAt(tos - 2)).f;
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    String pow3 = (String) ((a.a.c) stack.peek()).f;

                    Numeral expValue = new Numeral(0.0);
                    expValue.parse(pow3);

                    UnitValue unit = new UnitValue(base);
                    MathExpr baseUnit = unit.siUnit == "?" ? new NamedTerm(unit.input) : unit;

                    // The exponent Numeral starts at 0.0 and takes its value from the token text.
                    // The base is the unit, or a named term when the unit is unknown.
                    PowerExpr pow2 = new PowerExpr(baseUnit, expValue);

                    result = parser.k().a("unittype", 12, (a.a.c) stack.elementAt(tos - 2), (a.a.c) stack.peek(), pow2);
                    return result;
                }

                case 89: {
                    startLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    String base = (String) ((a.a.c) stack.elementAt(tos - 3)).f;
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    String pow3 = (String) ((a.a.c) stack.peek()).f;

                    Numeral expValue = new Numeral(0.0);
                    expValue.parse(pow3);
                    // The toggle comes after parse, so it is the value parsed from the text
                    // that is made negative. The base sits three below the top, and the entries
                    // between add no value.
                    expValue.negative = !expValue.negative;

                    UnitValue unit = new UnitValue(base);
                    MathExpr baseUnit = unit.siUnit == "?" ? new NamedTerm(unit.input) : unit;

                    PowerExpr pow2 = new PowerExpr(baseUnit, expValue);

                    result = parser.k().a("unittype", 12, (a.a.c) stack.elementAt(tos - 3), (a.a.c) stack.peek(), pow2);
                    return result;
                }

                case 90: {
                    startLine = ((a.a.c) stack.elementAt(tos - 3)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 3)).e;
                    String realStr = (String) ((a.a.c) stack.elementAt(tos - 3)).f;
                    midLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    midCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    MathExpr units = ((MathExpr) ((a.a.c) stack.elementAt(tos - 1)).f);

                    Quantity exponential = new Quantity(0, units);
                    exponential.parse(realStr);
                    // What goes on is the result of simplify(), so the node handed on need not be
                    // a Quantity. The Quantity starts at 0 with the units and takes its
                    // number from the text.
                    MathExpr l3 = exponential.simplify();

                    result = parser.k().a("number", 7, (a.a.c) stack.elementAt(tos - 3), (a.a.c) stack.peek(), l3);
                    return result;
                }

                case 91: {
                    startLine = ((a.a.c) stack.elementAt(tos - 1)).d;
                    startCol = ((a.a.c) stack.elementAt(tos - 1)).e;
                    String x2 = (String) ((a.a.c) stack.elementAt(tos - 1)).f;
                    midLine = ((a.a.c) stack.peek()).d;
                    midCol = ((a.a.c) stack.peek()).e;
                    MathExpr units = ((MathExpr) ((a.a.c) stack.peek()).f);

                    Quantity a2 = new Quantity(0, units);
                    a2.parse(x2);
                    // Same as above, with the number one below the top and the units on top.
                    MathExpr l32 = a2.simplify();

                    result = parser.k().a("number", 7, (a.a.c) stack.elementAt(tos - 1), (a.a.c) stack.peek(), l32);
                    return result;
                }

                case 92: {
                    startLine = ((a.a.c) stack.peek()).d;
                    startCol = ((a.a.c) stack.peek()).e;
                    String str = (String) ((a.a.c) stack.peek()).f;

                    Numeral number = new Numeral(0.0);
                    // A plain number without a unit.
                    number.parse(str);

                    result = parser.k().a("number", 7, (a.a.c) stack.peek(), (a.a.c) stack.peek(), (MathExpr) number);
                    return result;
                }
            }
            // Reached only when actionIndex matches no case, since every case returns.
            throw new Exception("Invalid action number found in internal parse table");
        } catch (Throwable t) {
            // Every throwable leaves unchanged. That includes a ClassCastException when an entry
            // holds another type than the case expects, and the exception thrown above for an
            // unknown index. The throw keyword is only there for the compiler, because sneakyThrow
            // never returns normally.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so it never fails here. T is inferred
        // as RuntimeException at the call site, so callers need no throws clause even for checked
        // exceptions.
        throw (T) thrown;
    }
}
