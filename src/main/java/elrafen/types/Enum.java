package elrafen.types;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Represents a custom enum type. 
 *
 */
public class Enum implements Iterable<EnumValue>{
	/**
	 * Type representing this enum.
	 */
	public final Type type;
	public final Map<String, EnumValue> mapping;
	private final EnumValue[] values;
	
	/**
	 * Default constructor.
	 * @param name Name of enum type.
	 * @param values Values this enum type may evaluate to.
	 */
	public Enum(String name, Set<String> values){
		// The type is built first because every EnumValue refers to it.
		this.type = new EnumType(name, values);
		Map<String, EnumValue> newValues = new HashMap<>();
		// Ordinals follow the set's iteration order, so values[i] always holds the value whose
		// ordinal is i.
		this.values = new EnumValue[values.size()];
		int ordinal = 0;
		for(String enumName: values){
			EnumValue enumValue = new EnumValue(type, enumName, ordinal);
			newValues.put(enumName, enumValue);
			this.values[ordinal] = enumValue;
			ordinal++;
		}
		mapping = Collections.unmodifiableMap(newValues);
	}

	@Override
	public boolean equals(Object o){
		if(o == null || (! (o instanceof Enum)))
			return false;
		if(((Enum) o).mapping.equals(this.mapping))
			return true;
		else 
			return false;
	}
	
	@Override
	public int hashCode(){
		// Names are summed onto the type's hash, so the result does not depend on map iteration
		// order.
		int result = type.hashCode();
		for(String entry: mapping.keySet())
			result += entry.hashCode();
		return result;
	}
	
	@Override
	public Iterator<EnumValue> iterator() {
		// Iterates in hash order, not ordinal order; use getValue(int) for ordinal order. remove()
		// throws because the map is unmodifiable.
		return mapping.values().iterator();
	}
	
	/**
	 * Checks if a given value of the enum type exists.
	 * @param enumValue Value to check.
	 * @return True if value exists.
	 */
	public boolean contains(String enumValue){
		return mapping.containsKey(enumValue);
	}
	
	@Override
	public String toString(){
		return mapping.toString();
	}
	
	/**
	 * Returns value of this enum type with given name.
	 * @param valueName Name of desired value.
	 * @return {@code EnumValue} with given name if defined,
	 * {@code null} else.
	 */
	public EnumValue getValue(String valueName){
		return mapping.get(valueName);
	}
	
	/**
	 * Returns value of this enum type with given ordinal.
	 * The ordinal is simply determined by the order in which
	 * the enum values were defined (counting from 0). 
	 * @param ordinal Desired ordinal.
	 * @return {@code EnumValue} with given ordinal.
	 */
	public EnumValue getValue(int ordinal){
		// An ordinal outside 0..n-1 throws ArrayIndexOutOfBoundsException.
		return values[ordinal];
	}
	
	/**
	 * Returns number of possible values this enum type can take on.
	 */
	public int getNumberOfElements(){
		return values.length;
	}

	public class EnumType extends Type{

		public EnumType(String name, Set<String> values) {
			super(name, Enum.toNuSMV(values));
		}
		
		/**
		 * EnumType is an inner class, so every type links back to the Enum that created it.
		 */
		public Enum getEnum(){
			return Enum.this;
		}
		
	}
	
	/**
	 * Lists names in the set's iteration order, e.g. {a, b} gives "{a, b}" and an empty set gives
	 * "{}".
	 */
	private static String toNuSMV(Set<String> values){
		StringBuilder result = new StringBuilder();
		result.append("{");
		boolean first = true;
		for (String s: values){
			if(!first) result.append(", ");
			first = false;
			result.append(s);
		}
		return result.append("}").toString();
	}
}
