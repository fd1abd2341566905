/*
 * Represents assigning an expression to a named output; reducing keeps the name and substitutes
 * known values into the expression.
 */
package elrafen.semantics.programTree;

import elrafen.semantics.programTree.expressionTree.Expression;
import elrafen.types.TypeEnvironment;

import java.util.Map;

public class OutputStatement extends Statement {
	
	public final String varName;
	
	public final Expression expression;
	
	public OutputStatement(String varName, Expression expression) {
		this.varName = varName;
		this.expression = expression;
	}
	
	public OutputStatement reduce(TypeEnvironment types, Map<String, Object> valuations) {
		return new OutputStatement(varName,expression.reduce(types,valuations));
	}
	
	/**
	 * String.valueOf prints a null name as "null" instead of throwing.
	 */
	public String toString() {
		return new StringBuilder(String.valueOf(varName)).append(" := ")
				.append(expression).toString();
	}
}
