/*
 * Turns a parsed statement list into a deferred computation. When it is applied to a state, it
 * evaluates each output assignment through the expression visitor and collects pairs of output
 * name and value. An if-else statement evaluates its condition against the same state and merges
 * in the results of the chosen branch, computed recursively.
 */
package elrafen.visitors;

import elrafen.semantics.Semantics;
import elrafen.semantics.State;

import java.util.HashMap;
import java.util.Map;

import mapperlanguageParser.MapperLanguageBaseVisitor;
import mapperlanguageParser.MapperLanguageParser;

public class ExecutionVisitor extends MapperLanguageBaseVisitor<Semantics<Map<String, Object>>> {
  private final ExpressionValueVisitor exprs;
  public ExecutionVisitor(ExpressionValueVisitor exprs) {
    this.exprs = exprs;
  }

  @Override
  public Semantics<Map<String, Object>> visitStmtList(MapperLanguageParser.StmtListContext ctx) {
    return new Semantics<Map<String, Object>>() {
      @Override
      public Map<String, Object> apply(final State state) {
        Map<String, Object> results = new HashMap<>();
        // Statements run in source order, so a later assignment or branch result with the same
        // name overwrites an earlier entry in the map.
        for (MapperLanguageParser.StmtContext stmt: ctx.stmt()) {
          if (stmt.absCond() != null) {
            String varName = stmt.absCond().labsid.getText();
            Object value = exprs.visit(stmt.absCond().expr()).apply(state);
            results.put(varName, value);
          } else if (stmt.ifelse() != null) {
            // The cast expects the condition to evaluate to a Boolean; any other value type throws
            // ClassCastException here.
            Boolean condition = (Boolean) exprs.visit(stmt.ifelse().expr()).apply(state);
            if (condition) {
              results.putAll(visitStmtList(stmt.ifelse().lifbranch).apply(state));
            } else {
              results.putAll(visitStmtList(stmt.ifelse().lelsebranch).apply(state));
            }
          } else {
            throw new RuntimeException("unknown statement encountered: '" + stmt.getText() + "'");
          }
        }
        return results;
      }
    };
  }
}
