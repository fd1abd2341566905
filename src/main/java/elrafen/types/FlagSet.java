package elrafen.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Instances of this class represent a set of flags.
 * 
 */
public class FlagSet extends HashSet<Flag>{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Returns a FlagSet which includes all flags corresponding
	 * to the characters occurring in the given string.
	 * @param string String representing a set of flags.
	 */
	public static FlagSet fromAcronym(String string){
		// The empty string makes the constructor return at once, giving an empty set.
		FlagSet flagSet = new FlagSet("");
		
		// "empty" and "" both give no flags; otherwise each character must be an acronym, e.g.
		// "SA" gives {SYN, ACK}.
		if(string.equals("empty"))
			return flagSet;
		
		for(char c: string.toCharArray()){
			Flag flag = Flag.fromAcronym(c);
			if(flagSet.contains(flag))
				throw new RuntimeException("Flag '" + c + "' in set '" + string + "' multiply used");
			flagSet.add(flag);
		}
		return flagSet;
	}
	
	/**
	 * Parses a string occurring in an ElraFen program as a FlagSet
	 * and returns it.
	 * @param string String to parse.
	 */
	public static FlagSet fromElraFen(String string){
		if(string.length() == 0 || string.charAt(0) != '$')
			throw new RuntimeException("flag literal should start with '$'");
		
		// E.g. "$SA" gives {SYN, ACK} and "$empty" gives the empty set.
		return fromAcronym(string.substring(1));
	}
	
	/**
	 * Simple constructor.
	 * @param flagsString String representing a set of flags. 
	 * Has to be in format {@code Flag0+...+FlagN}.
	 * For example: {@code SYN+ACK}.
	 * Empty string corresponds to no flags at all.
	 * @throws RuntimeException if one of the flags in the string is
	 * multiply used.
	 */
	public FlagSet(String flagsString){
		if(flagsString.isEmpty())
			return;
		
		// E.g. "SYN+ACK"; a part such as the empty one in "+SYN" is passed to parseFlag and
		// throws.
		String[] flags = flagsString.split("\\+");
		for (String flagString: flags){
			Flag flag = Flag.parseFlag(flagString);
			if(this.contains(flag))
				throw new RuntimeException("duplicate flag in string '" + flagsString + "': '" + flagString + "'");
			this.add(flag);
		}
	}
	
	/**
	 * Indices are ordinals; one out of range throws, and duplicates are merged silently.
	 */
	public FlagSet(int[] indices){
		for(int index:indices)
			add(Flag.values()[index]);
	}
	
	/**
	 * Returns all flags of the flagSet as a sorted list.
	 * The order of the flags is the natural order of the {@code enum} constants
	 * (corresponding to the order in which they were defined).
	 * @return Sorted list of the flags.
	 */
	public List<Flag> getSortedFlags(){
		List<Flag> flags = new ArrayList<>(this);
		Collections.sort(flags);
		return flags;
	}
	
	@Override
	public String toString(){
		if(isEmpty())
			return "";
		
		List<Flag> flags = getSortedFlags();
		String result = "";
		for(Flag flag: flags)
			result += flag.name() + "+";
		// Drops the trailing "+", e.g. {SYN, ACK} gives "ACK+SYN".
		return result.substring(0, result.length() - 1);
	}
	
	/**
	 * Returns flagSet as a bitword as used in the nuSMV model.
	 * @return The bitword.
	 */
	public String toNuSMVWord(){
		String result = "0b_";
		int[] flags = new int[Flag.values().length];
		// Array position is the nuSMV index, printed most significant first, so {SYN, ACK} sets
		// positions 1 and 4 and gives "0b_10010".
		for(Flag f: this)
			flags[f.getNuSMVIndex()] = 1;
		
		for(int i = flags.length - 1; i >= 0; i--)
			result += flags[i];
		
		return result;
	}
	
	/**
	 * Returns flagSet without a single flag.
	 * @return Empty flagSet.
	 */
	public static FlagSet getEmptyFlagSet(){
		return new FlagSet("");
	}

	/**
	 * Returns a char array which includes the acronyms of the contained flags
	 * in the same order as the sorted flags.
	 * @return The char array.
	 */
	public char[] toInitials() {
		// Filled in ordinal order, e.g. {SYN, ACK} gives ['A', 'S'].
		char[] chars = new char[size()];
		int i =0;
		for(Flag flag: getSortedFlags()){
			chars[i++] = flag.acronym;
		}
		
		return chars;
	}	
}
