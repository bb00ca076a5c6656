/*
 * Reads paired-read mappings and deletion clusters of a normal sample, keeps the normal clusters
 * that overlap no other, and attaches the discordant pairs of a mixed sample to them. For each
 * such cluster it first accepts the largest set of mixed pairs that fits the cluster. It then runs
 * a depth-first search, limited to ten minutes, that places the remaining pairs into new clusters
 * on one of two chromosomes or drops them. The checkCompatibility overloads decide whether pairs
 * and clusters can coexist by marking which positions reads cover. Results go through out and
 * output to a clusters table, a per-cluster details file, a mappings file and an info log named
 * from an optional prefix; without a prefix only stdout is written.
 */
package conflicts;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Holds only static methods: main runs the stages in order, and the remaining methods are its
 * stages, checks and writers.
 */
public class SplitMixed {

	/**
	 * Arguments by position are the normal clusters file, the normal minimum and maximum pair
	 * length, the minimum cluster size, the normal mappings file, the mixed minimum and maximum
	 * length, and the mixed mappings file. After these come an optional output prefix and the
	 * genes, dups and vars annotation files. Fewer than eight arguments end in an
	 * ArrayIndexOutOfBoundsException before anything is opened.
	 */
	public static void main(String[] args) {
		String clustersFileNormal = args[0];
		int minLenNormal = Integer.parseInt(args[1]);
		int maxLenNormal = Integer.parseInt(args[2]);
		int minClusterSize = Integer.parseInt(args[3]);
		String mappingsFileNormal = args[4];
		int minLenMix = Integer.parseInt(args[5]);
		int maxLenMix = Integer.parseInt(args[6]);
		String mappingsFileMix = args[7];
		// Positions 9 to 11 are read only when present; a null file leaves its annotation columns
		// to be printed as a dash by output.
		String genesFile = (args.length > 9 ? args[9] : null);
		String dupsFile = (args.length > 10 ? args[10] : null);
		String varsFile = (args.length > 11 ? args[11] : null);
		
		File outClustersFile = null;
		BufferedWriter outClustersBuffer = null;
		File outClustersMappingsFile = null;
		BufferedWriter outClustersMappingsBuffer = null;
		File outMappingsFile = null;
		BufferedWriter outMappingsBuffer = null;
		File outInfoFile = null;
		BufferedWriter outInfoBuffer = null;
		
		// With a prefix, four files are derived from it; failing to open any of them prints the
		// trace and exits with code 1.
		if (args.length > 8) {
			outClustersFile = new File(args[8] + ".clusters");
			outClustersMappingsFile = new File (args[8] + ".clusters.mappings");
			outMappingsFile = new File(args[8] + ".mappings");
			outInfoFile = new File(args[8] + ".info");
			try {
				outClustersBuffer = new BufferedWriter(new FileWriter(outClustersFile));
				outClustersMappingsBuffer = new BufferedWriter (new FileWriter (outClustersMappingsFile));
				
				// The header has 18 columns; output writes the id, then a prefix that fills TYPE
				// and HET, then the other 15 fields in this order.
				outClustersBuffer.write("#ID\tTYPE\tHET\tLL\tL\tR\tRR\tRANMIN\tRANMAX\tCSIZE\tMINQUAL\tAVGQUAL\tGENEL\tDISTL\tGENER\tDISTR\tDUPS\tVARS\n");
				
				outMappingsBuffer = new BufferedWriter(new FileWriter(outMappingsFile));

				outInfoBuffer = new BufferedWriter(new FileWriter(outInfoFile));
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
		// Every argument is logged first, so the info file records the full command line of the
		// run.
		for (String arg : args) {
			out(outInfoBuffer, arg);
		}
		// l counts the kept normal clusters and is also the id passed to each new Cluster, so kept
		// clusters get ids 0 to l-1 and index unichrom and overlapping directly.
		int l;
		int genomeLength = 0;
		l = 0;
		boolean[] unichrom = null;
		boolean[] overlapping = null;
		Vector<Cluster> normalClusters = new Vector<Cluster>();
		try
		{
			Mappings concordantsNormal = new Mappings();
			Mappings discordantsNormal = new Mappings();
			out(outInfoBuffer, ">>> reading normal set...");
			// Normal pairs within the normal length range with quality of at least 20 become
			// concordants, and longer ones become discordants; the return value is the largest snd
			// seen.
			genomeLength = readMappings (mappingsFileNormal, minLenNormal, maxLenNormal, concordantsNormal, discordantsNormal, outInfoBuffer);
			// The extra 100 positions keep concordant spans inside the arrays: with
			// compressionFactor 1 the arrays reach the largest snd plus 100, so a span end of
			// snd+readLen-1 fits while readLen is at most 101.
			genomeLength += 100;
			int compressionFactor = 1;
			int arrayLength = genomeLength/compressionFactor+1;
			int[] concCoverage = new int[arrayLength];
			int[] discCoverage = new int[arrayLength];
			for (int i=0; i<arrayLength; i++) {
				concCoverage[i] = 0;
				discCoverage[i] = 0;
			}
			// Concordant coverage counts the whole fragment, from the first base of the left read
			// to the last base of the right read, while discordant coverage counts only fst..snd.
			// For fst 1099, snd 1400 and readLen 100 that is positions 1000 to 1499 versus 1099 to
			// 1400.
			for (Mapping mapping : concordantsNormal) {
				for (int i=(mapping.fst-mapping.readLen+1); i<=(mapping.snd+mapping.readLen-1); i++) {
					concCoverage[i/compressionFactor]++;
				}
			}
		
			for (Mapping mapping : discordantsNormal) {
				for (int i=(mapping.fst); i<=(mapping.snd); i++) {
					discCoverage[i/compressionFactor]++;
				}
			}
		
			// The discordant normal pairs feed only the coverage figure and are released here.
			discordantsNormal.removeAllElements();

			double avgCovCon = 0;
			for (int i=1; i<arrayLength; i++) {
				avgCovCon += concCoverage[i];
			}
			avgCovCon /= arrayLength;
			out(outInfoBuffer, ">>> average coverage by concordant mappings:\n"+avgCovCon);

			double avgCovDis = 0;
			for (int i=1; i<arrayLength; i++) {
				avgCovDis += discCoverage[i];
			}
			avgCovDis /= arrayLength;
			out(outInfoBuffer, ">>> average coverage by discordant mappings:\n"+avgCovDis);
			
			// Each line of the normal clusters file is parsed by the Cluster constructor with the
			// running id l. A cluster below minClusterSize is dropped without taking an id, so the
			// ids stay dense.
			File file = new File(clustersFileNormal);
			BufferedReader br1 = new BufferedReader(new FileReader(file));
			String line1;
			int pos1 = 0;
			while ((line1 = br1.readLine()) != null) {
				Cluster cluster1 = new Cluster(line1, l, maxLenNormal, minLenNormal);
				if (cluster1.size() >= minClusterSize) {
					normalClusters.add(cluster1);
					l++;
				}
				pos1++;
			}
			br1.close();

			// Both flag arrays are sized to the kept clusters and indexed by cluster id.
			unichrom = new boolean[l];
			overlapping = new boolean[l];
			for (int i=0; i<l; i++) overlapping[i] = false;
			// The window from trapezoid.l to trapezoid.r is narrowed by concordant fragments. A
			// fragment ending before r lifts the left edge to its end, one starting after l lowers
			// the right edge to its start, and one covering both l and r closes the window.
			// Example: l 100, r 300 and ranMin 50 with fragments 50..150 and 250..400 leave edges
			// 150 and 250, a free width of 99, so the flag stays false.
			for (Cluster cluster1 : normalClusters) {
				int cluster1L = cluster1.trapezoid.l;
				int cluster1R = cluster1.trapezoid.r;
				for (Mapping m : concordantsNormal){
					if (m.snd+m.readLen-1 < cluster1.trapezoid.r)
						cluster1L = Math.max (cluster1L, m.snd+m.readLen-1);
				    if (m.fst-m.readLen+1 > cluster1.trapezoid.l)
				    	cluster1R = Math.min (cluster1R, m.fst-m.readLen+1);
				    if (m.snd+m.readLen-1 > cluster1.trapezoid.r && m.fst-m.readLen+1 < cluster1.trapezoid.l)
				    	cluster1L = cluster1R;
				    if (cluster1L >= cluster1R)
				    	break; // no need to continue loop
				}
				// unichrom is true exactly when the free width R-L-1 falls below ranMin; such
				// clusters are later printed with het in the HET column and the others with hom.
				if (cluster1R-cluster1L-1 >= cluster1.trapezoid.ranMin) {
				unichrom[cluster1.id] = false;
				} else {
					unichrom[cluster1.id] = true;
				}
				// A pair of clusters counts as disjoint only when one has ll at or past the
				// other's r and l at or past the other's rr. Any other pair marks cluster1 as
				// overlapping, and the first such hit ends the scan.
				for (Cluster cluster2 : normalClusters) {
					if (cluster1 == cluster2) continue;
					if ((cluster1.trapezoid.ll >= cluster2.trapezoid.r) && (cluster1.trapezoid.l >= cluster2.trapezoid.rr)) continue;
					if ((cluster2.trapezoid.ll >= cluster1.trapezoid.r) && (cluster2.trapezoid.l >= cluster1.trapezoid.rr)) continue;
					overlapping[cluster1.id] = true;
					break;
				}
			}
			concordantsNormal.removeAllElements();
			// no counts non-overlapping clusters, u flagged ones, uno flagged and non-overlapping
			// ones, and h non-overlapping unflagged ones; the last logged figure is the total
			// minus u minus h.
			int no=0, u=0, uno=0, h=0;
			for (int i=0; i<l; i++) {
				if (unichrom[i]) u++;
				if (!overlapping[i]) no++;
				if (unichrom[i] && !overlapping[i]) uno++;
				if (!unichrom[i] && !overlapping[i]) h++;
			}
			out(outInfoBuffer,">>> clusters total: "+normalClusters.size()+"; not overlapping: "+no+", unichromosomal: "+u+", both: "+uno+"; bichromosomal/not overlapping: "+h+"; overlapping/bichromosomal: "+(normalClusters.size()-u-h));
			// The @1 line repeats the same counts tab-separated.
			out(outInfoBuffer,"@1\t"+normalClusters.size()+"\t"+no+"\t"+u+"\t"+uno+"\t"+h+"\t"+(normalClusters.size()-u-h));
			
			// Both branches collect every non-overlapping cluster, whether flagged in unichrom or
			// not, and set isBiChr false on it. Overlapping clusters take part later only as
			// neighbours in composeComponents.
			Vector<Cluster> nonOverlClusters = new Vector<Cluster>(); 
			for (int i=0; i<l; i++) {
				if (unichrom[i] && !overlapping[i]) {
					normalClusters.get(i).isBiChr = false;
					nonOverlClusters.add(normalClusters.get(i));
				}
				if (!unichrom[i] && !overlapping[i]) {
					normalClusters.get(i).isBiChr = false;
					nonOverlClusters.add(normalClusters.get(i));
				}
			}
			
			// Composing new Components
			
			Mappings concordantsMix = new Mappings();
			Mappings discordantsMix = new Mappings();
			out(outInfoBuffer, ">>> reading mixed set...");
			// Mixed pairs are read with no concordant list, so only pairs longer than maxLenMix
			// are stored, in discordantsMix.
			genomeLength = Math.max (readMappings (mappingsFileMix, minLenMix, maxLenMix, null, discordantsMix, outInfoBuffer), genomeLength);
			out(outInfoBuffer, ">>> done.");
			
			Vector<Mapping> supNormalTotal = new Vector<Mapping>();
			Vector<Mapping> confBlockNormalTotal = new Vector<Mapping>();
			Vector<Mapping> noConfNormalBlockTotal = new Vector<Mapping>();
			Vector<Mapping> maxExplainBlockTotal = new Vector<Mapping>();
			
			int concNewNormalSize = 0;
			int explainedRemainingSize = 0;			
			Vector<Mapping> supNewNormalBlock = new Vector<Mapping>();
			
			// composeComponents builds one Component per collected cluster and sorts the mixed
			// pairs into its supNormal, confBlockNormal and noConfNormalBlock lists. It removes
			// components touched by pairs that reach several clusters, and fills the three totals
			// used by the summary.
			Vector<Component> components = composeComponents(minLenMix, maxLenMix, normalClusters, nonOverlClusters, discordantsMix, concordantsMix, supNormalTotal, confBlockNormalTotal, noConfNormalBlockTotal, outInfoBuffer);

			// normalClusters is emptied after composeComponents, the last step that needs the
			// overlapping clusters.
			normalClusters.removeAllElements();
			
			Vector<Mapping> conflictingSupNormalBlockTotal = new Vector<Mapping>();
			Vector<Cluster> newClusters = new Vector<Cluster>();
			Vector<Mapping> concordantsTotal = new Vector<Mapping>();
			
			int consMappings = 0;
			// Each component pair becomes one line: the id, a left record from fst-readLen to fst
			// with a plus sign, and a right record from snd to snd-readLen with a minus sign. The
			// literal 21 fills the second and sixth fields.
			if (outMappingsBuffer != null) {
				for (Component comp : components) {
					for (Mapping m : comp.getAllMappings()) {
						String s = "";
						s += m.id+"\t";
						s += "21\t"+(m.fst-m.readLen)+"\t"+m.fst+"\t+\t";
						s += "21\t"+m.snd+"\t"+(m.snd-m.readLen)+"\t-\t\n";
						outMappingsBuffer.write(s);	
						consMappings++;
					}
				}
				outMappingsBuffer.close();
			}
			out(outInfoBuffer, "considered mappings: "+consMappings);
			
			// assigning normal deletion mappings to clusters
			int i = 0;
			int supportedNormalDeletions = 0;
			int concLeft = 0;
			// Components are visited in the order defined by Component's compareTo.
			Collections.sort(components);
			for (Component comp : components) {
				out(outInfoBuffer, ">>> component "+(++i)+"/"+components.size());
				
				// For clusters marked isBiChr, a null concordants list is replaced by an empty one
				// so that the later size, isEmpty and clone calls have a list to work on.
				if (comp.cluster.isBiChr) {
					if (comp.concordants == null)
						comp.concordants = new Vector<Mapping>();
					else concordantsTotal.addAll(comp.concordants);
				}
		
				// supportNormalDeletions moves the supNormal pairs that fit the cluster into
				// maxExplainBlock and the rest into comp.noConfNormalBlock. It returns the running
				// count, plus one when supNormal was non-empty.
				Vector<Mapping> conflictingSupNormalBlock = new Vector<Mapping>();
				Vector<Mapping> maxExplainBlock = new Vector<Mapping>();
				Vector<Mapping> maxNormBlock = new Vector<Mapping>();

				// removing supporting conflicting mappings
				
				supportedNormalDeletions = supportNormalDeletions (minLenMix, maxLenMix, comp, conflictingSupNormalBlockTotal, conflictingSupNormalBlock, maxExplainBlock, supNewNormalBlock, supportedNormalDeletions, outInfoBuffer);
								
				// Refining a clone keeps comp.cluster's original bounds for the NORMAL line, while
				// cRef carries the refined ones. If refining with the accepted pairs fails, the
				// cluster and pairs are logged and the run exits with code 1.
				Cluster cRef = comp.cluster.clone();
				if (!Cluster.refine (cRef, maxExplainBlock, minLenMix, maxLenMix)) {
					// error
					out (outInfoBuffer, "ERROR: comp.cluster: "+comp.cluster.toString());
					for (Mapping m : maxExplainBlock) {
						out (outInfoBuffer, "m: "+m.toString());
					}
					System.exit(1);
				}
				
				// finding max chromosomes
				if (!cRef.isBiChr){
					// With nothing left to split, the NORMAL and REFINED lines are written only
					// when some pairs were accepted.
					if (comp.noConfNormalBlock.isEmpty() && comp.confBlockNormal.isEmpty()) {
						if (!maxExplainBlock.isEmpty()) {
							output (outClustersBuffer, outClustersMappingsBuffer, comp.cluster, "NORMAL\t"+(unichrom[comp.cluster.id]?"het":"hom"), genesFile, dupsFile, varsFile);
							output (outClustersBuffer, outClustersMappingsBuffer, cRef, "REFINED\t---", genesFile, dupsFile, varsFile);
						}
					}
					else {
						// currClusters1 and maxClusters1 start with cRef, so clusters on the first
						// chromosome must fit around the refined cluster, while the second
						// chromosome starts empty. noConfNormalBlock pairs may go to either
						// chromosome; confBlockNormal pairs are offered only to the second.
						Vector<Mapping> maxMappings = new Vector<Mapping>();
						Vector<Cluster> currClusters = new Vector<Cluster>();
						currClusters.add (cRef);
						Vector<Cluster> maxClusters1 = new Vector<Cluster>();
						maxClusters1.add (cRef);
						Vector<Cluster> maxClusters2 = new Vector<Cluster>();

						out (outInfoBuffer, "; "+(comp.noConfNormalBlock.size()+comp.confBlockNormal.size())+" mappings to split.");
						// One start time is shared by the whole search, and every call checks it
						// against a ten-minute limit.
						Long time = System.currentTimeMillis();
						findMax2Chromosomes(time, cRef, comp.noConfNormalBlock.size()+comp.confBlockNormal.size(), (Vector<Mapping>)(comp.noConfNormalBlock.clone()), (Vector<Mapping>)(comp.confBlockNormal.clone()),
								new Vector<Mapping>(), currClusters, new Vector<Cluster>(), maxMappings, maxClusters1, maxClusters2, minLenMix, maxLenMix);

						// Removing cRef leaves only the new first-chromosome clusters; merges
						// never replace cRef because the search skips it when joining.
						maxClusters1.remove(cRef);
						
						newClusters.addAll(maxClusters1);
						newClusters.addAll(maxClusters2);
						
						maxExplainBlock.addAll(maxMappings);
						explainedRemainingSize += maxMappings.size();
						
						cRef.refineByOuterClusters(maxClusters1);
						
						if (!maxClusters1.isEmpty() || !maxExplainBlock.isEmpty()) { 
							output (outClustersBuffer, outClustersMappingsBuffer, comp.cluster, "NORMAL\t"+(unichrom[comp.cluster.id]?"het":"hom"), genesFile, dupsFile, varsFile);
							output (outClustersBuffer, outClustersMappingsBuffer, cRef, "REFINED\t---", genesFile, dupsFile, varsFile);
						}
						// l is incremented before each id is assigned, so new ids continue above
						// the loaded ones. With 40 loaded clusters (ids 0 to 39), the first new
						// cluster of the run gets id 41.
						for (Cluster c : maxClusters1) {
							l++;
							c.id = l;
							output (outClustersBuffer, outClustersMappingsBuffer, c, "SOMATIC\t---", genesFile, dupsFile, varsFile);
						}
						for (Cluster c : maxClusters2) {
							l++;
							c.id = l;
							output (outClustersBuffer, outClustersMappingsBuffer, c, "SOMATIC\t---", genesFile, dupsFile, varsFile);
						}
					}
				}
				else {
					if (comp.noConfNormalBlock.isEmpty() && comp.confBlockNormal.isEmpty()
							&& comp.concordants.isEmpty()) {
						if (!maxNormBlock.isEmpty()) {
							output (outClustersBuffer, outClustersMappingsBuffer, comp.cluster, "NORMAL"+"\t"+"hom", genesFile, dupsFile, varsFile);
							output (outClustersBuffer, outClustersMappingsBuffer, cRef, "REFINED\t---", genesFile, dupsFile, varsFile);
						}
					}
					else {
						// When cRef has isBiChr set, it starts in both chromosome lists and both
						// best lists, so new clusters on either chromosome must fit around it.
						// Concordant mixed pairs are searched first and, when kept, must leave a
						// free run of ranMin inside cRef. confBlockNormal pairs are not offered in
						// this branch.
						Vector<Mapping> maxMappings = new Vector<Mapping>();
						Vector<Cluster> currClusters1 = new Vector<Cluster>();
						Vector<Cluster> maxClusters1 = new Vector<Cluster>();
						currClusters1.add (cRef);
						maxClusters1.add (cRef);

						Vector<Cluster> currClusters2 = new Vector<Cluster>();
						Vector<Cluster> maxClusters2 = new Vector<Cluster>();
						currClusters2.add (cRef);
						maxClusters2.add (cRef);

						Vector<Mapping> maxConcordants = new Vector<Mapping>();
						
						out (outInfoBuffer, "; "+(comp.noConfNormalBlock.size()+comp.concordants.size())+" mappings to split. ");
						Long time = System.currentTimeMillis(); 
						findMax2Chromosomes(time, cRef, comp.noConfNormalBlock.size()+comp.concordants.size(), (Vector<Mapping>)(comp.noConfNormalBlock.clone()), new Vector<Mapping>(),
								(Vector<Mapping>)(comp.concordants.clone()), new Vector<Mapping>(), currClusters1, currClusters2,new Vector<Mapping>(), maxMappings, maxClusters1, maxClusters2, maxConcordants, minLenMix, maxLenMix);

						// cRef stays at index 0 of both best lists, because merges skip it and
						// append their copies at the end, so remove(0) drops exactly cRef.
						maxClusters1.remove(0);
						maxClusters2.remove(0);
						
						newClusters.addAll(maxClusters1);
						newClusters.addAll(maxClusters2);
						
						Vector<Cluster> temp = new Vector<Cluster>();
						temp.add (cRef);
						
						cRef.refineByOuterMappings(maxConcordants);
						cRef.refineByOuterClusters(maxClusters1);
						cRef.refineByOuterClusters(maxClusters2);
						
						if (!maxClusters1.isEmpty() || !maxClusters2.isEmpty() || !maxConcordants.isEmpty() || !maxNormBlock.isEmpty()) {
							output (outClustersBuffer, outClustersMappingsBuffer, comp.cluster, "NORMAL"+"\t"+"hom", genesFile, dupsFile, varsFile);
							output (outClustersBuffer, outClustersMappingsBuffer, cRef, "REFINED\t---", genesFile, dupsFile, varsFile);
						}
						
						for (Cluster c : maxClusters1) {
							l++;
							c.id = l;
							output (outClustersBuffer, outClustersMappingsBuffer, c, "SOMATIC\t---", genesFile, dupsFile, varsFile);
						}
						for (Cluster c : maxClusters2) {
							l++;
							c.id = l;
							output (outClustersBuffer, outClustersMappingsBuffer, c, "SOMATIC\t---", genesFile, dupsFile, varsFile);
						}
						// Concordant pairs kept by the search count as explained, and the rest of
						// comp.concordants count as left over.
						concNewNormalSize += maxConcordants.size();
						concLeft += comp.concordants.size() - maxConcordants.size();
						
						maxNormBlock.addAll(maxMappings);
						explainedRemainingSize += maxMappings.size();
					}
				}
				maxExplainBlockTotal.addAll (maxExplainBlock);
			}
			// m sums the pairs held in all new clusters for the summary.
			int m = 0;
			for (Cluster c : newClusters) {
				m += c.mappings.size();
			}
			out(outInfoBuffer, ">>> supported normal deletions clusters: "+supportedNormalDeletions);
			out(outInfoBuffer, ">>> somatic clusters: "+newClusters.size());
			out(outInfoBuffer, ">>> number of mappings contained in these clusters: "+m);
			// Explained deletion pairs are explainedRemainingSize plus supNewNormalBlock minus
			// concNewNormalSize, and discarded ones are the three totals minus that figure.
			// Example: totals of 30, 12 remaining explained, 8 supported and 2 concordant give 18
			// explained and 12 discarded.
			out(outInfoBuffer, ">>> discarded deletion mappings: "+(supNormalTotal.size()+confBlockNormalTotal.size()+noConfNormalBlockTotal.size()-(explainedRemainingSize+supNewNormalBlock.size()-concNewNormalSize)));
			out(outInfoBuffer, ">>> explained deletion mappings: "+(explainedRemainingSize+supNewNormalBlock.size()-concNewNormalSize));
			out(outInfoBuffer, ">>> discarded concordant mappings: "+concLeft);
			out(outInfoBuffer, ">>> explained concordant mappings: "+concNewNormalSize);
			out(outInfoBuffer,"@3\t"+supportedNormalDeletions+"\t"+newClusters.size()+"\t"+m+"\t"+(supNormalTotal.size()+confBlockNormalTotal.size()+noConfNormalBlockTotal.size()-(explainedRemainingSize+supNewNormalBlock.size()-concNewNormalSize))+"\t"+(explainedRemainingSize+supNewNormalBlock.size()-concNewNormalSize)+"\t"+concLeft+"\t"+concNewNormalSize);
		
            // The writers are closed only on this path; an exception anywhere above reaches the
            // catch and exits without closing them.
            if (outClustersBuffer != null) {
				outClustersBuffer.close();
			}
			if (outClustersMappingsBuffer != null) {
				outClustersMappingsBuffer.close();
			}
			if (outInfoBuffer != null) {
				outInfoBuffer.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Splits comp.supNormal into pairs that belong to no conflicting subset, which are accepted at
	 * once, and conflicting pairs. From the conflicting pairs it adds the largest subset that
	 * Cluster.refine accepts on a clone of the cluster, with ties in size going to the higher
	 * total quality. Accepted pairs go to both maxExplainBlock and supNewNormalBlock.
	 */
	private static int supportNormalDeletions(int minLenMix, int maxLenMix, Component comp, Vector<Mapping> conflictingSupNormalBlockTotal, Vector<Mapping> conflictingSupNormalBlock, Vector<Mapping> maxExplainBlock, Vector<Mapping> supNewNormalBlock, int supportedNormalDeletions, BufferedWriter outInfoBuffer) {
		if (!comp.supNormal.isEmpty()) {
			supportedNormalDeletions++;
			HashMap<String, Integer> ci = new HashMap<String, Integer>();
			Vector<Mappings> conflSubs = new Vector<Mappings>();
			// countCi with the codes s, b and ? records in ci how many distinct conflicting
			// subsets contain each pair id; a maxDepth of -1 lets its recursion run until the
			// lists shrink to nothing.
			countCi (comp.supNormal, comp.cluster, minLenMix, maxLenMix, ci, conflSubs, -1, "sb?");
			for (Mapping m : comp.supNormal) {
				if (ci.containsKey(m.id)) {
					conflictingSupNormalBlock.add(m);
					conflictingSupNormalBlockTotal.add(m);
				}
				else {
					maxExplainBlock.add(m);
					supNewNormalBlock.add(m);
				}
			}
			Vector<Mapping> maxSet = new Vector<Mapping>();
			int maxSize = 0;
			int maxQual = 0;
			
			Long time = System.currentTimeMillis();
			
			// The nonempty subsets are numbered 1 to 2^n-1 and tried in random order. With 3
			// conflicting pairs max is 7, and subset 5, binary 101, picks the first and third
			// pair. The list holds every index, so memory and time grow as 2^n; with no
			// conflicting pairs max is 0 and nothing is tried.
			long max = (long)(Math.pow(2,conflictingSupNormalBlock.size())) -1; 
			Vector<Long> list = new Vector<Long>();
			for (Long i = new Long(1); i <= max; i += 1) {
				list.add(i);
			}
			Collections.shuffle(list);
			for (Long subset : list) {
				// The ten-minute limit is checked before every subset.
				if (System.currentTimeMillis() - time > 600000) {
					out(outInfoBuffer,"!!! Support not optimal!");
					break;
				}
				// Subsets smaller than the best are skipped without refining. A larger accepted
				// subset always replaces the best, and one of equal size replaces it only with
				// higher quality. Accepting all n pairs stops early because nothing can beat it,
				// and after the ten-minute cut-off the best found so far is still applied.
				if (Long.bitCount(subset) >= maxSize) {
						Vector<Mapping> ms = getSubset(conflictingSupNormalBlock, subset);
						Cluster c2 = comp.cluster.clone();
						if (Cluster.refine(c2, ms, minLenMix, maxLenMix)) {
							int qual = 0;
							for (Mapping m : ms) 
								qual += m.quality;
							if (ms.size() > maxSize) {
								maxSet = ms;
								maxQual = qual;
								maxSize = ms.size();
								if (maxSize == conflictingSupNormalBlock.size())
									break;
							}
							else if (qual > maxQual) {
								maxSet = ms;
								maxQual = qual;
								maxSize = ms.size();
								if (maxSize == conflictingSupNormalBlock.size())
									break;
							}
						}
					}
			}
			supNewNormalBlock.addAll(maxSet);
			maxExplainBlock.addAll(maxSet);
			// Conflicting pairs left out of maxSet are handed to comp.noConfNormalBlock, so
			// findMax2Chromosomes may still place them in new clusters.
			if (conflictingSupNormalBlock.size() > maxSet.size()) {
				Vector<Mapping> newNoConf = new Vector<Mapping>();
				newNoConf.addAll(conflictingSupNormalBlock);
				newNoConf.removeAll(maxSet);
				comp.noConfNormalBlock.addAll(newNoConf);
			}
		}
		return supportedNormalDeletions;
	}
	
	/**
	 * Creates one Component per cluster in consideredClusters and assigns mixed pairs by span
	 * overlap. Once a pair hits a considered cluster, overlapping normal neighbours are counted as
	 * well. A pair touching exactly one cluster joins its component; one touching more removes
	 * every involved component and withdraws their pairs from the totals. A later pair whose only
	 * cluster lost its component finds none and is dropped.
	 */
	private static Vector<Component> composeComponents(int minLenMix, int maxLenMix, Vector<Cluster> normalClusters, Vector<Cluster> consideredClusters, Mappings discordantsMix, Mappings concordantsMix, Vector<Mapping> supNormalTotal, Vector<Mapping> confBlockNormalTotal, Vector<Mapping> noConfNormalBlockTotal, BufferedWriter outInfoBuffer) {
		Vector<Component> components = new Vector<Component>();
		for (Cluster c : consideredClusters) {
			components.add(new Component(c));
		}
		if (concordantsMix != null) {
			for (Mapping m : concordantsMix) {
				Vector<Cluster> overlappingClusters = new Vector<Cluster>();
				for (Cluster c : consideredClusters) {
					if (c.isBiChr) {
						// A pair and a cluster are disjoint when the pair lies to the right
						// (fst-readLen at or past r, and fst at or past rr) or to the left (l at
						// or past snd+readLen, and ll at or past snd). Anything else counts as
						// overlap, and the same test is repeated for the discordant pairs below.
						if (m.fst-m.readLen >= c.trapezoid.r && m.fst >= c.trapezoid.rr)
							continue;
						if (c.trapezoid.l >= m.snd+m.readLen && c.trapezoid.ll >= m.snd)
							continue;
						overlappingClusters.add(c);
					}
				}
				// Neighbouring normal clusters are added only after a considered cluster is hit,
				// without duplicates, so a single extra neighbour is enough to push the count
				// above one.
				if (!overlappingClusters.isEmpty()) {
					for (Cluster c : normalClusters) {
						if (m.fst-m.readLen >= c.trapezoid.r && m.fst >= c.trapezoid.rr)
							continue;
						if (c.trapezoid.l >= m.snd+m.readLen && c.trapezoid.ll >= m.snd)
							continue;
						if (overlappingClusters.contains(c)) continue;
						overlappingClusters.add(c);
					}
				}
				// All components of the involved clusters are removed together, and each of their
				// earlier contributions is taken back out of the three totals.
				if (overlappingClusters.size() > 1) {
					Vector<Component> toRemove = new Vector<Component>();
					for (Component comp : components) {
						if (overlappingClusters.contains(comp.cluster)) {
							toRemove.add(comp);
							for (Mapping mapping : comp.supNormal) {
								supNormalTotal.remove(mapping);
							}
							for (Mapping mapping : comp.confBlockNormal) {
								confBlockNormalTotal.remove(mapping);
							}
							for (Mapping mapping : comp.noConfNormalBlock) {
								noConfNormalBlockTotal.remove(mapping);
							}
						}
					}
					components.removeAll(toRemove);
				}
				else if (!overlappingClusters.isEmpty()) {
					Component comp = null;
					for (Component comp2 : components) {
						if (overlappingClusters.contains(comp2.cluster)) {
							comp = comp2;
							break;
						}
					}
					if (comp != null) {
						if (comp.concordants == null)
							comp.concordants = new Vector<Mapping>();
						comp.concordants.add(m);
					}
				}
			}
		}
		for (Mapping m : discordantsMix) {
			Vector<Cluster> overlappingClusters = new Vector<Cluster>();
			for (Cluster c : consideredClusters) {
				if (m.fst-m.readLen >= c.trapezoid.r && m.fst >= c.trapezoid.rr)
					continue;
				if (c.trapezoid.l >= m.snd+m.readLen && c.trapezoid.ll >= m.snd)
					continue;
				overlappingClusters.add(c);
			}
			if (!overlappingClusters.isEmpty()) {
				for (Cluster c : normalClusters) {
					if (m.fst-m.readLen >= c.trapezoid.r && m.fst >= c.trapezoid.rr)
						continue;
					if (c.trapezoid.l >= m.snd+m.readLen && c.trapezoid.ll >= m.snd)
						continue;
					if (overlappingClusters.contains(c)) continue;
					overlappingClusters.add(c);
				}
			}
			if (overlappingClusters.size() > 1) {
				Vector<Component> toRemove = new Vector<Component>();
				for (Component comp : components) {
					if (overlappingClusters.contains(comp.cluster)) {
						toRemove.add(comp);
						for (Mapping mapping : comp.supNormal) {
							supNormalTotal.remove(mapping);
						}
						for (Mapping mapping : comp.confBlockNormal) {
							confBlockNormalTotal.remove(mapping);
						}
						for (Mapping mapping : comp.noConfNormalBlock) {
							noConfNormalBlockTotal.remove(mapping);
						}
					}
				}
				components.removeAll(toRemove);
			}
			else if (!overlappingClusters.isEmpty()) {
				// The pair is classified against the single overlapping cluster, and the component
				// search matches that same cluster by membership.
				Cluster cluster = overlappingClusters.firstElement();
				Component comp = null;
				for (Component comp2 : components) {
					if (overlappingClusters.contains(comp2.cluster)) {
						comp = comp2;
						break;
					}
				}
				if (comp != null) {
					// Codes s and b send the pair to confBlockNormal, n sends it to supNormal, and
					// the only other code returned, ?, sends it to noConfNormalBlock. The default
					// label sits before case n but ends with break, so n pairs land only in
					// supNormal.
					char ch = checkCompatibility(m, cluster, minLenMix, maxLenMix);
					switch (ch) {
						case 's': 
							// strongly conflicting with cluster
							comp.confBlockNormal.add(m);
							confBlockNormalTotal.add(m);
							break;
						case 'b': 
							// blocking conflict with cluster
							comp.confBlockNormal.add(m);
							confBlockNormalTotal.add(m);
							break;
						default:
							// no conflict with cluster
							comp.noConfNormalBlock.add(m);
							noConfNormalBlockTotal.add(m);
							break;
						case 'n':
							comp.supNormal.add(m);
							supNormalTotal.add(m);
					}
				}
			}
		}
		boolean again = false;
		while (again) {
			for (Mapping m : discordantsMix) {
				again = false;
				Vector<Component> toRemove = new Vector<Component>();
				out:
				for (Component comp : components) {
					Vector<Mapping> all = comp.getAllMappings();
					if (!all.contains(m)) {
						for (Mapping m2 : all) {
							if (!((m.snd+m.readLen <= m2.fst) && (m.snd <= m2.fst-m2.readLen) || (m.fst >= m2.snd+m2.readLen) && (m.fst-m.readLen >= m2.snd))) {
								comp.noConfNormalBlock.add(m);
								noConfNormalBlockTotal.add(m);
								again = true;
								for (Cluster c : normalClusters) {
									if (!((m.fst-m.readLen >= c.trapezoid.r && m.fst >= c.trapezoid.rr) || (c.trapezoid.l >= m.snd+m.readLen && c.trapezoid.ll >= m.snd))) {
										toRemove.add(comp);
										for (Mapping mapping : comp.supNormal) {
											supNormalTotal.remove(mapping);
										}
										for (Mapping mapping : comp.confBlockNormal) {
											confBlockNormalTotal.remove(mapping);
										}
										for (Mapping mapping : comp.noConfNormalBlock) {
											noConfNormalBlockTotal.remove(mapping);
										}
										continue out;
									}
								}
								continue out;
							}
						}
					}
				}
				components.removeAll(toRemove);
			}
		}
		out(outInfoBuffer, ">>> "+(consideredClusters.size())+" unichromosomal non-overlapping clusters, "+components.size()+" proper components");
		return components;
	}
	
	/**
	 * Prints the line to stdout and, when a writer is given, writes it there as well; without a
	 * writer the stdout line is prefixed with null:. A write failure exits with code 1.
	 */
	public static void out (BufferedWriter b, String s) {
		if (b == null) System.out.println("null: "+s);
		else {
			try {
				System.out.println(s);
				b.write(s + "\n");
			}
			catch (IOException e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
	}
	/**
	 * Writes one line per cluster in the column order of the header; prefix supplies the TYPE and
	 * HET fields. Does nothing without an output prefix. The annotation files are reread for every
	 * cluster; blank and # lines in them are skipped.
	 */
	public static void output (BufferedWriter b, BufferedWriter bDetail, Cluster c, String prefix, String genesFile, String dupsFile, String varsFile) {
		if (b == null) return;
		else {
			// min starts at Integer.MAX_VALUE and sum ends as the mean quality; a cluster with no
			// mappings would print that start value and NaN.
			double min = Integer.MAX_VALUE;
			double sum = 0;
			for (Mapping m : c.mappings) {
				min = Math.min(min, m.quality);
				sum += m.quality;
			}
			sum /= c.mappings.size();
			String geneL = "-";
			int distL = Integer.MAX_VALUE;
			String geneR = "-";
			int distR = Integer.MAX_VALUE;
			// Genes rows are tab-separated, with a start in column 0, an end in column 1, and the
			// label printed as column 3 followed by column 4 in parentheses. A gene starting past
			// trapezoid.l is a right candidate at distance start-r+1, and one ending before
			// trapezoid.r is a left candidate at distance l-end+1; the smallest on each side wins.
			// Example: r 2000 and a start of 2050 give distR 51.
			if (genesFile != null) {
				try {
					String line = null;
					File file = new File(genesFile);
					BufferedReader br = new BufferedReader(new FileReader(file));
					while ((line = br.readLine()) != null) {
						if (line.isEmpty() || line.charAt(0) == '#') continue;
						String[] cols = line.split("\t");
						Integer l = Integer.parseInt(cols[0]);
						Integer r = Integer.parseInt(cols[1]);
						if (l > c.trapezoid.l) {
							if (l-c.trapezoid.r+1 < distR) {
								distR = l-c.trapezoid.r+1;
								geneR = cols[3]+"("+cols[4]+")";
							}
						}
						if (r < c.trapezoid.r) {
							if (c.trapezoid.l-r+1 < distL) {
								distL = c.trapezoid.l-r+1;
								geneL = cols[3]+"("+cols[4]+")";
							}
						}
					}
					br.close();		
				} catch (Exception e) {
					e.printStackTrace();
					System.exit(1);
				}
			}
			String dups = "";
			// Dups rows use tab columns 1 and 2 as bounds; every row overlapping the open range
			// from trapezoid.l to trapezoid.r adds its last column, and the names are joined with
			// commas.
			if (dupsFile != null) {
				try {
					String line = null;
					File file = new File(dupsFile);
					BufferedReader br = new BufferedReader(new FileReader(file));
					while ((line = br.readLine()) != null) {
						if (line.isEmpty() || line.charAt(0) == '#') continue;
						String[] cols = line.split("\t");
						Integer l = Integer.parseInt(cols[1]);
						Integer r = Integer.parseInt(cols[2]);
						if (r > c.trapezoid.l && l < c.trapezoid.r) {
							dups = dups + cols[cols.length-1]+",";
					
						}
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
					System.exit(1);
				}
			}
			if (dups.length() > 0) dups = dups.substring(0, dups.length()-1);
			else dups = "-";
			
			String vars = "";
			// Vars rows are comma-separated, with bounds in columns 13 and 14. A row is kept when
			// it covers at least 90 percent of the width r-l; for a cluster 1000..2000, a row
			// 1050..2100 shares 950 of 1000 and adds its column 1.
			if (varsFile != null) {
				try {
					String line = null;
					File file = new File(varsFile);
					BufferedReader br = new BufferedReader(new FileReader(file));
					while ((line = br.readLine()) != null) {
						if (line.isEmpty() || line.charAt(0) == '#') continue;
						String[] cols = line.split(",");
						Integer l = Integer.parseInt(cols[13]);
						Integer r = Integer.parseInt(cols[14]);
						if (r > c.trapezoid.l && l < c.trapezoid.r) {
							double cSize = c.trapezoid.r-c.trapezoid.l;
							if (Math.min(r, c.trapezoid.r)-Math.max(l, c.trapezoid.l) >= 0.9*cSize) {
								vars = vars + cols[1]+",";
							}
						}
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
					System.exit(1);
				}
			}
			if (vars.length() > 0) vars = vars.substring(0, vars.length()-1);
			else vars = "-";
			try {
				// A distance still at Integer.MAX_VALUE means no candidate was found and prints as
				// a dash.
				b.write(c.id+"\t"+prefix+"\t"+c.trapezoid.ll+"\t"+c.trapezoid.l+"\t"+c.trapezoid.r+"\t"+c.trapezoid.rr+"\t"+
						c.trapezoid.ranMin+"\t"+c.trapezoid.ranMax+"\t"+
						c.mappings.size() + "\t" + min + "\t" + sum +"\t"+
						geneL + "\t" + (distL == Integer.MAX_VALUE?"-":distL) + "\t"+
						geneR + "\t" + (distR == Integer.MAX_VALUE?"-":distR) + "\t"+
						dups + "\t" + vars +
						"\n");
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
			// Each table row gets a matching line with the same id in the details file.
			outputDetails (bDetail, c);
		}
		return;
	}
	
	/**
	 * Writes the cluster id and each mapping's toString on one tab-separated line; without a
	 * details writer nothing is written.
	 */
	public static void outputDetails (BufferedWriter b, Cluster c) {
		if (b == null) return;
		else {
			try {
				b.write(c.id+"\t");
				for (Mapping m : c.mappings) {
					b.write(m.toString()+"\t");
				}
				b.write("\n");
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
		return;
	}
	
	/**
	 * The binary string has no leading zeros, so v needs at least as many elements as the position
	 * of the highest set bit plus one.
	 */
	public static Vector<Mapping> getSubset(Vector<Mapping> v, long index) {
	    Vector<Mapping> subset = new Vector<Mapping>();
	    String indexset = Long.toBinaryString(index);
	    // bit k of index selects v[k]
	    for (int i=0; i<indexset.length(); i++) {
	    	if (indexset.charAt(i) == '1')
	    		subset.add(v.get(indexset.length()-i-1));
	    }
	    return subset;
	}
	
	/**
	 * Checks a set of pairs without a cluster. Reads are marked on one array spanning all pairs,
	 * with the left read ending at fst and the right read starting at snd. For each pair the
	 * stretch from fst to snd is scanned, and the threshold is getLength()-maxLenMix+1. Too few
	 * uncovered positions in total returns s at once; a longest uncovered run below the threshold
	 * only records b. With neither, the result is ?.
	 */
	public static char checkCompatibility(Vector<Mapping> ms, int minLenMix, int maxLenMix) {
		int ll = Integer.MAX_VALUE;
		int rr = 0;
		for (Mapping m : ms) {
			ll=Math.min(ll, m.fst-m.readLen);
			rr=Math.max(rr, m.snd+m.readLen);
		}
		
		char result = '?';
		
		boolean[] cov = new boolean[rr-ll];
		Arrays.fill(cov, false);
		for (Mapping mms : ms) {
			for (int i=0; i<mms.readLen; i++) {
				int p = mms.fst-i-ll;
				if (p >= 0 && p < cov.length)
					cov[p] = true;
				p = mms.snd+i-ll;
				if (p >= 0 && p < cov.length)
					cov[p] = true;
			}
		}
		for (Mapping m: ms) {
			int mLeft = 0;
			int mMaxRun = 0;
			int currRun = 0;
			for (int i=m.fst-ll; i<m.snd-ll; i++) {
				if (cov[i]) {
					mMaxRun = Math.max(currRun, mMaxRun);
					currRun = 0;
				}
				else {
					mLeft++;
					currRun++;
				}
			}
			mMaxRun = Math.max(currRun, mMaxRun);
			
			int mRanMin = m.getLength()-maxLenMix+1;
			
			if (mLeft < mRanMin) {
				return 's';
			}
			if (mMaxRun < mRanMin) {
				result = 'b';
			}
		}
		return result;
	}
	
	/**
	 * With a cluster, the first test is whether the pairs can join it. The range
	 * getLength()-maxLenMix to getLength()-minLenMix of every pair must meet the cluster's
	 * ranMin..ranMax. The window shared by the cluster's l..r and each pair's fst..snd must also
	 * be wider than both lower bounds; then n is returned.
	 */
	public static char checkCompatibility(Vector<Mapping> ms, Cluster c, int minLenMix, int maxLenMix) {
		if (c == null) return checkCompatibility(ms, minLenMix, maxLenMix); 

		int mRanMin = 0;
		int mRanMax = Integer.MAX_VALUE;
		int l = c.trapezoid.l; 
		int r = c.trapezoid.r;
		int ll = c.trapezoid.ll;
		int rr = c.trapezoid.rr;
		for (Mapping m : ms) {
			mRanMin = Math.max(mRanMin, m.getLength()-maxLenMix);
			mRanMax = Math.min(mRanMax, m.getLength()-minLenMix);
			l = Math.max(l, m.fst);
			r = Math.min(r, m.snd);
			ll=Math.min(ll, m.fst-m.readLen+1);
			rr=Math.max(rr, m.snd+m.readLen-1);
		}
		
		// Example: cluster l 1000, r 1600, ranMin 300, ranMax 500, and one pair fst 1100, snd 1550
		// with getLength() 900, minLenMix 300, maxLenMix 500. The pair range is 400..600, which
		// meets 300..500, and the window of 450 exceeds 400 and 300, so the result is n.
		if (maxLenMix >= 0 && mRanMin <= c.trapezoid.ranMax && mRanMax >= c.trapezoid.ranMin && r-l > mRanMin && r-l > c.trapezoid.ranMin)
			return 'n';
		
		char result = '?';
		
		// Three marks cover ll..rr widened by the pairs: covR for every read of the cluster and of
		// the pairs, covM for each pair's full span from first to last read base, and covC for the
		// cluster's ll..rr span.
		boolean[] covR = new boolean[rr-ll];
		boolean[] covM = new boolean[rr-ll];
		boolean[] covC = new boolean[rr-ll];
		Arrays.fill(covR, false);
		Arrays.fill(covM, false);
		Arrays.fill(covC, false);
		for (Mapping mc : c.mappings) {
			for (int i=0; i<mc.readLen; i++) {
				int p = mc.fst-i-ll;
				if (p >= 0 && p < covR.length)
					covR[p] = true;
				p = mc.snd+i-ll;
				if (p >= 0 && p < covR.length)
					covR[p] = true;
			}
		}
		for (Mapping mms : ms) {
			for (int i=0; i<mms.readLen; i++) {
				int p = mms.fst-i-ll;
				if (p >= 0 && p < covR.length)
					covR[p] = true;
				p = mms.snd+i-ll;
				if (p >= 0 && p < covR.length)
					covR[p] = true;
			}
			for (int i=mms.fst-mms.readLen+1; i<mms.snd+mms.readLen; i++) {
				int p = i-ll;
				if (p >= 0 && p < covR.length)
					covM[p] = true;
			}
		}
		for (int i=c.trapezoid.ll; i<=c.trapezoid.rr; i++) {
			int p = i-ll;
			if (p >= 0 && p < covR.length)
				covC[p] = true;
		}
		// Inside the cluster's open window, cLeft counts positions under no read and cMaxRun the
		// longest stretch outside every pair span. Too few free positions give s, and no run
		// reaching ranMin gives b.
		int cLeft = 0;
		int cMaxRun = 0;
		int currRun = 0;
		for (int i=c.trapezoid.l-ll+1; i<c.trapezoid.r-ll; i++) {
			if (covM[i]) {
				cMaxRun = Math.max(cMaxRun, currRun);
				currRun = 0;
			}
			else {
				currRun++;
			}
			if (!covR[i]) {
				cLeft++;
			}
		}
		cMaxRun = Math.max(cMaxRun, currRun);
		if (cLeft < c.trapezoid.ranMin) {
			return 's';
		}
		if (cMaxRun < c.trapezoid.ranMin) {
			result = 'b';
		}
		
		// A negative maxLenMix skips the per-pair check below, just as it skipped the n test
		// above.
		if (maxLenMix < 0) return result;

		// Each pair's open gap from fst to snd is checked against getLength()-maxLenMix, counting
		// positions under no read and the longest stretch outside the cluster's ll..rr span; s
		// returns at once, and b is only recorded.
		for (Mapping m: ms) {
			int mLeft = 0;
			int mMaxRun = 0;
			currRun = 0;
			for (int i=m.fst-ll+1; i<m.snd-ll; i++) {
				if (covC[i]) {
					mMaxRun = Math.max(mMaxRun, currRun);
					currRun = 0;
				}
				else {
					currRun++;
				}
				if (!covR[i]) {
					mLeft++;
				}
			}
			
			mMaxRun = Math.max(currRun, mMaxRun);
			
			mRanMin = m.getLength()-maxLenMix;
			
			if (mLeft < mRanMin) {
				return 's';
			}
			if (mMaxRun < mRanMin) {
				result = 'b';
			}
		}
		
		return result;
	}
	
	/**
	 * Wraps one pair in a list; composeComponents uses this form for each mixed pair.
	 */
	public static char checkCompatibility(Mapping m, Cluster c, int minLenMix, int maxLenMix) {
		Vector<Mapping> ms = new Vector<Mapping>();
		ms.add(m);
		return checkCompatibility(ms, c, minLenMix, maxLenMix);
	}
	
	/**
	 * Tests whether the clusters in cs can share one chromosome. For each c1, its window l..r is
	 * cut by the ll..rr spans of the other clusters except c, in list order: a span covering the
	 * window fails at once, one reaching over l moves l to its rr, and one reaching over r moves r
	 * to its ll. The remaining width r-l-1 must reach c1.ranMin. With c null no cluster is exempt
	 * and the concordant test never runs.
	 */
	public static boolean checkCompatibility(Cluster c, Vector<Cluster> cs, Vector<Mapping> concordants, Vector<Cluster> clusters) {
		for (Cluster c1 : cs) {
			int l = c1.trapezoid.l;
			int r = c1.trapezoid.r;
			for (Cluster c2 : cs) {
				if (c2 == c1) continue;
				if (c2 == c) continue;
				if (c2.trapezoid.ll <= l && c2.trapezoid.rr >= r)
					return false;
				else if (c2.trapezoid.ll <= l && c2.trapezoid.rr > l)
					l = c2.trapezoid.rr;
				else if (c2.trapezoid.ll <= r && c2.trapezoid.rr > r)
					r = c2.trapezoid.ll;
			}
			if (r-l-1 < c1.trapezoid.ranMin)
				return false;
			else if (concordants != null && c1 == c && !concordants.isEmpty()) {
				int length = r-l-1;
				boolean[] a = new boolean[length];
				Arrays.fill(a, false);
				for (Mapping m : concordants) {
					for (int p=(m.fst-m.readLen+1); p<=(m.snd+m.readLen-1); p++) {
						int i = p-l-1;
						if (i>=0 && i<length)
							a[i] = true;
					}
				}
				if (clusters != null) {
					for (Cluster cl : clusters) {
						if (cl == c) continue;
						for (int p=cl.trapezoid.ll; p<=cl.trapezoid.rr; p++) {
							int i = p-l-1;
							if (i>=0 && i<length)
								a[i] = true;
						}
					}
				}
				// For c1 equal to c, the longest run in the window free of concordant fragments
				// and of other clusters' ll..rr spans must reach ranMin. Example: l 100, r 200,
				// ranMin 50 and one fragment 120..160 leave runs 101..119 and 161..199, of 19 and
				// 39, so the check fails.
				int maxRun = 0;
				int currRun = 0;
				for (int p=l+1; p<r; p++) {
					int i = p-l-1;
					if (a[i])  {
						maxRun = Math.max(maxRun, currRun);
						currRun = 0;
					}
					else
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
     * Overload without a cluster filter: when a concordant list is given, every in-range pair of
     * quality 20 or more is kept in it.
     */
    public static int readMappings (String filename, int minLen, int maxLen, Mappings concordants, Mappings discordants, BufferedWriter outInfoBuffer) {
    	return readMappings (filename, minLen, maxLen, concordants, discordants, null, outInfoBuffer);
    }
    
    /**
     * Reads a tab-separated alignment file in which each read id, column 0 up to the first slash,
     * appears once per mate. The first line stores the position from column 2, and the second
     * builds the pair. An id without a slash makes substring throw, which, like any parse error,
     * ends the run with exit code 1.
     */
    public static int readMappings (String filename, int minLen, int maxLen, Mappings concordants, Mappings discordants, Vector<Cluster> clusters, BufferedWriter outInfoBuffer) {
		HashMap<String, Integer> reads = new HashMap<String, Integer>();
		int genomeLength = 0;
		int ins = 0;
		int conc = 0;
		try {
			File file = new File(filename);
			BufferedReader br1 = new BufferedReader(new FileReader(file));
			String line1;
			while ((line1 = br1.readLine()) != null) {
				Mapping mapping = null;
				String[] cols = line1.split("\t");
				Integer pos = Integer.parseInt(cols[2]);
				String id = cols[0].substring(0,cols[0].indexOf('/'));
				if (reads.containsKey(id)) {
					// Quality comes from column 8 and read length from column 13 of the second
					// mate; pairs with quality of 0 or less are skipped but still release the id.
					// Starts of 1000 and 1400 with read length 100 give fst 1099 and snd 1400,
					// whichever mate came first.
					Double q = Double.parseDouble(cols[8]);
					int p1 = reads.get(id);
					int p2 = Integer.parseInt(cols[2]);
					int readlen = Integer.parseInt(cols[13]);
					if (q > 0) {
						if (p1 < p2) {
							mapping = new Mapping (p1+readlen-1, p2, id, q, readlen);
						}
						else {
							mapping = new Mapping (p2+readlen-1, p1, id, q, readlen);
						}
						// Lengths within minLen..maxLen count as concordant, longer ones are
						// stored as deletions, and shorter ones are counted as insertions and
						// dropped. conc also counts in-range pairs that the quality or overlap
						// filter kept out of the list.
						if (mapping.getLength() >= minLen && mapping.getLength() <= maxLen) {
							if (concordants != null) {
								if (clusters != null) {
									// only keep concordant mappings overlapping a bichromosomal cluster
									boolean overlaps = false;
									for (Cluster c : clusters) {
										if (!c.isBiChr) continue;
										if ((mapping.fst-mapping.readLen >= c.trapezoid.r && mapping.fst >= c.trapezoid.rr) ||
												(c.trapezoid.l >= mapping.snd+mapping.readLen && c.trapezoid.ll >= mapping.snd))
											continue;
										overlaps = true;
										break;
									}
									if (overlaps && mapping.quality >= 20) concordants.add(mapping);
								} else {
									if (mapping.quality >= 20) concordants.add(mapping);
								}
							}
							conc++;
						}
						else if (mapping.getLength() > maxLen) {
							discordants.add(mapping);
						}
						else {
							ins++;
						}
						if (mapping.snd > genomeLength) 
							genomeLength = mapping.snd;
					}
					// Removing the id after pairing lets a third line with that id start a new
					// pair; ids still in the map at the end are reported as unpaired.
					reads.remove(id);
				}
				else {
					reads.put(id, pos);
				}
			}
			br1.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		out(outInfoBuffer, ">>> mappings read: "+ conc+" concordant, "+discordants.size()+" deletions, "+ins+" insertions (discarded); "+reads.size()+" unpaired reads");
		out(outInfoBuffer,"@2\t"+conc+"\t"+discordants.size()+"\t"+ins+"\t"+reads.size()+"\t");
		// The result is the largest snd over all pairs with positive quality, whatever their
		// class.
		return genomeLength;
	}

    /**
     * Finds subsets of ms that conflict with c, meaning checkCompatibility returns a code
     * contained in s, and counts in ci how many distinct subsets contain each pair id. The
     * shortest conflicting prefix of ms is taken first and then shrunk. Each member is dropped if
     * the conflict survives without it, so every remaining member was needed when it was tested.
     */
    public static void countCi (Vector<Mapping> ms, Cluster c, int minLenMix, int maxLenMix,
    		Map<String, Integer> ci, Vector<Mappings> conflSubs, int maxDepth, String s) {
		Vector<Mapping> ms2 = new Vector<Mapping>();
		boolean conf = false;
		for (Mapping m : ms) {
			ms2.add(m);
			conf = (s.indexOf(checkCompatibility(ms2, c, minLenMix, maxLenMix)) >= 0);
			if (conf) break;
		}
		if (!conf) return;
		Mappings ms3 = new Mappings();
		ms3.addAll(ms2);
		// A member whose removal ends the conflict is put back at its old index; otherwise it
		// stays out.
		for (Mapping m_skip : ms2) {
			int pos = ms3.indexOf(m_skip);
			ms3.remove(m_skip);
			if (s.indexOf(checkCompatibility(ms3, c, minLenMix, maxLenMix)) < 0) {
				ms3.add(pos, m_skip);
			}
		}
		// Sorting puts each subset into one fixed order before it is compared with those already
		// recorded, so only new subsets raise the counts.
		Collections.sort(ms3);
		if (!conflSubs.contains(ms3)) {
			conflSubs.add(ms3);
			for (Mapping m : ms3) {
				Integer oldCi = ci.remove(m.id);
				if (oldCi == null)
					oldCi = 0;
				ci.put(m.id, oldCi+1);
			}
		}
		// Recursion runs for any nonzero maxDepth, and each child gets one less. A negative start
		// such as -1 never reaches zero, so depth is then bounded only by ms shrinking by one per
		// level.
		if (maxDepth > 0 || maxDepth < 0) {
			// Each recursive call leaves out one member of the found subset, so conflicting
			// subsets that avoid that member are searched too.
			for (Mapping m_skip : ms3) {
				Mappings ms4 = new Mappings();
				for (Mapping m : ms)
					if (m != m_skip) 
						ms4.add(m);
				countCi (ms4, c, minLenMix, maxLenMix, ci, conflSubs, maxDepth-1, s);
			}
		}
	}
	
	/**
	 * Overload without concordant pairs: it passes null for all concordant lists, so the
	 * concordant branch and concordant checks are skipped.
	 */
	public static boolean findMax2Chromosomes (Long time, Cluster c, int msOrigSize, Vector<Mapping> ms12, Vector<Mapping> ms2, Vector<Mapping> currMappings, Vector<Cluster> currClusters1, Vector<Cluster> currClusters2, Vector<Mapping> maxMappings, Vector<Cluster> maxClusters1, Vector<Cluster> maxClusters2, int minLen, int maxLen) {
		return findMax2Chromosomes (time, c, msOrigSize, ms12, ms2, null, currMappings, currClusters1, currClusters2, null, maxMappings, maxClusters1, maxClusters2, null, minLen, maxLen);
	}
	
	/**
	 * Depth-first search that takes one pair at a time and keeps in the max lists the assignment
	 * placing the most pairs, with more concordants as the tie-breaker. Concordants come first,
	 * then ms2 pairs, then ms12 pairs. A pair may start a new cluster, join an existing one, or be
	 * dropped. The current lists are changed and restored around each call, and true stops the
	 * whole search.
	 */
	public static boolean findMax2Chromosomes (Long time, Cluster c, int msOrigSize, Vector<Mapping> ms12, Vector<Mapping> ms2, Vector<Mapping> concordants,
			Vector<Mapping> currMappings, Vector<Cluster> currClusters1, Vector<Cluster> currClusters2, Vector<Mapping> currConcordants, 
			Vector<Mapping> maxMappings, Vector<Cluster> maxClusters1, Vector<Cluster> maxClusters2, Vector<Mapping> maxConcordants, int minLen, int maxLen) {
		// A leaf with all input lists empty replaces the best when it places more pairs, or as
		// many with more concordants. Returning true when all msOrigSize pairs and all concordants
		// are placed ends the search, since nothing can beat that result.
		if ((ms2.isEmpty()) && (ms12.isEmpty()) && ((concordants == null) || (concordants.isEmpty())) && (currMappings.size() >= maxMappings.size()) && 
				((currMappings.size() > maxMappings.size()) || ((concordants != null) && (currConcordants.size() > maxConcordants.size())))){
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
			if ((msOrigSize == maxMappings.size()) && ((concordants == null) || (concordants.size() == maxConcordants.size())))
				return true;
			return false;
		}
		else {
			// Timing out returns true, which every caller passes up, so the search stops with the
			// best assignment found so far.
			Long currTime = System.currentTimeMillis();
			if (currTime - time > 600000) {
				System.out.println("!!! Assignment not optimal!");
				return true;
			}
			// deleted counts the pairs dropped on this path and maxDel those dropped by the best
			// result; the drop branch runs only while deleted < maxDel. Example: 10 pairs with 7
			// placed in the best give maxDel 3, so a path that already dropped 3 cannot drop more.
			// Before any result exists, maxDel equals msOrigSize.
			int deleted = msOrigSize - ms12.size() - ms2.size() - ((concordants==null)?0:concordants.size()) - currMappings.size();
			int maxDel = msOrigSize - maxMappings.size();
			boolean done = false;
			
			if ((concordants != null) && (!concordants.isEmpty())) {
            	Mapping conc = concordants.firstElement();
            	Vector<Mapping> concsClone = (Vector<Mapping>)(concordants.clone());
            	concsClone.remove(0);
            	currMappings.add(conc);
            	currConcordants.add(conc);
            	Vector<Cluster> temp = new Vector<Cluster>();
            	temp.add(c);
            	// A concordant pair is kept only if cRef alone still leaves a free run of ranMin
            	// between the kept concordants.
            	if (checkCompatibility(c, temp, currConcordants, null)) {
            		done |= findMax2Chromosomes (time, c, msOrigSize, ms12, ms2, concsClone, currMappings, currClusters1, 
        					currClusters2, currConcordants, maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen);
            	}
            	currConcordants.remove(conc);
            	currMappings.remove(conc);
            	
            	if (deleted < maxDel) {
            		done |= findMax2Chromosomes (time, c, msOrigSize, ms12, ms2, concsClone, currMappings, currClusters1, 
        					currClusters2, currConcordants, maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen);
            	}
            	return done;
            }
			
			if (!ms2.isEmpty()) {
            	Mapping m = ms2.firstElement();
            	Vector<Mapping> ms2Clone = (Vector<Mapping>)(ms2.clone());
            	ms2Clone.remove(0);
            	
            	// A new single-pair cluster must fit beside the others on the second chromosome; c
            	// is passed as null, so no cluster is exempt and no concordant test applies.
            	Cluster cNew = new Cluster();
            	cNew.add(m, minLen, maxLen);
            	currClusters2.add(cNew);
            	currMappings.add(m);
				if (checkCompatibility(null, currClusters2, null, null)) { 
					done |= findMax2Chromosomes (time, c, msOrigSize, ms12, ms2Clone, concordants, currMappings, currClusters1, 
        					currClusters2, currConcordants, maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen);
				}
				currClusters2.remove(cNew);
            	currMappings.remove(m);
				
				// A true result from a deeper call is passed straight up, which ends the search.
				if (done) return true;
				
				// Joining needs a positive overlap of fst..snd with the cluster's l..r, a pair
				// range getLength()-maxLen..getLength()-minLen that meets ranMin..ranMax, and a
				// window newR-newL+1 of at least newRanMin. Example: l 1000, r 1600, ranMin 300,
				// ranMax 500 and a pair 1100..1550 of length 900 with limits 300 and 500 give 451
				// against 400, so it joins. The joined clone replaces c2 only in a copied list.
				for (Cluster c2 : currClusters2) {
					if (c2 == c) continue;
					int newR = Math.min(m.snd, c2.trapezoid.r);
					int newL = Math.max(m.fst, c2.trapezoid.l);
					if (newR > newL) {
						int newRanMin = Math.max(m.getLength()-maxLen, c2.trapezoid.ranMin);
						int newRanMax = Math.min(m.getLength()-minLen, c2.trapezoid.ranMax);
						if ((newRanMax >= newRanMin) && (newR-newL+1 >= newRanMin)) {
							Cluster cCopy = c2.clone();
							cCopy.add(m, minLen, maxLen);
							Vector<Cluster> currClustersCopy = (Vector<Cluster>)(currClusters2.clone());
							currClustersCopy.remove(c2);
							currClustersCopy.add(cCopy);
							currMappings.add(m);
							if (checkCompatibility(null, currClustersCopy, null, null)) {
								done |= findMax2Chromosomes (time, c, msOrigSize, ms12, ms2Clone, concordants, currMappings, currClusters1, 
					        			currClustersCopy, currConcordants, maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen);
							}
							currMappings.remove(m);
							if (done) return true;
						}
					}
				}
				
				// Dropping the pair is tried last and only while fewer pairs have been dropped
				// than in the best result.
				if (deleted < maxDel) {
					done |= findMax2Chromosomes (time, c, msOrigSize, ms12, ms2Clone, concordants, currMappings, currClusters1, 
        					currClusters2, currConcordants, maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen);
				}
				return done;
			}
			else if (!ms12.isEmpty()) {
				// The placements are tried in order: a new cluster on chromosome one, a join
				// there, a new cluster on chromosome two, a join there, and finally a drop. Each
				// chromosome is checked with c exempt, and the kept concordants and the other
				// chromosome's clusters block c's free run.
				Mapping m = ms12.firstElement();
				Vector<Mapping> ms12Clone = (Vector<Mapping>)(ms12.clone());
				ms12Clone.remove(0);
				
				Cluster cNew = new Cluster();
            	cNew.add(m, minLen, maxLen);
            	
				currClusters1.add(cNew);
				currMappings.add(m);
				if (checkCompatibility(c, currClusters1, currConcordants, currClusters2)) {
					done |= findMax2Chromosomes (time, c, msOrigSize, ms12Clone, ms2, concordants, currMappings, currClusters1, 
        					currClusters2, currConcordants, maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen);
				}
				currClusters1.remove(cNew);
				currMappings.remove(m);
				
				if (done) return true;
				
				for (Cluster c2 : currClusters1) {
					if (c2 == c) continue;
					int newR = Math.min(m.snd, c2.trapezoid.r);
					int newL = Math.max(m.fst, c2.trapezoid.l);
					if (newR > newL) {
						int newRanMin = Math.max(m.getLength()-maxLen, c2.trapezoid.ranMin);
						int newRanMax = Math.min(m.getLength()-minLen, c2.trapezoid.ranMax);
						// For ms12 pairs the joined window newR-newL-1 must reach newRanMin, after
						// the same overlap and range tests.
						if ((newRanMax >= newRanMin) && (newR-newL-1 >= newRanMin)) {
							Cluster cCopy = c2.clone();
							cCopy.add(m, minLen, maxLen);
							Vector<Cluster> currClustersCopy = (Vector<Cluster>)(currClusters1.clone());
							currClustersCopy.remove(c2);
							currClustersCopy.add(cCopy);
							currMappings.add(m);
							if (checkCompatibility(c, currClustersCopy, currConcordants, currClusters2)) {
								done |= findMax2Chromosomes (time, c, msOrigSize, ms12Clone, ms2, concordants, currMappings, currClustersCopy, 
					        			currClusters2, currConcordants, maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen);
							}
							currMappings.remove(m);
							if (done) return true;
						}
					}
				}
				Cluster cNew1 = new Cluster();
            	cNew1.add(m, minLen, maxLen);
            	
				currClusters2.add(cNew1);
				currMappings.add(m);
				// The same pair is now offered to chromosome two, where the other chromosome's
				// clusters are the ones that block c's free run.
				if (checkCompatibility(c, currClusters2, currConcordants, currClusters1)) {
					done |= findMax2Chromosomes (time, c, msOrigSize, ms12Clone, ms2, concordants, currMappings, currClusters1, 
        					currClusters2, currConcordants, maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen);
				}
				currClusters2.remove(cNew1);
				currMappings.remove(m);

				if (done) return true;
				
				for (Cluster c2 : currClusters2) {
					if (c2 == c) continue;
					int newR = Math.min(m.snd, c2.trapezoid.r);
					int newL = Math.max(m.fst, c2.trapezoid.l);
					if (newR > newL) {
						int newRanMin = Math.max(m.getLength()-maxLen, c2.trapezoid.ranMin);
						int newRanMax = Math.min(m.getLength()-minLen, c2.trapezoid.ranMax);
						if ((newRanMax >= newRanMin) && (newR-newL-1 >= newRanMin)) {
							Cluster cCopy = c2.clone();
							cCopy.add(m, minLen, maxLen);
							Vector<Cluster> currClustersCopy = (Vector<Cluster>)(currClusters2.clone());
							if (!currClustersCopy.remove(c2))
								System.out.println("AAARGH!");
							currClustersCopy.add(cCopy);
							currMappings.add(m);
							if (checkCompatibility(c, currClustersCopy, currConcordants, currClusters1)) {
								done |= findMax2Chromosomes (time, c, msOrigSize, ms12Clone, ms2, concordants, currMappings, currClusters1, 
					        			currClustersCopy, currConcordants, maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen);
							}
							if (!currMappings.remove(m))
								System.out.println("AAARGH2!");
							if (done) return true;
						}
					}
				}
				if (deleted < maxDel) {
					done |= findMax2Chromosomes (time, c, msOrigSize, ms12Clone, ms2, concordants, currMappings, currClusters1, 
        					currClusters2, currConcordants, maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen);
				}
				return done;
			}
			return done;
		}
	}
}
