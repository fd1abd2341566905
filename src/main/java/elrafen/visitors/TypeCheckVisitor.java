/*
 * Checks a parsed statement list against a declared map from output names to types. It walks the
 * statements in order and checks each assignment's expression type with an expression type
 * visitor. It also requires each if-else condition to be boolean. It returns the set of outputs a
 * list defines, so enclosing lists can compare branches and detect duplicates. Any violation
 * throws a runtime exception.
 */
package elrafen.visitors;

import elrafen.types.Type;
import elrafen.types.TypeEnvironment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mapperlanguageParser.MapperLanguageBaseVisitor;
import mapperlanguageParser.MapperLanguageParser;

import org.antlr.v4.runtime.ParserRuleContext;

public class TypeCheckVisitor extends MapperLanguageBaseVisitor<Set<String>> {
  private final Map<String, Type> resultTypes;
  private ExpressionTypeVisitor exprVisitor;

  public TypeCheckVisitor(Map<String, Type> outputType, TypeEnvironment types) {
    // The output map is copied, so later changes to the caller's map do not affect checking.
    this.resultTypes = new HashMap<>(outputType);
    this.exprVisitor = new ExpressionTypeVisitor(types);
  }

  @Override
  public Set<String> visitStmtList(MapperLanguageParser.StmtListContext ctx) {
    /* check for:
     * 1. each statement list does not define any output twice
     * 2. both branches of an if-else define the same set of outputs
     * 3. expressions match the output types
     */
    Set<String> outputsDefined = new HashSet<>();
    for (MapperLanguageParser.StmtContext stmt: ctx.stmt()) {
      if (stmt.absCond() != null) {
        String varName = stmt.absCond().labsid.getText();
        // Assigning to a name that is not among the declared outputs is rejected.
        if (resultTypes.containsKey(varName)) { // output -> for check (3)
          addOutput(outputsDefined, varName);
          Type expectedType = resultTypes.get(varName);
          Type exprType = exprVisitor.visit(stmt.absCond().expr());
          checkExpressionType(exprType, expectedType, varName);
        } else {
          throw new RuntimeException("Output '" + varName + "' not defined");
        }
      } else if (stmt.ifelse() != null) {
        MapperLanguageParser.ExprContext condition = stmt.ifelse().expr();
        Type conditionType = exprVisitor.visit(condition);
        checkExpressionType(conditionType, Type.BOOLEAN, condition);
        // Each branch is checked with a fresh set, so a name may appear once in each branch. For
        // example, if both branches set x, x is added once to the enclosing list, and a second x
        // after the if-else throws.
        Set<String> branch1 = this.visitStmtList(stmt.ifelse().lifbranch);
        Set<String> branch2 = this.visitStmtList(stmt.ifelse().lelsebranch);
        // Set equality ignores order: branches {x, y} and {y, x} match, while {x} and {x, y}
        // throw.
        if (branch1.equals(branch2)) {
          for (String output: branch1) {
            addOutput(outputsDefined, output);
          }
        } else {
          throw new RuntimeException("Branches of if-else do not define the same outputs in '" + stmt.ifelse().getText() + "'"
              + "\ndefined in if-branch: " + branch1 + " \ndefined in else-branch: " + branch2);
        }
      } else {
        throw new RuntimeException("unknown statement encountered: '" + stmt.getText() + "'");
      }
    }
    return outputsDefined;
  }
  
  /**
   * Throws on a second definition of the same output within one list, rather than letting the set
   * silently absorb it.
   */
  private void addOutput(Set<String> outputs, String output) {
    if (outputs.contains(output)) {
      throw new RuntimeException("Output '" + output + "' multiply defined");
    } else {
      outputs.add(output);
    }
  }
  
  private void checkExpressionType(Type received, Type expected, ParserRuleContext context) {
    if (received != expected) {
      throw new RuntimeException("Assigning expression with type '" + received + "' to output '" 
          + context.getText() + "' with type '" + expected + "'");
    }
  }

  private void checkExpressionType(Type received, Type expected, String varName) {
    if (received != expected) {
      throw new RuntimeException("Assigning expression with type '" + received + "' in context '" 
          + varName + "' with expected type '" + expected + "'");
    }
  }
}
