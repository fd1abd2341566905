/*
 * A variable reference whose NuSMV form is wrapped in next(...), meaning its value in the
 * successor state.
 */
package elrafen.semantics.programTree.expressionTree;

import elrafen.types.Type;

public class NextLeaf extends VariableLeaf {

	public NextLeaf(String varName, Type type) {
		super(varName, type);
	}

	@Override
	public void toNuSMV(StringBuilder sb) {
		sb.append("next(");
		super.toNuSMV(sb);
		sb.append(")");
	}
}
