/*
 * Runs named mappings forward, inverted, or as state updates, all against one shared, replaceable
 * State. A forward run goes through a Mapping. An inverted run checks the expected outputs,
 * gathers constraints from the mapping body, reduces them with the current state values and hands
 * them to a solver that returns input values. An update replaces the current state with what the
 * mapping's StateUpdater returns. reset restores a clone of the initial state, which is itself
 * cloned at construction, so later puts on the caller's State do not leak in.
 */
package elrafen.semantics;

import elrafen.inverter.ConstraintFinder;
import elrafen.inverter.SolverWrapper;
import elrafen.semantics.programTree.expressionTree.Expression;
import elrafen.types.Type;
import elrafen.types.TypeEnvironment;
import elrafen.visitors.StateUpdater;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Program {
	private final Map<String,Mapping> mappingExecutors;
	private final ConstraintFinder constraintFinder;
	private final Map<String, StateUpdater> updaters;
	private State state;
	private final State initialState;
	private final TypeEnvironment types;
	private Expression lastConstraints;
	private final Map<String, MappingTree> mappingTrees;
	
	public Program(Map<String,Mapping> mappings,Set<MappingTree> mappingTrees,State initialState,TypeEnvironment types,boolean useNextOperator,long seed) {
		this.mappingExecutors=new HashMap<>(mappings);
		this.mappingTrees=new HashMap<>();
		this.initialState=initialState.clone();
		updaters=new HashMap<>();
		// Trees and updaters are keyed by each tree's toString, its mapping name; a later tree
		// with the same name replaces the earlier one.
		for(MappingTree mapping:mappingTrees) {
			this.mappingTrees.put(mapping.toString(), mapping);
			updaters.put(mapping.toString(), new StateUpdater(mapping.getUpdate(),types));
		}
		this.constraintFinder=new ConstraintFinder(types,useNextOperator);
		this.types=types;
		
		// Starts with state set to a clone, so runs work on a copy rather than on initialState.
		reset();
	}
	
	public Map<String,Object> executeMapping(String mappingName,Map<String,Object> arguments){
		Mapping mapping=mappingExecutors.get(mappingName); 
		if(mapping==null)
			throw new RuntimeException("Cannot find mapping "+mappingName);

		return mapping.execute(state, arguments);
	}
	
	public Map<String,Object> executeInvertedMapping(String mappingName,Map<String,Object> expectedOutputs){
		MappingTree mappingTree=mappingTrees.get(mappingName);
		if(mappingTree==null)
			throw new RuntimeException("Cannot find mapping "+mappingName);
		
		for(Entry<String, Object> expectedOutput : expectedOutputs.entrySet()) {
			Type expectedType=mappingTree.getOutputTypes().get(expectedOutput.getKey());
			if(expectedType==null)
				throw new RuntimeException("Output '"+expectedOutput.getKey()+"' not defined");
			// Each given output must be declared and must have exactly its declared type; the size
			// check after the loop then rejects any declared output that was left out.
			if(!types.getType(expectedOutput.getValue()).equals(expectedType)) {
				throw new RuntimeException("Got output '"+expectedOutput.getValue()+"', expected type "+expectedType);
			}
		}
		if(expectedOutputs.size()!=mappingTree.getOutputTypes().size())
			throw new RuntimeException("defined outputs "+expectedOutputs.keySet()+", expected outputs "+mappingTree.getOutputTypes().keySet());
		
		Expression constraints=constraintFinder.getProgramConstraints(mappingTree.getBody(),state,expectedOutputs);
		constraints=constraints.reduce(types,expectedOutputs,state.getStateValues());
		// Kept for getLastConstraints, and set before solving, so it stays available even if the
		// solver throws.
		lastConstraints=constraints;
		SolverWrapper solverWrapper=new SolverWrapper(state,mappingTree.getInputTypes());
		
		return solverWrapper.resolve(constraints);
	}
	
	public void executeUpdate(String mappingName,Map<String,Object> parameters){
		StateUpdater updater=updaters.get(mappingName);
		if(updater==null)
			throw new RuntimeException("Cannot find mapping "+mappingName);
		// The updater's returned State replaces the current one rather than being merged into it.
		state=updater.update(state, parameters);
	}
	
	public void reset() {
		state=initialState.clone();
	}
	
	public Map<String,Object> getState(){
		Map<String,Object>result=new HashMap<String,Object>();
		result.putAll(state.getInputValues());
		result.putAll(state.getStateValues());
		return Collections.unmodifiableMap(result);
	}

	public Map<String,MappingTree> getMappingTrees() {
		return mappingTrees;
	}
	
	public TypeEnvironment getTypes() {
		return types;
	}
	
	public Expression getLastConstraints() {
		return lastConstraints;
	}

}
