package elrafen.semantics.programTree.expressionTree;

import elrafen.mapperReader.ProgramReader;
import elrafen.types.Type;
import elrafen.types.TypeEnvironment;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Leaf of program tree. Represents a program variable.
 *
 */
public class VariableLeaf extends Expression{
	protected final String varName;
	
	/**
	 * Default constructor.
	 * @param varName Name of variable whose value the leaf represents.
	 * @param type Type of variable represented by leaf.
	 */
	public VariableLeaf(String varName, Type type){
		super(type);
		this.varName = varName;
	}
	
	/**
	 * Returns name of variables represented by this leaf.
	 * @return Name of variable.
	 */
	public String getVarName(){
		return varName;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Expression reduce(TypeEnvironment types, Map<String, Object>...valuations){
		// Valuations are searched in order, so earlier maps shadow later ones; a key mapped to
		// null counts as absent, and with no match the leaf stays unreduced.
		for(Map<String, Object> valuation: valuations){
			Object value = valuation.get(varName);
			if(value != null){
				return new LiteralLeaf(value, type);
			}
		}
		return this;//in case we did not find a value, return the expression
	}

	@Override
	public String toString() {
		return varName;
	}
	
	@Override
	public Set<String> getVariables(){
		return Collections.singleton(varName);
	}

	@Override
	public Expression prepareForSolver() {
		return this;//nothing has to be done, since leaves do not have to be prepared
	}

	@Override
	protected void toPrettyString(StringBuilder sb, int indent) {
		appendIndent(sb, indent);
		sb.append(varName + "\n");
	}

	@Override
	public void toNuSMV(StringBuilder sb) {
		// Only names listed as state variables get the "s." prefix, e.g. state variable x becomes
		// "s.x"; other names are written bare.
		if(ProgramReader.getStateVars().contains(varName)){
			sb.append("s.");
		}
		sb.append(varName);
	}
}
