/*
 * Infers the static type of a parsed expression bottom-up and rejects ill-typed input with a
 * runtime exception that quotes the expression text. Literals map directly to their type, enum
 * references to the enum's type, and identifiers to their type in the environment. Each operator
 * checks its operand types before returning its result type. The statement type checker uses it as
 * its source of expression types.
 */
package elrafen.visitors;

import elrafen.types.Type;
import elrafen.types.TypeEnvironment;

import mapperlanguageParser.MapperLanguageBaseVisitor;
import mapperlanguageParser.MapperLanguageParser;

public class ExpressionTypeVisitor extends MapperLanguageBaseVisitor<Type> {
  private final TypeEnvironment types;

  public ExpressionTypeVisitor(TypeEnvironment types) {
    this.types = types;
  }

  @Override
  public Type visitExpr(MapperLanguageParser.ExprContext ctx) {
    MapperLanguageParser.ExprlitContext exprlit = ctx.exprlit();
    if (exprlit != null) {
      return visitExprlit(exprlit);
    } else if (ctx.lenumType != null) {
      // Only the enum type name is resolved here; the value name after the dot is not looked up.
      elrafen.types.Enum e = types.getEnum(ctx.lenumType.getText());
      if (e == null) {
        throw new RuntimeException("Unknown enum type '" + ctx.lenumType.getText() + "'");
      }
      return e.type;
    } else if (ctx.lid != null) {
      String varName = ctx.lid.getText();
      Type t = types.getVariableType(varName);
      if (t == null) {
        throw new RuntimeException("undefined variable '" + varName + "'");
      }
      return t;
    } else if (ctx.lop == null) { // parenthesized expression
      return visitExpr(ctx.le1);
    } else if (ctx.le2 == null) { // unary operator
      Type childType = visitExpr(ctx.le1);
      // For unary operators, '!' requires a boolean and '-' requires an integer, and each returns
      // the type of its operand.
      switch (ctx.lop.getText()) {
        case "!":
          if (childType != Type.BOOLEAN) {
            throw new RuntimeException("integer expected in operation " + ctx.getText());
          } else {
            return Type.BOOLEAN;
          }
        case "-":
          if (childType != Type.INT32) {
            throw new RuntimeException("integer expected in operation " + ctx.getText());
          } else {
            return Type.INT32;
          }
        default:
          throw new RuntimeException("Unknown operator " + ctx.lop.getText());
      }
    } else { // binary expression
      MapperLanguageParser.ExprContext expr1 = ctx.le1;
      MapperLanguageParser.ExprContext expr2 = ctx.le2;
      // Both operand types are computed before the operator is inspected, so a type error in
      // either operand is reported ahead of an unknown operator.
      Type t1 = visitExpr(expr1);
      Type t2 = visitExpr(expr2);
      switch (ctx.lop.getText()) {
        case "&":
        case "|":
          if (t1 == Type.BOOLEAN && t2 == Type.BOOLEAN) {
            return Type.BOOLEAN;
          } else {
            throw new RuntimeException("two booleans expected in operation " + ctx.getText() + ", got " + t1 + ", " + t2);
          }
        case "+":
        case "-":
        case "*":
        case "/":
          if (t1 == Type.INT32 && t2 == Type.INT32) {
            return Type.INT32;
          } else {
            throw new RuntimeException("two integers expected in operation " + ctx.getText());
          }
        case "==":
        case "!=":
          // Equality accepts any one type on both sides and yields a boolean; for example, INT32
          // == INT32 gives BOOLEAN, while INT32 == BOOLEAN throws.
          if (t1 == t2) {
            return Type.BOOLEAN;
          } else {
            throw new RuntimeException("two equal types expected in operation " + ctx.getText());
          }
        // 'has' needs a flag set on each side and yields a boolean.
        case "has":
          if (t1 == Type.FLAGSET && t2 == Type.FLAGSET) {
            return Type.BOOLEAN;
          } else {
            throw new RuntimeException("Two flagsets expected in operation " + ctx.getText() + ", got " + t1 + ", " + t2);
          }
      }
      // Reached only when the binary operator text matches no case, since every matched case
      // either returns or throws.
      throw new RuntimeException("unknown expression encountered: '" + ctx.getText() + "'");
    }
  }

  @Override
  public Type visitExprlit(MapperLanguageParser.ExprlitContext ctx) {
    if (ctx.lbool != null) {
      return Type.BOOLEAN;
    } else if (ctx.lint != null) {
      return Type.INT32;
    } else if (ctx.lflags != null) {
      return Type.FLAGSET;
    }
    throw new RuntimeException("Unknown literal expression encountered: '" + ctx.getText() + "'");
  }
}
