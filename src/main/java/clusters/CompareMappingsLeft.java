/*
 * Orders mappings by ascending fst coordinate, computed as the difference of the two fst values.
 */
package clusters;

import conflicts.Mapping;

import java.util.Comparator;

public class CompareMappingsLeft <T> implements Comparator<Mapping> {
	public int compare(Mapping o1, Mapping o2) {
		return o1.fst - o2.fst;
	}
}
