/*
 * Holds a constant value with its type. It is unchanged by reduction and by solver preparation,
 * and it has no variables.
 */
package elrafen.semantics.programTree.expressionTree;

import elrafen.types.EnumValue;
import elrafen.types.FlagSet;
import elrafen.types.Type;
import elrafen.types.TypeEnvironment;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class LiteralLeaf extends Expression {
	private final Object value;

	/**
	 * The type environment picks the type from the value.
	 */
	public LiteralLeaf(Object value, TypeEnvironment types) {
		this(value, types.getType(value));
	}

	/**
	 * Null is rejected, so getValue never returns null.
	 */
	public LiteralLeaf(Object value, Type type) {
		super(type);
		if (value == null) {
			throw new RuntimeException();
		}
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public Expression reduce(TypeEnvironment types,
			Map<String, Object>... valuations) {
		return this;
	}

	@Override
	public String toString() {
		return value.toString();
	}

	@Override
	public Set<String> getVariables() {
		return Collections.emptySet();
	}

	/**
	 * Only valid for boolean values; anything else fails the cast.
	 */
	@Override
	public Expression negate() {
		return new LiteralLeaf(!(boolean)value,Type.BOOLEAN);
	}

	@Override
	public Expression prepareForSolver() {
		return this;
	}

	@Override
	protected void toPrettyString(StringBuilder sb, int indent) {
		appendIndent(sb,indent);
		sb.append(value+"\n");
	}

	@Override
	public void toNuSMV(StringBuilder sb) {
		if(type == Type.INT32) {
			sb.append(value);
		} else if(type == Type.BOOLEAN) {
			sb.append(value.toString().toUpperCase());
		} else if(type == Type.FLAGSET) {
			sb.append(((FlagSet) value).toNuSMVWord());
		} else if(type instanceof elrafen.types.Enum.EnumType) {
			sb.append(((EnumValue) value).getValue());
		} else {
			throw new RuntimeException();
		}
	}
}
