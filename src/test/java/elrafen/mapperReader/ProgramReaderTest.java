/*
 * Writes mapper text to a temporary file, reads it with ProgramReader and checks the resulting
 * Program: initial state, types, forward and inverted mappings, state updates and reset, NuSMV
 * constraint text, and refused inputs. Each test reads its own Program, so state changed in one
 * test does not carry over; only ProgramReader's static state variable set is shared.
 */
package elrafen.mapperReader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import elrafen.inverter.ConstraintFinder;
import elrafen.semantics.MappingTree;
import elrafen.semantics.Program;
import elrafen.types.FlagSet;
import elrafen.types.Type;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ProgramReaderTest {
    /**
     * One enum, two state variables and three mappings; send reads lastSeq in an output and writes
     * both state variables in its update block.
     */
    private static final String MAPPER = String.join("\n",
            "enum Kind { valid, invalid }",
            "uint32 lastSeq = 100;",
            "bool open = false;",
            "mapping send(uint32 seq, flags fl, bool ok) -> (bool absSeq, flags absFl, Kind kind) {",
            "  absSeq := seq == lastSeq + 5;",
            "  absFl := fl;",
            "  if ok { kind := Kind.valid; } else { kind := Kind.invalid; }",
            "} update {",
            "  lastSeq := seq;",
            "  open := fl has $S;",
            "}",
            "mapping half(uint32 n) -> (uint32 h) { h := 1 + n * 2; }",
            "mapping rst(bool r) -> (flags rf) { if r { rf := $RS; } else { rf := $empty; } }");

    @TempDir
    File dir;

    private Program read(String text) throws Exception {
        File file = new File(dir, "test.map");
        Files.writeString(file.toPath(), text);
        return ProgramReader.read(file, true, 1);
    }

    /**
     * Looks up the enum value object, so expected maps hold the same objects that the mappings
     * return.
     */
    private Object kind(Program program, String value) {
        return program.getTypes().getEnum("Kind").getValue(value);
    }

    @Test
    public void readsEnumsStateAndMappings() throws Exception {
        Program program = read(MAPPER);
        assertEquals(Map.of("lastSeq", 100, "open", false), program.getState());
        // Static, so it reflects the read done in this test.
        assertEquals(Set.of("lastSeq", "open"), ProgramReader.getStateVars());
        // Ordinal 0 is the first declared value.
        assertEquals("valid", program.getTypes().getEnum("Kind").getValue(0).getValue());
        MappingTree send = program.getMappingTrees().get("send");
        assertEquals(Map.of("seq", Type.INT32, "fl", Type.FLAGSET, "ok", Type.BOOLEAN), send.getInputTypes());
        assertEquals(program.getTypes().getEnum("Kind").type, send.getOutputTypes().get("kind"));
        assertEquals(Set.of("send", "half", "rst"), program.getMappingTrees().keySet());
    }

    @Test
    public void runsMappingForwardAndRefusesWrongInputs() throws Exception {
        Program program = read(MAPPER);
        // 105 equals lastSeq + 5, so absSeq is true; fl passes through, and $SA equals $AS, so
        // flag order in a literal does not matter; ok false picks invalid.
        Map<String, Object> outputs = program.executeMapping("send",
                Map.of("seq", 105, "fl", FlagSet.fromElraFen("$SA"), "ok", false));
        assertEquals(Map.of("absSeq", true, "absFl", FlagSet.fromElraFen("$AS"), "kind", kind(program, "invalid")), outputs);
        // * binds tighter than +.
        assertEquals(Map.of("h", 7), program.executeMapping("half", Map.of("n", 3)));

        // An empty input map is refused instead of being run with unbound inputs.
        RuntimeException missing = assertThrows(RuntimeException.class, () -> program.executeMapping("half", Map.of()));
        assertTrue(missing.getMessage().contains("missing"), missing.getMessage());
        RuntimeException illTyped = assertThrows(RuntimeException.class, () -> program.executeMapping("half", Map.of("n", true)));
        assertTrue(illTyped.getMessage().contains("provided with type 'bool'"), illTyped.getMessage());
        // Sorted, 'fl' and 'ok' are bound before 'seq' is refused; the next call binds them again.
        assertThrows(RuntimeException.class, () -> program.executeMapping("send",
                new TreeMap<>(Map.of("seq", true, "fl", FlagSet.getEmptyFlagSet(), "ok", true))));
        // Must equal the first run's outputs, so the refused call left nothing that changes the
        // result.
        assertEquals(outputs, program.executeMapping("send",
                Map.of("seq", 105, "fl", FlagSet.fromElraFen("$SA"), "ok", false)));
    }

    @Test
    public void runsMappingInverted() throws Exception {
        Program program = read(MAPPER);
        Map<String, Object> outputs = Map.of("absSeq", true, "absFl", FlagSet.fromElraFen("$S"), "kind", kind(program, "invalid"));
        // absSeq true forces seq = 100 + 5 = 105, absFl $S gives fl = $S, and kind invalid forces
        // ok false.
        Map<String, Object> inputs = program.executeInvertedMapping("send", outputs);
        assertEquals(Map.of("seq", 105, "fl", FlagSet.fromElraFen("$S"), "ok", false), inputs);
        assertEquals(outputs, program.executeMapping("send", inputs));

        // 1 + n * 2 = 7 gives n = 3.
        assertEquals(Map.of("n", 3), program.executeInvertedMapping("half", Map.of("h", 7)));
        // 1 + 2n is odd for every integer n, so 8 has no solution and null comes back, yet the
        // constraints are still kept.
        assertNull(program.executeInvertedMapping("half", Map.of("h", 8)));
        // The asked output value stands on the left and the mapping's expression on the right,
        // with each operand in brackets.
        assertEquals("(8)==((1)+((n)*(2)))", program.getLastConstraints().toString());
        // A literal output that differs from the asked one rules its branch out.
        assertEquals(Map.of("r", false), program.executeInvertedMapping("rst", Map.of("rf", FlagSet.getEmptyFlagSet())));
    }

    @Test
    public void updatesAndResetsState() throws Exception {
        Program program = read(MAPPER);
        // Runs only the update block: lastSeq becomes 7, and open becomes true because $S has $S.
        program.executeUpdate("send", Map.of("seq", 7, "fl", FlagSet.fromElraFen("$S"), "ok", true));
        assertEquals(Map.of("lastSeq", 7, "open", true), program.getState());
        Map<String, Object> outputs = program.executeMapping("send",
                Map.of("seq", 12, "fl", FlagSet.getEmptyFlagSet(), "ok", true));
        // 12 == 7 + 5 holds only with the updated lastSeq, so mappings read the current state.
        assertEquals(true, outputs.get("absSeq"));
        // Restores the values the initializers gave.
        program.reset();
        assertEquals(Map.of("lastSeq", 100, "open", false), program.getState());
    }

    @Test
    public void printsConstraintsAsNuSMV() throws Exception {
        Program program = read(MAPPER);
        ConstraintFinder finder = new ConstraintFinder(program.getTypes(), true);
        StringBuilder send = new StringBuilder();
        finder.getProgramConstraints(program.getMappingTrees().get("send").getBody()).toNuSMV(send);
        // State variables print as s.lastSeq, and outputs print inside next(...).
        assertTrue(send.toString().contains("(next(absSeq))=((seq)=((s.lastSeq)+(5)))"), send.toString());
        // The else branch pairs its output with the negated condition.
        assertTrue(send.toString().contains("(((next(kind))=(invalid))&((!(ok))))"), send.toString());
        StringBuilder rst = new StringBuilder();
        // Each branch becomes its output equality ANDed with its condition, and the branches are
        // joined with |.
        finder.getProgramConstraints(program.getMappingTrees().get("rst").getBody()).toNuSMV(rst);
        // Bits 2 and 1, the ones that 'has $R' and 'has $S' read.
        assertEquals("(((next(rf))=(0b_00110))&(r))|(((next(rf))=(0b_00000))&((!(r))))", rst.toString());
    }

    /**
     * Passes when reading throws and the message contains the given text.
     */
    private void assertRefused(String text, String message) {
        RuntimeException e = assertThrows(RuntimeException.class, () -> read(text));
        assertTrue(e.getMessage().contains(message), e.getMessage());
    }

    @Test
    public void refusesFaultyPrograms() {
        // The error is on the second line, and the throwing syntax listener puts the line number
        // in the message.
        assertRefused("bool b = true;\nmapping m(uint32 a) -> (uint32 x) { x := a + ; }", "line 2");
        // A character the grammar cannot use also stops the read, with its line in the message.
        assertRefused("bool b = true;\nmapping m(uint32 a) -> (uint32 x) { x := a # 1; }", "line 2");
        assertRefused("word w = 1;", "Unknown type 'word'");
        // Color is never declared as an enum.
        assertRefused("mapping m(bool a) -> (bool x) { x := Color.red == Color.blue; }", "Color");
        assertRefused("uint32 v = 1;\nbool v = true;", "'v' multiply defined");
        // a + 1 is a uint32 assigned to a bool output.
        assertRefused("mapping m(uint32 a) -> (bool x) { x := a + 1; }", "type 'uint32'");
        // x is set only when a holds, and y only otherwise.
        assertRefused("mapping m(bool a) -> (uint32 x, uint32 y) { if a { x := 1; } else { y := 2; } }",
                "Branches of if-else do not define the same outputs");
    }
}
