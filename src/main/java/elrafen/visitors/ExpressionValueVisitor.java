/*
 * Compiles a parsed expression into a deferred evaluator: each visit returns a Semantics that
 * computes the value when applied to a state. Operator cases capture the child parse contexts and
 * visit them again on each application through the asInt, asBool and asFlags helpers. These
 * helpers evaluate a child, check its runtime type through the type environment, and then cast it.
 * Identifiers are read from the state, and equality checks that both runtime types match before
 * comparing values.
 */
package elrafen.visitors;

import elrafen.semantics.Semantics;
import elrafen.semantics.State;
import elrafen.types.FlagSet;
import elrafen.types.Type;
import elrafen.types.TypeEnvironment;

import mapperlanguageParser.MapperLanguageBaseVisitor;
import mapperlanguageParser.MapperLanguageParser;

public class ExpressionValueVisitor extends MapperLanguageBaseVisitor<Semantics<Object>> {
  private final TypeEnvironment types;

  public ExpressionValueVisitor(TypeEnvironment types) {
    this.types = types;
  }

  @Override
  public Semantics<Object> visitExpr(MapperLanguageParser.ExprContext ctx) {
    MapperLanguageParser.ExprlitContext exprlit = ctx.exprlit();
    if (exprlit != null) {
      return visitExprlit(exprlit);
    } else if (ctx.lenumType != null) {
      // Both the enum lookup and the value lookup run each time the evaluator is applied, not when
      // it is built.
      return map -> types.getEnum(ctx.lenumType.getText()).getValue(ctx.lenumValue.getText());
    } else if (ctx.lid != null) {
      return map -> {
        Object val = map.get(ctx.lid.getText());
        // Any null result from the state, whatever its cause, is reported as an undefined
        // identifier.
        if (val == null) {
          throw new RuntimeException("id '" + ctx.lid.getText() + "' not defined");
        } else {
          return val;
        }
      };
    } else if (ctx.lop == null) { // parenthesized expression
      return visitExpr(ctx.le1);
    } else if (ctx.le2 == null) { // unary operator
      MapperLanguageParser.ExprContext expr1 = ctx.le1;
      switch (ctx.lop.getText()) {
        // The operator text is switched on when the evaluator is built, so an unknown operator
        // fails at build time, while operand type errors appear only when the evaluator is
        // applied.
        case "-": return state -> -asInt(expr1, state);
        case "!": return state -> !asBool(expr1, state);
        default:
          throw new RuntimeException("unknown expression encountered: '" + ctx.getText() + "'");
      }
    } else { // binary expression
      MapperLanguageParser.ExprContext expr1 = ctx.le1;
      MapperLanguageParser.ExprContext expr2 = ctx.le2;
      switch (ctx.lop.getText()) {
        case "+":
          return state -> asInt(expr1, state) + asInt(expr2, state);
        case "-":
          return state -> asInt(expr1, state) - asInt(expr2, state);
        case "*":
          return state -> asInt(expr1, state) * asInt(expr2, state);
        case "/":
          // Integer arithmetic follows Java int rules: results wrap on overflow, division
          // truncates toward zero (7 / -2 gives -3), and division by zero throws
          // ArithmeticException.
          return state -> asInt(expr1, state) / asInt(expr2, state);
        case "&":
          // Java short-circuiting applies: when the left side is false, the right operand is
          // neither evaluated nor type-checked. '|' likewise skips the right operand when the left
          // is true.
          return state -> asBool(expr1, state) && asBool(expr2, state);
        case "|":
          return state -> asBool(expr1, state) || asBool(expr2, state);
        case "==":
          return state -> {
            Object val1 = visitExpr(expr1).apply(state);
            Object val2 = visitExpr(expr2).apply(state);
            Type t1 = types.getType(val1);
            Type t2 = types.getType(val2);
            if (t1 != t2) {
              throw new RuntimeException("applying equality on different types '" + t1 + "' and '" + t2 + "'");
            }
            // Values of the same runtime type are compared with equals; for example, 3 == 3 yields
            // true, while 3 == true throws before any comparison.
            return val1.equals(val2);
          };
        case "!=":
          return state -> {
            Object val1 = visitExpr(expr1).apply(state);
            Object val2 = visitExpr(expr2).apply(state);
            Type t1 = types.getType(val1);
            Type t2 = types.getType(val2);
            if (t1 != t2) {
              throw new RuntimeException("applying inequality on different types '" + t1 + "' and '" + t2 + "'");
            }
            return !val1.equals(val2);
          };
        case "has":
          return state -> {
            FlagSet left = asFlags(expr1, state);
            FlagSet right = asFlags(expr2, state);
            // Operand order matters here: the left flag set is the one asked to contain the right.
            return left.containsAll(right);
          };
        default:
          throw new RuntimeException("unknown expression encountered: '" + ctx.getText() + "'");
      }
    }
  }

  private boolean asBool(MapperLanguageParser.ExprContext ctx, State state) {
    Object value = visitExpr(ctx).apply(state);
    check(value, Type.BOOLEAN);
    return (Boolean) value;
  }

  private FlagSet asFlags(MapperLanguageParser.ExprContext ctx, State state) {
    Object value = visitExpr(ctx).apply(state);
    check(value, Type.FLAGSET);
    return (FlagSet) value;
  }

  private Integer asInt(MapperLanguageParser.ExprContext ctx, State state) {
    Object value = visitExpr(ctx).apply(state);
    check(value, Type.INT32);
    return (Integer) value;
  }

  /**
   * Compares, by identity, the type the environment assigns to the value against the required
   * type, and names both in the error.
   */
  private void check(Object value, Type requiredType) {
    Type actualType = types.getType(value);
    if (actualType != requiredType) {
      throw new RuntimeException("expected type '" + requiredType + "', received '" + actualType + "'");
    }
  }

  @Override
  public Semantics<Object> visitExprlit(MapperLanguageParser.ExprlitContext ctx) {
    // The literal text is parsed again on every application rather than once at build time.
    if (ctx.lbool != null) {
      return map -> Boolean.parseBoolean(ctx.lbool.getText());
    } else if (ctx.lint != null) {
      return map -> Integer.parseInt(ctx.lint.getText());
    } else if (ctx.lflags != null) {
      return map -> FlagSet.fromElraFen(ctx.lflags.getText());
    }
    throw new RuntimeException("Unknown literal expression encountered: '" + ctx.getText() + "'");
  }
}
