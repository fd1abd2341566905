/*
 * Generates NuSMV from a small Mealy machine whose labels need renaming and compares the full
 * text, then checks that an auxiliary file's text lands at the end.
 */
package generator.nusmv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import data.Model;
import data.Transition;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NuSMVGeneratorTest {
    @TempDir
    File dir;

    /**
     * "SYN(1)" becomes SYN_1_ and "ACK+SYN" becomes ACK_SYN, while "1-open" gets a leading '_'
     * because it starts with a digit.
     */
    private final Model model = new Model(List.of(
            new Transition("s0", "SYN(1)", "ACK+SYN", "1-open"),
            new Transition("s0", "ACK", "TIMEOUT", "s0"),
            new Transition("1-open", "SYN(1)", "TIMEOUT", "1-open"),
            new Transition("1-open", "ACK", "TIMEOUT", "s0")), "s0");

    @Test
    public void writesMealyMachine() throws Exception {
        File out = new File(dir, "model.smv");
        // Called without an auxiliary file, so the text ends with the output block.
        new NuSMVGenerator().generate(model, out);
        // The state enumeration lists s0 first as the initial state, then _1_open; inputs and
        // outputs keep first-seen order, each listed once.
        assertEquals(String.join("\n",
                "MODULE main",
                "VAR",
                "  state : {s0, _1_open};",
                "  inp : {SYN_1_, ACK};",
                "  out : {ACK_SYN, TIMEOUT};",
                "ASSIGN",
                "  init(state) := s0;",
                "  next(state) := case",
                "    state = s0 & inp = SYN_1_: _1_open;",
                "    state = s0 & inp = ACK: s0;",
                "    state = _1_open & inp = SYN_1_: _1_open;",
                "    state = _1_open & inp = ACK: s0;",
                "  esac;",
                "  out := case",
                "    state = s0 & inp = SYN_1_: ACK_SYN;",
                "    state = s0 & inp = ACK: TIMEOUT;",
                "    state = _1_open & inp = SYN_1_: TIMEOUT;",
                "    state = _1_open & inp = ACK: TIMEOUT;",
                "  esac;",
                ""), Files.readString(out.toPath()));
    }

    @Test
    public void includesAuxiliaryFile() throws Exception {
        File aux = new File(dir, "aux.smv");
        // The spec names the state and output values in their renamed forms.
        Files.writeString(aux.toPath(), "LTLSPEC G (out = TIMEOUT -> X state = s0)\n");
        File out = new File(dir, "model.smv");
        new NuSMVGenerator().generate(model, aux, out);
        // The auxiliary text follows the last esac line directly.
        assertTrue(Files.readString(out.toPath()).endsWith("  esac;\nLTLSPEC G (out = TIMEOUT -> X state = s0)\n"));
    }
}
