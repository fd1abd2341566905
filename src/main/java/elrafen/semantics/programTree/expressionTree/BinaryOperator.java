/*
 * Represents an operator applied to two subexpressions. It holds the evaluation function built by
 * OperatorParser, whose toString gives the operator symbol that the methods here switch on.
 * Reduction folds two literal operands into one literal and short-circuits & and | when one side
 * is known. Other methods rewrite the tree for a solver, flatten chains of one associative
 * operator, negate comparisons, and render the node as indented text or NuSMV syntax.
 */
package elrafen.semantics.programTree.expressionTree;

import elrafen.types.Flag;
import elrafen.types.FlagSet;
import elrafen.types.Type;
import elrafen.types.TypeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.BiFunction;

public class BinaryOperator extends Expression {

	private final Expression child1;
	private final Expression child2;
	private final BiFunction<Object, Object, Object> operator;
	private final boolean isAssociative;

	/**
	 * The result type comes from the operator alone, while the function is built against the
	 * children's types, so a type mismatch throws here.
	 */
	public BinaryOperator(Expression child1, Expression child2, String op) {
		this(child1, child2, op, OperatorParser.getType(op));
	}

	protected BinaryOperator(Expression child1, Expression child2, String op,
			Type type) {
		this(child1, child2, OperatorParser.asBinaryFunction(op,
				child1.type, child2.type), type, isAssociative(op));
	}

	protected BinaryOperator(Expression child1, Expression child2,
			BiFunction<Object, Object, Object> operator, Type type,
			boolean isAssociative) {
		super(type);
		this.child1 = child1;
		this.child2 = child2;
		this.operator = operator;
		this.isAssociative = isAssociative;
	}
	
	/**
	 * Only these four symbols count as associative; the flag enables flatten and is what
	 * isSymmetric reports.
	 */
	private static boolean isAssociative(String op) {
		switch(op) {
		case "&":
		case "|":
		case "*":
		case "+":
			return true;
		default:
			return false;
		}
	}

	public Expression getLeftChild() {
		return child1;
	}

	public Expression getRightChild() {
		return child2;
	}

	@Override
	public Expression reduce(TypeEnvironment types,
			Map<String, Object>... valuations) {
		Expression red1 = child1.reduce(types,valuations), red2 = child2.reduce(types,valuations);
		boolean isLit1 = red1 instanceof LiteralLeaf, isLit2 = red2 instanceof LiteralLeaf;
		// Example: (2)+(3) reduces both children to literals, so the result is a literal 5
		// carrying this node's type.
		if (isLit1 && isLit2) {
			return new LiteralLeaf(operator.apply(
					((LiteralLeaf) red1).getValue(),
					((LiteralLeaf) red2).getValue()),type);
		} else if (operator.toString().equals("&")
				|| operator.toString().equals("|")) {
			// one known operand may decide a boolean operator on its own
			boolean val;
			Expression var;
			// One known operand decides the result: x & true gives x, x & false gives false, x |
			// true gives true, and x | false gives x. The literal must hold a Boolean.
			if (isLit1) {
				val = (Boolean) ((LiteralLeaf) red1).getValue();
				var = red2;
			} else if (isLit2) {
				val = (Boolean) ((LiteralLeaf) red2).getValue();
				var = red1;
			} else {
				// Neither side is known, so the node is rebuilt from the reduced children, reusing
				// the function that was already checked.
				return new BinaryOperator(red1, red2, operator, type, isAssociative);
			}
			switch (operator.toString()) {
			case "&":
				if (val) {
					return var;
				}
				return new LiteralLeaf(false,Type.BOOLEAN);
			case "|":
				if (val) {
					return new LiteralLeaf(true,Type.BOOLEAN);
				}
				return var;
			}
			throw new RuntimeException();
		} else {
			return new BinaryOperator(red1, red2, operator, type, isAssociative);
		}
	}

	@Override
	public String toString() {
		return new StringBuilder("(").append(child1).append(")")
				.append(operator).append("(").append(child2).append(")")
				.toString();
	}

	@Override
	public Set<String> getVariables() {
		Set<String> set = new HashSet<>();
		set.addAll(child1.getVariables());
		set.addAll(child2.getVariables());
		return set;
	}

	@Override
	public Expression negate() {
		switch (operator.toString()) {
		case "==":
			return new BinaryOperator(child1, child2, "!=");
		case "!=":
			return new BinaryOperator(child1, child2, "==");
		case "<=":
			return new BinaryOperator(child1, child2, ">");
		case "<":
			return new BinaryOperator(child1, child2, ">=");
		case ">=":
			return new BinaryOperator(child1, child2, "<");
		case ">":
			return new BinaryOperator(child1, child2, "<=");
		default:
			return new UnaryOperator(this,"!");
		}
	}
	
	public String operator() {
		return operator.toString();
	}

	public boolean isSymmetric() {
		return isAssociative;
	}

	/**
	 * Collects the largest operands of a chain of this same operator. The right child is pushed
	 * before the left so the left is popped first, which keeps source order: (a+b)+(c*d) gives [a,
	 * b, c*d].
	 */
	public ArrayList<Expression> flatten() {
		if (!isAssociative) {
			throw new RuntimeException("Cannot flatten non-associative operator " + operator());
		}
		ArrayList<Expression> children = new ArrayList<>();
		Stack<Expression> toAnalyse = new Stack<>();
		String op = operator();
		toAnalyse.push(this);
		while (!toAnalyse.isEmpty()) {
			Expression nextChild = toAnalyse.pop();
			if (nextChild instanceof BinaryOperator
					&& ((BinaryOperator) nextChild).operator().equals(op)) {
				BinaryOperator binChild = (BinaryOperator) nextChild;
				toAnalyse.push(binChild.getRightChild());
				toAnalyse.push(binChild.getLeftChild());
			} else {
				children.add(nextChild);
			}
		}
		return children;
	}

	@Override
	public Expression prepareForSolver() {
		// Subtraction becomes addition of a negation, so a-b turns into a+(-b); children are
		// prepared recursively first.
		if(operator.toString().equals("-")) {
			return new BinaryOperator(child1.prepareForSolver(),new UnaryOperator(child2.prepareForSolver(), "-"),"+");
		} else {
			return new BinaryOperator(child1.prepareForSolver(),child2.prepareForSolver(),operator,type,isAssociative);
		}
	}

	@Override
	protected void toPrettyString(StringBuilder sb, int indent) {
		// In-order layout: each operand sits one level deeper than the operator printed between
		// them.
		child1.toPrettyString(sb, indent+1);
		appendIndent(sb, indent);
		sb.append(operator()).append("\n");
		child2.toPrettyString(sb, indent+1);
	}
	
	@Override
	public void toNuSMV(StringBuilder sb) {
		// Both children are rendered into separate buffers first so their text can be placed
		// inside the operator's template.
		StringBuilder sb1 = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		child1.toNuSMV(sb1);
		child2.toNuSMV(sb2);
		// With a literal flag set on the right, each flag tests one bit of the left word. An empty
		// set is always contained and appends TRUE.
		if(operator.toString().equals("has") && child2 instanceof LiteralLeaf) {
			boolean first = true;
			// Example: for a left side rendered as x and flags with NuSMV indices 0 and 2, this
			// appends bool(x[0:0])&bool(x[2:2]).
			for(Flag flag : (FlagSet) ((LiteralLeaf) child2).getValue()) {
				if(!first) {
					sb.append("&");
				}
				int i = flag.getNuSMVIndex();
				sb.append("bool(").append(sb1).append("[").append(i).append(":").append(i).append("])");
				first=false;
			}
			if(first) {
				sb.append("TRUE");
			}
		} else {
			sb.append(operatorAsSMV().toString(sb1.toString(),sb2.toString()));	
		}
	}
	
	/**
	 * Maps each symbol to a function that joins the two rendered operands; == becomes NuSMV's =,
	 * and unknown symbols throw.
	 */
	public NuSMVOpRepresentation operatorAsSMV() {
		switch(operator()) {
		case "*":
		case "/":
		case "+":
		case "-":
		case "<":
		case ">":
		case "<=":
		case ">=":
		case "&":
		case "|":
		case "!=":
			return new InfixNuSMVRepresentation(operator());
		case "==":
			return new InfixNuSMVRepresentation("=");
		case "has":
			// General has, used when the right side is not a literal. For each position i from
			// zero up to the number of Flag values minus one, a set bit on the right must imply
			// the same bit on the left, and these implications are joined with &.
			return (l,r) -> {
				StringBuilder sb = new StringBuilder("(");
				boolean first = true;
				for(int i=0;i<Flag.values().length;i++) {
						if(!first) {
							sb.append(" & ");
						}
						sb.append("bool((").append(r).append(")[").append(i).append(":").append(i).append("]) -> ")
								.append("bool((").append(l).append(")[").append(i).append(":").append(i).append("])");
						first = false;
				}
				return sb.append(")").toString();
			};
		default:
			throw new RuntimeException("Unknown operator '" + operator() + "'");
		}
	}

	public interface NuSMVOpRepresentation {
		public String toString(String expr1, String expr2);
	}
	
	/**
	 * Parenthesises both operands, so a and b joined with = render as (a)=(b).
	 */
	public class InfixNuSMVRepresentation implements NuSMVOpRepresentation {
		
		private final String op;
		
		public InfixNuSMVRepresentation(String op) {
			this.op = op;
		}

		@Override
		public String toString(String expr1, String expr2) {
			return new StringBuilder("(").append(expr1).append(")").append(op).append("(").append(expr2).append(")").toString();
		}
	}
}
