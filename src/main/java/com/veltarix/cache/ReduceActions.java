/*
 * Builds the expression tree for a java_cup LR parser, one reduction at a time. The parser driver
 * calls reduce with a production index, its symbol stack and the index of the top entry, and the
 * matching case reads right-hand-side values at fixed offsets below the top. It combines them into
 * MathExpr nodes or lists and wraps the result in a new Symbol from the owning parser's symbol
 * factory. List-valued nonterminals are grown in place: a reduction takes the ArrayList held by
 * its left child, appends or prepends, and passes that same object upward. Several cases also
 * change the nodes they receive, flipping their negative flag or overwriting their label, so a
 * node's final sign and label depend on the order reductions run. An unknown index, and any
 * exception raised inside an action, leaves reduce unchanged through sneakyThrow.
 */
package com.veltarix.cache;

import com.veltarix.expr.CaseSystem;
import com.veltarix.expr.Equation;
import com.veltarix.expr.Assignment;
import com.veltarix.expr.Exponential;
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

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

/**
 * Every case casts Object stack values to raw or parameterized ArrayList types that the compiler
 * cannot check, and this class-wide suppression covers all of those casts at once.
 */
@SuppressWarnings("unchecked")
class ReduceActions {
    /**
     * Kept only to reach its symbol factory. Every Symbol this class returns is created by that
     * factory, given the nonterminal name, its numeric id, the leftmost and rightmost Symbols of
     * the span, and the value.
     */
    private final TableParser parser;

    /**
     * The parser given here supplies the symbol factory for every reduction.
     */
    ReduceActions(TableParser parser) {
        this.parser = parser;
    }

    /**
     * Runs the semantic action for one production. The code treats tos as the index of the top
     * entry, so stack.peek() and stack.elementAt(tos) are the same Symbol, and elementAt(tos - k)
     * is the entry k places below the top. Each case reads only the entries whose values or
     * positions it needs and returns a new Symbol. The lrParser argument is used only by the
     * $START reduction, to mark the end of parsing.
     */
    @SuppressWarnings("nls")
    public final Symbol reduce(final int actionIndex, lr_parser lrParser, final Stack stack, final int tos) {
        // Wraps the whole dispatch, so a ClassCastException from a stack value of an unexpected
        // type, an exception from a node constructor, and the invalid-index exception all leave
        // through the same rethrow path without being wrapped.
        try {
            Symbol result;
            // These position locals are final yet assigned in many cases. Java accepts this only
            // because every case ends in a return, so no case can fall through into another one
            // that assigns the same variable again.
            final int startLine;
            final int startCol;
            final int midLine;
            final int midCol;
            final int endLine;
            final int endCol;
            // Cases read the stack only through peek and elementAt; none pops or pushes. The stack
            // therefore has the same size and contents after any case as before it.
            switch (actionIndex) {
                // $START spans two entries. The program list one below the top becomes the value
                // unchanged, and the top entry contributes only its position as the right end of
                // the span.
                case 0: {
                    startLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    ArrayList rhsRet = ((ArrayList) ((Symbol) stack.elementAt(tos - 1)).value);
                    result = parser.getSymbolFactory().newSymbol("$START", 0, (Symbol) stack.elementAt(tos - 1), (Symbol) stack.peek(), rhsRet);
                    // Only the $START reduction calls done_parsing() on the driver, and it does so
                    // after the result is built.
                    lrParser.done_parsing();
                    return result;
                }

                // Builds a program from two entries. The list one below the top is passed up
                // unchanged, and the top entry serves only as the right end of the span. Id 0 is
                // shared with $START.
                case 1: {
                    startLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    ArrayList rhsRet = ((ArrayList) ((Symbol) stack.elementAt(tos - 1)).value);
                    result = parser.getSymbolFactory().newSymbol("program", 0, (Symbol) stack.elementAt(tos - 1), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Builds a program from a single entry on the top. Its list is the value, and that
                // one Symbol is both ends of the span.
                case 2: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    ArrayList rhsRet = ((ArrayList) ((Symbol) stack.peek()).value);
                    result = parser.getSymbolFactory().newSymbol("program", 0, (Symbol) stack.peek(), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Appends the expression on the top to the programlines list two below and returns
                // that same list object, so no copy is made. For three lines, one reduction
                // creates [a], and two appends then give [a, b, c] in a single ArrayList. The
                // entry between the list and the expression carries no value.
                case 3: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    ArrayList list1 = ((ArrayList) ((Symbol) stack.elementAt(tos - 2)).value);
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr value = ((MathExpr) ((Symbol) stack.peek()).value);
                    list1.add(value);
                    ArrayList rhsRet = list1;
                    result = parser.getSymbolFactory().newSymbol("programlines", 1, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Starts a new programlines list from an expression one below the top and a string
                // token on the top. The list gets two entries at once: the expression first, then
                // a Placeholder built from the token text.
                case 4: {
                    startLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    MathExpr solve = ((MathExpr) ((Symbol) stack.elementAt(tos - 1)).value);
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    String str = (String) ((Symbol) stack.peek()).value;

                    ArrayList list = new ArrayList();
                    list.add(solve);
                    list.add(new Placeholder(str));
                    ArrayList rhsRet = list;
                    result = parser.getSymbolFactory().newSymbol("programlines", 1, (Symbol) stack.elementAt(tos - 1), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Starts a programlines list holding the single expression on the top. Later
                // appends extend this same list object.
                case 5: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr rhsRet = ((MathExpr) ((Symbol) stack.peek()).value);

                    ArrayList list = new ArrayList();
                    list.add(rhsRet);
                    result = parser.getSymbolFactory().newSymbol("programlines", 1, (Symbol) stack.peek(), (Symbol) stack.peek(), list);
                    return result;
                }

                // Turns a programline that is a bare string token into a Placeholder carrying the
                // token text. Every programline value is therefore a MathExpr, whether it came
                // from a string or from an expression.
                case 6: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    String sol = (String) ((Symbol) stack.peek()).value;
                    MathExpr rhsRet = new Placeholder(sol);
                    result = parser.getSymbolFactory().newSymbol("programline", 2, (Symbol) stack.peek(), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Passes an expression through as a programline, without wrapping or copying it.
                case 7: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr rhsRet = ((MathExpr) ((Symbol) stack.peek()).value);
                    result = parser.getSymbolFactory().newSymbol("programline", 2, (Symbol) stack.peek(), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Builds a two-argument function node named convert from the expression two below
                // the top and the units on the top, expression first and units second. The entry
                // between them carries no value.
                case 8: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    MathExpr e = ((MathExpr) ((Symbol) stack.elementAt(tos - 2)).value);
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr units = ((MathExpr) ((Symbol) stack.peek()).value);

                    ArrayList list = new ArrayList();
                    list.add(e);
                    list.add(units);
                    FunctionNode rhsRet = new FunctionNode("convert", list);
                    result = parser.getSymbolFactory().newSymbol("expr", 3, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Builds the same convert node as the three-entry form, but the expression sits
                // four below the top and the units one below. The entries three and two below, and
                // the top entry, add only position, and the span still runs from the expression to
                // the top.
                case 9: {
                    startLine = ((Symbol) stack.elementAt(tos - 4)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 4)).right;
                    MathExpr e = ((MathExpr) ((Symbol) stack.elementAt(tos - 4)).value);
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    MathExpr units = ((MathExpr) ((Symbol) stack.elementAt(tos - 1)).value);

                    ArrayList list = new ArrayList();
                    list.add(e);
                    list.add(units);
                    FunctionNode rhsRet = new FunctionNode("convert", list);
                    result = parser.getSymbolFactory().newSymbol("expr", 3, (Symbol) stack.elementAt(tos - 4), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Builds an assignment from three entries: the target two below the top, the
                // operator text one below, and the value on the top. The Assignment constructor
                // receives the target, then the value, then the operator text, an order that
                // differs from their order on the stack.
                case 10: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    MathExpr var = ((MathExpr) ((Symbol) stack.elementAt(tos - 2)).value);
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    String s = (String) ((Symbol) stack.elementAt(tos - 1)).value;
                    endLine = ((Symbol) stack.peek()).left;
                    endCol = ((Symbol) stack.peek()).right;
                    MathExpr expr = (MathExpr) ((Symbol) stack.peek()).value;
                    MathExpr rhsRet = new Assignment(var, expr, s);
                    result = parser.getSymbolFactory().newSymbol("expr", 3, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Appends the expression on the top to the bracelist two below, reusing that list
                // object. The separator entry between them adds no value.
                case 11: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    ArrayList<MathExpr> list = (ArrayList<MathExpr>) ((Symbol) stack.elementAt(tos - 2)).value;
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr s = ((MathExpr) ((Symbol) stack.peek()).value);
                    list.add(s);
                    ArrayList rhsRet = list;
                    result = parser.getSymbolFactory().newSymbol("bracelist", 13, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Performs exactly the same steps as the previous bracelist append; only the
                // production index differs.
                case 12: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    ArrayList<MathExpr> list = (ArrayList<MathExpr>) ((Symbol) stack.elementAt(tos - 2)).value;
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr s = ((MathExpr) ((Symbol) stack.peek()).value);
                    list.add(s);
                    ArrayList rhsRet = list;
                    result = parser.getSymbolFactory().newSymbol("bracelist", 13, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Starts a bracelist with the single expression on the top, in a new ArrayList
                // that later appends extend in place.
                case 13: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr s = ((MathExpr) ((Symbol) stack.peek()).value);

                    ArrayList list = new ArrayList();
                    list.add(s);
                    result = parser.getSymbolFactory().newSymbol("bracelist", 13, (Symbol) stack.peek(), (Symbol) stack.peek(), list);
                    return result;
                }

                // Builds a CaseSystem as a topexpr. The head expression three below the top is
                // inserted at index 0 of the list one below, so head h and list [a, b] give [h, a,
                // b]. That same list object is modified and handed to the CaseSystem. The span
                // starts four below the top, one entry before the head.
                case 14: {
                    startLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    MathExpr head = ((MathExpr) ((Symbol) stack.elementAt(tos - 3)).value);
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    ArrayList<MathExpr> rest = (ArrayList<MathExpr>) ((Symbol) stack.elementAt(tos - 1)).value;
                    rest.add(0, head);
                    CaseSystem rhsRet = new CaseSystem(rest);
                    result = parser.getSymbolFactory().newSymbol("topexpr", 4, (Symbol) stack.elementAt(tos - 4), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Builds the same CaseSystem as the previous case, reading the head and the list
                // at the same offsets.
                case 15: {
                    startLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    MathExpr head = ((MathExpr) ((Symbol) stack.elementAt(tos - 3)).value);
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    ArrayList<MathExpr> rest = (ArrayList<MathExpr>) ((Symbol) stack.elementAt(tos - 1)).value;
                    rest.add(0, head);
                    CaseSystem rhsRet = new CaseSystem(rest);
                    result = parser.getSymbolFactory().newSymbol("topexpr", 4, (Symbol) stack.elementAt(tos - 4), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Takes the expression one below the top, which sits between two entries that
                // carry only position. A non-null head is returned itself rather than wrapped,
                // with its label overwritten to "{}".
                case 16: {
                    startLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    MathExpr head = ((MathExpr) ((Symbol) stack.elementAt(tos - 1)).value);
                    MathExpr obj;
                    if (head instanceof MathExpr) {
                        obj = head;
                        obj.label = "{}";
                    } else {
                        ArrayList<MathExpr> rest = new ArrayList<MathExpr>();
                        rest.add(head);
                        obj = new CaseSystem(rest);
                    }
                    result = parser.getSymbolFactory().newSymbol("topexpr", 4, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), obj);
                    return result;
                }

                // Builds an Equation from the left side two below the top and the right side on
                // the top. The middle entry carries no value.
                case 17: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    MathExpr var = ((MathExpr) ((Symbol) stack.elementAt(tos - 2)).value);
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr s = ((MathExpr) ((Symbol) stack.peek()).value);
                    MathExpr rhsRet = new Equation(var, s);
                    result = parser.getSymbolFactory().newSymbol("topexpr", 4, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Passes a plain expression through unchanged as a topexpr.
                case 18: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr rhsRet = ((MathExpr) ((Symbol) stack.peek()).value);
                    result = parser.getSymbolFactory().newSymbol("topexpr", 4, (Symbol) stack.peek(), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Appends the argument on the top to the arglist two below, reusing that list
                // object, so a call's parameters stay in source order.
                case 19: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    ArrayList<MathExpr> l = (ArrayList<MathExpr>) ((Symbol) stack.elementAt(tos - 2)).value;
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr s = ((MathExpr) ((Symbol) stack.peek()).value);
                    l.add(s);
                    ArrayList rhsRet = l;
                    result = parser.getSymbolFactory().newSymbol("arglist", 15, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Starts an arglist with its first argument in a new list.
                case 20: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr s = ((MathExpr) ((Symbol) stack.peek()).value);
                    ArrayList list = new ArrayList();
                    list.add(s);
                    result = parser.getSymbolFactory().newSymbol("arglist", 15, (Symbol) stack.peek(), (Symbol) stack.peek(), list);
                    return result;
                }

                case 21: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;

                    // String literal with its quotes removed
                    String res = (String) ((Symbol) stack.peek()).value;
                    // String.replace removes every double-quote character in the token text, not
                    // only the two at its ends, so a quote inside the text is dropped too.
                    TextExpr textExpr = new TextExpr(res.replace("\"", ""));

                    result = parser.getSymbolFactory().newSymbol("expr", 3, (Symbol) stack.peek(), (Symbol) stack.peek(), textExpr);
                    return result;
                }

                // Builds a two-operand Sum from the expressions two below the top and on the top.
                // Each binary use creates its own two-element Sum, so a chain of additions becomes
                // Sums nested as deeply as the grammar groups them.
                case 22: {
                    final int startLinex = ((Symbol) stack.elementAt(tos - 2)).left;
                    final int startColx = ((Symbol) stack.elementAt(tos - 2)).right;
                    final MathExpr s1 = (MathExpr) ((Symbol) stack.elementAt(tos - 2)).value;
                    final int midLinex = ((Symbol) stack.peek()).left;
                    final int midColx = ((Symbol) stack.peek()).right;
                    final MathExpr s2 = (MathExpr) ((Symbol) stack.peek()).value;

                    final ArrayList list = new ArrayList();
                    list.add(s1);
                    list.add(s2);
                    final Sum sum = new Sum(list);

                    result = parser.getSymbolFactory().newSymbol("expr", 3, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), sum);
                    return result;
                }

                case 23: {
                    // Same as the sum above, but with the right operand negated
                    final int startLinex = ((Symbol) stack.elementAt(tos - 2)).left;
                    final int startColx = ((Symbol) stack.elementAt(tos - 2)).right;
                    final MathExpr s1 = (MathExpr) ((Symbol) stack.elementAt(tos - 2)).value;
                    final int midLinex = ((Symbol) stack.peek()).left;
                    final int midColx = ((Symbol) stack.peek()).right;
                    final MathExpr s2 = (MathExpr) ((Symbol) stack.peek()).value;
                    // The flag is toggled rather than set, so subtracting an operand already
                    // marked negative clears its flag. For a minus applied to a unary-minus b, the
                    // unary reduction sets b.negative to true and this line sets it back to false
                    // inside the Sum. The operand node itself is changed, not a copy.
                    s2.negative = !s2.negative;

                    final ArrayList list = new ArrayList();
                    list.add(s1);
                    list.add(s2);
                    final Sum sum = new Sum(list);

                    result = parser.getSymbolFactory().newSymbol("expr", 3, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), sum);
                    return result;
                }

                // Builds a two-bound RangeExpr from the expressions two below the top and on the
                // top, in that order.
                case 24: {
                    final int startLinex = ((Symbol) stack.elementAt(tos - 2)).left;
                    final int startColx = ((Symbol) stack.elementAt(tos - 2)).right;
                    final MathExpr s1 = (MathExpr) ((Symbol) stack.elementAt(tos - 2)).value;
                    final int midLinex = ((Symbol) stack.peek()).left;
                    final int midColx = ((Symbol) stack.peek()).right;
                    final MathExpr s2 = (MathExpr) ((Symbol) stack.peek()).value;

                    final RangeExpr range = new RangeExpr(s1, s2);
                    result = parser.getSymbolFactory().newSymbol("expr", 3, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), range);
                    return result;
                }

                // Builds a three-part RangeExpr from the expressions four below, two below and on
                // the top, in stack order. The entries three and one below are separators without
                // a value.
                case 25: {
                    final int startLinex = ((Symbol) stack.elementAt(tos - 4)).left;
                    final int startColx = ((Symbol) stack.elementAt(tos - 4)).right;
                    final MathExpr s1 = (MathExpr) ((Symbol) stack.elementAt(tos - 4)).value;
                    final int midLinex = ((Symbol) stack.elementAt(tos - 2)).left;
                    final int midColx = ((Symbol) stack.elementAt(tos - 2)).right;
                    final MathExpr s2 = (MathExpr) ((Symbol) stack.elementAt(tos - 2)).value;
                    final int endLinex = ((Symbol) stack.peek()).left;
                    final int endColx = ((Symbol) stack.peek()).right;
                    final MathExpr s3 = (MathExpr) ((Symbol) stack.peek()).value;

                    final RangeExpr range = new RangeExpr(s1, s2, s3);
                    result = parser.getSymbolFactory().newSymbol("expr", 3, (Symbol) stack.elementAt(tos - 4), (Symbol) stack.peek(), range);
                    return result;
                }

                // Reads parts five below, three below and on the top. The constructor gets null in
                // its third position and the last part in its fourth, so this form fills a
                // different slot than the three-part range above.
                case 26: {
                    final int startLinex = ((Symbol) stack.elementAt(tos - 5)).left;
                    final int startColx = ((Symbol) stack.elementAt(tos - 5)).right;
                    final MathExpr s1 = (MathExpr) ((Symbol) stack.elementAt(tos - 5)).value;
                    final int midLinex = ((Symbol) stack.elementAt(tos - 3)).left;
                    final int midColx = ((Symbol) stack.elementAt(tos - 3)).right;
                    final MathExpr s2 = (MathExpr) ((Symbol) stack.elementAt(tos - 3)).value;
                    final int endLinex = ((Symbol) stack.peek()).left;
                    final int endColx = ((Symbol) stack.peek()).right;
                    final MathExpr s3 = (MathExpr) ((Symbol) stack.peek()).value;

                    final RangeExpr range = new RangeExpr(s1, s2, null, s3);
                    result = parser.getSymbolFactory().newSymbol("expr", 3, (Symbol) stack.elementAt(tos - 5), (Symbol) stack.peek(), range);
                    return result;
                }

                // Maps the binary operator to a function node named mod, with the left and right
                // operands in that order.
                case 27: {
                    final int startLinex = ((Symbol) stack.elementAt(tos - 2)).left;
                    final int startColx = ((Symbol) stack.elementAt(tos - 2)).right;
                    final MathExpr s1 = (MathExpr) ((Symbol) stack.elementAt(tos - 2)).value;
                    final int midLinex = ((Symbol) stack.peek()).left;
                    final int midColx = ((Symbol) stack.peek()).right;
                    final MathExpr s2 = (MathExpr) ((Symbol) stack.peek()).value;

                    final ArrayList list = new ArrayList();
                    list.add(s1);
                    list.add(s2);
                    FunctionNode mod = new FunctionNode("mod", list);

                    result = parser.getSymbolFactory().newSymbol("expr", 3, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), mod);
                    return result;
                }

                // Has the same shape as the mod reduction, but names the function node cross.
                case 28: {
                    final int startLinex = ((Symbol) stack.elementAt(tos - 2)).left;
                    final int startColx = ((Symbol) stack.elementAt(tos - 2)).right;
                    final MathExpr s1 = (MathExpr) ((Symbol) stack.elementAt(tos - 2)).value;
                    final int midLinex = ((Symbol) stack.peek()).left;
                    final int midColx = ((Symbol) stack.peek()).right;
                    final MathExpr s2 = (MathExpr) ((Symbol) stack.peek()).value;

                    final ArrayList list = new ArrayList();
                    list.add(s1);
                    list.add(s2);
                    FunctionNode f = new FunctionNode("cross", list);

                    result = parser.getSymbolFactory().newSymbol("expr", 3, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), f);
                    return result;
                }

                // Takes the operator from the token text one below the top. The node name is bin_
                // followed by that text trimmed of surrounding whitespace, so an operator text of
                // xor padded with spaces gives bin_xor.
                case 29: {
                    final int startLinex = ((Symbol) stack.elementAt(tos - 2)).left;
                    final int startColx = ((Symbol) stack.elementAt(tos - 2)).right;
                    final MathExpr s1 = (MathExpr) ((Symbol) stack.elementAt(tos - 2)).value;
                    final int midLinex = ((Symbol) stack.elementAt(tos - 1)).left;
                    final int midColx = ((Symbol) stack.elementAt(tos - 1)).right;
                    final String op = (String) ((Symbol) stack.elementAt(tos - 1)).value;
                    final int endLinex = ((Symbol) stack.peek()).left;
                    final int endColx = ((Symbol) stack.peek()).right;
                    final MathExpr s2 = (MathExpr) ((Symbol) stack.peek()).value;

                    final ArrayList list = new ArrayList();
                    list.add(s1);
                    list.add(s2);
                    FunctionNode f = new FunctionNode("bin_" + op.toString().trim(), list);

                    result = parser.getSymbolFactory().newSymbol("expr", 3, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), f);
                    return result;
                }

                // Whatever the top entry holds, the resulting expr is a TextExpr with the text
                // ERROR, so this reduction always yields a node rather than null.
                case 30: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    Object str = ((Symbol) stack.peek()).value;
                    MathExpr error = new TextExpr("ERROR");

                    result = parser.getSymbolFactory().newSymbol("expr", 3, (Symbol) stack.peek(), (Symbol) stack.peek(), error);
                    return result;
                }

                // Passes the expression on the top through unchanged.
                case 31: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr s = ((MathExpr) ((Symbol) stack.peek()).value);

                    result = parser.getSymbolFactory().newSymbol("expr", 3, (Symbol) stack.peek(), (Symbol) stack.peek(), s);
                    return result;
                }

                // Passes the expression on the top through as an indexsub.
                case 32: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr x = ((MathExpr) ((Symbol) stack.peek()).value);

                    result = parser.getSymbolFactory().newSymbol("indexsub", 5, (Symbol) stack.peek(), (Symbol) stack.peek(), x);
                    return result;
                }

                // Builds an empty indexsub. No value is read; a new PlainExpr is the value, and
                // the current top Symbol supplies both ends of the span.
                case 33: {
                    final PlainExpr x = new PlainExpr();
                    result = parser.getSymbolFactory().newSymbol("indexsub", 5, (Symbol) stack.peek(), (Symbol) stack.peek(), x);
                    return result;
                }

                // Wraps the term three below the top, using the single expression one below as its
                // argument list. The entries two below and on the top carry no value.
                case 34: {
                    startLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    MathExpr v = ((MathExpr) ((Symbol) stack.elementAt(tos - 3)).value);
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    MathExpr e = ((MathExpr) ((Symbol) stack.elementAt(tos - 1)).value);

                    ArrayList list = new ArrayList();
                    list.add(e);
                    final WrappedTerm wt = new WrappedTerm(v, list);
                    // The sign moves from the inner term to the wrapping term
                    wt.negative = v.negative;
                    // Clearing the inner flag after copying it keeps the sign from counting twice.
                    // A negative v yields a negative WrappedTerm around a v that is no longer
                    // negative.
                    v.negative = false;

                    result = parser.getSymbolFactory().newSymbol("term", 6, (Symbol) stack.elementAt(tos - 3), (Symbol) stack.peek(), wt);
                    return result;
                }

                // Builds a two-argument wrapped term: the base five below the top, and the
                // arguments three and one below. Unlike the one-argument form, the base keeps its
                // own negative flag and the WrappedTerm's flag is left as the constructor set it.
                case 35: {
                    startLine = ((Symbol) stack.elementAt(tos - 5)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 5)).right;
                    MathExpr v = ((MathExpr) ((Symbol) stack.elementAt(tos - 5)).value);
                    midLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    MathExpr e1 = ((MathExpr) ((Symbol) stack.elementAt(tos - 3)).value);
                    endLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    endCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    MathExpr e2 = ((MathExpr) ((Symbol) stack.elementAt(tos - 1)).value);

                    ArrayList list = new ArrayList();
                    list.add(e1);
                    list.add(e2);
                    final WrappedTerm wt = new WrappedTerm(v, list);

                    result = parser.getSymbolFactory().newSymbol("term", 6, (Symbol) stack.elementAt(tos - 5), (Symbol) stack.peek(), wt);
                    return result;
                }

                // Builds a power with the base two below the top and the exponent on the top.
                case 36: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    MathExpr v = ((MathExpr) ((Symbol) stack.elementAt(tos - 2)).value);
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr exp = ((MathExpr) ((Symbol) stack.peek()).value);

                    PowerExpr pow = new PowerExpr(v, exp);

                    result = parser.getSymbolFactory().newSymbol("term", 6, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), pow);
                    return result;
                }

                // Builds a power whose base sits four below the top while the exponent is on the
                // top. The three entries between them add only position.
                case 37: {
                    startLine = ((Symbol) stack.elementAt(tos - 4)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 4)).right;
                    MathExpr v = ((MathExpr) ((Symbol) stack.elementAt(tos - 4)).value);
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr exp = ((MathExpr) ((Symbol) stack.peek()).value);

                    PowerExpr pow = new PowerExpr(v, exp);

                    result = parser.getSymbolFactory().newSymbol("term", 6, (Symbol) stack.elementAt(tos - 4), (Symbol) stack.peek(), pow);
                    return result;
                }

                // Builds a power with the base three below the top and the exponent on the top,
                // with two valueless entries between them.
                case 38: {
                    startLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    MathExpr v = ((MathExpr) ((Symbol) stack.elementAt(tos - 3)).value);
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr exp = ((MathExpr) ((Symbol) stack.peek()).value);

                    PowerExpr pow = new PowerExpr(v, exp);

                    result = parser.getSymbolFactory().newSymbol("term", 6, (Symbol) stack.elementAt(tos - 3), (Symbol) stack.peek(), pow);
                    return result;
                }

                // Builds a two-factor Product from the terms two below the top and on the top,
                // left factor first.
                case 39: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    MathExpr lhsRet = ((MathExpr) ((Symbol) stack.elementAt(tos - 2)).value);
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr rhsRet = ((MathExpr) ((Symbol) stack.peek()).value);

                    ArrayList list = new ArrayList();
                    list.add(lhsRet);
                    list.add(rhsRet);
                    final Product sum = new Product(list);

                    result = parser.getSymbolFactory().newSymbol("term", 6, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), sum);
                    return result;
                }

                // Builds a Fraction from a two-element list in stack order: the term two below the
                // top first, the term on the top second.
                case 40: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    MathExpr m1 = ((MathExpr) ((Symbol) stack.elementAt(tos - 2)).value);
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr m2 = ((MathExpr) ((Symbol) stack.peek()).value);

                    ArrayList list = new ArrayList();
                    list.add(m1);
                    list.add(m2);
                    final Fraction frac = new Fraction(list);

                    result = parser.getSymbolFactory().newSymbol("term", 6, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), frac);
                    return result;
                }

                // Builds a Fraction whose first operand sits three below the top, with two
                // valueless entries before the second operand on the top.
                case 41: {
                    startLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    MathExpr m1 = ((MathExpr) ((Symbol) stack.elementAt(tos - 3)).value);
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr m2 = ((MathExpr) ((Symbol) stack.peek()).value);

                    ArrayList list = new ArrayList();
                    list.add(m1);
                    // The second operand's flag is toggled before it enters the list, so an
                    // operand that was already negative ends up not negative.
                    m2.negative = !m2.negative;
                    list.add(m2);
                    final Fraction frac = new Fraction(list);

                    result = parser.getSymbolFactory().newSymbol("term", 6, (Symbol) stack.elementAt(tos - 3), (Symbol) stack.peek(), frac);
                    return result;
                }

                // Builds a Factorial of the term one below the top; the top entry only marks the
                // end of the span.
                case 42: {
                    startLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    MathExpr arg = ((MathExpr) ((Symbol) stack.elementAt(tos - 1)).value);

                    Factorial rhsRet = new Factorial(arg);

                    result = parser.getSymbolFactory().newSymbol("term", 6, (Symbol) stack.elementAt(tos - 1), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Passes the term on the top through unchanged.
                case 43: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr value = ((MathExpr) ((Symbol) stack.peek()).value);

                    result = parser.getSymbolFactory().newSymbol("term", 6, (Symbol) stack.peek(), (Symbol) stack.peek(), value);
                    return result;
                }

                // Returns the term one below the top unchanged; the top entry adds only position.
                case 44: {
                    startLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    MathExpr m = ((MathExpr) ((Symbol) stack.elementAt(tos - 1)).value);

                    result = parser.getSymbolFactory().newSymbol("term", 6, (Symbol) stack.elementAt(tos - 1), (Symbol) stack.peek(), m);
                    return result;
                }

                // Returns the term on the top unchanged, but widens the span to start one entry
                // below it. That earlier entry affects the position but not the value.
                case 45: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr m = ((MathExpr) ((Symbol) stack.peek()).value);

                    result = parser.getSymbolFactory().newSymbol("term", 6, (Symbol) stack.elementAt(tos - 1), (Symbol) stack.peek(), m);
                    return result;
                }

                // Passes through the vectorlist two below the top without adding anything; the two
                // entries above it only extend the span.
                case 46: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    ArrayList<MathExpr> list = (ArrayList<MathExpr>) ((Symbol) stack.elementAt(tos - 2)).value;

                    result = parser.getSymbolFactory().newSymbol("vectorlist", 14, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), list);
                    return result;
                }

                // Appends the element on the top to the vectorlist two below, reusing the list
                // object.
                case 47: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    ArrayList<MathExpr> list = (ArrayList<MathExpr>) ((Symbol) stack.elementAt(tos - 2)).value;
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr element = ((MathExpr) ((Symbol) stack.peek()).value);

                    list.add(element);
                    result = parser.getSymbolFactory().newSymbol("vectorlist", 14, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), list);
                    return result;
                }

                // Performs the same append as the previous case.
                case 48: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    ArrayList<MathExpr> list = (ArrayList<MathExpr>) ((Symbol) stack.elementAt(tos - 2)).value;
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr element = ((MathExpr) ((Symbol) stack.peek()).value);

                    list.add(element);
                    result = parser.getSymbolFactory().newSymbol("vectorlist", 14, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), list);
                    return result;
                }

                // Starts a vectorlist with the single element on the top.
                case 49: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr element = ((MathExpr) ((Symbol) stack.peek()).value);

                    ArrayList list = new ArrayList();
                    list.add(element);
                    result = parser.getSymbolFactory().newSymbol("vectorlist", 14, (Symbol) stack.peek(), (Symbol) stack.peek(), list);
                    return result;
                }

                // Adds the row list on the top as one element of the row list two below. The
                // result is a list of lists, one inner ArrayList per row, extended in place.
                case 50: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    ArrayList rows = (ArrayList) ((Symbol) stack.elementAt(tos - 2)).value;
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    ArrayList<MathExpr> row = (ArrayList<MathExpr>) ((Symbol) stack.peek()).value;

                    rows.add(row);
                    result = parser.getSymbolFactory().newSymbol("matrixrowlist", 17, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), rows);
                    return result;
                }

                // Performs the same row append as the previous case.
                case 51: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    ArrayList rows = (ArrayList) ((Symbol) stack.elementAt(tos - 2)).value;
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    ArrayList<MathExpr> row = (ArrayList<MathExpr>) ((Symbol) stack.peek()).value;

                    rows.add(row);
                    result = parser.getSymbolFactory().newSymbol("matrixrowlist", 17, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), rows);
                    return result;
                }

                // Appends a row when the row list sits directly below it, with no separator entry
                // between them.
                case 52: {
                    startLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    ArrayList rows = (ArrayList) ((Symbol) stack.elementAt(tos - 1)).value;
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    ArrayList<MathExpr> row = (ArrayList<MathExpr>) ((Symbol) stack.peek()).value;

                    rows.add(row);
                    result = parser.getSymbolFactory().newSymbol("matrixrowlist", 17, (Symbol) stack.elementAt(tos - 1), (Symbol) stack.peek(), rows);
                    return result;
                }

                // Starts a row list whose only element is the row on the top. The row stays a list
                // of its own and is not flattened into the outer one.
                case 53: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    ArrayList row = ((ArrayList) ((Symbol) stack.peek()).value);

                    ArrayList list = new ArrayList();
                    list.add(row);
                    result = parser.getSymbolFactory().newSymbol("matrixrowlist", 17, (Symbol) stack.peek(), (Symbol) stack.peek(), list);
                    return result;
                }

                // A matrixrow is the list one below the top. The entries two below and on the top
                // mark only the ends of the span, and the list is passed on without copying.
                case 54: {
                    startLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    ArrayList row = (ArrayList<MathExpr>) ((Symbol) stack.elementAt(tos - 1)).value;

                    result = parser.getSymbolFactory().newSymbol("matrixrow", 16, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), row);
                    return result;
                }

                // Handles unary minus by toggling the operand's negative flag in place and
                // returning the operand itself. Two minuses in a row therefore cancel: the first
                // flip sets the flag, the second clears it. The span starts at the entry before
                // the operand.
                case 55: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr operand = (MathExpr) ((Symbol) stack.peek()).value;
                    operand.negative = !operand.negative;

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 1), (Symbol) stack.peek(), operand);
                    return result;
                }

                // Builds a call from the function-name text three below the top and the arglist
                // one below. node is declared as Object because toGeometry's result may replace
                // it; only a non-null result does so, and otherwise the FunctionNode is the value.
                case 56: {
                    startLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    final String functionName = (String) ((Symbol) stack.elementAt(tos - 3)).value;
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    final ArrayList<MathExpr> parameters = (ArrayList<MathExpr>) ((Symbol) stack.elementAt(tos - 1)).value;
                    Object node = new FunctionNode(functionName, parameters);

                    // Use the evaluated form where the call can already be evaluated
                    Object geometry = ((FunctionNode) node).toGeometry(null);
                    if (geometry != null) {
                        node = geometry;
                    }

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 3), (Symbol) stack.peek(), node);
                    return result;
                }

                // Builds a call without arguments. The name two below the top is given a new empty
                // list, so this form never passes null parameters to the FunctionNode.
                case 57: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    String functionName = (String) ((Symbol) stack.elementAt(tos - 2)).value;

                    FunctionNode f = new FunctionNode(functionName, new ArrayList());
                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), f);
                    return result;
                }

                // Builds a single-row matrix. The row two below the top is wrapped in an outer
                // list of one row, and the span starts three below the top, one entry before the
                // row.
                case 58: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    ArrayList<MathExpr> row = (ArrayList<MathExpr>) ((Symbol) stack.elementAt(tos - 2)).value;

                    ArrayList list = new ArrayList();
                    list.add(row);

                    final Matrix matrix = new Matrix(list);
                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 3), (Symbol) stack.peek(), matrix);
                    return result;
                }

                // Builds a multi-row matrix. The first row, four below the top, is inserted at
                // index 0 of the row list one below, so [r2, r3] becomes [r1, r2, r3] in that same
                // list object before the Matrix receives it. The span starts five below the top.
                case 59: {
                    startLine = ((Symbol) stack.elementAt(tos - 4)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 4)).right;
                    ArrayList<MathExpr> firstRow = (ArrayList<MathExpr>) ((Symbol) stack.elementAt(tos - 4)).value;
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    ArrayList<ArrayList<MathExpr>> rows = (ArrayList<ArrayList<MathExpr>>) ((Symbol) stack.elementAt(tos - 1)).value;

                    rows.add(0, firstRow);
                    final Matrix matrix = new Matrix(rows);
                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 5), (Symbol) stack.peek(), matrix);
                    return result;
                }

                // Builds the same multi-row matrix as the previous case, at identical offsets.
                case 60: {
                    startLine = ((Symbol) stack.elementAt(tos - 4)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 4)).right;
                    ArrayList<MathExpr> firstRow = (ArrayList<MathExpr>) ((Symbol) stack.elementAt(tos - 4)).value;
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    ArrayList<ArrayList<MathExpr>> rows = (ArrayList<ArrayList<MathExpr>>) ((Symbol) stack.elementAt(tos - 1)).value;

                    rows.add(0, firstRow);
                    final Matrix matrix = new Matrix(rows);
                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 5), (Symbol) stack.peek(), matrix);
                    return result;
                }

                // Builds a matrix with the first row three below the top and the remaining rows
                // one below. The span starts four below the top.
                case 61: {
                    startLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    ArrayList<MathExpr> firstRow = (ArrayList<MathExpr>) ((Symbol) stack.elementAt(tos - 3)).value;
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    ArrayList<ArrayList<MathExpr>> rows = (ArrayList<ArrayList<MathExpr>>) ((Symbol) stack.elementAt(tos - 1)).value;

                    rows.add(0, firstRow);
                    final Matrix matrix = new Matrix(rows);
                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 4), (Symbol) stack.peek(), matrix);
                    return result;
                }

                // Brackets return the inner expression itself, not a wrapper node, and overwrite
                // its label with "[]". An expression first grouped in parentheses and then in
                // brackets therefore ends with "[]".
                case 62: {
                    startLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    MathExpr inner = ((MathExpr) ((Symbol) stack.elementAt(tos - 1)).value);
                    inner.label = "[]";

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), inner);
                    return result;
                }

                // Braces label the inner expression "{}" and return it, overwriting any label set
                // by an inner grouping.
                case 63: {
                    startLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    MathExpr inner = ((MathExpr) ((Symbol) stack.elementAt(tos - 1)).value);
                    inner.label = "{}";

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), inner);
                    return result;
                }

                // Builds a Vector by prepending the first element, three below the top, to the
                // list one below. First x with list [y, z] gives a Vector over [x, y, z]. The span
                // starts four below the top.
                case 64: {
                    startLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    MathExpr first = ((MathExpr) ((Symbol) stack.elementAt(tos - 3)).value);
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    ArrayList<MathExpr> rest = (ArrayList<MathExpr>) ((Symbol) stack.elementAt(tos - 1)).value;
                    rest.add(0, first);
                    final Vector vector = new Vector(rest);

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 4), (Symbol) stack.peek(), vector);
                    return result;
                }

                // Builds the same vector as the previous case, at identical offsets.
                case 65: {
                    startLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    MathExpr first = ((MathExpr) ((Symbol) stack.elementAt(tos - 3)).value);
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    ArrayList rest = (ArrayList) ((Symbol) stack.elementAt(tos - 1)).value;
                    rest.add(0, first);
                    final Vector vector = new Vector(rest);

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 4), (Symbol) stack.peek(), vector);
                    return result;
                }

                // Builds the same vector again: the first element is prepended to the list one
                // below the top, in place.
                case 66: {
                    startLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    MathExpr first = ((MathExpr) ((Symbol) stack.elementAt(tos - 3)).value);
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    ArrayList rest = ((ArrayList) ((Symbol) stack.elementAt(tos - 1)).value);
                    rest.add(0, first);
                    final Vector vector = new Vector(rest);

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 4), (Symbol) stack.peek(), vector);
                    return result;
                }

                // Builds one more vector form, identical in offsets and list handling to the three
                // before it.
                case 67: {
                    startLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    MathExpr first = ((MathExpr) ((Symbol) stack.elementAt(tos - 3)).value);
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    ArrayList rest = (ArrayList) ((Symbol) stack.elementAt(tos - 1)).value;
                    rest.add(0, first);
                    final Vector vector = new Vector(rest);

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 4), (Symbol) stack.peek(), vector);
                    return result;
                }

                // Builds a CaseSystem as a factor. The first entry, three below the top, is
                // prepended to the list one below, and the span starts four below the top.
                case 68: {
                    startLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    MathExpr first = ((MathExpr) ((Symbol) stack.elementAt(tos - 3)).value);
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    ArrayList rest = (ArrayList) ((Symbol) stack.elementAt(tos - 1)).value;
                    rest.add(0, first);
                    final CaseSystem cs = new CaseSystem(rest);

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 4), (Symbol) stack.peek(), cs);
                    return result;
                }

                // Builds the same CaseSystem as the previous case, at identical offsets.
                case 69: {
                    startLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    MathExpr first = ((MathExpr) ((Symbol) stack.elementAt(tos - 3)).value);
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    ArrayList rest = ((ArrayList) ((Symbol) stack.elementAt(tos - 1)).value);
                    rest.add(0, first);
                    final CaseSystem cs = new CaseSystem(rest);

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 4), (Symbol) stack.peek(), cs);
                    return result;
                }

                // Parentheses label the inner expression "()" and return it; no grouping node is
                // created.
                case 70: {
                    startLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    MathExpr inner = ((MathExpr) ((Symbol) stack.elementAt(tos - 1)).value);
                    inner.label = "()";

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), inner);
                    return result;
                }

                // Builds a parenthesized two-operand Product. Its span starts five below the top,
                // one entry before the first operand.
                case 71: {
                    final int startLinex = ((Symbol) stack.elementAt(tos - 4)).left;
                    final int startColx = ((Symbol) stack.elementAt(tos - 4)).right;
                    final MathExpr s1 = (MathExpr) ((Symbol) stack.elementAt(tos - 4)).value;
                    final int midLinex = ((Symbol) stack.elementAt(tos - 1)).left;
                    final int midColx = ((Symbol) stack.elementAt(tos - 1)).right;
                    final MathExpr s2 = (MathExpr) ((Symbol) stack.elementAt(tos - 1)).value;

                    final ArrayList list = new ArrayList();
                    list.add(s1);
                    list.add(s2);
                    final Product sum = new Product(list);
                    // A two-operand Product marked as parenthesized. The operands sit four and one
                    // below the top.
                    sum.label = "()";

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 5), (Symbol) stack.peek(), sum);
                    return result;
                }

                // Builds a parenthesized Product with the first operand five below the top and the
                // second one below. The span starts six below the top.
                case 72: {
                    final int startLinex = ((Symbol) stack.elementAt(tos - 5)).left;
                    final int startColx = ((Symbol) stack.elementAt(tos - 5)).right;
                    final MathExpr s1 = (MathExpr) ((Symbol) stack.elementAt(tos - 5)).value;
                    final int midLinex = ((Symbol) stack.elementAt(tos - 1)).left;
                    final int midColx = ((Symbol) stack.elementAt(tos - 1)).right;
                    final MathExpr s2 = (MathExpr) ((Symbol) stack.elementAt(tos - 1)).value;

                    final ArrayList list = new ArrayList();
                    list.add(s1);
                    list.add(s2);
                    final Product sum = new Product(list);
                    sum.label = "()";

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 6), (Symbol) stack.peek(), sum);
                    return result;
                }

                // Passes the factor on the top through unchanged.
                case 73: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr value = ((MathExpr) ((Symbol) stack.peek()).value);

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.peek(), (Symbol) stack.peek(), value);
                    return result;
                }

                // Returns the value on the top, with the span starting one entry below it.
                case 74: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr value = ((MathExpr) ((Symbol) stack.peek()).value);

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 1), (Symbol) stack.peek(), value);
                    return result;
                }

                // Turns an identifier on the top into a factor covering only its own span.
                case 75: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    String val = (String) ((Symbol) stack.peek()).value;
                    // "i" and "j" become a unit value, any other name a named term
                    MathExpr o = (val != "i" && val != "j") ? new NamedTerm(val) : new Exponential(1, new UnitValue(val));

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.peek(), (Symbol) stack.peek(), o);
                    return result;
                }

                // Handles a name the same way as the previous case, but the span starts one entry
                // before the name.
                case 76: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    String val = (String) ((Symbol) stack.peek()).value;
                    MathExpr o = (val != "i" && val != "j") ? new NamedTerm(val) : new Exponential(1, new UnitValue(val));

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.elementAt(tos - 1), (Symbol) stack.peek(), o);
                    return result;
                }

                // Builds a Percent straight from the token text; reading the number out of that
                // text is left to the Percent constructor.
                case 77: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    String x = (String) ((Symbol) stack.peek()).value;
                    Percent p = new Percent(x);

                    result = parser.getSymbolFactory().newSymbol("factor", 9, (Symbol) stack.peek(), (Symbol) stack.peek(), p);
                    return result;
                }

                // Passes a unit term through unchanged as a unitexpr.
                case 78: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr unit = ((MathExpr) ((Symbol) stack.peek()).value);

                    result = parser.getSymbolFactory().newSymbol("unitexpr", 8, (Symbol) stack.peek(), (Symbol) stack.peek(), unit);
                    return result;
                }

                // Builds a unit Fraction from two unit terms: the one two below the top first, the
                // one on the top second.
                case 79: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    MathExpr base = ((MathExpr) ((Symbol) stack.elementAt(tos - 2)).value);
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr top = ((MathExpr) ((Symbol) stack.peek()).value);

                    final ArrayList list = new ArrayList();
                    list.add(base);
                    list.add(top);
                    final Fraction f = new Fraction(list);

                    result = parser.getSymbolFactory().newSymbol("unitterm", 10, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), f);
                    return result;
                }

                // Here the left side is number text. It becomes a Numeral and is paired with the
                // unit term on the top through the two-argument Fraction constructor, rather than
                // through a list.
                case 80: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    String base = (String) ((Symbol) stack.elementAt(tos - 2)).value;
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr top = ((MathExpr) ((Symbol) stack.peek()).value);

                    final Numeral number = new Numeral(base);
                    final Fraction f = new Fraction(number, top);

                    result = parser.getSymbolFactory().newSymbol("unitterm", 10, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), f);
                    return result;
                }

                // Builds a Product of two unit terms, in stack order.
                case 81: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    MathExpr lhsRet = ((MathExpr) ((Symbol) stack.elementAt(tos - 2)).value);
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr rhsRet = ((MathExpr) ((Symbol) stack.peek()).value);

                    ArrayList list = new ArrayList();
                    list.add(lhsRet);
                    list.add(rhsRet);
                    final Product sum = new Product(list);

                    result = parser.getSymbolFactory().newSymbol("unitterm", 10, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), sum);
                    return result;
                }

                // Raises a unit term to a literal exponent: the base is two below the top, and the
                // exponent text is on the top.
                case 82: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    MathExpr base = ((MathExpr) ((Symbol) stack.elementAt(tos - 2)).value);
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    String exp = (String) ((Symbol) stack.peek()).value;

                    final Numeral numExp = new Numeral(0.0);
                    // The exponent Numeral starts at 0.0 and takes its value from the token text
                    // through parse.
                    numExp.parse(exp);
                    final PowerExpr pow = new PowerExpr(base, numExp);

                    result = parser.getSymbolFactory().newSymbol("unitterm", 10, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), pow);
                    return result;
                }

                // Passes a unit factor through unchanged as a unitterm.
                case 83: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr rhsRet = ((MathExpr) ((Symbol) stack.peek()).value);

                    result = parser.getSymbolFactory().newSymbol("unitterm", 10, (Symbol) stack.peek(), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                // Handles a bracketed unit factor. The unit one below the top is returned without
                // setting a label, unlike the bracketed factors, so units keep no grouping mark.
                case 84: {
                    startLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    final MathExpr unit = (MathExpr) ((Symbol) stack.elementAt(tos - 1)).value;

                    result = parser.getSymbolFactory().newSymbol("unitfactor", 11, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), unit);
                    return result;
                }

                // Passes a unit type through unchanged as a unitfactor.
                case 85: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    MathExpr rhsRet = ((MathExpr) ((Symbol) stack.peek()).value);

                    result = parser.getSymbolFactory().newSymbol("unitfactor", 11, (Symbol) stack.peek(), (Symbol) stack.peek(), rhsRet);
                    return result;
                }

                case 86: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    String str = (String) ((Symbol) stack.peek()).value;

                    // An unknown unit ("?") is kept as a named term
                    UnitValue unit = new UnitValue(str);
                    // The NamedTerm is built from unit.input, the text as the UnitValue stored it,
                    // rather than from the token string directly.
                    MathExpr baseUnit = unit.siUnit == "?" ? new NamedTerm(unit.input) : unit;

                    result = parser.getSymbolFactory().newSymbol("unittype", 12, (Symbol) stack.peek(), (Symbol) stack.peek(), baseUnit);
                    return result;
                }

                // Builds a unit Fraction whose left side is a unit name. The name two below the
                // top is resolved the same way as a lone unit, then paired with the unit term on
                // the top in a two-element list.
                case 87: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    String base = (String) ((Symbol) stack.elementAt(tos - 2)).value;
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr top = ((MathExpr) ((Symbol) stack.peek()).value);

                    UnitValue unit = new UnitValue(base);
                    MathExpr baseUnit = unit.siUnit == "?" ? new NamedTerm(unit.input) : unit;

                    final ArrayList list = new ArrayList();
                    list.add(baseUnit);
                    list.add(top);
                    final Fraction f = new Fraction(list);

                    result = parser.getSymbolFactory().newSymbol("unittype", 12, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), f);
                    return result;
                }

                // Raises a unit name to a literal exponent. The exponent text on the top is parsed
                // into a Numeral that starts at 0.0, and the resolved base, either a UnitValue or
                // a NamedTerm, becomes the PowerExpr base.
                case 88: {
                    startLine = ((Symbol) stack.elementAt(tos - 2)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 2)).right;
                    String base = (String) ((Symbol) stack.elementAt(tos - 2)).value;
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    String exp = (String) ((Symbol) stack.peek()).value;

                    Numeral expValue = new Numeral(0.0);
                    expValue.parse(exp);

                    UnitValue unit = new UnitValue(base);
                    MathExpr baseUnit = unit.siUnit == "?" ? new NamedTerm(unit.input) : unit;

                    PowerExpr pow = new PowerExpr(baseUnit, expValue);

                    result = parser.getSymbolFactory().newSymbol("unittype", 12, (Symbol) stack.elementAt(tos - 2), (Symbol) stack.peek(), pow);
                    return result;
                }

                // Builds a negative literal exponent on a unit name, in the same way as the
                // positive form.
                case 89: {
                    startLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    String base = (String) ((Symbol) stack.elementAt(tos - 3)).value;
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    String exp = (String) ((Symbol) stack.peek()).value;

                    Numeral expValue = new Numeral(0.0);
                    expValue.parse(exp);
                    // The toggle comes after parse, so it is the value parsed from the text
                    // that is made negative. The base sits three below the top, and the entries
                    // between add no value.
                    expValue.negative = !expValue.negative;

                    UnitValue unit = new UnitValue(base);
                    MathExpr baseUnit = unit.siUnit == "?" ? new NamedTerm(unit.input) : unit;

                    PowerExpr pow = new PowerExpr(baseUnit, expValue);

                    result = parser.getSymbolFactory().newSymbol("unittype", 12, (Symbol) stack.elementAt(tos - 3), (Symbol) stack.peek(), pow);
                    return result;
                }

                // Builds a number with units: the number text three below the top and the units
                // one below, with valueless entries between and after. An Exponential created with
                // 0 and the units takes its value from parse on the text. The returned node is
                // whatever simplify gives, not necessarily the Exponential.
                case 90: {
                    startLine = ((Symbol) stack.elementAt(tos - 3)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 3)).right;
                    String realStr = (String) ((Symbol) stack.elementAt(tos - 3)).value;
                    midLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    midCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    MathExpr units = ((MathExpr) ((Symbol) stack.elementAt(tos - 1)).value);

                    Exponential exponential = new Exponential(0, units);
                    exponential.parse(realStr);
                    MathExpr simplified = exponential.simplify();

                    result = parser.getSymbolFactory().newSymbol("number", 7, (Symbol) stack.elementAt(tos - 3), (Symbol) stack.peek(), simplified);
                    return result;
                }

                // Builds a number whose text is followed directly by its units, one below and on
                // the top, in the same way as the separated form.
                case 91: {
                    startLine = ((Symbol) stack.elementAt(tos - 1)).left;
                    startCol = ((Symbol) stack.elementAt(tos - 1)).right;
                    String realStr = (String) ((Symbol) stack.elementAt(tos - 1)).value;
                    midLine = ((Symbol) stack.peek()).left;
                    midCol = ((Symbol) stack.peek()).right;
                    MathExpr units = ((MathExpr) ((Symbol) stack.peek()).value);

                    Exponential exponential = new Exponential(0, units);
                    exponential.parse(realStr);
                    MathExpr simplified = exponential.simplify();

                    result = parser.getSymbolFactory().newSymbol("number", 7, (Symbol) stack.elementAt(tos - 1), (Symbol) stack.peek(), simplified);
                    return result;
                }

                // Builds a bare number: a Numeral starting at 0.0 takes its value from the token
                // text through parse, with no units attached.
                case 92: {
                    startLine = ((Symbol) stack.peek()).left;
                    startCol = ((Symbol) stack.peek()).right;
                    String str = (String) ((Symbol) stack.peek()).value;

                    Numeral number = new Numeral(0.0);
                    number.parse(str);

                    result = parser.getSymbolFactory().newSymbol("number", 7, (Symbol) stack.peek(), (Symbol) stack.peek(), number);
                    return result;
                }
            }
            // Reached only when actionIndex matches none of the indices 0 through 92, because
            // every case returns. The exception is then passed on by the catch below like any
            // other.
            throw new Exception("Invalid action number found in internal parse table");
        } catch (Throwable t) {
            // sneakyThrow always throws, so its return value is never produced; writing throw here
            // tells the compiler this path ends. The throwable keeps its own type, so a checked
            // Exception leaves reduce without being declared or wrapped.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so it never fails at run time, and the original
        // throwable is thrown unchanged.
        throw (T) thrown;
    }
}
