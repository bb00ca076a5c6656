/*
 * Orders mappings by comparing their id fields with compareTo, so sorting groups mappings by read
 * id.
 */
package clusters;

import conflicts.Mapping;

import java.util.Comparator;

public class CompareMappingsID <T> implements Comparator<Mapping> {
	public int compare(Mapping o1, Mapping o2) {
		return o1.id.compareTo(o2.id);
	}
}
