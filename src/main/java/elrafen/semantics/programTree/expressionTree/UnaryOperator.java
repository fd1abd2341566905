package elrafen.semantics.programTree.expressionTree;

import elrafen.types.Type;
import elrafen.types.TypeEnvironment;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Represents a unary operation (negation or arithmetic minus).
 *
 */
public class UnaryOperator extends Expression{
	private final Expression child;
	/**
	 * The operator function's toString() must give the operator symbol, since reduce, negate,
	 * operator() and toNuSMV all dispatch on it.
	 */
	private final Function<Object, Object> operator;
	
	/**
	 * Default constructor.
	 * @param child Operand.
	 * @param operator Operator.
	 */
	public UnaryOperator(Expression child, String operator){
		this(child, OperatorParser.asUnaryFunction(operator, child.type), OperatorParser.getType(operator));
	}
	
	/**
	 * Constructor taking an already parsed operator.
	 * @param child Operand.
	 * @param operator Operator function.
	 * @param type Result type.
	 */
	protected UnaryOperator(Expression child, Function<Object, Object> operator, Type type){
		super(type);
		this.child = child;
		this.operator = operator;
	}
	
	/**
	 * Returns child of this operation.
	 * @return Child.
	 */
	public Expression getChild(){
		return child;
	}
	
	@Override
	public Expression reduce(TypeEnvironment types, Map<String, Object>... valuations){
		Expression red = child.reduce(types, valuations);
		// For "!" the reduced operand's own negate() builds the result, so the function is never
		// applied to it.
		if (operator.toString().equals("!"))
			return red.negate();
		
		// Only a literal operand is folded, into a literal of this node's result type.
		if(red instanceof LiteralLeaf){
			LiteralLeaf litRed = (LiteralLeaf) red;
			return new LiteralLeaf(operator.apply(litRed.getValue()), getType());
		}
		return new UnaryOperator(red, operator, type);
	}
	
	@Override
	public String toString(){
		return operator + "(" + child + ")";
	}

	@Override
	public Set<String> getVariables() {
		return child.getVariables();
	}

	@Override
	public Expression negate() {
		// Negating a "!" drops it and yields the operand; any other operator throws.
		if(operator.toString().equals("!")){
			return child;
		} else {
			throw new RuntimeException("Cannot negate operator '" + operator + "'");
		}
		
	}

	/**
	 * Returns name of operator as {@code String}.
	 * @return The operator name.
	 */
	public String operator(){
		return operator.toString();
	}

	@Override
	public Expression prepareForSolver() {
		// Only the operand is prepared; the operator function and result type are reused as they
		// are.
		return new UnaryOperator(child.prepareForSolver(),operator, type);
	}

	@Override
	protected void toPrettyString(StringBuilder sb, int indent) {
		appendIndent(sb, indent);
		sb.append(operator() + "\n");
		child.toPrettyString(sb, indent+1);
		
	}

	@Override
	public void toNuSMV(StringBuilder sb) {
		sb.append("(");
		// For "-" with operand x this writes "(-(x))"; an unknown symbol throws.
		switch(operator.toString()){
		case "-":
			sb.append("-");
			sb.append("(");
			child.toNuSMV(sb);
			sb.append("))");
			break;
		
		case "!":
			sb.append("!");
			sb.append("(");
			child.toNuSMV(sb);
			sb.append("))");
			break;
			
		 default : throw new RuntimeException();
		
		}
		
	}
	
	
}
