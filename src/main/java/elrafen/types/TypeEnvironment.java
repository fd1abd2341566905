package elrafen.types;

import elrafen.semantics.EnumDefinitions;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * An object of this class represents a type environment.
 * This is a variable to type mapping.
 * 
 */
public class TypeEnvironment implements Iterable<Map.Entry<String, Type>>{
	private final EnumDefinitions enums;
	private final Map<String, Type> stateTypes;

	/**
	 * Default constructor.
	 * @param enums All enum types used in the program. Has to contain
	 * a mapping from all enum value strings that occur in the program to
	 * the corresponding {@code EnumValue}.
	 * @param typeDefinitions Mapping from state variables to their types.
	 */
	public TypeEnvironment(EnumDefinitions enums, Map<String, Type> typeDefinitions){
		this.enums = enums;
		// This is a read-only view, not a copy, so later changes to the caller's map show through.
		this.stateTypes = Collections.unmodifiableMap(typeDefinitions);
	}
	
	/**
	 * Returns type of element given as a parameter.
	 * @param object Objects, whose type will be determined.
	 * @return The type of the object.
	 */
	public Type getType(Object object){
		// Only Integer counts as INT32, so Long or other numbers throw, and so does null; an enum
		// value reports its own enum type.
		if (object instanceof Integer)
			return Type.INT32;
		else if (object instanceof FlagSet)
			return Type.FLAGSET;
		else if (object instanceof Boolean)
			return Type.BOOLEAN;
		else if (object instanceof EnumValue)
			return ((EnumValue) object).getType();
		else throw new RuntimeException("Unknown value '" + object + "' (class '" + (object == null ? "null" : object.getClass().getSimpleName()) + "')");
		
	}
	
	/**
	 * Returns enum type with given name.
	 * @param text Name of enum type.
	 * @return {@code Enum} with given name.
	 */
	public Enum getEnum(String text){
		return enums.getEnum(text);
	}
	
	/**
	 * Returns the type of a variable.
	 * @param varName Name of a variable.
	 * @return Type of variable.
	 */
	public Type getVariableType(String varName){
		// Unlike isDefined, this throws for an unknown name instead of returning null.
		Type type = stateTypes.get(varName);
		if (type == null)
			throw new RuntimeException("Undefined state variable '" + varName + "'");
		return type;
	}

	@Override
	public Iterator<Map.Entry<String, Type>> iterator() {
		// remove() on this iterator throws because the map is unmodifiable.
		return stateTypes.entrySet().iterator();
	}

	/**
	 * Returns true if a mapping for the given state variable is defined.
	 * @param varName Name of variable to check for.
	 * @return True if there is a mapping for the variable.
	 */
	public boolean isDefined(String varName){
		return stateTypes.containsKey(varName);
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("ENUMS:\n");
		sb.append(enums);
		sb.append("\nVARIABLES:\n");
		// Each entry prints as e.g. "x=uint32 - ", the trailing separator included.
		for(Map.Entry<String, Type> entry: stateTypes.entrySet())
			sb.append(entry + " - ");
		
		return sb.toString();
	}

	public EnumDefinitions getEnums() {
		return enums;
	}
}
