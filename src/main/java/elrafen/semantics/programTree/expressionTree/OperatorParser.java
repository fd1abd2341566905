/*
 * Turns operator symbols into type-checked evaluation functions and result types. Each function is
 * wrapped so its toString returns the symbol, which BinaryOperator uses to recognise operators
 * after construction. Type checks run when a wrapper is created, because its field initializer
 * builds the inner function, so an ill-typed operator fails when the tree is built rather than
 * when it is evaluated.
 */
package elrafen.semantics.programTree.expressionTree;

import elrafen.types.FlagSet;
import elrafen.types.Type;

import java.util.function.BiFunction;
import java.util.function.Function;

public class OperatorParser {

	public static Function<Object, Object> asUnaryFunction(String op,
			Type childType) {
		return new Function<Object, Object>() {
			private Function<Object, Object> actual = getUnaryFunction(op,
					childType);

			public Object apply(Object t) {
				return actual.apply(t);
			}

			public String toString() {
				return op;
			}
		};
	}

	public static BiFunction<Object, Object, Object> asBinaryFunction(String op,
			Type leftType, Type rightType) {
		return new BiFunction<Object, Object, Object>() {
			private BiFunction<Object, Object, Object> actual = getBinaryFunction(
					op, leftType, rightType);

			public Object apply(Object t, Object u) {
				return actual.apply(t, u);
			}

			public String toString() {
				return op;
			}
		};
	}

	private static Function<Object, Object> getUnaryFunction(String op,
			Type childType) {
		switch (op) {
		case "-":
			check(Type.INT32, childType);
			return l -> -((int) l);
		case "!":
			check(Type.BOOLEAN,childType);
			return l -> !((boolean) l);
		default:
			throw new RuntimeException("Unknown unary operator '" + op + "'");
		}
	}

	/**
	 * The result type depends only on the symbol; any symbol not listed throws.
	 */
	public static Type getType(String op) {
		switch (op) {
		case "+":
		case "*":
			return Type.INT32;
		case "-":
		case "/":
			return Type.INT32;
		case "&":
		case "|":
		case "!":
			return Type.BOOLEAN;
		case "==":
		case "!=":
		case "has":
			return Type.BOOLEAN;
		default:
			throw new RuntimeException("Unknown operator '" + op + "'");
		}
	}

	private static BiFunction<Object, Object, Object> getBinaryFunction(
			String op, Type leftType, Type rightType) {
		switch (op) {
		case "+":
            check(Type.INT32,leftType,rightType);
			// Java int arithmetic wraps silently on overflow; for example, Integer.MAX_VALUE + 1
			// gives Integer.MIN_VALUE.
			return (a, b) -> ((int) a) + ((int) b);
		case "-":
		    check(Type.INT32,leftType,rightType);
			return (a, b) -> ((int) a) - ((int) b);
		case "*":
            check(Type.INT32,leftType,rightType);
			return (a, b) -> ((int) a) * ((int) b);
		case "/":
		    check(Type.INT32,leftType,rightType);
			// Integer division truncates toward zero, and a zero divisor throws
			// ArithmeticException.
			return (a, b) -> ((int) a) / ((int) b);
		case "has":
			check(Type.FLAGSET,leftType,rightType);
			// True when the left set contains every flag of the right set; both sides must be flag
			// sets.
			return (a,b) -> ((FlagSet) a).containsAll((FlagSet) b);
		case "&":
			check(Type.BOOLEAN,leftType,rightType);
			return (a, b) -> ((boolean) a) && ((boolean) b);
		case "|":
			check(Type.BOOLEAN,leftType,rightType);
			return (a, b) -> ((boolean) a) || ((boolean) b);
		case "==":
			// Both operand types must be the same Type instance; the values are then compared with
			// equals.
			if (leftType != rightType) {
				throw new RuntimeException("Cannot apply equality on types " + leftType + " and " + rightType);
			}
			return (a, b) -> a.equals(b);
		case "!=":
			if (leftType != rightType) {
				throw new RuntimeException("Cannot apply unequality on types " + leftType + " and " + rightType);
			}
			return (a, b) -> !a.equals(b);
		default:
			throw new RuntimeException("Unknown binary operator '" + op + "'");
		}
	}
	
	/**
	 * Types are compared by identity; the first mismatch throws, naming the expected and received
	 * types.
	 */
	private static void check(Type expected, Type... received) {
		for(Type t : received) {
			if(t != expected) {
				throw new RuntimeException("Expected type " + expected + ", received type " + t);
			}
		}
	}
}
