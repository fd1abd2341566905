/*
 * Binds the caller's arguments as inputs of a State, checks their names and types against the
 * declared argument types, then runs the semantics function on that State and returns its map of
 * results.
 */
package elrafen.semantics;

import elrafen.types.Type;
import elrafen.types.TypeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class Mapping {
	private final Semantics<Map<String,Object>> semantics;
	private final TypeEnvironment types;
	private final Map<String,Type> argTypes;

	public Mapping(Semantics<Map<String,Object>> semantics,Map<String,Type> argTypes,TypeEnvironment types) {
		this.semantics=semantics;
		this.argTypes=argTypes;
		this.types=types;
	}
	
	/**
	 * Runs the mapping with the arguments bound as inputs. Inputs are cleared afterwards, also when
	 * binding or running fails, so the next call can bind the same names again.
	 */
	public Map<String,Object> execute(State state,Map<String,Object> arguments){
		try {
			addArgsToState(state,arguments);
			return semantics.apply(state);
		} finally {
			state.resetInputs();
		}
	}

	private void addArgsToState(State state, Map<String, Object> arguments) {
		// Name sets must match exactly. On a mismatch, missing keeps the declared names that were
		// not given and excessive keeps the given names that were not declared; for example,
		// declared {a,b} with given {b,c} reports missing a and excessive c.
		if(!arguments.keySet().equals(argTypes.keySet())) {
			Map<String,Type> missing=new HashMap<>(argTypes);
			Map<String,Object> excessive=new HashMap<>();
			
			for(Map.Entry<String,Object> entry:arguments.entrySet()) {
				if(missing.containsKey(entry.getKey())) {
					missing.remove(entry.getKey());
				}else {
					excessive.put(entry.getKey(),entry.getValue());
				}
			}	
			throw new RuntimeException("Program executed with wrong arguments;"+
					(missing.isEmpty()?"":" missing "+missing)+
					(excessive.isEmpty()?"":" exessive "+excessive));
		}

		
		for(Entry<String, Object> argEntry : arguments.entrySet()) {
			String argName=argEntry.getKey();
			Object argValue=argEntry.getValue();

			Type argType=argTypes.get(argName);
			Type receivedArgType=types.getType(argValue);
			// Types are compared by identity, so each declared Type must be the very instance that
			// TypeEnvironment.getType returns for the value.
			if(receivedArgType!=argType) {
				throw new RuntimeException("Program argument "+argName+" provided with type '"+receivedArgType+"' instead of '"+argType+"'");
			}
			
			// Throws if the name is already used by a state variable or an earlier input.
			state.initializeInputValue(argName, argValue);
		}
		
	}
}
