/*
 * Keeps a Mealy machine's transitions and its start state, and builds the state, input and output
 * sets from them on every call, so the sets always match the transition list as it is at that
 * moment.
 */
package data;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * A Mealy machine: its transitions and its initial state. States, inputs and outputs are those
 * that the transitions name, in the order they first appear.
 */
public class Model {
    private final List<Transition> transitions;
    private final String initialState;

    public Model(List<Transition> transitions, String initialState) {
        this.transitions = transitions;
        this.initialState = initialState;
    }

    public List<Transition> getTransitions() {
        return transitions;
    }

    public String getInitialState() {
        return initialState;
    }

    public Set<String> getStates() {
        Set<String> states = new LinkedHashSet<>();
        // Added first, so the initial state leads the set even when no transition names it, or
        // when it first appears only as an end.
        states.add(initialState);
        states.addAll(labels(Transition::getStart));
        states.addAll(labels(Transition::getEnd));
        return states;
    }

    public Set<String> getInputs() {
        return labels(Transition::getInput);
    }

    public Set<String> getOutputs() {
        return labels(Transition::getOutput);
    }

    /**
     * Collects one label per transition; the LinkedHashSet drops repeats but keeps first-seen
     * order, and that order sets the order of the enumerations NuSMVGenerator writes.
     */
    private Set<String> labels(Function<Transition, String> label) {
        Set<String> labels = new LinkedHashSet<>();
        for (Transition transition : transitions) {
            labels.add(label.apply(transition));
        }
        return labels;
    }
}
