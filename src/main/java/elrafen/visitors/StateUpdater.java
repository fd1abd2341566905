/*
 * Runs a program tree against a state. Each output expression is reduced with the type
 * environment, the current state and the parameter maps, and it must collapse to a literal whose
 * value is stored under the output name. If-else conditions are reduced the same way and select
 * one branch, which is processed recursively. The state being updated is held in a field set by
 * update, so both branches write into the same state.
 */
package elrafen.visitors;

import elrafen.semantics.State;
import elrafen.semantics.programTree.IfElse;
import elrafen.semantics.programTree.OutputStatement;
import elrafen.semantics.programTree.Statement;
import elrafen.semantics.programTree.StatementList;
import elrafen.semantics.programTree.expressionTree.Expression;
import elrafen.semantics.programTree.expressionTree.LiteralLeaf;
import elrafen.types.TypeEnvironment;

import java.util.Map;

/**
 * Interprets a statement list, writing its outputs into a state.
 */
public class StateUpdater {
  private final StatementList program;
  private State state;
  private final TypeEnvironment types;
  public StateUpdater(StatementList program, TypeEnvironment types) {
    this.program = program;
    this.types = types;
  }
  /**
   * Returns the same state object it was given, after setStateVariable has been called on it for
   * each output.
   */
  public State update(State startState, Map<String,Object>... parameters) {
    this.state = startState;
    processStatements(program, parameters);
    return this.state;
  }

  private void processStatements(StatementList statements, Map<String,Object>... parameters) {
    for (Statement statement: statements) {
      if (statement instanceof OutputStatement) {
        OutputStatement output = (OutputStatement) statement;
        Expression expr = output.expression.reduce(types, state, parameters);
        // Any reduced result other than a literal leaf is rejected, and the exception lists the
        // variables the reduced expression still contains.
        if (expr instanceof LiteralLeaf) {
          Object value = ((LiteralLeaf) expr).getValue();
          String varName = output.varName;
          state.setStateVariable(varName, value);
        } else {
          throw new RuntimeException("Unknown variables " + expr.getVariables());
        }
      } else if (statement instanceof IfElse) {
        IfElse ifElse = (IfElse) statement;
        Expression condition = ifElse.condition.reduce(types, state, parameters);
        if (condition instanceof LiteralLeaf) {
          if ((Boolean) ((LiteralLeaf) condition).getValue()) {
            processStatements(ifElse.branch1, parameters);
          } else {
            processStatements(ifElse.branch2, parameters);
          }
        } else {
          throw new RuntimeException("Unknown variables " + condition.getVariables() + " in expression " + condition);
        }
      }
    }
  }
}
