/*
 * Translates a boolean expression tree over forward inputs into Choco constraints, solves it, and
 * returns one satisfying value per input. The constructor creates one solver variable per input,
 * typed by its declared type. resolve() first rewrites the expression with prepareForSolver, then
 * toVar walks the tree recursively and posts a constraint for each node. Most operator nodes get a
 * fresh result variable, so parents link to children through these variables. With randomisation
 * on, the search instead minimises total distance from random integer targets, so repeated seeds
 * give varied but repeatable solutions. All variables belong to the one solver, so a wrapper is
 * built for a single resolve call.
 */
package elrafen.inverter;

import elrafen.semantics.State;
import elrafen.semantics.programTree.expressionTree.BinaryOperator;
import elrafen.semantics.programTree.expressionTree.Expression;
import elrafen.semantics.programTree.expressionTree.LiteralLeaf;
import elrafen.semantics.programTree.expressionTree.UnaryOperator;
import elrafen.semantics.programTree.expressionTree.VariableLeaf;
import elrafen.types.EnumValue;
import elrafen.types.Flag;
import elrafen.types.FlagSet;
import elrafen.types.Type;
import elrafen.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.chocosolver.solver.ResolutionPolicy;
import org.chocosolver.solver.Solver;
import org.chocosolver.solver.constraints.Constraint;
import org.chocosolver.solver.constraints.IntConstraintFactory;
import org.chocosolver.solver.constraints.LogicalConstraintFactory;
import org.chocosolver.solver.constraints.set.SetConstraintsFactory;
import org.chocosolver.solver.variables.BoolVar;
import org.chocosolver.solver.variables.IntVar;
import org.chocosolver.solver.variables.SetVar;
import org.chocosolver.solver.variables.Variable;
import org.chocosolver.solver.variables.VariableFactory;
import org.chocosolver.util.ESat;

/**
 * A wrapper around Choco constaint solver.
 */
public class SolverWrapper {

    /**
     * Solver variables for the inputs, keyed by input name; VariableLeaf lookups and result
     * reading both go through this map.
     */
    private final Map<String,Variable> chocoVars;
    private final Solver solver;
    /**
     * Fixed -1 shared by every unary minus, which is posted as a product with this value.
     */
    private final IntVar minusOne;
    /**
     * Declared type per input; it picks the variable kind in the constructor and the conversion
     * back to a Java value in resolve.
     */
    private final Map<String, Type> inputTypes;
    /**
     * Null when randomisation is off; it is only read by distToRandomPoint, which only runs when
     * useRandomisation is true.
     */
    private final Random random;
    private final boolean useRandomisation;

    public SolverWrapper(State s, Map<String, Type> forwardInputTypes){
        this(s, forwardInputTypes, false, null);
    }

    public SolverWrapper(State s, Map<String, Type> forwardInputTypes, long randomizationSeed){
        this(s, forwardInputTypes, true, new Random(randomizationSeed));
    }

    /**
     * Every input gets a variable up front, even one the expression never mentions, so resolve can
     * return a value for each input.
     */
    private SolverWrapper(State s, Map<String, Type> forwardInputTypes, boolean useRandomization, Random r){
        this.random = r;
        this.useRandomisation = useRandomization;
        this.chocoVars = new HashMap<String, Variable>();
        this.solver = new Solver();
        this.inputTypes = forwardInputTypes;

        this.minusOne = VariableFactory.fixed( -1, solver);

        for(Map.Entry<String, Type> varType : forwardInputTypes.entrySet() ) {
            Type type  = varType.getValue();
            String varName = varType.getKey();
            if (type == Type.BOOLEAN ) {
                chocoVars.put(varName, VariableFactory.bool(varName, solver));
            } else if (type == Type.INT32) {
                // Integer inputs share the same ±21474836 bound used for all intermediate integers
                // in this class.
                chocoVars.put(varName, VariableFactory.bounded(varName, -21474836, 21474836, solver));
            } else if (type == Type.FLAGSET) {
                // A flag set is a set variable over flag ordinals, so it can hold any subset of
                // Flag.values().
                chocoVars.put(varName, VariableFactory.set(varName, 0, Flag.values().length - 1, solver));
            } else {
                // Any type other than the three checked above is assumed to be an enum type; a
                // different type fails on this cast.
                elrafen.types.Enum e = ((elrafen.types.Enum.EnumType) type).getEnum();
                // Enum values are modelled by ordinal, from 0 to the element count minus one.
                chocoVars.put(varName, VariableFactory.enumerated(varName, 0, e.getNumberOfElements() - 1, solver));
            }
        }
    }

    /**
     * Builds the objective for randomised solving: the sum of |x - target| over every
     * integer-valued input, each target drawn at random, or null when there is no such input.
     */
    private IntVar distToRandomPoint() {
        if (chocoVars.size() == 0)
            return null;
        IntVar[] diffs = new IntVar[chocoVars.size()];
        int i = 0;
        int min, max;
        // The range is divided by the count of all inputs, not just integer ones, so the sum of
        // distances stays closer to the variable bounds. Example: 4 inputs give max = 5368709 and
        // targets from -5368709 to 5368708.
        max = 21474836 / chocoVars.size();
        min = -max;
        for (Variable var: chocoVars.values()) {
            // BoolVar is a subtype of IntVar, so booleans are excluded here; enum inputs are
            // IntVars and do get a target.
            if (var instanceof IntVar && !(var instanceof BoolVar)) {
                IntVar intVar = (IntVar)var;
                IntVar diff = VariableFactory.bounded(
                        "randomizer_" + var.getName(),
                        -21474836,
                        21474836,
                        solver);

                // nextInt(max - min) gives 0 to 2*max - 1; adding min shifts this to [-max, max -
                // 1].
                int randomTarget = random.nextInt(max - min) + min;
                // diff is bound to the absolute distance between the input and its target.
                solver.post(IntConstraintFactory.distance(intVar, newConstant(randomTarget), "=", diff));
                diffs[i] = diff;
                ++i;
            }
        }

        if (i == 0) // Only found BoolVars or SetVars
            return null;

        IntVar sum = VariableFactory.bounded(
                "randomizer",
                -21474836,
                21474836,
                solver);
        // Trim the array to the variables actually found
        IntVar[] diffConstraint = new IntVar[i];
        System.arraycopy(diffs, 0, diffConstraint, 0, i);

        solver.post(IntConstraintFactory.sum(diffConstraint, sum));
        return sum;
    }

    /**
     * Resolve the expression
     * @param constraints A expression of booleans connected with conjunctions and unary negations.
     *                    All OR's and binary operators should be on the form {@code x OP fixedINT}
     * @return A map of values ready for forward computation.
     */
    public Map<String,Object> resolve(Expression constraints) {
        constraints = constraints.prepareForSolver();
        // The root must translate to a 0/1 variable; forcing it to 1 makes the whole expression
        // true.
        solver.post(IntConstraintFactory.arithm((IntVar)toVar(constraints), Constants.Choco.EQ, 1));

        boolean optimised = false;
        if (this.useRandomisation) {
            // Null objective means nothing to minimise, so the plain findSolution path below is
            // used instead.
            IntVar randomOptimization = distToRandomPoint();
            if (randomOptimization != null) {
                solver.findOptimalSolution(ResolutionPolicy.MINIMIZE, randomOptimization);
                optimised = true;
            }
        }
        // Returns null when the constraints cannot be satisfied. After an optimisation the
        // variables already hold the best solution found, so the solver is not asked again.
        if (optimised ? solver.getMeasures().getSolutionCount() == 0 : !solver.findSolution()){ return null; }
        Map<String,Object> values = new HashMap<String, Object>();
        for (Map.Entry<String, Type> input : inputTypes.entrySet()) {
            Type type = input.getValue();
            String varName = input.getKey();
            Variable var = chocoVars.get(varName);
            Object result = null;
            if (type == Type.BOOLEAN) {
                ESat val = ((BoolVar) var).getBooleanValue();
                // An uninstantiated boolean maps to null rather than a default.
                result = val == ESat.TRUE ? true : val == ESat.FALSE ? false : null;
            } else if (type == Type.INT32) {
                result = ((IntVar) var).getValue();
            } else if (type == Type.FLAGSET) {
                result = asFlagSet((SetVar) var);
            } else if (type instanceof elrafen.types.Enum.EnumType) {
                // Converts the solved ordinal back to the enum's value object.
                result = ((elrafen.types.Enum.EnumType) type).getEnum().getValue(((IntVar) var).getValue());
            } else {
                // Unreachable for types handled by the constructor; another type would already
                // have failed there.
                throw new RuntimeException();
            }
            values.put(varName, result);
        }

        return values;
    }

    private RuntimeException unpostable(Expression e) {
        return new RuntimeException("Cannot post expression as constraint: " + e);
    }

    /**
     * Counters give each temporary a distinct name (i0, i1, … and b0, b1, …) within this wrapper.
     */
    private int intCounter = 0;
    private IntVar newInt() {
        return VariableFactory.bounded("i" + (intCounter++), -21474836, 21474836, solver);
    }

    private IntVar newConstant(int val) {
        return VariableFactory.fixed(val, solver);
    }

    private int boolCounter = 0;
    private BoolVar newBool() {
        return VariableFactory.bool("b" + (boolCounter++), solver);
    }


    /**
     * Recursively converts an expression node into a solver variable and returns it. Literals
     * become fixed values and input names resolve to their existing variables. Operator nodes post
     * a constraint and return a new variable for the result, which the caller casts to the kind it
     * expects.
     */
    @SuppressWarnings("unchecked")
    private <T extends Variable> T  toVar(Expression expr){
        if ( expr instanceof LiteralLeaf ) {

            Object value = ((LiteralLeaf)expr).getValue();
            if ( value instanceof Integer) {
                // Fixed values are created anew for each literal occurrence; equal literals are
                // not shared.
                return (T)VariableFactory.fixed(((Integer) value).intValue(), solver);
            } else if ( value instanceof Boolean) {
                // A boolean literal becomes a fixed BoolVar, so it can sit inside "&", "|" and
                // "!".
                return (T)VariableFactory.fixed(((Boolean) value).booleanValue(), solver);
            } else if (value instanceof EnumValue) {
                // Enum literals compare by ordinal, matching the enumerated domains built for enum
                // inputs.
                return (T) VariableFactory.fixed(((EnumValue) value).getOrdinal(), solver);
            } else if (value instanceof FlagSet) {
                return (T) fromFlagSet((FlagSet) value);
            } else {
                throw new RuntimeException("Unexpected expr '" + value + "' with class '" + value.getClass().getCanonicalName() + "'" );
            }

        } else if ( expr instanceof VariableLeaf){
            String varName = ((VariableLeaf)expr).getVarName();
            Variable var = chocoVars.get(varName);
            if (var == null)
                throw new RuntimeException("Cannot find variable '" + varName + "' in map " + chocoVars);
            else
                return (T)var;
        } else if ( expr instanceof UnaryOperator) {

            UnaryOperator unaryExpr = (UnaryOperator)expr;

            switch (unaryExpr.operator()) {
                case "!":
                    // "!" never posts a constraint on the operand itself; it only relates the new
                    // variable to it.
                    BoolVar tmpBool = newBool();
                    // Booleans are 0 or 1, so tmpBool differing from its operand makes it the negation.
                    solver.post(IntConstraintFactory.arithm((IntVar)toVar(unaryExpr.getChild()), Constants.Choco.NEQ, tmpBool));
                    return (T)tmpBool;
                case "-":
                    // Negation is posted as child * -1 = tmpInt, reusing the shared minusOne
                    // constant.
                    IntVar tmpInt = newInt();
                    solver.post(IntConstraintFactory.times((IntVar)toVar(unaryExpr.getChild()), minusOne, tmpInt));
                    return (T)tmpInt;
                default:
                    throw unpostable(expr);
            }

        } else if ( expr instanceof BinaryOperator ) {

            BinaryOperator binExpr = (BinaryOperator)expr;
            Constraint constraint;
            switch (binExpr.operator()) {
                case "&":
                    // Operands come from flatten, and each one is translated and cast to BoolVar,
                    // so every operand must be boolean.
                    constraint = LogicalConstraintFactory.and(asFlatBoolArray(binExpr));
                    BoolVar tmpBool = newBool();
                    // The paired then/else constraints tie tmpBool to whether the conjunction
                    // holds, so the node can be negated or nested.
                    LogicalConstraintFactory.ifThenElse(tmpBool, constraint, LogicalConstraintFactory.not(constraint));
                    return (T)tmpBool;
                case "|":
                    constraint = LogicalConstraintFactory.or(asFlatBoolArray(binExpr));
                    tmpBool = newBool();
                    LogicalConstraintFactory.ifThenElse(tmpBool, constraint, LogicalConstraintFactory.not(constraint));
                    return (T)tmpBool;
                case "+":
                    IntVar tmpInt = newInt();
                    // Like "&", all operands of the flattened sum are posted in one sum constraint
                    // rather than as a chain of pairwise sums.
                    solver.post(IntConstraintFactory.sum(asFlatIntArray(binExpr), tmpInt));
                    return (T)tmpInt;
                case "-":
                    // Binary minus is rejected outright; only the unary form has a translation.
                    throw new RuntimeException("Cannot solve expressions with binary minus: pre-process to rewrite to unary minus\n" +
                    expr);
                case "*":
                    tmpInt = newInt();
                    solver.post(IntConstraintFactory.times((IntVar)toVar(binExpr.getLeftChild()), (IntVar)toVar(binExpr.getRightChild()), tmpInt));
                    return (T)tmpInt;
                case "/":
                    // we need to allocate: 1 int (div)
                    tmpInt = newInt();
                    // Integer division uses Choco's Euclidean division; a zero divisor leaves no
                    // solution for that node.
                    solver.post(IntConstraintFactory.eucl_div((IntVar)toVar(binExpr.getLeftChild()), (IntVar)toVar(binExpr.getRightChild()), tmpInt));
                    return (T)tmpInt;
                // Ordered comparisons only accept integer operands; see toComparisonVariable
                // below.
                case "<":                   return toComparisonVariable(binExpr, Constants.Choco.LESS);
                case ">":                   return toComparisonVariable(binExpr, Constants.Choco.GREATER);
                case "<=":                  return toComparisonVariable(binExpr, Constants.Choco.LE);
                case ">=":                  return toComparisonVariable(binExpr, Constants.Choco.GE);
                case "!=":
                    // Both sides are translated before the kind check, so their constraints are
                    // already posted even if the check then throws.
                    Variable left = toVar(binExpr.getLeftChild());
                    Variable right = toVar(binExpr.getRightChild());
                    if (left instanceof IntVar && right instanceof IntVar)
                        return toComparisonVariable((IntVar)left, (IntVar)right, Constants.Choco.NEQ);
                    else if (left instanceof SetVar && right instanceof SetVar) {
                        // Set inequality is the negated reified all_equal, with the then and else
                        // constraints swapped relative to "==".
                        constraint = SetConstraintsFactory.all_equal(new SetVar[] {(SetVar)left, (SetVar)right});
                        tmpBool = newBool();
                        LogicalConstraintFactory.ifThenElse(tmpBool, LogicalConstraintFactory.not(constraint), constraint);
                        return (T)tmpBool;
                    }
                    else
                        throw new RuntimeException();
                case "==":
                    left = toVar(binExpr.getLeftChild());
                    right = toVar(binExpr.getRightChild());
                    if (left instanceof IntVar && right instanceof IntVar)
                        return toComparisonVariable((IntVar)left, (IntVar)right, Constants.Choco.EQ);
                    else if (left instanceof SetVar && right instanceof SetVar) {
                        constraint = SetConstraintsFactory.all_equal(new SetVar[] {(SetVar)left, (SetVar)right});
                        tmpBool = newBool();
                        LogicalConstraintFactory.ifThenElse(tmpBool, constraint, LogicalConstraintFactory.not(constraint));
                        return (T)tmpBool;
                    }
                    else
                        throw new RuntimeException();
                // "a has b" means every flag in b is also in a.
                case "has":
                    tmpBool = newBool();
                    // subsetEq over {right, left} requires right ⊆ left, so the left set must
                    // contain all flags of the right one.
                    constraint = SetConstraintsFactory.subsetEq(
                            new SetVar[] {
                                    (SetVar)toVar(binExpr.getRightChild()),
                                    (SetVar)toVar(binExpr.getLeftChild())});
                    LogicalConstraintFactory.ifThenElse(tmpBool, constraint, LogicalConstraintFactory.not(constraint));
                    return (T)tmpBool;

                default:
                    throw unpostable(expr);
            }

        } else {
            throw unpostable(expr);
        }
    }


    /**
     * Returns a BoolVar that is 1 exactly when left chocoComp right holds and 0 otherwise, through
     * the reified then/else pair.
     */
    public <T extends Variable> T toComparisonVariable(IntVar left, IntVar right, String chocoComp) {
        BoolVar tmpBool = newBool();
        Constraint compExpr = IntConstraintFactory.arithm(left, chocoComp, right);
        LogicalConstraintFactory.ifThenElse(tmpBool, compExpr, LogicalConstraintFactory.not(compExpr));
        return (T)tmpBool;
    }

    /**
     * Translates both children and compares them; only the left side is checked, so a non-integer
     * right side fails on the cast.
     */
    public <T extends Variable> T toComparisonVariable(BinaryOperator binExpr, String chocoComp) {
        Variable left = toVar(binExpr.getLeftChild());
        Variable right = toVar(binExpr.getRightChild());
        if (left instanceof IntVar)
            return toComparisonVariable((IntVar)left, (IntVar)right, chocoComp);
        else
            throw new RuntimeException();
    }


    /**
     * Translates each operand returned by flatten and casts it to IntVar; a boolean operand passes
     * because BoolVar is an IntVar.
     */
    public IntVar[] asFlatIntArray(BinaryOperator binExpr) {
        ArrayList<Expression> flatList = binExpr.flatten();
        IntVar[] flatArray = new IntVar[flatList.size()];

        for (int i = 0; i < flatList.size(); i++) {
            flatArray[i] = (IntVar) toVar(flatList.get(i));
        }
        return flatArray;
    }

    /**
     * Same as asFlatIntArray, but each operand must translate to a BoolVar; an integer operand
     * fails on the cast.
     */
    public BoolVar[] asFlatBoolArray(BinaryOperator binExpr) {
        ArrayList<Expression> flatList = binExpr.flatten();
        BoolVar[] flatArray = new BoolVar[flatList.size()];

        for (int i = 0; i < flatList.size(); i++) {
            flatArray[i] = (BoolVar) toVar(flatList.get(i));
        }
        return flatArray;
    }

    /**
     * Makes a fixed set variable from the flags' ordinals; every literal set gets the same name,
     * which is only a label.
     */
    private SetVar fromFlagSet(FlagSet flags) {
        int[] ints = new int[flags.size()];
        int i = 0;
        for (Flag flag: flags) {
            ints[i++] = flag.ordinal();
        }
        return VariableFactory.set("anonymous_set", ints, solver);
    }

    /**
     * Converts a set variable back to a FlagSet by walking its envelope with first/next calls.
     * Once the variable is fixed, as in a solution, the envelope is exactly its value. An empty
     * envelope skips the walk and gives an empty FlagSet.
     */
    private static FlagSet asFlagSet(SetVar set) {
        int size = set.getEnvelopeSize();
        int setVals[] = new int[size];
        if (size != 0) {
            setVals[0] = set.getEnvelopeFirst();
            for (int i = 1; i < size; i++) {
                setVals[i] = set.getEnvelopeNext();
            }
        }

        return new FlagSet(setVals);
    }
}
