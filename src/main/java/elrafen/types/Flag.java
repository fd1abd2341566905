package elrafen.types;

import java.util.EnumSet;

/**
 * Represents a flag of a tcp packet. A flag may either be set or not
 * and it is denoted by letter (Corresponding to the RFC 793 standard).
 * 
 */
public enum Flag {
	/**
	 * Declaration order fixes the ordinals, which set both the sort order in FlagSet and the bit
	 * position in nuSMV words; reordering changes the generated words.
	 */
	ACK('A'), PSH('P'), RST('R'), SYN('S'), FIN('F');
	
	/**
	 * The character uniquely identifying this flag.
	 * Corresponds to RFC 793.
	 */
	public final char acronym;

	/**
	 * @param acronym Character identifying this flag.
	 */
	private Flag(char acronym) {
		this.acronym = acronym;
	}
	
	/**
	 * Reads a string and returns flag corresponding to string.
	 * @param flagString String specifying a flag.
	 * @return Flag with name equal to {@code flagString}.
	 * @throws RuntimeException if there is no flag corresponding to
	 * {@code flagString}.
	 */
	public static Flag parseFlag(String flagString){
		// Matches enum names case-insensitively, e.g. "syn" gives SYN; acronym letters are not
		// accepted here.
		String flagStringUpper = flagString.toUpperCase();
		for (Flag f: values())
			if(flagStringUpper.equals(f.name()))
				return f;
		throw new RuntimeException("cannot parse string '" + flagString + "' as flag");
	}
	
	public static Flag fromAcronym(char c){
		// Case-sensitive, so 'a' throws.
		for(Flag f: EnumSet.allOf(Flag.class))
			if(f.acronym == c)
				return f;
		throw new RuntimeException("No flag named '" + c + "'");
	}

	/**
	 * Returns index which is used for getting the value of this
	 * flag in the corresponding nuSMV word in which the flags
	 * are represented.
	 * The index is determined by the order of the flags in nuSMV.
	 * @return Index in nuSMV word which corresponds to this flag.
	 */
	public int getNuSMVIndex(){
		// Reverse of declaration order: ACK gives 4 and FIN gives 0.
		return Flag.values().length - this.ordinal() - 1;
	}
	
}
