/*
 * Orders mappings by snd - fst - 1 - maxLen. Because maxLen is subtracted from both sides, the
 * order equals ordering by snd - fst; the value matches FindClusters.ranMin when built with the
 * same maxLen.
 */
package clusters;

import conflicts.Mapping;

import java.util.Comparator;

public class CompareMappingsRanMin <T> implements Comparator<Mapping> {
	public CompareMappingsRanMin(int maxLen) {
		this.maxLen = maxLen;
	}
	/**
	 * The no-argument constructor prints an error and exits, so maxLen must be given.
	 */
	public CompareMappingsRanMin() {
		System.out.println("***EROOR: Use constructor: CompareMappingsRanMin(int maxLen)!");
		System.exit(1);
	}
	public int compare(Mapping o1, Mapping o2) {
		int ranMin1, ranMin2;
		ranMin1 = (o1.snd - o1.fst - 1) - maxLen;
		ranMin2 = (o2.snd - o2.fst - 1) - maxLen;
		return ranMin1 - ranMin2;
	}
	int maxLen;
}
