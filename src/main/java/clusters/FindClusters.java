/*
 * Reads clusters of mappings from args[0], merges their distinct mappings and finds new clusters
 * with two sweeps. The first sweep groups mappings whose [fst, snd] intervals share a point. The
 * second sweep splits each group into sets whose [ranMin, ranMax] ranges share a value. Duplicate
 * and contained clusters are dropped. The file is then reread as the input's own clusters, and
 * five reports compare the two cluster lists using 1-based positions in their sorted order.
 */
package clusters;

import conflicts.Mapping;
import conflicts.Mappings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class FindClusters {
	final static int readLen = 36;
	/**
	 * maxLen and minLen bound the inner distance snd - fst - 1 through ranMin and ranMax.
	 */
	final static int maxLen = 169;
	final static int minLen = 103;
	
	public static void main(String[] args) {
		Mappings mappings = new Mappings();
		Vector<Mappings> mPos = new Vector<Mappings>();
		Vector<Mappings> allClusters = new Vector<Mappings>();
		
		File file = new File(args[0]);
		try {
			String line = null;
			BufferedReader br;
			br = new BufferedReader(new FileReader(file));
			while ((line = br.readLine()) != null) {
				Mappings oldCluster = new Mappings(line);
				for (Mapping mapping : oldCluster) {
					if (!mappings.contains(mapping))
						mappings.add(mapping);
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	
		// leftMostRight always holds the member of mPosI with the smallest snd. firstElement
		// throws if the input holds no mapping.
		Collections.sort(mappings, new CompareMappingsLeft<Object>());
		Mappings mPosI = new Mappings();
		Mapping leftMostRight = mappings.firstElement();
		for (Mapping m : mappings) {
			// When m starts after the earliest-ending member, the current set is recorded. Members
			// are then dropped, smallest snd first, until the rest reach m or none remain.
			if (m.fst > leftMostRight.snd) {
				mPos.add(mPosI);
				while (!mPosI.isEmpty() && m.fst > leftMostRight.snd) {
					Mappings mPosINew = new Mappings();
					Mapping leftMostRightNew = null;
					for (Mapping mapping : mPosI) {
						// Identity comparison removes only the chosen member, and the new smallest
						// snd is found in the same pass.
						if (mapping == leftMostRight)
							continue;
						mPosINew.add(mapping);
						if (leftMostRightNew == null || mapping.snd < leftMostRightNew.snd)
							leftMostRightNew = mapping;
					}
					mPosI = mPosINew;
					leftMostRight = leftMostRightNew;
				}
			}

			mPosI.add(m);
			if (leftMostRight == null || m.snd < leftMostRight.snd)
				leftMostRight = m;
		}
		mPos.add(mPosI);
		
		// The comparator built with maxLen sorts by ranMin, so the same sweep as above yields sets
		// whose ranges share a common value.
		for (Mappings ms : mPos) {
			mPosI = ms;
			Mappings cluster = new Mappings();
			Collections.sort(mPosI, new CompareMappingsRanMin<Object>(maxLen));
			leftMostRight = mPosI.firstElement();
			for (Mapping m : mPosI) {
				if (ranMin(m) > ranMax(leftMostRight)) {
					allClusters.add(cluster);
					while (cluster.size() > 0 && ranMin(m) > ranMax(leftMostRight)) {
						Mappings clusterNew = new Mappings();
						Mapping leftMostRightNew = null;
						for (Mapping mapping : cluster) {
							if (mapping == leftMostRight)
								continue;
							clusterNew.add(mapping);
							if (leftMostRightNew == null || ranMax(mapping) < ranMax(leftMostRightNew))
								leftMostRightNew = mapping;
						}
						cluster = clusterNew;
						leftMostRight = leftMostRightNew;
					}
				}
				cluster.add(m);
				if (leftMostRight == null || ranMax(m) < ranMax(leftMostRight))
					leftMostRight = m;
			}
			allClusters.add(cluster);
		}
		
		// Different groups can yield equal clusters, and Vector.contains keeps the first of each.
		Vector<Mappings> allClustersNoDups = new Vector<Mappings>();
		for (Mappings cluster : allClusters) {
			if (!allClustersNoDups.contains(cluster))
				allClustersNoDups.add(cluster);
		}

		Vector<Mappings> allMaxClusters = new Vector<Mappings>();
		// A cluster is kept only if no other distinct cluster contains all its members. Kept
		// clusters are sorted by id, like the input clusters read below.
		for (Mappings cluster1 : allClustersNoDups) {
			boolean isSubCluster = false;
			for (Mappings cluster2 : allClustersNoDups) {
				if (!cluster1.equals(cluster2) && cluster2.containsAll(cluster1)) {
					isSubCluster = true;
					break;
				}
			}
			if (!isSubCluster) {
				Collections.sort(cluster1, new CompareMappingsID<Object>());
				allMaxClusters.add(cluster1);
			}
		}
		Collections.sort(allMaxClusters);
		
		Vector<Mappings> theirClusters = new Vector<Mappings>();
		try {
			String line = null;
			BufferedReader br;
			br = new BufferedReader(new FileReader(file));
			while ((line = br.readLine()) != null) {
				Mappings oldCluster = new Mappings(line);
				Collections.sort(oldCluster, new CompareMappingsID<Object>());
				theirClusters.add(oldCluster);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		Collections.sort(theirClusters);
		
System.out.println("our clusters that are subsets of their clusters");
		int ourNo = 0;
		for (Mappings cluster1 : allMaxClusters) {
			++ourNo;
			int theirNo = 0;
			for (Mappings cluster2 : theirClusters) {
				++theirNo;
				// Prints our and their index when every mapping of ours is in theirs but not the
				// reverse.
				if (cluster2.containsAll(cluster1) && !cluster1.containsAll(cluster2))
					System.out.println(ourNo + " " + theirNo);
			}
		}

System.out.println("their clusters that intersect our clusters");
		int theirNo = 0;
		for (Mappings cluster1 : theirClusters) {
			++theirNo;
			int ourNo0 = 0;
			for (Mappings cluster2 : allMaxClusters) {
				++ourNo0;
				// Reports pairs where neither cluster contains the other yet they share at least
				// one mapping.
				if (!cluster1.containsAll(cluster2) && !cluster2.containsAll(cluster1))
					if (!Collections.disjoint(cluster1, cluster2))
						System.out.println(theirNo + " " + ourNo0);
			}
		}

System.out.println("their clusters that intersect our clusters but are no subsets of any of our clusters");
		int theirNo0 = 0;
		for (Mappings cluster1 : theirClusters) {
			++theirNo0;
			boolean intersect = false;
			boolean subset = false;
			for (Mappings cluster2 : allMaxClusters) {
				// Once one of ours contains this cluster, the loop stops and the cluster is not
				// printed, even if an earlier one set intersect.
				if (cluster2.containsAll(cluster1)) {
					subset = true;
					break;
				}
				if (!cluster1.containsAll(cluster2) && !cluster2.containsAll(cluster1))
					if (!Collections.disjoint(cluster1, cluster2))
						intersect = true;
			}
			if (!subset && intersect)
				System.out.println(theirNo0);
		}
		
		// c counts input clusters strictly contained in at least one of ours, each counted once
		// through the labelled continue.
		int c = 0;
		nextTheirCluster: for (Mappings cluster1 : theirClusters) {
			for (Mappings cluster2 : allMaxClusters)
				if (cluster2.containsAll(cluster1) && !cluster1.containsAll(cluster2)) {
					++c;
					continue nextTheirCluster;
				}
		}
System.out.println("their clusters that are subsets of our clusters");		
System.out.println("(" + c + ")");
		int theirNo1 = 0;
		for (Mappings cluster1 : theirClusters) {
			++theirNo1;
			int ourNo1 = 0;
			for (Mappings cluster2 : allMaxClusters) {
				++ourNo1;
				if (cluster2.containsAll(cluster1) && !cluster1.containsAll(cluster2))
					System.out.println(theirNo1 + " " + ourNo1);
			}
		}
		
System.out.println("their clusters that do not overlap with any of ours");
		int theirNo2 = 0;
		for (Mappings cluster1 : theirClusters) {
			++theirNo2;
			boolean overlap = false;
			for (Mappings cluster2 : allMaxClusters) {
				if (!Collections.disjoint(cluster1, cluster2)) {
					overlap = true;
				}
			}
			if (!overlap)
				System.out.println(cluster1.toString());
		}
	}

	/**
	 * For fst 100 and snd 300: 300 - 100 - 1 - 169 = 30. ranMax gives 199 - 103 = 96, so the range
	 * is [30, 96].
	 */
	static int ranMin(Mapping m) {
		return m.snd - m.fst - 1 - maxLen;
	}

	static int ranMax(Mapping m) {
		return m.snd - m.fst - 1 - minLen;
	}
}
