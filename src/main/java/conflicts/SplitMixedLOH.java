/*
 * Holds an entry point that does no work: main always throws an Error whose message lists argument
 * combinations that do not match SplitMixed.readMappings.
 */
package conflicts;

public class SplitMixedLOH {

	public static void main (String[] args){
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe method readMappings(String, int, int, Mappings, Mappings, BufferedWriter) in the type SplitMixed is not applicable for the arguments (String, int, int, Mappings, Mappings)\n"
				+ "\tThe method readMappings(String, int, int, Mappings, Mappings, BufferedWriter) in the type SplitMixed is not applicable for the arguments (String, int, int, Mappings, Mappings, Vector<Cluster>)\n");
	}


}
