/*
 * Builds a NuSMV case block assigning out: the prefix opens it, each transition adds one guarded
 * line, and the postfix closes it.
 */
package generator.nusmv;

import data.Transition;

import generator.TransitionCodeGenerator;

/**
 * Used by the Nusmv generator to generate transition code.
 */
public class OutputCodeGenerator implements TransitionCodeGenerator {
    @Override
    public String getPrefix() {
        return "out := case";
    }

    @Override
    public String generateCode(Transition transition) {
        // Start A, input x and output y give "state = A & inp = x: y;", each name first passed
        // through nusmvFriendly.
        return "state = " + NuSMVGenerator.nusmvFriendly(transition.getStart())
               + " & "
               + "inp = " + NuSMVGenerator.nusmvFriendly(transition.getInput())
               + ": "
               + NuSMVGenerator.nusmvFriendly(transition.getOutput())
               + ";";
    }

    @Override
    public String getPostfix() {
        return "esac;";
    }
}
