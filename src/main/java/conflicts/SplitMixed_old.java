/*
 * Splits mixed groups of paired-read mappings into clusters that each have a single location,
 * using static helpers that share no state except the vectors passed between them. readMappings
 * pairs the two reads of each id from a tab-separated file and sorts the pairs by span length into
 * concordant mappings and deletion candidates. composeComponents ties each candidate to the one
 * cluster it overlaps and grades it with the checkCompatibility codes 'n', 'b', 's' or '?'.
 * countCi and supportNormalDeletions then look for the largest subset of mappings that the cluster
 * still accepts. findMax2Chromosomes is a timed backtracking search that places mappings into two
 * categories of clusters, and output writes one tab-separated row per cluster with the annotation
 * labels that overlap it.
 */
package conflicts;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

//
// Split mixed clusters (possible deletions and/or duplications, including inter-chromosomal ones)
// into smaller (ideally bi-chromosomal) clusters with unique location
//

public class SplitMixed_old {	

	public static void main(String[] args) {
		throw new Error("Unresolved compilation problems: \n\tThe method readMappings(String, int, int, Mappings, Mappings, BufferedWriter) in the type SplitMixed is not applicable for the arguments (String, int, int, Mappings, Mappings)\n\tThe method readMappings(String, int, int, Mappings, Mappings, BufferedWriter) in the type SplitMixed is not applicable for the arguments (String, int, int, Mappings, Mappings)\n");
	}

	/**
	 * Handles one component. If it has supNormal mappings, it counts the component in the returned
	 * tally and splits those mappings by whether they appear in any minimal conflicting subset. It
	 * then tries every subset of the conflicting ones with Cluster.refine on a clone of the
	 * component's cluster and keeps the largest that passes, breaking size ties by the higher
	 * quality sum. With an empty supNormal the tally comes back unchanged.
	 */
	private static int supportNormalDeletions(int minins,int maxins, Component c, Vector<Mapping> conflictingSupNormalBlockTotal
			,Vector<Mapping> conflictingSupNormalBlock,Vector<Mapping> maxExplainBlock,Vector<Mapping> supNewNormalBlock,
			int supportedNormalDeletions) {
		
		if (!c.supNormal.isEmpty()) {		
			
			supportedNormalDeletions++;
			
			HashMap<String, Integer> ci = new HashMap<String, Integer>();
			Vector<Mappings> conflSubs = new Vector<Mappings>();															
			// maxDepth -1 leaves the recursion unbounded, and the code string "sb?" makes every
			// result except 'n' a conflict. So ci ends up keyed by the id of each mapping that
			// takes part in at least one minimal conflicting subset.
			SplitMixed.countCi(c.supNormal, c.cluster, minins, maxins, ci , conflSubs, -1,"sb?");

			// Mappings are split by id, not by reference: one whose id is in ci goes into both
			// conflicting vectors, and any other is accepted outright into both explained vectors.
			for (Mapping m:c.supNormal)
				if (ci.containsKey(m.id)) {
					conflictingSupNormalBlock.add(m);
					conflictingSupNormalBlockTotal.add(m);
				}else {
					maxExplainBlock.add(m);
					supNewNormalBlock.add(m);
				}
							
			Vector<Mapping> max = new Vector<Mapping>();
			// minSize is the size of the best subset found so far and maxQuality is its quality
			// sum; both stay 0, and max stays empty, until some subset refines.
			int minSize = 0, maxQuality = 0;
														
			Long time = System.currentTimeMillis();
			
			// Every non-empty subset of the n conflicting mappings is one bit mask. For n = 3 the
			// masks run from 7 ("111", all three) down to 1, so the full set is tried first.
			long indexSet = (long)(Math.pow(2, conflictingSupNormalBlock.size()) - 1);			
			for (long index = indexSet;index>0;index--) {
				
				// 1000*60*10 ms is a 10-minute budget, checked before every mask; the best subset
				// found so far is kept.
				if (System.currentTimeMillis() - time > 1000*60*10) {
					System.out.println("!!! Support not optimal!");
					break;
				}
				
				// A mask with fewer bits than the current best can never replace it. Masks of the
				// same size are still tried because they can win on quality.
				if (Long.bitCount(index)<minSize) continue;
				
				Vector<Mapping> mappingsToAdd = SplitMixed.getSubset(conflictingSupNormalBlock, index);
				
				// Each mask gets a fresh clone taken from c.cluster, and that clone is thrown away
				// after the test.
				Cluster c2 = c.cluster.clone();
				
				if (Cluster.refine(c2, mappingsToAdd, minins, maxins)) {

					int quality2 = 0;

					for (Mapping m:mappingsToAdd)
						quality2 += m.quality;

					// Because smaller masks were skipped, the else branch only sees a subset of
					// equal size, and that subset replaces the best one only with a strictly
					// higher quality sum. For example, of two 2-element subsets with sums 50 and
					// 70, the one with 70 is kept.
					if (mappingsToAdd.size() > minSize) {
						
						max = mappingsToAdd;
						maxQuality = quality2;
						minSize = mappingsToAdd.size();
						
						// Reaching the full size ends the search, since no larger subset exists.
						if (minSize == conflictingSupNormalBlock.size())
							break;
						
					} else if (quality2 > maxQuality) {
						
						max = mappingsToAdd;
						maxQuality = quality2;
						minSize = mappingsToAdd.size();
							
						if (minSize == conflictingSupNormalBlock.size())
							break;
						
					}
				}
			}					
												
			// If no mask refined, max is empty and nothing is added here.
			supNewNormalBlock.addAll(max);	
			maxExplainBlock.addAll(max);
			
			// Conflicting mappings left out of the best subset are moved to the component's
			// no-conflict block; they also stay in the conflicting vectors.
			if (conflictingSupNormalBlock.size() > max.size()) {
						
				Vector<Mapping> newNoConf = new Vector<Mapping>();
				newNoConf.addAll(conflictingSupNormalBlock);
				newNoConf.removeAll(max);
				c.noConfNormalBlock.addAll(newNoConf);
			}						
		}
		
		return supportedNormalDeletions;
	}
    	
	/**
	 * Builds one component per cluster in clusterSubset, then uses the mappings to drop components
	 * whose location is not unique. A mapping that overlaps two or more clusters removes the
	 * component of every one of them; normalClusters are counted only once a clusterSubset cluster
	 * matches. A mapping that overlaps exactly one cluster is attached to that cluster's
	 * component: concordant ones go into concordants, and deletion ones go into a block chosen by
	 * checkCompatibility. concordantMaps may be null; deletionMaps may not.
	 */
	private static Vector<Component> composeComponents(int minins,int maxins, Vector<Cluster> normalClusters,Vector<Cluster> 
			clusterSubset, Mappings deletionMaps, Mappings concordantMaps, Vector<Mapping> supNormalTotal
			,Vector<Mapping> confBlockNormalTotal, Vector<Mapping> noConfNormalBlockTotal) {
		
		Vector<Component> components = new Vector<Component>();
		
		for (Cluster c2:clusterSubset)
			components.add(new Component(c2));
		
		if (concordantMaps!= null)
			for (Mapping m1:concordantMaps) {

				Vector<Cluster> compatibleClusters = new Vector<Cluster>();

				for (Cluster cl:clusterSubset) {
					// Concordant mappings anchor only to bi-chromosomal clusters. A cluster is
					// kept unless the mapping lies wholly to its right or wholly to its left, with
					// each read extending the mapping's ends by readLen.
					if (cl.isBiChr && ((m1.fst - m1.readLen < cl.trapezoid.r || m1.fst < cl.trapezoid.rr) 
									&&  (cl.trapezoid.l < m1.snd + m1.readLen || cl.trapezoid.ll < m1.snd)))
							compatibleClusters.add(cl);
				}

				if (!compatibleClusters.isEmpty()) {

					// normalClusters are consulted only after a clusterSubset cluster has matched,
					// so a mapping that touches only normal clusters is ignored. The contains
					// check keeps a cluster from being counted twice.
					for (Cluster cl:normalClusters) {

						if (!((m1.fst - m1.readLen >= cl.trapezoid.r && m1.fst >= cl.trapezoid.rr) 
								|| (cl.trapezoid.l >= m1.snd + m1.readLen && cl.trapezoid.ll >= m1.snd))) {

							if (!compatibleClusters.contains(cl))
								compatibleClusters.add(cl);
						}
					}	    

				}

				if (!compatibleClusters.isEmpty()) {

					// Two or more candidate clusters mean the mapping has no unique location, so
					// the component built on each of them is removed.
					if (compatibleClusters.size() > 1) {

						Vector<Component> componentsToRemove = new Vector<Component>();

						for (Component component:components) {
							if (compatibleClusters.contains(component.cluster))
								componentsToRemove.add(component);
						}

						components.removeAll(componentsToRemove);

					} else  {

						// The single candidate is always a clusterSubset cluster. Its component
						// may already have been removed by an earlier mapping, in which case
						// component stays null and the mapping is dropped.
						Component component = null;

						for (Component component2:components) {

							if (compatibleClusters.contains(component2.cluster)) {
								component = component2;
								break;
							}
						}

						if (component != null) {


							// concordants is created on first use, so it stays null for components
							// without concordant mappings.
							if (component.concordants == null)
								component.concordants = new Vector<Mapping>();

							component.concordants.add(m1);

						}
					}
				}
			}    
			
		for (Mapping m:deletionMaps) {

			Vector<Cluster> compatibleClusters = new Vector<Cluster>();

			// Unlike concordant mappings, deletion mappings may anchor to any cluster in
			// clusterSubset, not only bi-chromosomal ones.
			for (Cluster cl:clusterSubset)
				if (!((m.fst - m.readLen >= cl.trapezoid.r && m.fst >= cl.trapezoid.rr) 
						|| (cl.trapezoid.l >= m.snd + m.readLen && cl.trapezoid.ll >= m.snd))) 
					compatibleClusters.add(cl);	


			if (!compatibleClusters.isEmpty()) {

				for (Cluster cl:normalClusters) 

					if (!((m.fst - m.readLen >= cl.trapezoid.r && m.fst >= cl.trapezoid.rr) 
							|| (cl.trapezoid.l >= m.snd + m.readLen && cl.trapezoid.ll >= m.snd))) {

						if (!compatibleClusters.contains(cl))
							compatibleClusters.add(cl);
					}
			}

			if (!compatibleClusters.isEmpty()) {

				if (compatibleClusters.size() > 1)  {

					Vector<Component> componentsToRemove = new Vector<Component>();

					for (Component component:components) {
						if (compatibleClusters.contains(component.cluster))
							componentsToRemove.add(component);
					}

					components.removeAll(componentsToRemove);

				} else {

					Cluster cl = compatibleClusters.firstElement();
					Component component = null;

					for (Component component2:components) {

						if (compatibleClusters.contains(component2.cluster)) {
							component = component2;
							break;
						}
					}

					if (component != null) {

						// Assign compatibility / conflict classes if component has unique location

						char compType = SplitMixed.checkCompatibility(m, cl, minins, maxins);

						// The code picks the block: 'n' goes to supNormal, 'b' and 's' both go to
						// confBlockNormal, and '?' or any other code goes to noConfNormalBlock.
						// Each choice is mirrored into the matching total vector.
						switch (compType) {
						case 'n':
							component.supNormal.add(m);
							supNormalTotal.add(m);
							break;
						case 'b':
							component.confBlockNormal.add(m);
							confBlockNormalTotal.add(m);
							break;
						case 's':
							component.confBlockNormal.add(m);
							confBlockNormalTotal.add(m);
							break;
						default:
							component.noConfNormalBlock.add(m);
							noConfNormalBlockTotal.add(m);
						}
					}
				}
			}	

		}
									
		boolean again = false;
		
		while (again) {

			for (Mapping m:deletionMaps) {

				again = false;

				Vector<Component> componentsToRemove = new Vector<Component>();

				for (Component component:components) {

					Vector<Mapping> allMappings = component.getAllMappings();

					if (!allMappings.contains(m)) {

						for (Mapping m2:allMappings) {

							if ((m.snd + m.readLen <= m2.fst && m.snd <= m2.fst - m2.readLen)
									|| (m.fst >= m2.snd + m2.readLen && m.fst - m.readLen >= m2.snd))
								continue;
							else {

								component.noConfNormalBlock.add(m);
								noConfNormalBlockTotal.add(m);
								again = true;

								for (Cluster cl:normalClusters)
									if (!((m.fst - m.readLen >= cl.trapezoid.r && m.fst >= cl.trapezoid.rr) 
											|| (cl.trapezoid.l >= m.snd + m.readLen && cl.trapezoid.ll >= m.snd))) {  
										componentsToRemove.add(component);
										break;
									}
								break;
							}
						}
					}				
				}		    	

				components.removeAll(componentsToRemove);
			}
		}
		
		// Reports on standard output how many input clusters there were and how many components
		// survived.
		System.out.println(">>> "+clusterSubset.size()+" unichromosomal non-overlapping clusters, "+components.size() + " proper components");
		
		return components;
	}

	/**
	 * Writes one 14-column tab-separated row for cluster c to b, then the cluster's mapping
	 * details to bDetail. The three annotation files are re-read in full on every call, and each
	 * row whose interval overlaps the cluster's l..r adds a comma-joined label. Any read or write
	 * error prints the stack trace and ends the process with status 1. A null b skips everything,
	 * including the details.
	 */
	public static void output(BufferedWriter b, BufferedWriter bDetail, Cluster c, String prefix, String genesFile, String dupsFile, String varsFile) {

		if (b == null) return;

		// minQuality starts at Integer.MAX_VALUE, so when the cluster has no mappings it keeps
		// that value and avgQuality becomes NaN (0/0 in double).
		double minQuality = Integer.MAX_VALUE;

		double avgQuality = 0;

		for (Mapping m:c.mappings) {
			minQuality = Math.min(minQuality, m.quality);
			avgQuality += m.quality;
		}

		avgQuality = avgQuality/c.mappings.size();

		String genes = "";
		if (genesFile!=null) {
			
			try {
				
				String line = null;
				File file = new File(genesFile);
				BufferedReader br = new BufferedReader(new FileReader(file));
				
				while ((line = br.readLine()) != null) {
					// Empty and comment lines are skipped.
					if (!line.isEmpty() && line.charAt(0) != '#') {
						String[] cols = line.split("\t");
						Integer l = Integer.parseInt(cols[0]);
						Integer r = Integer.parseInt(cols[1]);
						// Overlap is strict on both sides, so a gene ending exactly at trapezoid.l
						// is left out. Each hit adds column 3 followed by column 4 in parentheses.
						if (r > c.trapezoid.l && l < c.trapezoid.r)
							genes += cols[3] + "(" + cols[4] + "),"; 
					}
				}
				br.close(); 
			} catch (Exception e) {e.printStackTrace();System.exit(1);}
			
			// Drops the trailing comma left by the last label.
			if (genes.length()>0)
				genes = genes.substring(0, genes.length() - 1);
		}
		
		String dups = "";
		if (dupsFile!=null) {
			
			try {
				
				String line = null;
				File file = new File(dupsFile);
				BufferedReader br = new BufferedReader(new FileReader(file));
				
				while ((line = br.readLine()) != null) {
					if (!line.isEmpty() && line.charAt(0) != '#') {
						String[] cols = line.split("\t");
						// This file keeps its start and end in columns 1 and 2 and its label in
						// the last column.
						Integer l = Integer.parseInt(cols[1]);
						Integer r = Integer.parseInt(cols[2]);
						if (r > c.trapezoid.l && l < c.trapezoid.r)
							dups += cols[cols.length-1] + ","; 
					}
				}
				br.close(); 
			} catch (Exception e) {e.printStackTrace();System.exit(1);}
			
			if (dups.length()>0)
				dups = dups.substring(0, dups.length() - 1);
		}
		
		String vars = "";
		if (varsFile!=null) {
			
			try {
				
				String line = null;
				File file = new File(varsFile);
				BufferedReader br = new BufferedReader(new FileReader(file));
				
				while ((line = br.readLine()) != null) {
					if (!line.isEmpty() && line.charAt(0) != '#') {
						// This file is comma-separated, with start and end in columns 13 and 14
						// and the label in column 1.
						String[] cols = line.split(",");
						Integer l = Integer.parseInt(cols[13]);
						Integer r = Integer.parseInt(cols[14]);
						
						if (r > c.trapezoid.l && l < c.trapezoid.r) {
							
							double cSize = c.trapezoid.r - c.trapezoid.l;
							
							// Besides overlapping, a variant must cover at least 90% of the
							// cluster's l..r width. With l = 1000, r = 2000 and a variant from
							// 1050 to 2100, the shared part is 2000 - 1050 = 950, which is at
							// least 900, so the variant is listed.
							if (Math.min(r, c.trapezoid.r) - Math.max(l, c.trapezoid.l) >= 0.9*cSize)
								vars += cols[1] + ","; 
						}
					}
				}
				br.close(); 
			} catch (Exception e) {e.printStackTrace();System.exit(1);}
			
			if (vars.length()>0)
				vars = vars.substring(0, vars.length() - 1);
		}
		
		
		
		try {
			// The columns are: id, prefix, the trapezoid corners ll, l, r, rr, then ranMin,
			// ranMax, the mapping count, minimum and mean quality, and finally the gene,
			// duplication and variant labels.
			b.write(c.id + "\t" 
					+ prefix + "\t" 
					+ c.trapezoid.ll + "\t"
					+ c.trapezoid.l + "\t"
					+ c.trapezoid.r + "\t"
					+ c.trapezoid.rr + "\t"
					+ c.trapezoid.ranMin + "\t"
					+ c.trapezoid.ranMax + "\t"
					+ c.mappings.size() + "\t"
					+ minQuality + "\t"
					+ avgQuality + "\t"
					+ genes + "\t"
					+ dups + "\t"
					+ vars + "\n");			
		} catch(Exception e) {e.printStackTrace();System.exit(1);}

		outputDetails(bDetail, c);
	}

	/**
	 * Writes the cluster id followed by each mapping's toString, each field ending in a tab, then
	 * a newline. A null writer makes this a no-op, and a write error ends the process.
	 */
	public static void outputDetails(BufferedWriter b, Cluster c) {

		if (b == null) return;

		try {
			b.write(c.id + "\t");

			for (Mapping m:c.mappings)
				b.write(m.toString() + "\t");    			
			b.write("\n");
		} catch(Exception e) {e.printStackTrace();System.exit(1);}

	}

	/**
	 * Set bits at or above v.size() would index past the end of v, so index must stay below 2 to
	 * the power v.size(). Index 0 gives "0" and an empty subset.
	 */
	public static Vector<Mapping> getSubset(Vector<Mapping> v, long index) {

		
		Vector<Mapping> subset = new Vector<Mapping>();

		// Bit k of index picks v[k], so elements come out in descending index order. Index 6
		// ("110") yields v[2] then v[1].
		String indexset = Long.toBinaryString(index);

		for (int i=0;i<indexset.length();i++) {

			if (indexset.charAt(i) == '1') {
				subset.add(v.get(indexset.length() - i -1));
			}
		}

		return subset;
	}

	/**
	 * Grades a group of mappings with no cluster. It marks every base covered by a read of any
	 * mapping, then scans each mapping from fst to snd - 1, counting uncovered bases and the
	 * longest uncovered run. Fewer uncovered bases than getLength() - maxins + 1 returns 's' at
	 * once; a run shorter than that bound sets 'b' and the scan goes on; otherwise '?' stays. ms
	 * must not be empty, because rr - ll would then be negative and the array allocation would
	 * throw NegativeArraySizeException.
	 */
	public static char checkCompatibility(Vector<Mapping> ms, int minins, int maxins) {
			
		int ll = Integer.MAX_VALUE, rr = 0;
		
		boolean[] cov;

		char result = '?';
		
		for (Mapping m:ms) {
			
			ll = Math.min(ll, m.fst - m.readLen);
			rr = Math.max(rr, m.snd + m.readLen);
			
		}
		
		// The array spans from ll = min(fst - readLen) up to rr = max(snd + readLen). For one
		// mapping with fst 100, snd 400 and readLen 50, ll is 50, and the marked bases are 51..100
		// (indices 1..50) and 400..449 (indices 350..399).
		cov = new boolean[rr-ll];

					Arrays.fill(cov, false);

					for (Mapping mms : ms) {

						for (int i = 0; i < mms.readLen; i++) {

							int p = mms.fst - i - ll;

							if (p >= 0 && p < cov.length)
								cov[p] = true;

							p = mms.snd + i - ll;

							if (p >= 0 && p < cov.length)
								cov[p] = true;
						}			
					}

		for (Mapping m:ms) {
			
			int mSupLeft = 0;
			int mSupMaxRun = 0;
			int currRun = 0;
					
			for (int i=m.fst- ll;i<m.snd-ll;i++) 
				if (cov[i]) {
					mSupMaxRun = Math.max(currRun, mSupMaxRun);
					currRun = 0;
				} else {
					mSupLeft++;
					currRun++;
				}
			
			mSupMaxRun = Math.max(currRun, mSupMaxRun);
			
			// For example, getLength() 300 and maxins 200 give 101, so at least 101 uncovered
			// bases are needed to avoid 's'.
			int mRanMin = m.getLength() - maxins + 1; 
			
			if (mSupLeft < mRanMin) 
				return 's';
			else if (mSupMaxRun < mRanMin)
				result = 'b';					
		}
		
		return result;
	}	
	
	/**
	 * Grades mappings ms against cluster c: 'n' means compatible, and otherwise 's' takes
	 * precedence over 'b', which takes precedence over '?'. A null c falls back to the
	 * cluster-free version.
	 */
	public static char checkCompatibility(Vector<Mapping> ms, Cluster c, int minins, int maxins) {

		if (c == null)
			return checkCompatibility(ms, minins, maxins);

		// mRanMin..mRanMax becomes the intersection of every mapping's range getLength() - maxins
		// .. getLength() - minins. l..r narrows to the window shared with every mapping's
		// fst..snd, while ll..rr widens to hold every read.
		int mRanMin = 0, mRanMax = Integer.MAX_VALUE;

		int l = c.trapezoid.l, r = c.trapezoid.r, ll = c.trapezoid.ll, rr = c.trapezoid.rr;

		for (Mapping m:ms) {

			mRanMin = Math.max(mRanMin, m.getLength() - maxins);
			mRanMax = Math.min(mRanMax, m.getLength() - minins);

			l = Math.max(l, m.fst);
			r = Math.min(r, m.snd);

			ll = Math.min(ll, m.fst - m.readLen+1);
			rr = Math.max(rr, m.snd + m.readLen-1);
		}

		// Are the mappings compatible?

		if (maxins >= 0 && mRanMin <= c.trapezoid.ranMax 
				&& mRanMax >= c.trapezoid.ranMin 
				&& r - l > mRanMin && r - l > c.trapezoid.ranMin)
			return 'n';

		// Reaching this line means the 'n' test failed; that test needs maxins >= 0, intersecting
		// length ranges, and a window r - l wider than both minimums. For instance, cluster ranMin
		// 100, ranMax 300, l 1000 and r 1500, with one mapping at fst 1100, snd 1400, getLength()
		// 600, minins 200 and maxins 500, gives the range 100..400 and window 300, so 'n' is
		// returned before this line.
		char result = '?';

		// covR: covered by reads, covM: spanned by the mappings, covC: spanned by the cluster

		boolean[] covR = new boolean[rr-ll];
		boolean[] covM = new boolean[rr-ll];
		boolean[] covC = new boolean[rr-ll];

		Arrays.fill(covR, false);
		Arrays.fill(covM, false);
		Arrays.fill(covC, false);

		// Reads of the cluster's own mappings also count as covered, so covR holds every read base
		// of the cluster and the candidates alike.
		for (Mapping mc:c.mappings)
			for (int i = 0; i < mc.readLen; i++) {

				int p = mc.fst - i - ll;

				if (p >= 0 && p < covR.length)
					covR[p] = true;

				p = mc.snd + i - ll;

				if (p >= 0 && p < covR.length)
					covR[p] = true;
			}

		for (Mapping mms:ms) {

			for (int i = 0; i < mms.readLen; i++) {

				int p = mms.fst - i - ll;

				if (p >= 0 && p < covR.length)
					covR[p] = true;

				p = mms.snd + i - ll;

				if (p >= 0 && p < covR.length)
					covR[p] = true;
			}

			// covM marks each mapping's whole span, from the first base of its left read through
			// the last base of its right read.
			for (int i = mms.fst - mms.readLen + 1; i < mms.snd + mms.readLen; i++) {

				int p = i - ll;

				if (p >= 0 && p < covR.length)
					covM[p] = true;
			}
		}

		// covC marks the cluster's outer corners ll..rr inclusive.
		for (int i = c.trapezoid.ll; i <= c.trapezoid.rr; i++) {

			int p = i - ll;

			if (p >= 0 && p < covR.length)
				covC[p] = true;
		}

		int cLeft = 0, cMaxRun = 0, currRun = 0;

		// Scans the cluster's interior, l + 1 to r - 1. cLeft counts bases that no read covers,
		// and cMaxRun is the longest stretch outside every mapping span. Too few uncovered bases
		// for the cluster's ranMin returns 's'; a stretch shorter than ranMin only sets 'b'.
		for (int i = c.trapezoid.l - ll + 1; i < c.trapezoid.r - ll; i++) {

			if (covM[i]) {
				cMaxRun = Math.max(cMaxRun, currRun);
				currRun = 0;
			} else
				currRun++;

			if (!covR[i])
				cLeft++;
		}

		cMaxRun = Math.max(cMaxRun, currRun);

		if (cLeft < c.trapezoid.ranMin)
			return 's';

		if (cMaxRun < c.trapezoid.ranMin)
			result = 'b';

		// With a negative maxins the per-mapping checks are skipped, and the cluster scan alone
		// decides.
		if (maxins >= 0) {

			for (Mapping m:ms) {

				int mLeft = 0;
				int mMaxRun = 0;
				currRun = 0;

				// The same scan from each mapping's side, over fst + 1 to snd - 1, with the
				// cluster span covC as the blocker and the mapping's own getLength() - maxins as
				// the bound. mRanMin is reset for each mapping.
				for (int i = m.fst - ll + 1; i < m.snd - ll; i++) {

					if (covC[i]) {
						mMaxRun = Math.max(mMaxRun, currRun);
						currRun = 0;
					} else
						currRun++;

					if (!covR[i])
						mLeft++;
				}

				mMaxRun = Math.max(currRun, mMaxRun);

				mRanMin = m.getLength() - maxins;

				if (mLeft < mRanMin)
					return 's';

				if (mMaxRun < mRanMin)
					result = 'b';
			}
		}

		return result;
	}


    /**
     * Wraps a single mapping in a vector so that it is graded by the group rule.
     */
    public static char checkCompatibility(Mapping m, Cluster c, int minins, int maxins) {
    	
    	Vector<Mapping> ms = new Vector<Mapping>();
    	ms.add(m);
    	
    	return checkCompatibility(ms, c, minins, maxins);
    	
    }
	
	/**
	 * Tells whether each cluster in cs still has room for its shortest range once the other
	 * clusters of cs are cut away; c is exempt from the cutting. For the cluster that is c, when
	 * concordants is non-empty, the free window must also hold an unbroken gap of at least ranMin
	 * bases that no concordant mapping and no other cluster in clusters spans. An empty cs gives
	 * true.
	 */
	public static boolean checkCompatibility(Cluster c, Vector<Cluster> cs, Vector<Mapping> concordants, Vector<Cluster> clusters) {

		for (Cluster c1:cs) {

			int l = c1.trapezoid.l;
			int r = c1.trapezoid.r;

			// Other clusters shrink c1's window l..r in the order of cs. One covering the whole
			// window fails at once; one straddling the left edge moves l to its rr; one straddling
			// the right edge moves r to its ll. For l 100, r 500 and a neighbour spanning 80..150,
			// l becomes 150 and the free interior is 500 - 150 - 1 = 349 bases.
			for (Cluster c2:cs) {
				if (c2 != c1 && c2 != c) {

					if (c2.trapezoid.ll <= l && c2.trapezoid.rr >= r) {						
						return false;
					} 
					else if (c2.trapezoid.ll <= l && c2.trapezoid.rr > l)
						l = c2.trapezoid.rr;
					else if (c2.trapezoid.ll <= r && c2.trapezoid.rr > r) 
						r = c2.trapezoid.ll;
				}
			}

			if (r - l - 1 < c1.trapezoid.ranMin)
				return false;

			if (concordants!= null && c1 == c && !concordants.isEmpty()) {

				int length = r - l - 1;

				// Index 0 of a stands for base l + 1, so the array covers the open interior l + 1
				// .. r - 1.
				boolean[] a = new boolean[length];

				Arrays.fill(a, false);

				for (Mapping m:concordants)
					for (int p=m.fst - m.readLen + 1; p <= m.snd + m.readLen - 1; p++) {

						int i = p - l - 1;

						if (i>=0 && i < length)
							a[i] = true;
					}

				if (clusters != null) {

					for (Cluster cl:clusters) {
						if (cl != c) 
							for (int p=cl.trapezoid.ll; p <= cl.trapezoid.rr; p++) {

								int i = p - l - 1;

								if (i>=0 && i < length)
									a[i] = true;
							}
					}
				}

				// Finds the longest run of unmarked bases; a run shorter than ranMin leaves no
				// room.
				int maxRun = 0, currRun = 0;

				for (int p=l+1; p < r; p++) {

					int i = p - l -1;

					if (a[i]) {
						maxRun = Math.max(maxRun, currRun);
						currRun = 0;
					}  else
						currRun++;
				}

				maxRun = Math.max(maxRun, currRun);

				if (maxRun < c1.trapezoid.ranMin)
					return false;

			}
		}		

		return true;
	}
	
	/**
	 * Same as the full version, with no cluster filter on concordant mappings.
	 */
	public static int readMappings(String filename, int minLen, int maxLen, Mappings concordants, Mappings deletions) {
		return readMappings(filename, minLen, maxLen, concordants, deletions, null);
	}
	
	/**
	 * Reads a tab-separated file in which each paired read id appears on two lines. The first line
	 * of an id stores its position; the second builds the pair, files it by length and forgets the
	 * id, so a third line for the same id starts a new pair. Pairs with quality 0 or below are
	 * dropped without being counted. Returns the largest right-read start among kept pairs; any
	 * read or parse error prints the trace and exits with status 1. deletions must not be null,
	 * but concordants may be.
	 */
	public static int readMappings(String filename, int minLen, int maxLen, Mappings concordants, Mappings deletions, Vector<Cluster> clusters) {
		
		HashMap<String, Integer> reads = new HashMap<String, Integer>();
		
		int genomeLength = 0, ins = 0, conc = 0;
		
		try {

			File file = new File(filename);
			BufferedReader br1 = new BufferedReader(new FileReader(file));
			String line1;

			while ((line1 = br1.readLine()) != null) {

				Mapping mapping = null;

				String[] cols = line1.split("\t");
				Integer pos = Integer.parseInt(cols[2]);
				// The id is the first column up to the first '/'. A name without '/' makes
				// substring throw, which ends the process through the catch.
				String id = cols[0].substring(0,cols[0].indexOf('/'));

				if (!reads.containsKey(id))
					reads.put(id, pos);
				else {

					// Quality and read length are taken from columns 8 and 13 of the second line
					// only.
					Double q = Double.parseDouble(cols[8]);
							
					int p1 = reads.get(id), p2 = Integer.parseInt(cols[2]);
					int readlen = Integer.parseInt(cols[13]);

					// With p1 1000, p2 1500 and readlen 100, the pair becomes fst 1099, snd 1500.
					// Equal positions take the else branch and give the same result.
					if (q > 0) {
						// fst is the end of the left read, snd the start of the right read
						if (p1 < p2 )
							mapping = new Mapping(p1 + readlen - 1, p2, id, q, readlen);
						else
							mapping = new Mapping(p2 + readlen - 1, p1, id, q, readlen);

						if (mapping.getLength() >= minLen && mapping.getLength() <= maxLen) {		

							// keep good concordant mappings; if clusters are given, only those overlapping a bi-chromosomal cluster

							if (concordants != null) {

								if (clusters != null) {
									for (Cluster c:clusters)
										if (c.isBiChr && !((mapping.fst - mapping.readLen >= c.trapezoid.r && mapping.fst >= c.trapezoid.rr) 
												|| (c.trapezoid.l >= mapping.snd + mapping.readLen && c.trapezoid.ll >= mapping.snd))) {

											if (mapping.quality >= 20)
												concordants.add(mapping);

											// Only the first overlapping bi-chromosomal cluster
											// matters. A mapping below quality 20 is still counted
											// in conc but not stored.
											break;
										}				
								} else
									if (mapping.quality >= 20)
										concordants.add(mapping);							
							}

							conc++;

						} else if (mapping.getLength() > maxLen) {				
							// Pairs longer than maxLen become deletion candidates whatever their
							// quality; pairs shorter than minLen are only counted.
							deletions.add(mapping);				
						} else 
							ins++;

						if (mapping.snd > genomeLength)
							genomeLength = mapping.snd;
					}
					// Removal happens whether or not q > 0, so the size of the leftover map at the
					// end is the number of reads never paired.
					reads.remove(id);
				} 


			}
			br1.close();

		} catch (Exception e) {e.printStackTrace();System.exit(1);}
		
		System.err.println(">>> mappings read: " 
				+ conc + " concordant, "
				+ deletions.size() + " deletions, "  
				+ ins + " insertions (discarded); "
				+ reads.size() + " unpaired reads");

		return genomeLength;
	}
	
	/**
	 * Finds minimal conflicting subsets of ms against cluster c. Any compatibility code listed in
	 * s counts as a conflict, and ci counts, per mapping id, how many distinct minimal subsets
	 * contain it. maxDepth 0 stops recursion and a negative value leaves it unbounded; each child
	 * gets one less depth.
	 */
	public static void countCi(Vector<Mapping> ms, Cluster c, int minins, int maxins, Map<String, Integer> ci, Vector<Mappings> conflSubs, int maxDepth, String s) {
    	
        // Grow the set until it becomes conflicting
        
        Vector<Mapping> ms2 = new Vector<Mapping>();
        // ms2 grows as a prefix of ms in its own order, and conf records whether the latest prefix
        // got a code contained in s.
        boolean conf = false;
        
        for (Mapping m:ms) {
        	
        	ms2.add(m);
        	        	
        	conf = s.indexOf(checkCompatibility(ms2, c, minins, maxins)) >= 0;
        	
        	if (conf)
        		break;
        }
    
        // If all of ms is not conflicting, no subset is recorded and the recursion stops here.
        if (!conf) return;
        
    	// Create minimal conflicting subset
    	
    	Mappings ms3 = new Mappings();
    	ms3.addAll(ms2);
        
        // Greedy shrinking: each member is taken out in turn and put back at its old position only
        // if the set would otherwise stop conflicting. So each member that stays made the set
        // non-conflicting when it was tried.
        for (Mapping m2:ms2) {
        	
        	int pos = ms3.indexOf(m2);
        	
        	ms3.remove(m2);
        	
        	if (s.indexOf(checkCompatibility(ms3, c, minins, maxins)) < 0)        	
        		ms3.add(pos, m2);        	
        }
        
        
    	
    	// Sorting puts each subset into one fixed order before the contains check against the
    	// subsets already found.
    	Collections.sort(ms3);
    	
    	if (!conflSubs.contains(ms3)) {
    		
    		conflSubs.add(ms3);
    		
    		
	    	// Only a newly found subset raises the counts: each member's id count goes up by one,
	    	// starting from 0.
	    	for (Mapping m:ms3) {
	    		
	    		Integer oldCi = ci.remove(m.id);
	    		
	    		if (oldCi == null)
	    			oldCi = 0;
	    		
	    		ci.put(m.id, oldCi + 1);
	    	}
	    	
    	}
    	
    	// Any maxDepth other than 0 recurses, with one child per member of the minimal subset.
    	// Each child gets ms without that member (compared by reference) and looks for conflicts
    	// that avoid it. conflSubs keeps subsets reached along several branches from being counted
    	// twice.
    	if (maxDepth > 0 || maxDepth<0) {
                   
    		for (Mapping m2:ms3) {
            
    			Mappings ms4 = new Mappings();

    			for (Mapping m:ms) 
    				if (m != m2) ms4.add(m);
    			        	

    			countCi(ms4, c, minins, maxins, ci, conflSubs, maxDepth - 1, s);

    		}
    	}
    }
	
	/**
	 * Runs the search without concordant mappings by passing null for every concordant vector.
	 */
	public static boolean findMax2Chromosomes(Long time, Cluster c, int msOrigSize, Vector<Mapping> ms12, Vector<Mapping> ms2
			, Vector<Mapping> currMappings, Vector<Cluster> currClusters1, Vector<Cluster> currClusters2
			,Vector<Mapping> maxMappings, Vector<Cluster> maxClusters1, Vector<Cluster> maxClusters2, int minins, int maxins) {
		
		return findMax2Chromosomes(time, c, msOrigSize, ms12, ms2, null, currMappings, currClusters1, currClusters2, null, maxMappings, maxClusters1, 
				maxClusters2, null, minins, maxins);
	}
	
	/**
	 * Backtracking search that places mappings in the order concordants, then ms2, then ms12,
	 * trying to keep each one and, within the drop bound, to leave it out. currMappings,
	 * currClusters1, currClusters2 and currConcordants hold the current path and are restored
	 * after each branch; the max vectors hold the best assignment found. A true result tells every
	 * caller up the stack to stop. It comes either from a complete assignment accepted by the
	 * base-case test or from the 10-minute budget measured from time.
	 */
	public static boolean findMax2Chromosomes(Long time, Cluster c, int msOrigSize, Vector<Mapping> ms12, Vector<Mapping> ms2
			,Vector<Mapping> concordants,Vector<Mapping> currMappings, Vector<Cluster> currClusters1, Vector<Cluster> currClusters2
			,Vector<Mapping> currConcordants ,Vector<Mapping> maxMappings, Vector<Cluster> maxClusters1, Vector<Cluster> maxClusters2
			,Vector<Mapping> maxConcordants, int minins, int maxins) {

		if (ms2.isEmpty() && ms12.isEmpty() && (concordants==null || concordants.isEmpty())) {

			// An assignment is recorded when it keeps more mappings than the best so far, or as
			// many mappings with more concordant ones.
			if (currMappings.size() >= maxMappings.size() &&
					(currMappings.size() > maxMappings.size()
							|| (concordants!=null && currConcordants.size() > maxConcordants.size()))) {
				maxMappings.removeAllElements();
				maxMappings.addAll(currMappings);
				maxClusters1.removeAllElements();
				maxClusters1.addAll(currClusters1);
				maxClusters2.removeAllElements();
				maxClusters2.addAll(currClusters2);

				if (concordants != null) {
					maxConcordants.removeAllElements();
					maxConcordants.addAll(currConcordants);
				}

				if (msOrigSize == maxMappings.size() && (concordants == null || concordants.size() == maxConcordants.size()))
					return true;
				else
					return false;
			}
		}

		// The budget is checked on every call, so once 10 minutes have passed since time the whole
		// search unwinds, keeping the best assignment already stored.
		Long currTime = System.currentTimeMillis();
		if (currTime - time > 1000*60*10) {
			System.out.println("!!! Assignment not optimal!");
			return true;
		}

		// deleted is how many items this path has left out, assuming msOrigSize counts every item
		// in the pools plus those already placed; maxDel is how many the best assignment left out.
		// A leave-out branch runs only while deleted < maxDel. With msOrigSize 10 and a best of 7,
		// maxDel is 3, so leaving one more out is tried with 2 already dropped but not with 3.
		int deleted = msOrigSize - ms12.size() - ms2.size() - (concordants==null? 0: concordants.size()) - currMappings.size();
		int maxDel = msOrigSize - maxMappings.size();

		boolean done = false;

		// A concordant mapping is kept only if cluster c, checked alone, still leaves a large
		// enough free gap with the mapping added.
		if (concordants!= null && !concordants.isEmpty()) {

			Mapping conc = concordants.firstElement();
			Vector<Mapping> concsClone = (Vector<Mapping>)concordants.clone();
			concsClone.remove(0);

			currMappings.add(conc);
			currConcordants.add(conc);

			Vector<Cluster> temp = new Vector<Cluster>();
			temp.add(c);

			if (checkCompatibility(c, temp, currConcordants, null))
				done |= findMax2Chromosomes(time, c, msOrigSize, ms12, ms2, concsClone, currMappings, currClusters1, 
						currClusters2, currConcordants, maxMappings, maxClusters1, maxClusters2, maxConcordants, minins, maxins);

			currConcordants.remove(conc);
			currMappings.remove(conc);

			if (deleted < maxDel)
				done |= findMax2Chromosomes(time, c, msOrigSize, ms12, ms2, concsClone, currMappings, currClusters1, 
						currClusters2, currConcordants, maxMappings, maxClusters1, maxClusters2, maxConcordants, minins, maxins);
			
			return done;

		} else if (!ms2.isEmpty()) {

			// A category-2 mapping is tried first as a new cluster, checked with no exempt
			// cluster, then merged into each existing category-2 cluster other than c, and finally
			// left out.
			Mapping m = ms2.firstElement();
			Vector<Mapping> ms2Clone = (Vector<Mapping>)ms2.clone();
			ms2Clone.remove(0);

			// Add deletion mapping as a new cluster

			Cluster cNew = new Cluster();
			cNew.add(m, minins, maxins);

			currClusters2.add(cNew);			
			currMappings.add(m);

			if (checkCompatibility(null, currClusters2, null, null)) 
				done |= findMax2Chromosomes(time, c, msOrigSize, ms12, ms2Clone, concordants , currMappings, currClusters1, 
						currClusters2, currConcordants, maxMappings, maxClusters1, maxClusters2, maxConcordants, minins, maxins);

			currClusters2.remove(cNew);
			currMappings.remove(m);

			if (done) return true;

			// Add deletion to existing cluster if possible

			for (Cluster c2:currClusters2) 
				if (c2 != c) {

					// Merge test: the mapping's fst..snd must overlap the cluster's l..r, the
					// length ranges must intersect, and the overlap must fit the new minimum. With
					// fst 1000, snd 1400, cluster l 1100 and r 1500, getLength() 700, maxins 500,
					// minins 300, ranMin 150 and ranMax 350, the range is 200..350 and the overlap
					// width is 1400 - 1100 + 1 = 301, so the merge is tried.
					int newR = Math.min(m.snd, c2.trapezoid.r);
					int newL = Math.max(m.fst, c2.trapezoid.l);

					if (newR > newL) {

						int newRanMin = Math.max(m.getLength() - maxins, c2.trapezoid.ranMin);
						int newRanMax = Math.min(m.getLength() - minins, c2.trapezoid.ranMax);				    			

						if (newRanMax >= newRanMin && newR - newL +1 >= newRanMin) {

							// The merge works on a cloned cluster inside a shallow copy of the
							// vector, so the list passed down is a different object from
							// currClusters2 and needs no undo.
							Cluster cCopy = c2.clone();
							cCopy.add(m, minins, maxins);

							Vector<Cluster> currClustersCopy = (Vector<Cluster>)currClusters2.clone();
							currClustersCopy.remove(c2);
							currClustersCopy.add(cCopy);

							currMappings.add(m);

							if (checkCompatibility(null, currClustersCopy, null, null)) 
								done |= findMax2Chromosomes(time, c, msOrigSize, ms12, ms2Clone, concordants, currMappings,
										currClusters1, currClustersCopy, currConcordants, maxMappings, 
										maxClusters1, maxClusters2, maxConcordants, minins, maxins);

							currMappings.remove(m);
							if (done) return true;				    						    					
						}					
					}
				}

			if (deleted < maxDel) {
				done |= findMax2Chromosomes(time, c, msOrigSize, ms12, ms2Clone, concordants , currMappings, 
						currClusters1, currClusters2, currConcordants, maxMappings, maxClusters1, maxClusters2, maxConcordants, minins, maxins);				    				
			}

			return done;

		} else if (!ms12.isEmpty()) {				    			

			// A mapping in ms12 fits either category, so it gets four tries before being left out:
			// a new cluster in category 1, a merge into category 1, a new cluster in category 2,
			// and a merge into category 2. Each try is checked against c, with the concordants and
			// the other category's clusters blocking the free gap.
			Mapping m = ms12.firstElement();
			Vector<Mapping> ms12Clone = (Vector<Mapping>)ms12.clone();
			ms12Clone.remove(0);

			// Add deletion mapping as a new cluster in first and second category...

			Cluster cNew = new Cluster();
			cNew.add(m, minins, maxins);

			currClusters1.add(cNew);
			currMappings.add(m);

			if (checkCompatibility(c, currClusters1, currConcordants, currClusters2)) 
				done |= findMax2Chromosomes(time, c, msOrigSize, ms12Clone, ms2, concordants, currMappings, 
						currClusters1, currClusters2, currConcordants, maxMappings, maxClusters1, maxClusters2, maxConcordants, minins, maxins);

			currClusters1.remove(cNew);
			currMappings.remove(m);

			if (done) return true;



			// ...or add deletion to existing cluster if possible

			for (Cluster c2:currClusters1) 
				if (c2 != c) {

					int newR = Math.min(m.snd, c2.trapezoid.r);
					int newL = Math.max(m.fst, c2.trapezoid.l);

					if (newR > newL) {

						int newRanMin = Math.max(m.getLength() - maxins, c2.trapezoid.ranMin);
						int newRanMax = Math.min(m.getLength() - minins, c2.trapezoid.ranMax);				    			

						// Here the overlap is measured as newR - newL - 1, the open interior
						// between the two bounds.
						if (newRanMax >= newRanMin && newR - newL-1 >= newRanMin) {

							Cluster cCopy = c2.clone();
							cCopy.add(m, minins, maxins);

							Vector<Cluster> currClustersCopy = (Vector<Cluster>)currClusters1.clone();
							currClustersCopy.remove(c2);
							currClustersCopy.add(cCopy);

							currMappings.add(m);

							if (checkCompatibility(c, currClustersCopy, currConcordants, currClusters2)) 
								done |= findMax2Chromosomes(time, c, msOrigSize, ms12Clone, ms2, concordants, currMappings,
										currClustersCopy, currClusters2, currConcordants, maxMappings, 
										maxClusters1, maxClusters2,  maxConcordants, minins, maxins);

							currMappings.remove(m);
							if (done) return true;				    						    					
						}					
					}
				}



			Cluster cNew1 = new Cluster();
			cNew1.add(m, minins, maxins);

			currClusters2.add(cNew1);
			currMappings.add(m);

			if (checkCompatibility(c, currClusters2, currConcordants, currClusters1)) 
				done |= findMax2Chromosomes(time, c, msOrigSize, ms12Clone, ms2, concordants, currMappings,
						currClusters1, currClusters2, currConcordants, maxMappings, 
						maxClusters1, maxClusters2,  maxConcordants, minins, maxins);

			currClusters2.remove(cNew1);
			currMappings.remove(m);

			if (done) return true;

			// Add deletion to existing cluster if possible

			for (Cluster c2:currClusters2) 
				if (c2 != c) {

					int newR = Math.min(m.snd, c2.trapezoid.r);
					int newL = Math.max(m.fst, c2.trapezoid.l);

					if (newR > newL) {

						int newRanMin = Math.max(m.getLength() - maxins, c2.trapezoid.ranMin);
						int newRanMax = Math.min(m.getLength() - minins, c2.trapezoid.ranMax);				    			

						if (newRanMax >= newRanMin && newR - newL-1 >= newRanMin) {

							Cluster cCopy = c2.clone();
							cCopy.add(m, minins, maxins);

							Vector<Cluster> currClustersCopy = (Vector<Cluster>)currClusters2.clone();

							if (!currClustersCopy.remove(c2))
								System.out.println("AAARGH!");

							currClustersCopy.add(cCopy);

							currMappings.add(m);

							if (checkCompatibility(c, currClustersCopy, currConcordants, currClusters1)) 
								done |= findMax2Chromosomes(time, c, msOrigSize, ms12Clone, ms2, concordants,
										currMappings, currClusters1, currClustersCopy, currConcordants, 
										maxMappings, maxClusters1, maxClusters2, maxConcordants, minins, maxins);

							if (!currMappings.remove(m))
								System.out.println("AAARGH2!");

							if (done) return true;				    						    					
						}					
					}
				}

			if (deleted < maxDel) {
				done |= findMax2Chromosomes(time, c, msOrigSize, ms12Clone, ms2, concordants, currMappings,
						currClusters1, currClusters2, currConcordants, maxMappings, 
						maxClusters1, maxClusters2, maxConcordants, minins, maxins);							    				
			}

			return done;

		}

		// Reached only when every pool is empty and the base case did not record a new best, so it
		// returns false.
		return done;
	}
}
