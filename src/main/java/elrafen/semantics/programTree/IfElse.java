/*
 * Models a two-way branch whose condition and two statement lists are fixed at construction.
 * Reducing it partially evaluates all three against known values and returns a new node, leaving
 * this one unchanged.
 */
package elrafen.semantics.programTree;

import elrafen.semantics.programTree.expressionTree.Expression;
import elrafen.types.TypeEnvironment;

import java.util.Map;

public class IfElse extends Statement {
	public final Expression condition;
	public final StatementList branch1;
	public final StatementList branch2;

	public IfElse(Expression condition, StatementList branch1,
			StatementList branch2) {
		this.condition = condition;
		this.branch1 = branch1;
		this.branch2 = branch2;
	}

	/**
	 * Both branches are reduced even when the condition becomes a literal, so no branch is dropped
	 * at this point.
	 */
	public IfElse reduce(TypeEnvironment types,
			Map<String, Object> valuations) {
		return new IfElse(condition.reduce(types,valuations), branch1.reduce(types,valuations),
				branch2.reduce(types,valuations));
	}

	public String toString() {
		return new StringBuilder("if ").append(condition).append(" {\n")
				.append(branch1).append("} else {\n")
				.append(branch2).append("}").toString();
	}
}
