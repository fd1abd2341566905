package elrafen.inverter;

import elrafen.semantics.State;
import elrafen.semantics.programTree.IfElse;
import elrafen.semantics.programTree.OutputStatement;
import elrafen.semantics.programTree.StatementList;
import elrafen.semantics.programTree.expressionTree.BinaryOperator;
import elrafen.semantics.programTree.expressionTree.Expression;
import elrafen.semantics.programTree.expressionTree.LiteralLeaf;
import elrafen.semantics.programTree.expressionTree.NextLeaf;
import elrafen.semantics.programTree.expressionTree.VariableLeaf;
import elrafen.types.Type;
import elrafen.types.TypeEnvironment;

import java.util.Map;

/**
 * Transforms programs into Boolean constraints that represent them.
 */
public class ConstraintFinder {

    private final TypeEnvironment types;
    private final boolean useNextOperator;

    public ConstraintFinder(TypeEnvironment types, boolean useNextOperator) {
        this.types = types;
        this.useNextOperator = useNextOperator;
    }

    /**
     * Returns the constraints that exist in a program.
     * @param program The program to find the constraints of.
     * @return All of the constraints that exist in the program.
     */
    public Expression getProgramConstraints(StatementList program) {
        return getProgramConstraints(program, null, null);
    }

    /**
     * Returns the constraints that exist in a program.
     * @param program The program to find the constraints in.
     * @param state The state of the program used to find the constraints.
     *              If not null, then assume this state beforehand.
     * @param expectedOutputs If state is not null, then this must not be null.
     *                        The outputs that should be generated execute the program
     *                         with the given state, used to short-circuit finding
     *                         constraints.
     * @return All the constraints that exist in the program.
     */
    public Expression getProgramConstraints(StatementList program, State state, Map<String, Object> expectedOutputs) {
        Expression main = null;
        for (OutputStatement output : program.outputs()) {
            // With a known state, a literal output is checked directly instead of being turned
            // into a constraint; a match adds nothing.
            if (state != null && output.expression instanceof LiteralLeaf) {
                Object value = output.expression.getValue(state, types);
                // Requires expectedOutputs to be non-null whenever state is; a missing entry
                // compares against null and fails.
                if (!value.equals(expectedOutputs.get(output.varName))) {
                    // Returns at once, dropping any constraints gathered so far, because a
                    // conjunction containing false is false.
                    return new LiteralLeaf(false, Type.BOOLEAN);
                }
            } else {
                // Constrains the output variable, or its next-state form, to equal the expression.
                Expression newConstraint = new BinaryOperator(useNextOperator
                        ? new NextLeaf(output.varName, types.getVariableType(output.varName))
                        : new VariableLeaf(output.varName, types.getVariableType(output.varName)), output.expression, "==");
                // Constraints are chained with &, nested to the left in program order.
                main = main == null
                        ? newConstraint
                        : new BinaryOperator(main, newConstraint, "&");
            }
        }
        for (IfElse ifElse : program.branches()) {
            // Recursive results are never null, because an empty branch yields true.
            Expression branch1 = getProgramConstraints(ifElse.branch1, state, expectedOutputs);
            Expression branch2 = getProgramConstraints(ifElse.branch2, state, expectedOutputs);
            // Guards each branch with its condition, giving (b1 & c) | (b2 & !c).
            branch1 = new BinaryOperator(branch1, ifElse.condition, "&");
            branch2 = new BinaryOperator(branch2, ifElse.condition.negate(), "&");
            Expression branchExpr = new BinaryOperator(branch1, branch2, "|");
            main = main == null
                    ? branchExpr
                    : new BinaryOperator(main, branchExpr, "&");
        }
        if (main == null) {
            // No constraints were collected, so the program places no restriction.
            main = new LiteralLeaf(true, Type.BOOLEAN);
        }
        return main;
    }
}
