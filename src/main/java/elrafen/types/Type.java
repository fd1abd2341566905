package elrafen.types;

/**
 * Base class for various types of elements of the program.
 * Also contains the basic types and their names.
 * 
 */
public class Type {
	/**
	 * No equals or hashCode override, so types compare by identity and every EnumType instance is
	 * distinct.
	 */
	private final String name;
	private final String nuSMVRepresentation;
	
	/**
	 * Default Constructor.
	 * @param name Name of the type.
	 * @param nuSMVRepresentation Representation of the type in nuSMV.
	 */
	public Type(String name, String nuSMVRepresentation){
		this.name = name;
		this.nuSMVRepresentation = nuSMVRepresentation;
	}
	
	/**
	 * Corresponds to 32 bit unsigned integers.
	 */
	public static final Type INT32 = new Type("uint32", "{$NOT_SET, FOR i:0..$MAX<<$i>><<,>>}");
	public static final Type FLAGSET = new Type("flags", "unsigned word[$NUMFLAGS]");
	public static final Type BOOLEAN = new Type("bool", "boolean");
	
	@Override
	public String toString(){
		return name;
	}
	
	public String toNuSMV(){
		return nuSMVRepresentation;
	}
}
