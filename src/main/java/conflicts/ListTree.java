/*
 * Stores sorted lists as paths in a prefix tree and reports whether inserting a list created a new
 * path.
 */
package conflicts;

public class ListTree<T extends Comparable> implements Comparable<ListTree<T>>{
	public T index;
	private int size = 0;
	public SortedList<ListTree<T>> children;
	public ListTree(T index) throws java.lang.StackOverflowError{
		this.index = index;
		this.children = new SortedList<ListTree<T>>();
		this.size = 0;
	}
	/**
	 * Consumes the list by removing its head on each level. It returns true only when a new node
	 * was made somewhere along the path.
	 */
	public boolean haveToAdd(SortedList<T> list) throws java.lang.StackOverflowError{
		T head = list.remove(0);
		if (children.size()>0){
			for (ListTree<T> child: children){
				// The scan stops at the first child whose index is greater than head, and a new
				// child is created after that.
				if (child.index.compareTo(head)==0){
					if (list.size()>0){
						boolean b = child.haveToAdd(list);
						if (b)size++;
						return b;
					}
					else 
						return false;
				}
				else if (child.index.compareTo(head)>0){
					break;
				}
			}
		}
		ListTree<T> newChild = new ListTree<T> (head);
		children.add(newChild);
		if (list.size()>0){
			boolean b = newChild.haveToAdd(list);
			// size counts every new path, whether it lies below a new child or ends at it.
			if (b)size++;
			return b;
		}
		else {
			size++;
			return true;
		}
	}
	public int size(){
		return size;
	}
	public int compareTo(ListTree<T> o) {
		return index.compareTo(o.index);
	}
}
