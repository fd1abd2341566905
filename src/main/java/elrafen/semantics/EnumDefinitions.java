/*
 * Holds a read-only lookup from each enum type name to its Enum definition, built once from the
 * given map.
 */
package elrafen.semantics;

import elrafen.types.Enum;

import java.util.Collections;
import java.util.Map;

public class EnumDefinitions {
	private Map<String,Enum> enums;
	
	public EnumDefinitions(Map<String, Enum> enums) {
		this.enums=Collections.unmodifiableMap(enums);
	}
	
	public Map<String, Enum> getAll(){
		return enums;
	}
	
	/**
	 * Returns null when no enum has that name.
	 */
	public Enum getEnum(String enumTypeName) {
		return enums.get(enumTypeName);
	}
	
	public String toString() {
		return enums.toString();
	}
	
	
}
