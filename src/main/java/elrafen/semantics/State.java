/*
 * Holds a program's variable values in two maps, persistent state variables and per-run inputs,
 * which share one namespace: each initialize method rejects a name already present in either map.
 * Lookups check state first and fall back to inputs. Iteration yields state entries and then input
 * entries. clone copies both maps into a new State with the same TypeEnvironment.
 */
package elrafen.semantics;

import elrafen.types.Type;
import elrafen.types.TypeEnvironment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class State implements Cloneable, Iterable<Map.Entry<String, Object>>{
	private Map<String,Object> stateValuations=new HashMap<>();
	private Map<String,Object> inputValuations=new HashMap<>();
	private final TypeEnvironment types;
	
	public State(TypeEnvironment types) {
		this.types=types;
	}
	
	/**
	 * Checks the name's declared type in the given environment before reading the value, so an
	 * undeclared or mistyped use fails even when a value is stored; a stored null counts as not
	 * instantiated.
	 */
	public <T> T get(String varName,Type varType, TypeEnvironment typeEnvironment) {
		Type actualType=typeEnvironment.getVariableType(varName);
		if(actualType==null)
			throw new RuntimeException("variable '"+varName+"' used but not defined");
		if(!actualType.equals(varType)){
			throw new RuntimeException("variable '"+varName+"' is "+actualType+" but used as "+varType);
		}
		
		Object value=stateValuations.get(varName);
		if(value==null)
			value=inputValuations.get(varName);
		if( value==null)
			throw new RuntimeException(varName+" used before instantiation");
		
		@SuppressWarnings("unchecked")
		T result=(T)value;
		return result;
	}

	public <T> T get(String varName) {
		// Untyped lookup with no declaration check; the cast is unchecked, so a wrong T fails only
		// where the caller uses the result.
		Object result=stateValuations.get(varName);
		if(result==null) {
			result=inputValuations.get(varName);
			if(result==null)
				throw new RuntimeException("variable '"+varName+"' not defined");
		}
		@SuppressWarnings("unchecked")
		T castedResult=(T) result;
		return castedResult;
	}

	public void initializeStateValue(String varName,Object initialValue) {
		if(stateValuations.containsKey(varName) || inputValuations.containsKey(varName))
			throw new RuntimeException("state variable '"+varName+"' multiply declared");
		stateValuations.put(varName, initialValue);
	}
	
	public void initializeInputValue(String varName,Object initialValue) {
		if(stateValuations.containsKey(varName)|| inputValuations.containsKey(varName))
			throw new RuntimeException("input '"+varName+"' multiply declared");
		inputValuations.put(varName, initialValue);
	}
	
	public void resetInputs() {
		inputValuations.clear();
	}
	
	/**
	 * Copies entries into new maps, so puts on the clone do not reach this State, but the value
	 * objects themselves are shared.
	 */
	public State clone() {
		State clone=new State(types);
		for(Entry<String, Object> entry : stateValuations.entrySet()) {
			clone.stateValuations.put(entry.getKey(), entry.getValue());
		}
		for(Entry<String, Object> entry : inputValuations.entrySet()) {
			clone.inputValuations.put(entry.getKey(), entry.getValue());
		}
		return clone;
	}
	
	public String toString() {
		StringBuilder result=new StringBuilder();
		result.append("\nvariable values:\n"+stateValuations);
		if(!inputValuations.isEmpty())
			result.append("\ninput values:\n"+inputValuations);
		return result.toString();	
	}

	@Override
	public Iterator<Entry<String, Object>> iterator() {
		return new Iterator<Map.Entry<String,Object>>() {
			private Iterator<Entry<String, Object>> stateIterator=stateValuations.entrySet().iterator();
			private Iterator<Entry<String, Object>> inputIterator=inputValuations.entrySet().iterator();

			@Override
			public boolean hasNext() {
				if(stateIterator.hasNext()  || inputIterator.hasNext())
					return true;
				else
					return false;
			}

			@Override
			public Entry<String, Object> next() {
				// Exhausts the state entries before moving to inputs; calling next past the end
				// throws from the input iterator.
				if(stateIterator.hasNext()) {
					return stateIterator.next();
				}else{
					return inputIterator.next();
				}
			}
			
			public void remove() {
				throw new RuntimeException();
			}
		};
	}

	/**
	 * Returns the live map, not a copy, so changes made through it alter this State.
	 */
	public Map<String, Object> getStateValues() {
		return stateValuations;
	}

	public Map<String, Object> getInputValues() {
		return inputValuations;
	}

	public TypeEnvironment getTypeEnvironment() {
		return types;
	}

	/**
	 * Types come from this State's own TypeEnvironment and cover only state variables, not inputs.
	 */
	public Map<String, Type> getStateTypes() {
		Map<String, Type> result=new HashMap<>();
		for(String varName:stateValuations.keySet()){
			result.put(varName,types.getVariableType(varName));
		}
		return result;	
	}
	
	/**
	 * Unlike initializeStateValue, this overwrites freely and does no duplicate check against
	 * inputs.
	 */
	public void setStateVariable(String varName,Object value) {
		stateValuations.put(varName, value);
	}
}
