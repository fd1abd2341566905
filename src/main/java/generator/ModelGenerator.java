/*
 * Turns an input state machine model into a generated model file, optionally using an auxiliary
 * definition file.
 */
package generator;

import data.Model;

import java.io.File;

public interface ModelGenerator {
    void generate(Model inputStateMachine, File auxiliaryModelDefinitionFile, File generatedModelFile) throws Exception;

    default void generate(Model inputStateMachine, File generatedModelFile) throws Exception {
        generate(inputStateMachine, null, generatedModelFile);
    }

}
