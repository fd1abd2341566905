/*
 * Holds the four string labels of one transition, set once in the constructor; Model reads them
 * through the getters to build its state, input and output sets.
 */
package data;

/**
 * One transition of a Mealy machine: in state start, input gives output and leads to end.
 */
public class Transition {
    private final String start;
    private final String input;
    private final String output;
    private final String end;

    public Transition(String start, String input, String output, String end) {
        this.start = start;
        this.input = input;
        this.output = output;
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public String getInput() {
        return input;
    }

    public String getOutput() {
        return output;
    }

    public String getEnd() {
        return end;
    }
}
