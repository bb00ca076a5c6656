/*
 * main only throws an Error with a fixed message, so running this class stops at once with an
 * uncaught error.
 */
package conflicts;

public class SplitMixedBiChrBlockClusters {

	public static void main(String[] args) {
		/**
		 * NOT ADAPTED TO EXTERNAL CHANGES IN SplitMixed.java
		 */
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe method readMappings(String, int, int, Mappings, Mappings, BufferedWriter) in the type SplitMixed is not applicable for the arguments (String, int, int, Mappings, Mappings)\n"
				+ "\tThe method readMappings(String, int, int, Mappings, Mappings, BufferedWriter) in the type SplitMixed is not applicable for the arguments (String, int, int, Mappings, Mappings, Vector<Cluster>)\n");
	}

}
