/*
 * Checks the inversion of mappings through a mapper with one state variable, base, set to 100, and
 * checks that a separately built SolverWrapper can solve the constraints left by the last
 * inversion.
 */
package elrafen.inverter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import elrafen.mapperReader.ProgramReader;
import elrafen.semantics.Program;
import elrafen.semantics.State;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SolverWrapperTest {
    @TempDir
    File dir;

    private Program program;

    @BeforeEach
    public void readProgram() throws Exception {
        File file = new File(dir, "m.map");
        Files.writeString(file.toPath(),
                "uint32 base = 100;\n"
                + "mapping m(uint32 a, bool ok) -> (uint32 x) { if ok { x := a + 1; } else { x := a * 0 + 3; } }\n"
                + "mapping d(uint32 p) -> (uint32 y) { y := -(p - base) - 1; }");
        program = ProgramReader.read(file, false, 1);
    }

    @Test
    public void solvesNegationBelowTheTop() {
        assertEquals(Map.of("a", 9, "ok", true), program.executeInvertedMapping("m", Map.of("x", 10)));
        // Both branches can give x = 3, so the test checks only that the inputs found map back to
        // 3.
        assertEquals(Map.of("x", 3), program.executeMapping("m", program.executeInvertedMapping("m", Map.of("x", 3))));
    }

    @Test
    public void solvesMinusBelowTheTopAndAroundStateVariables() {
        // Setting -(p - 100) - 1 = 10 gives p - 100 = -11, so p = 89.
        assertEquals(Map.of("p", 89), program.executeInvertedMapping("d", Map.of("y", 10)));
    }

    @Test
    public void randomisedResolveGivesInputsForTheOutputs() {
        // Run for its side effect: it leaves the constraints for x = 10 in getLastConstraints.
        program.executeInvertedMapping("m", Map.of("x", 10));
        SolverWrapper solver = new SolverWrapper(new State(program.getTypes()),
                program.getMappingTrees().get("m").getInputTypes(), 42);
        // With seed 42 any solution may come back, so the inputs are checked by running them
        // forward.
        Map<String, Object> inputs = solver.resolve(program.getLastConstraints());
        assertEquals(Map.of("x", 10), program.executeMapping("m", inputs));
    }
}
