/*
 * Converts a parsed statement list into a program tree of output statements and if-else nodes,
 * converting both branches recursively. The public entry point creates one expression tree builder
 * and passes it down, so nested lists share it.
 */
package elrafen.visitors;

import elrafen.semantics.programTree.IfElse;
import elrafen.semantics.programTree.OutputStatement;
import elrafen.semantics.programTree.Statement;
import elrafen.semantics.programTree.StatementList;
import elrafen.types.TypeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mapperlanguageParser.MapperLanguageParser;

public class ProgramNodeVisitor {
  
  private ProgramNodeVisitor() {
  }

  public static StatementList visitStmtList(MapperLanguageParser.StmtListContext ctx, TypeEnvironment types) {
    // Passing null makes the private overload create the shared builder.
    return visitStmtList(ctx, types, null);
  }

  private static StatementList visitStmtList(MapperLanguageParser.StmtListContext ctx, TypeEnvironment types, ExpressionNodeVisitor exprVisitor) {
    if (exprVisitor == null) {
      exprVisitor = new ExpressionNodeVisitor(types);
    }
    List<Statement> statements = new ArrayList<>();
    for (MapperLanguageParser.StmtContext stmt: ctx.stmt()) {
      if (stmt.absCond() != null) {
        String varName = stmt.absCond().labsid.getText();
        MapperLanguageParser.ExprContext expression = stmt.absCond().expr();
        statements.add(new OutputStatement(varName, exprVisitor.visitExpr(expression)));
      } else {
        if (stmt.ifelse() == null) {
          // Any statement that is neither an output assignment nor an if-else stops the
          // conversion, and the exception quotes the statement text.
          throw new RuntimeException("Unknown statement type detected: " + stmt.getText());
        }
        MapperLanguageParser.ExprContext condition = stmt.ifelse().expr();
        // Both branches are converted before the condition's expression tree is built.
        StatementList branch1 = visitStmtList(stmt.ifelse().lifbranch, types, exprVisitor);
        StatementList branch2 = visitStmtList(stmt.ifelse().lelsebranch, types, exprVisitor);
        statements.add(new IfElse(exprVisitor.visitExpr(condition), branch1, branch2));
      }
    }
    return new StatementList(statements);
  }
}
