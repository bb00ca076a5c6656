/*
 * An ArrayList kept in ascending compareTo order: add inserts at the binary-search position,
 * haveToAdd does so only for values not already present, and compareTo orders lists
 * lexicographically.
 */
package conflicts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortedList<T extends Comparable>
extends ArrayList<T> implements Comparable<SortedList>, DeepCopiable<SortedList<T>> {

	/**
	 * Positional inserts are ignored so the order cannot be broken; the methods below call
	 * super.add directly, which bypasses this override.
	 */
	@Override
	public void add(int index, T element) {}

	@Override
	public boolean add(T o) {
		int insertionPoint = Collections.binarySearch((List) this, o);
		
		if (insertionPoint < 0)		
			insertionPoint = -(insertionPoint + 1);
		
		super.add(insertionPoint, o);
		
		return true;
	}

	public void addAll(List<T> l) {
		for (T o : l)
			add(o);
	}
	
	/**
	 * Returns false and leaves the list unchanged when an element comparing equal is already
	 * present.
	 */
	public boolean haveToAdd(T o) {
		int insertionPoint = Collections.binarySearch((List) this, o);
		
		if (insertionPoint < 0) {		
			insertionPoint = -(insertionPoint + 1);
		
			super.add(insertionPoint, o);
		
			return true;
		}
				
		return false;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public SortedList<T> clone() {
		SortedList<T> l = new SortedList<T>();
		
		for (T o : this) {
			try {
				l.add((T)((DeepCopiable)o).clone());
			} catch(ClassCastException e) {
				return (SortedList<T>)(super.clone());
			}
		}
		
		return l;
	}
	
	/**
	 * E.g. [1,2] against [1,2,3] returns -1 because this list ends first.
	 */
	public int compareTo(SortedList o2) {
		int i = 0;
		
		while (true) {
			if (size() == i)
				if (o2.size() == i)
					return 0;
				else
					return -1;
			
			if (o2.size() == i)
				return 1;
			
			if (get(i).compareTo(o2.get(i)) < 0)
				return -1;

			if (get(i).compareTo(o2.get(i)) > 0)
				return 1;
			
			i++;
		}
	}
}
