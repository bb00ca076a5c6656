package conflicts;

/**
 * All-pairs shortest distances over the nodes, found by their index. A node on a negative cycle
 * has a negative distance to itself. Distances are kept at or above -INF, so no sum overflows.
 */
public class FloydWarshall {
	private static final long INF = Long.MAX_VALUE/4;
	private final long[][] dist;
	public FloydWarshall(Node[] nodes, Edge[] edges){
		int n = nodes.length;
		dist = new long[n][n];
		for (int i=0; i<n; i++)
			for (int j=0; j<n; j++)
				dist[i][j] = (i==j)? 0 : INF;
		for (Edge e: edges)
			dist[e.from.index][e.to.index] = Math.min(dist[e.from.index][e.to.index], e.weight);
		for (int k=0; k<n; k++)
			for (int i=0; i<n; i++){
				if (dist[i][k] == INF)
					continue;
				for (int j=0; j<n; j++){
					if (dist[k][j] == INF)
						continue;
					long d = Math.max(dist[i][k] + dist[k][j], -INF);
					if (d < dist[i][j])
						dist[i][j] = d;
				}
			}
	}
	public long getShortestDistance(Node a, Node b){
		return dist[a.index][b.index];
	}
}
