/*
 * Finds conflicts among clusters read from a file with one cluster per line. Each unordered pair
 * of kept clusters is tested in both directions by the five-argument findConfl. That method asks
 * countCi for a minimal subset of one cluster's mappings that checkCompatibility rejects against
 * the other cluster, and it stores that subset's lowest quality in a shared score matrix. main
 * then reports triples of clusters that conflict pairwise. When a fifth argument is given, it also
 * reports paired reads from a tab-separated file that are incompatible with two mutually
 * conflicting clusters. The Trapezoid-based countCi, Xconflict, filter and weirdCase test
 * conflicts on a boolean array of offsets instead of a coverage array.
 */
package conflicts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SearchConflicts {

	/**
	 * Expects args[0] as the cluster file, args[1] as minLen, args[2] as maxLen, args[3] as the
	 * minimum cluster size and, optionally, args[4] as a concordant mapping file; with fewer than
	 * four arguments the parsing throws before the try block, so that exception is not caught
	 * below.
	 */
	public static void main(String[] args) {
		
		int minLen = Integer.parseInt(args[1]);
		int maxLen = Integer.parseInt(args[2]);
		int minClusterSize = Integer.parseInt(args[3]);
		
		for (String arg : args)
			System.out.println(arg);

		// Keyed by cluster index, it holds a cluster's l and r once some findConfl call finds
		// conflicting subsets for it; a later put for the same index replaces the pair.
		HashMap<Integer, Pair<Integer, Integer>> confClusterCoordinates = new HashMap<Integer, Pair<Integer, Integer>>();
		
		Mappings concordants = null;
		int lc = 0;
		int clusterCount = 0;
		String line2 = null;
		double[][] minScoreMatrixCon = null;
		int[][] mcsNumberMatrixCon = null;
		int[][] maxCIMatrixCon = null;
		int concGenomeLength = 0;
		int[][] concCoverage = null;
		
		Vector<Cluster> clusters = new Vector<Cluster>();
		
		try {

			File file = new File(args[0]);
			BufferedReader br1 = new BufferedReader(new FileReader(file));

			// read clusters
			BufferedReader br2 = null;
			int pos1 = 0;
			String line1;
			while ((line1 = br1.readLine()) != null) {
				// pos1 counts only kept clusters, so each Cluster is built with the index it will
				// have in clusters if it passes the size filter; a rejected cluster's index is
				// reused by the next line.
				Cluster cluster2 = new Cluster(line1, pos1, maxLen, minLen);
				if (cluster2.size() >= minClusterSize) {
					pos1++;
					
					// A kept cluster needs r - l - ranMin - 1 of at least 1; e.g. l=10, r=20,
					// ranMin=9 gives 0, so the index, the raw line and the three values are
					// printed and the program exits with status 1.
					if (cluster2.trapezoid.r - cluster2.trapezoid.l -
							cluster2.trapezoid.ranMin - 1 < 1) {

						System.out.println(">" + pos1);
						System.out.println(">" + line1);
						System.out.println(">" + cluster2.trapezoid.r + " " + cluster2.trapezoid.l + " " + cluster2.trapezoid.ranMin);
					
						System.exit(1);
					}
					
					clusters.add(cluster2);
				}
			}
			br1.close();
			
			System.out.println("Clusters read.");
			
			clusterCount = clusters.size();
			
			// minScoreMatrix[a][b] holds the score for mappings of cluster a conflicting with
			// cluster b, and 0.0 means no conflict was recorded; the clique and concordant tests
			// below read it that way, and the diagonal stays 0.0.
			double[][] minScoreMatrix = new double[clusterCount][clusterCount];
			int[] lengths = new int[clusterCount];
			int[] mappings = new int[clusterCount];
			pos1 = 0;
			for(Cluster cluster1 : clusters)
			{
				// Prints roughly every hundredth step: with 300 clusters pos1*100 % 300 is 0 for
				// pos1 = 0, 3, 6, …, while with 7 clusters only pos1 = 0 qualifies because 100 is
				// not divisible by 7.
				if (pos1 * 100 % clusters.size() == 0)
					System.out.print("\nchecking cluster " + cluster1.id + " of " + clusters.size());

				lengths[pos1] = cluster1.trapezoid.ranMin;
				mappings[pos1] = cluster1.mappings.size();
				
				int pos2 = 0;
				for (Cluster cluster2 : clusters)
				{
					// Each unordered pair is visited once and tested both ways, so the first call
					// fills [pos2][pos1] and the second fills [pos1][pos2].
					if (pos2 > pos1) {
						int conflCount = 0;
						
						conflCount = findConfl(pos1, cluster1, pos2, cluster2, minScoreMatrix);
						
						if (conflCount > 0)
							confClusterCoordinates.put(pos2, new Pair<Integer, Integer>(
								cluster2.trapezoid.l, cluster2.trapezoid.r));

						conflCount = findConfl(pos2, cluster2, pos1, cluster1, minScoreMatrix);
						
						if (conflCount > 0)
							confClusterCoordinates.put(pos1, new Pair<Integer, Integer>(
								cluster1.trapezoid.l, cluster1.trapezoid.r));
					}
					pos2++;
				}
				
				pos1++;
			}
			System.out.println("\nConflicts determined.");
			
			Vector<Integer> confClust = new Vector<Integer>();
			
			System.out.println("*** cliques of three");
			int c = 0;
			for (int i = 0; i < clusterCount; i++) {
				int n = 0;
				for (int j = i + 1; j < clusterCount; j++) {
					for (int k = j + 1; k < clusterCount; k++) {
						// A triple i<j<k counts when every pair of it has a non-zero score in at
						// least one direction; each triple is visited once and the loops are cubic
						// in the cluster count.
						if ((minScoreMatrix[i][j] != 0.0 || minScoreMatrix[j][i] != 0.0) &&
								(minScoreMatrix[i][k] != 0.0 || minScoreMatrix[k][i] != 0.0) &&
								(minScoreMatrix[j][k] != 0.0 || minScoreMatrix[k][j] != 0.0)) {
							
							System.out.println("clique: " + i + " " + j + " " + k);
							n++;
							c++;
							
							// confClust keeps each cluster index once, in the order it was first
							// met; Vector.contains is a linear scan.
							if (!confClust.contains(i))
								confClust.add(i);
	
							if (!confClust.contains(j))
								confClust.add(j);
	
							if (!confClust.contains(k))
								confClust.add(k);
						}
					}
				}
			}
			System.out.println("\n*** confl. cliques: " + c);
			System.out.println("*** conflicting clusters (cluster length size): " + confClust.size());
			Vector<Mapping> confMappings = new Vector<Mapping>();
			for (Integer i : confClust) {
				System.out.println("@1 " + i + " " + lengths[i] + " " + mappings[i]);
				// The union of mappings of all clique clusters; duplicates are found through
				// contains, which compares with equals.
				for(Mapping m : clusters.get(i).mappings)
					if (!confMappings.contains(m))
						confMappings.add(m);
			}
			System.out.println("*** conflicting mappings: " + confMappings.size());
			
			if (args.length > 4) {
				System.out.println("*** conflicting cliques of conc + disc1 + disc2 (disc1.length disc1.size disc2.length disc2.size)...");
				
				// reads maps a read name to its first mate's position; the entry is removed when
				// the second mate arrives, so a third line with the same name starts a new pair.
				HashMap<String, Integer> reads = new HashMap<String, Integer>();
				
				Vector<Mapping> confConc = new Vector<Mapping>();
				Vector<Integer> confClustConc = new Vector<Integer>();
				
				pos1 = 0;
				file = new File(args[4]);
				br1 = new BufferedReader(new FileReader(file));
				c = 0;
				System.out.println("checking concordant data:");
				while ((line1 = br1.readLine()) != null)
				{
					Mapping mapping = null;
					// Columns used are 0 (read name, cut at its first '/'), 2 (position), 8
					// (quality) and 13 (read length); a name without '/' makes substring throw,
					// and the outer catch turns that into a stack trace and exit status 1.
					String[] cols = line1.split("\t");
					Integer pos = Integer.parseInt(cols[2]);
					
					String id = cols[0].substring(0, cols[0].indexOf('/'));
					
					// if read is paired
					if (reads.containsKey(id))
					{
						// Quality and read length come from the second mate's line only.
						Double q = Double.parseDouble(cols[8]);
						int p1 = reads.get(id);
						int p2 = Integer.parseInt(cols[2]);
						int readlen = Integer.parseInt(cols[13]);
						
						// Pairs whose span exceeds maxLen or whose quality is not positive are
						// skipped; e.g. mates at 100 and 400 with readlen 50 span 350.
						if (Math.abs(p2 - p1) + readlen <= maxLen)
							if (q > 0.0) {
								// The mapping runs from the left mate's end to the right mate's
								// start; for mates at 400 and 100 with readlen 50 it is built from
								// 150 and 400.
								if (p1 < p2)
									mapping = new Mapping(p1 + readlen, p2, id, q, readlen);
								else
									mapping = new Mapping(p2 + readlen, p1, id, q, readlen);
								for (int j = 0; j < clusterCount; j++) {
									Cluster cj = clusters.get(j);
									// Only clusters whose ll..rr range overlaps the mapping,
									// widened by readLen on each side, are tested, and only pairs
									// j<k that already conflict in minScoreMatrix.
									if (cj.trapezoid.rr > mapping.fst - mapping.readLen && cj.trapezoid.ll < mapping.snd + mapping.readLen)
										for (int k = j + 1; k < clusterCount; k++) {
											Cluster ck = clusters.get(k);
											if (ck.trapezoid.rr > mapping.fst - mapping.readLen && ck.trapezoid.ll < mapping.snd + mapping.readLen)
												if (minScoreMatrix[j][k] != 0.0 || minScoreMatrix[k][j] != 0.0) {
													Vector<Mapping> ms = new Vector<Mapping>();
													ms.add(mapping);
													
													// The single mapping is checked against each cluster
													// on its own, and the triple counts only if it is
													// incompatible with both; c counts triples, so one
													// mapping can add several.
													boolean confJ = !checkCompatibility(ms, cj, minLen, 0);
													boolean confK = !checkCompatibility(ms, ck, minLen, 0);

													if (confJ && confK) {
														c++;
														if (!confConc.contains(mapping))
															confConc.add(mapping);
														
														if (!confClustConc.contains(j))
															confClustConc.add(j);
														
														if (!confClustConc.contains(k))
															confClustConc.add(k);
													}
												}
										}
								}
							}
						
						reads.remove(id);
					} else
						reads.put(id, pos);
				}
				br1.close();
				System.out.println("\n*** conflicting cliques of conc + disc + disc: " + c);
				System.out.println("*** conflicting concordant mappings: " + confConc.size());
				System.out.println("*** conflicting clusters wrt. concordant mappings (cluster length size): " + confClustConc.size());
				// Clusters hit by concordant pairs are merged into confClust, so the total printed
				// next covers both sources.
				for (Integer i : confClustConc) {
					System.out.println("@2 " + i + " " + lengths[i] + " " + mappings[i]);
					if (!confClust.contains(i))
						confClust.add(i);
				}
				System.out.println("*** conflicting clusters in total: " + confClust.size());
				Vector<Mapping> confMappingsConc = new Vector<Mapping>();
				// Mappings of these clusters go into confMappingsConc and also into confMappings,
				// so the last total is the union over clique and concordant clusters.
				for (Integer i : confClustConc) {
					System.out.println("@3 " + i + " " + lengths[i] + " " + mappings[i]);
					for(Mapping m : clusters.get(i).mappings) {
						if (!confMappingsConc.contains(m))
							confMappingsConc.add(m);
						if (!confMappings.contains(m))
							confMappings.add(m);
					}
				}
				System.out.println("*** conflicting disc. mappings in these clusters: " + confMappingsConc.size());
				System.out.println("*** conflicting disc. mappings in total: " + confMappings.size());
			}
		}
		catch (Exception e) {
			// Any exception raised while reading or parsing inside the try ends the run with a
			// stack trace and exit status 1.
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Like the five-argument overload, but it delegates to SplitMixed.countCi with maxDepth -1. It
	 * also stores at [pos2][pos1] the number of subsets and the smallest per-subset maximum ci,
	 * using 0 and Integer.MAX_VALUE when none are found. In addition, it adds each mapping's ci
	 * into allCIs across calls, so an id that appears in two subsets has its ci added twice.
	 */
	private static int findConfl(int pos1, Cluster cluster1, int pos2, Cluster cluster2, double[][] minScoreMatrix,
			int[][] mcsNumberMatrix, int[][] maxCIMatrix, HashMap<String, Integer> allCIs) {
		Vector<Mappings> conflSubs = new Vector<Mappings>();
		HashMap<String, Integer> ci = new HashMap<String, Integer>();
		SplitMixed.countCi(cluster2.mappings, cluster1, -1, -1, ci, conflSubs, -1, "bs");
		Double maxScore = 0.0;
		int minCI = Integer.MAX_VALUE;
		// Per subset, the lowest quality and the highest ci are taken; the results keep the
		// highest of those lowest qualities and the lowest of those highest counts. E.g. subsets
		// with qualities {5,9} and {7,8} give a score of 7.
		for(Mappings ms : conflSubs) {
			Double min = Double.MAX_VALUE;
			int maxCI = 0;
			for(Mapping m : ms) {
				if (m.quality < min)
					min = m.quality;
				if (ci.get(m.id) > maxCI)
					maxCI = ci.get(m.id);
				
				int oldCI = 0;
				if (allCIs.containsKey(m.id)) {
					oldCI = allCIs.remove(m.id);
				}
				
				allCIs.put(m.id, oldCI + ci.get(m.id));
			}
			
			if (min > maxScore)
				maxScore = min;
			
			if (maxCI < minCI)
				minCI = maxCI;
		}
		minScoreMatrix[pos2][pos1] = conflSubs.size() > 0 ? maxScore : 0.0;
		maxCIMatrix[pos2][pos1] = conflSubs.size() > 0 ? minCI : Integer.MAX_VALUE;
		mcsNumberMatrix[pos2][pos1] = conflSubs.size();
		return conflSubs.size();
	}

	/**
	 * Scores how cluster2's mappings conflict with cluster1 and writes the score to
	 * minScoreMatrix[pos2][pos1]; the local countCi adds at one subset at most, so the return
	 * value is 0 or 1. For example, a subset with qualities 12 and 30 gives 12.
	 */
	private static int findConfl(int pos1, Cluster cluster1, int pos2, Cluster cluster2, double[][] minScoreMatrix) {
		Vector<Mappings> conflSubs = new Vector<Mappings>();
		HashMap<String, Integer> ci = new HashMap<String, Integer>();
		countCi(cluster2.mappings, cluster1, -1, -1, ci, conflSubs, 0, "bs");
		Double maxScore = 0.0;
		int minCI = Integer.MAX_VALUE;
		for(Mappings ms : conflSubs) {
			Double min = Double.MAX_VALUE;
			int maxCI = 0;
			for(Mapping m : ms) {
				if (m.quality < min)
					min = m.quality;
				
				if (ci.get(m.id) > maxCI)
					maxCI = ci.get(m.id);
				int i = 0;
			}
			
			if (min > maxScore)
				maxScore = min;
			
			if (maxCI < minCI)
				minCI = maxCI;
		}
		minScoreMatrix[pos2][pos1] = conflSubs.size() > 0 ? maxScore : 0.0;
		return conflSubs.size();
	}

	// collects a minimal subset of ms that is incompatible with cluster c
	public static void countCi(Vector<Mapping> ms,
			Cluster c,
			int minLenMix,
			int maxLenMix,
			Map<String, Integer> ci,
			Vector<Mappings> conflSubs,
			int maxDepth, String s) {
		
		// ms2 grows one mapping at a time, in the order of ms, until the prefix is incompatible
		// with c; adding mappings only adds coverage, so this is the shortest incompatible prefix,
		// and if all of ms is compatible nothing is recorded.
		Vector<Mapping> ms2 = new Vector<Mapping>();
		boolean conf = false;
		for (Mapping m : ms) {
			ms2.add(m);
			conf = !checkCompatibility(ms2, c, minLenMix, maxLenMix);
			if (conf)
				break;
		}
		
		if (!conf)
			return;

		
		Mappings ms3 = new Mappings();
		ms3.addAll(ms2);
		
		// Each prefix mapping is removed in turn and put back at its old index only if the rest
		// became compatible, so ms3 stays incompatible. Removing mappings can only turn
		// incompatible into compatible, so every mapping left is needed. E.g. for [a,b,c] where b
		// alone leaves no free run of ranMin: a is dropped, b is put back and c is dropped,
		// leaving [b].
		for (Mapping m_skip : ms2) {
			int pos = ms3.indexOf(m_skip);
			
			ms3.remove(m_skip);
			
			if (checkCompatibility(ms3, c, minLenMix, maxLenMix))
				ms3.add(pos, m_skip);
		}
		
		// ci counts, per mapping id, how many recorded subsets contain that id, and it is raised
		// only when contains finds ms3 new to conflSubs.
		if (!conflSubs.contains(ms3))
		{
			conflSubs.add(ms3);
			for (Mapping m : ms3) {
				Integer oldCi = ci.remove(m.id);
				if (oldCi == null)
					oldCi = 0;
				
				ci.put(m.id, oldCi + 1);
			}
		} else
			return;
	}
	
	/**
	 * Marks covM over positions ll..rr-1 covered by any mapping, each spanning fst-readLen+1 to
	 * snd+readLen-1, then finds the longest uncovered run strictly between l and r. The list is
	 * compatible only if that run is at least ranMin. This assumes ll <= l+1 and r-1 < rr;
	 * otherwise the scan indexes outside covM.
	 */
	public static boolean checkCompatibility(Vector<Mapping> ms,
			Cluster c, int minLenMix, int maxLenMix) {
		
		int ll = c.trapezoid.ll;
		int rr = c.trapezoid.rr;
		
		boolean[] covM = new boolean[rr - ll];
		Arrays.fill(covM, false);
		
		for (Mapping mms : ms) {
			for (int i = mms.fst - mms.readLen + 1; i < mms.snd + mms.readLen; i++) {
				int p = i - ll;
				if (p >= 0 && p < covM.length) {
					covM[p] = true;
				}
			}
		}
		int cMaxRun = 0;
		int currRun = 0;

		// E.g. ll=5, l=10, r=20, ranMin=3 and one mapping covering 13..17: positions 11..19 are
		// scanned, and the free runs 11..12 and 18..19 have length 2 < 3, so the result is false.
		for (int i = c.trapezoid.l - ll + 1; i < c.trapezoid.r - ll; i++) {
			if (covM[i]) {
				// A covered position closes the current run; a run still open at r is taken after
				// the loop.
				cMaxRun = Math.max(cMaxRun, currRun);
				currRun = 0;
			} else
				currRun++;
		}

		cMaxRun = Math.max(cMaxRun, currRun);			
		
		if (cMaxRun < c.trapezoid.ranMin)
			return false;

		return true;
	}
	
	/**
	 * Index i stands for offset i from t.l, with r - l - ranMin + 1 offsets. Each mapping clears
	 * [fst-readLen+1-l-ranMin, fst-l] and [snd-l-ranMin, snd+readLen-1-l], clipped to the array,
	 * and the method returns true once no offset is left. E.g. l=0, r=10, ranMin=3 gives 8
	 * offsets; fst=5, snd=8, readLen=4 clears 0..5 and 5..7, so the result is true.
	 */
	public static boolean Xconflict(Trapezoid t, Mappings ms) {
		
		int maxNumberPos = t.r - t.l - t.ranMin + 1;
		int numberPos = maxNumberPos;
		boolean[] available = new boolean[maxNumberPos];
		for (int i = 0; i < maxNumberPos; i++)
			available[i] = true;
		
		for (Mapping m : ms) {
			int from = 
				Math.max(m.fst - m.readLen + 1 - t.l - t.ranMin, 0);
			int to = 
				Math.min(m.fst - t.l, maxNumberPos - 1);
			for (int i = from; i <= to; i++) {
				if (available[i]) {
					available[i] = false;
					if (--numberPos <= 0)
						return true;
				}
			}
				
			from = 
				Math.max(m.snd - t.l - t.ranMin, 0);
			to = 
				Math.min(m.snd + m.readLen - 1 - t.l, maxNumberPos - 1);

			for (int i = from; i <= to; i++) {
				if (available[i]) {
					available[i] = false;
					if (--numberPos <= 0)
						return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Records a minimal set of mappings that clears every one of the r - l - ranMin offsets. It
	 * then recurses on ms minus each member of that set, so sets avoiding that member are found
	 * too. Depth is bounded by ms.size(), but the number of calls can grow exponentially, and the
	 * recursion runs even if the set was already recorded.
	 */
	public static void countCi(Trapezoid t, Mappings ms, Map<String, Integer> ci, Vector<Mappings> conflSubs) {
		
		// When this prints, the array size below is zero or negative, and a negative size throws
		// NegativeArraySizeException.
		if (t.r - t.l - 1 < t.ranMin)
			System.out.println(t.r + " " + t.l + " " + t.ranMin);
		
		int maxNumberPos = t.r - t.l - 1 - t.ranMin + 1;
		boolean[] available;
		Vector<Mapping> ms2 = new Vector<Mapping>();
		available = new boolean[maxNumberPos];
		for (int i = 0; i < maxNumberPos; i++)
			available[i] = true;
		
		int numberPos = maxNumberPos;
		
		for (Mapping m : ms) {
			ms2.add(m);
			
			numberPos = filter(available, numberPos, m, t);
			if (numberPos <= 0)
				break;
		}
		if (numberPos > 0)
			return;

		Mappings ms3 = new Mappings();
		for (Mapping m : ms2) {
			ms3.add(m);
		}
		
		for (Mapping m_skip : ms2) {
		
			// filter mutates available, so the offsets are rebuilt from scratch for every
			// candidate; a mapping is dropped for good when the others in ms3 still clear every
			// offset.
			available = new boolean[maxNumberPos];
			for (int i = 0; i < maxNumberPos; i++)
				available[i] = true;
			numberPos = maxNumberPos;
			
			for (Mapping m : ms3) {
				if (m != m_skip)
					numberPos = filter(available, numberPos, m, t);
				if (numberPos <= 0)
					break;
			}
			
			if (numberPos <= 0)
				ms3.remove(m_skip);
		}
		if (!conflSubs.contains(ms3))
		{
			conflSubs.add(ms3);
			for (Mapping m : ms3) {
				Integer oldCi = ci.remove(m.id);
				if (oldCi == null)
					oldCi = 0;
				
				ci.put(m.id, oldCi + 1);
			}
		}
		
		// m_skip is compared by reference, and ms3 is drawn from ms, so each recursive call gets a
		// strictly shorter list.
		for (Mapping m_skip : ms3) {
			Mappings ms4 = new Mappings();
			for(Mapping m : ms)
				if (m != m_skip)
					ms4.add(m);
			
			countCi(t, ms4, ci, conflSubs);
		}	
	}
	
	/**
	 * Applies one mapping with the Xconflict ranges, decrementing numberPos for each offset newly
	 * cleared and returning early at 0; the caller must pass the count that matches available,
	 * since it is not recounted.
	 */
	private static int filter(boolean[] available, int numberPos,
			Mapping m, Trapezoid t) {
		
		int maxNumberPos = available.length;
		int from = 
			Math.max(m.fst - m.readLen + 1 - t.l - t.ranMin, 0);
		int to = 
			Math.min(m.fst - t.l, maxNumberPos - 1);
		for (int i = from; i <= to; i++) {
			if (available[i]) {
				available[i] = false;
				if (--numberPos <= 0)
					return numberPos;
			}
		}
			
		from = 
			Math.max(m.snd - t.l - t.ranMin, 0);
		to = 
			Math.min(m.snd + m.readLen - 1 - t.l, maxNumberPos - 1);

		for (int i = from; i <= to; i++) {
			if (available[i]) {
				available[i] = false;
				if (--numberPos <= 0)
					return numberPos;
			}
		}
		
		return numberPos;
	}
	
	/**
	 * Clears offsets as Xconflict does, but uses the readLen argument for every mapping, and
	 * returns false if all offsets are cleared. Otherwise l becomes the largest fst - t.l (at
	 * least 0) and r the smallest snd - t.l. Any free offset strictly between them gives false.
	 * With an empty ms, l=0 and r=Integer.MAX_VALUE, so any free offset above 0 gives false.
	 */
	public static boolean weirdCase(Trapezoid t, Mappings ms, int readLen) {
		int maxNumberPos = t.r - t.l - t.ranMin  + 1;
		
		int numberPos = maxNumberPos;
		
		boolean[] available = new boolean[maxNumberPos];
		for (int i = 0; i < maxNumberPos; i++)
			available[i] = true;
		
		int l = 0;
		int r = Integer.MAX_VALUE;

		for (Mapping m : ms) {
			int from = Math.max(m.fst - readLen + 1 - t.l - t.ranMin, 0);
			int to = Math.min(m.fst - t.l, maxNumberPos - 1);

			for (int i = from; i <= to; i++) {
				if (available[i]) {
					available[i] = false;
					if (--numberPos <= 0)
						return false;
				}
			}
			
			if (m.fst - t.l > l)
				l = m.fst - t.l;
			
			from = Math.max(m.snd - t.l - t.ranMin, 0);
			to = Math.min(m.snd + readLen - 1 - t.l, maxNumberPos - 1);

			for (int i = from; i <= to; i++) {
				if (available[i]) {
					available[i] = false;
					if (--numberPos <= 0)
						return false;
				}
			}
			
			if (m.snd - t.l < r)
				r = m.snd - t.l;
		}
		
		for (int i = 0; i < available.length; i++) {
			if (available[i] && i > l && i < r) {
				return false;
			}
		}
		
		return true;
	}
}
