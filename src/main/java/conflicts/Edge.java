package conflicts;

/**
 * A directed edge from one node to another with a weight.
 */
public class Edge {
	final Node from;
	final Node to;
	final int weight;
	public Edge(Node from, Node to, int weight){
		this.from = from;
		this.to = to;
		this.weight = weight;
	}
}
