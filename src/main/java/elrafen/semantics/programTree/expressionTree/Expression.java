/*
 * Base of the expression tree. Each node carries a result type and can substitute known variable
 * values, list its free variables, negate itself, and print as indented text or NuSMV. The
 * State-based overloads merge a state's maps before delegating to the abstract reduce.
 */
package elrafen.semantics.programTree.expressionTree;

import elrafen.semantics.State;
import elrafen.types.Type;
import elrafen.types.TypeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class Expression {
	
	protected final Type type;
	
	public Expression(Type type) {
		this.type = type;
	}
	
	/**
	 * Combines state and input values; if any variable stays unknown, the reduced tree is not a
	 * literal and this throws, naming the remaining variables.
	 */
	public final Object getValue(State state, TypeEnvironment types) {
		Expression reduced = reduce(types,state.getStateValues(),state.getInputValues());
		if(reduced instanceof LiteralLeaf) {
			return ((LiteralLeaf) reduced).getValue();
		} else {
			throw new RuntimeException("cannot reduce expression " + this + " to single value, variables "
					+ reduced.getVariables() + " unknown");
		}
	}
	
	public abstract Set<String> getVariables();
	
	/**
	 * Inputs are added before state values, so a state value wins over an input of the same name,
	 * and extra valuations win over both.
	 */
	public Expression reduce(TypeEnvironment types, State state, Map<String, Object>... valuations) {
		Map<String, Object> newVals = new HashMap<>();
		newVals.putAll(state.getInputValues());
		newVals.putAll(state.getStateValues());
		for(Map<String,Object> map : valuations) {
			newVals.putAll(map);
		}
		return reduce(types, newVals);
	}
	
	public abstract Expression reduce(TypeEnvironment types, Map<String, Object>... valuations);
	
	/**
	 * Uses state values only; input values are not consulted.
	 */
	public final Expression reduce(TypeEnvironment types, State state) {
		return reduce(types, state.getStateValues());
	}
	
	public Expression negate() {
		return new UnaryOperator(this,"!");
	}

	public abstract Expression prepareForSolver();
	
	public String toPrettyString() {
		StringBuilder sb = new StringBuilder();
		toPrettyString(sb,0);
		return sb.toString();
	}
	
	protected abstract void toPrettyString(StringBuilder sb, int indent);
	
	/**
	 * Two spaces per level.
	 */
	protected final void appendIndent(StringBuilder sb, int indent) {
		for(int i=0;i<indent;i++) {
			sb.append("  ");
		}
	}
	
	public final Type getType() {
		return type;
	}

	public abstract void toNuSMV(StringBuilder sb);
}
