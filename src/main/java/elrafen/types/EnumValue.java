package elrafen.types;

/**
 * Represents one value of an enum type.
 * Each value is of exactly one enum type.
 *
 */
public class EnumValue {
	private final String value;
	private final int ordinal;
	private final Type type;

	/**
	 * Default Constructor.
	 * @param enumType Enum type this value corresponds to.
	 * @param value Name of this value.
	 * @param ordinal Ordinal of this value.
	 */
	EnumValue(Type enumType, String value, int ordinal){
		type = enumType;
		this.value = value;
		this.ordinal = ordinal;
	}
	
	/**
	 * Returns enum type this value corresponds to.
	 * @return The enum type.
	 */
	public final Type getType() {
		return type;
	}

	/**
	 * Returns name of value.
	 * @return The name.
	 */
	public final String getValue(){
		return value;
	}
	
	/**
	 * Returns ordinal of value.
	 * Ordinal is determined by order in which values
	 * were defined for enum type.
	 * @return The ordinal of the enum value.
	 */
	public final int getOrdinal(){
		return ordinal;
	}
	
	@Override
	public String toString(){
		// E.g. value red of type color prints as "color.red".
		return type + "." + value;
	}
}
