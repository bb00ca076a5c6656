/*
 * A graph vertex with a name, a visited flag, and index and lowlink values. The one-argument
 * constructor sets index to the name, and lowlink starts at -1.
 */
package conflicts;

public class Node implements Comparable<Node> {
    final int name;   
    boolean visited = false;
    int lowlink = -1;
    int index = -1;
    public Node(int argName) {
        name = argName;
	index = argName;
    }
    public Node(int argName, int index) {
        name = argName;
	this.index = index;
    }
 
    
    @Override public int compareTo(Node argNode) {
	// Returns 0 only for the same object and -1 otherwise, whatever the two nodes hold.
	return argNode == this? 0: -1;
    }
}
