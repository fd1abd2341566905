/*
 * Builds NuSMV text in a StringBuilder from a Model: enumerations of the renamed states, inputs
 * and outputs, the initial state, a next(state) case with one branch per transition, the output
 * block from OutputCodeGenerator, and last the verbatim text of an optional auxiliary file. Every
 * label passes through nusmvFriendly, so the names in the declarations and in the branches match.
 */
package generator.nusmv;

import data.Model;
import data.Transition;

import generator.ModelGenerator;
import generator.TransitionCodeGenerator;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Writes a Mealy machine as one NuSMV module: the state, input and output variables, the initial
 * state, the next state and the output of each transition.
 */
public class NuSMVGenerator implements ModelGenerator {

    /**
     * Turns a label into a NuSMV identifier: each character other than a letter, digit or '_'
     * becomes '_', and a leading digit gets a '_' before it, e.g. "1-a" gives "_1_a".
     */
    public static String nusmvFriendly(String label) {
        String name = label.replaceAll("[^A-Za-z0-9_]", "_");
        return name.matches("[0-9].*") ? "_" + name : name;
    }

    @Override
    public void generate(Model inputStateMachine, File auxiliaryModelDefinitionFile, File generatedModelFile) throws Exception {
        StringBuilder sb = new StringBuilder("MODULE main\nVAR\n");
        sb.append("  state : ").append(enumeration(inputStateMachine.getStates())).append(";\n");
        sb.append("  inp : ").append(enumeration(inputStateMachine.getInputs())).append(";\n");
        sb.append("  out : ").append(enumeration(inputStateMachine.getOutputs())).append(";\n");
        sb.append("ASSIGN\n");
        sb.append("  init(state) := ").append(nusmvFriendly(inputStateMachine.getInitialState())).append(";\n");
        // NuSMV takes the first branch whose condition holds, so when two transitions share a
        // start state and an input, the earlier one decides the next state.
        sb.append("  next(state) := case\n");
        for (Transition transition : inputStateMachine.getTransitions()) {
            sb.append("    state = ").append(nusmvFriendly(transition.getStart()))
              .append(" & inp = ").append(nusmvFriendly(transition.getInput()))
              .append(": ").append(nusmvFriendly(transition.getEnd())).append(";\n");
        }
        sb.append("  esac;\n");
        TransitionCodeGenerator outputCode = new OutputCodeGenerator();
        sb.append("  ").append(outputCode.getPrefix()).append("\n");
        for (Transition transition : inputStateMachine.getTransitions()) {
            sb.append("    ").append(outputCode.generateCode(transition)).append("\n");
        }
        sb.append("  ").append(outputCode.getPostfix()).append("\n");
        // Null means no auxiliary file; otherwise its text is appended directly after the output
        // block's closing line.
        if (auxiliaryModelDefinitionFile != null) {
            sb.append(new String(Files.readAllBytes(auxiliaryModelDefinitionFile.toPath())));
        }
        // Overwrites any existing file, writing the bytes in the platform default charset.
        Files.write(generatedModelFile.toPath(), sb.toString().getBytes());
    }

    /**
     * Labels that become the same name are listed once.
     */
    private static String enumeration(Set<String> labels) {
        // Labels that rename alike are listed once; for example, "a-b" and "a_b" both become
        // "a_b". First-seen order is kept.
        Set<String> names = new LinkedHashSet<>();
        for (String label : labels) {
            names.add(nusmvFriendly(label));
        }
        return "{" + String.join(", ", names) + "}";
    }
}
