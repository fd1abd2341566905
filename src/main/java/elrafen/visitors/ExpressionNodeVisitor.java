/*
 * Builds an expression tree from a parsed expression. Literals and enum constants become literal
 * leaves that carry their type, identifiers become variable leaves typed from the type
 * environment, and operators become unary or binary nodes over children built recursively.
 * Parentheses add no node. Errors raised while building an operator node are rewrapped with the
 * expression text in the message.
 */
package elrafen.visitors;

import elrafen.semantics.programTree.expressionTree.BinaryOperator;
import elrafen.semantics.programTree.expressionTree.Expression;
import elrafen.semantics.programTree.expressionTree.LiteralLeaf;
import elrafen.semantics.programTree.expressionTree.UnaryOperator;
import elrafen.semantics.programTree.expressionTree.VariableLeaf;
import elrafen.types.EnumValue;
import elrafen.types.FlagSet;
import elrafen.types.Type;
import elrafen.types.TypeEnvironment;

import mapperlanguageParser.MapperLanguageBaseVisitor;
import mapperlanguageParser.MapperLanguageParser;

public class ExpressionNodeVisitor extends MapperLanguageBaseVisitor<Expression> {
  private final TypeEnvironment types;

  public ExpressionNodeVisitor(TypeEnvironment types) {
    this.types = types;
  }

  /**
   * Branches are tested in a fixed order: literal, enum reference, identifier, then by whether an
   * operator is present. An expression with no operator is a parenthesized one and yields its
   * inner child directly.
   */
  @Override
  public Expression visitExpr(MapperLanguageParser.ExprContext expr) {
    if (expr.exprlit() != null) {
      return visitExprlit(expr.exprlit());
    } else if (expr.lenumType != null) {
      // An unknown enum type or value is reported while the tree is built, whereas an identifier's
      // type is taken from the environment with no null check here.
      elrafen.types.Enum exprEnum = types.getEnum(expr.lenumType.getText());
      if (exprEnum == null) {
        throw new RuntimeException("unknown enum type '" + expr.lenumType.getText() + "'");
      } else {
        EnumValue enumValue = exprEnum.getValue(expr.lenumValue.getText());
        if (enumValue == null) {
          throw new RuntimeException("Unknown enum '" + expr.lenumType.getText() + "." + expr.lenumValue.getText());
        } else {
          return new LiteralLeaf(enumValue, exprEnum.type);
        }
      }
    } else if (expr.lid != null) {
      String varName = expr.lid.getText();
      return new VariableLeaf(varName, types.getVariableType(varName));
    } else if (expr.lop == null) {
      return visitExpr(expr.le1);
    } else if (expr.le2 == null) { // unary operator
      try {
        return new UnaryOperator(visitExpr(expr.le1), expr.lop.getText());
      } catch (Exception e) {
        throw new RuntimeException("Cannot create unary operator '" + expr.getText(), e);
      }
    } else { // binary operator
      try {
        return new BinaryOperator(visitExpr(expr.le1), visitExpr(expr.le2), expr.lop.getText());
      } catch (Exception e) {
        throw new RuntimeException("Cannot create binary operator '" + expr.getText(), e);
      }
    }
  }

  /**
   * Literal text is parsed once, at build time; for example, the token 42 becomes an Integer leaf
   * of type INT32. An integer token outside int range makes parseInt throw NumberFormatException.
   */
  @Override
  public Expression visitExprlit(MapperLanguageParser.ExprlitContext ctx) {
    if (ctx.lbool != null) {
      return new LiteralLeaf(Boolean.parseBoolean(ctx.lbool.getText()), Type.BOOLEAN);
    } else if (ctx.lint != null) {
      return new LiteralLeaf(Integer.parseInt(ctx.lint.getText()), Type.INT32);
    } else if (ctx.lflags != null) {
      return new LiteralLeaf(FlagSet.fromElraFen(ctx.lflags.getText()), Type.FLAGSET);
    }
    throw new RuntimeException("Unknown literal expression encountered: '" + ctx.getText() + "'");
  }
}
