/*
 * Both the constructor and main throw an Error at once with a fixed message. As a result, no
 * instance can be built and the program does no work when run.
 */
package conflicts;

public class SplitMixedBiChr {

	/**
	 * Every constructor call ends in this Error, so new SplitMixedBiChr() never returns an object
	 * to its caller.
	 */
	public SplitMixedBiChr() {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe import com.sun.tools cannot be resolved\n"
				+ "\tThe method readMappings(String, int, int, Mappings, Mappings, BufferedWriter) in the type SplitMixed is not applicable for the arguments (String, int, int, Mappings, Mappings)\n"
				+ "\tThe method readMappings(String, int, int, Mappings, Mappings, BufferedWriter) in the type SplitMixed is not applicable for the arguments (String, int, int, Mappings, Mappings, Vector<Cluster>)\n"
				+ "\tThe method getAllConflSplit(Vector<Mapping>, Cluster, int, int, HashMap<String,Integer>, Vector<Mappings>) is undefined for the type SplitMixed\n"
				+ "\tThe method getAllConflBlock(Vector<Mapping>, Cluster, int, int, HashMap<String,Integer>, Vector<Mappings>) is undefined for the type SplitMixed\n");
	}

	/**
	 * Running the class ends at once with this uncaught Error, which the JVM reports with a stack
	 * trace and a nonzero exit status.
	 */
	public static void main(String[] args) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe method readMappings(String, int, int, Mappings, Mappings, BufferedWriter) in the type SplitMixed is not applicable for the arguments (String, int, int, Mappings, Mappings)\n"
				+ "\tThe method readMappings(String, int, int, Mappings, Mappings, BufferedWriter) in the type SplitMixed is not applicable for the arguments (String, int, int, Mappings, Mappings, Vector<Cluster>)\n"
				+ "\tThe method getAllConflSplit(Vector<Mapping>, Cluster, int, int, HashMap<String,Integer>, Vector<Mappings>) is undefined for the type SplitMixed\n"
				+ "\tThe method getAllConflBlock(Vector<Mapping>, Cluster, int, int, HashMap<String,Integer>, Vector<Mappings>) is undefined for the type SplitMixed\n");
	}

}
