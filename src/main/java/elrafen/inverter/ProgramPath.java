package elrafen.inverter;

import elrafen.semantics.programTree.expressionTree.Expression;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Represents a possible path through a program.
 */
public class ProgramPath implements Iterable<Expression>, Cloneable {

    // Which variables have which values,
    // for the program to reach this path.
    private final Map<String, Object> outputValues = new HashMap<>();

    // Represents constraints on inputs
    // to the program that cause it to follow this path.
    private final Set<Expression> inputConditions = new HashSet<>();

    public void addConstraint(Expression constraint) {
        inputConditions.add(constraint);
    }

    public void addOutputCondition(String varName, Object value) {
        outputValues.put(varName, value);
    }

    @Override
    public Iterator<Expression> iterator() {
        return inputConditions.iterator();
    }

    /**
     * Copies into new collections, so later additions to either path leave the other unchanged;
     * the Expression objects are shared.
     */
    @Override
    public ProgramPath clone() {
        ProgramPath path = new ProgramPath();
        path.append(this);
        return path;
    }

    /**
     * On a shared variable name, the value from toAppend replaces this one; duplicate conditions
     * collapse by Expression equality.
     */
    public void append(ProgramPath toAppend) {
        this.outputValues.putAll(toAppend.outputValues);
        this.inputConditions.addAll(toAppend.inputConditions);
    }

    /**
     * Leaves both this path and toAppend unchanged.
     */
    public ProgramPath cloneAndAppend(ProgramPath toAppend) {
        ProgramPath ret = this.clone();
        ret.append(toAppend);
        return ret;
    }
}
