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

public class SplitMixed_new {

	public static void main(String[] args) {
		throw new Error("Unresolved compilation problems: \n\tThe method readMappings(String, int, int, Mappings, Mappings, BufferedWriter) in the type SplitMixed is not applicable for the arguments (String, int, int, Mappings, Mappings)\n\tThe method readMappings(String, int, int, Mappings, Mappings, BufferedWriter) in the type SplitMixed is not applicable for the arguments (String, int, int, Mappings, Mappings)\n");
	}

	/**
	 * Exhaustively picks the largest subset of comp's supporting mappings that Cluster.refine
	 * accepts on a fresh clone of comp's cluster, breaking ties by summed quality. Returns the
	 * count plus one when comp has any support.
	 */
	private static int supportNormalDeletions(int minLenMix, int maxLenMix,
			Component comp, Vector<Mapping> conflictingSupNormalBlockTotal, Vector<Mapping> conflictingSupNormalBlock, 
			Vector<Mapping> maxExplainBlock, 
			Vector<Mapping> supNewNormalBlock, int supportedNormalDeletions) {
		// this is the part supporting normal deletions for g MX
		// i.e. we get M deletions and no conflicts

		System.out.println("ping1");

		if (!comp.supNormal.isEmpty()) { // we have support
			System.out.println("ping2");
			supportedNormalDeletions = supportedNormalDeletions + 1;

			Map<Vector<Mapping>, Integer> cSubsets = new HashMap<Vector<Mapping>, Integer>();
			Vector<Mapping> remainingMax = new Vector<Mapping>();

			System.out.println("ping3: " + comp.supNormal.size());

			// Both block vectors are extended, so the search also covers mappings the caller
			// already placed in conflictingSupNormalBlock.
			for (Mapping m : comp.supNormal) {
				conflictingSupNormalBlock.add(m);
				conflictingSupNormalBlockTotal.add(m);
			}

			Vector<Mapping> maxSet = new Vector<Mapping>();
			int maxSize = 0;
			int maxQual = 0;


			// exhaustive search over all subsets
			System.out.println("ping4"); Long time = System.currentTimeMillis();
			// One bit per mapping: 3 mappings give max 7, and subsets 7 down to 1 are tried.
			long max = (long) Math.pow(2,conflictingSupNormalBlock.size())-1;
			System.out.println(max + " supporting mappings");
			for (long subset = max; subset>0; --subset) { // subsets smaller than the current optimum are skipped
				// early termination: too long run
				if (System.currentTimeMillis()-time > (long)10*60*1000) {
					System.out.println("!!! Support not optimal!");
					break;
				}
				// Subsets with fewer bits than the current optimum cannot win on size.
				if (Long.bitCount(subset) >= maxSize) {
					Vector<Mapping> ms = SplitMixed.getSubset(conflictingSupNormalBlock, subset);
					Cluster c2 = comp.cluster.clone();			
					if (Cluster.refine(c2, ms, minLenMix, maxLenMix)) {
						// check qualities
						int qual = 0;
						for (Mapping m : ms) {
							qual += m.quality;
						}
						if (ms.size() > maxSize) {
							System.out.println("new optimum found 1");
							maxSet = ms;
							maxQual = qual;
							maxSize = ms.size();																	
						} else if (qual > maxQual) {
							// An equal size with higher summed quality replaces the optimum.
							System.out.println("new optimum found 2");
							maxSet = ms;
							maxQual = qual;
							maxSize = ms.size();										
						} else {
							continue;
						}

						// early termination: optimal solution found
						if (maxSize == conflictingSupNormalBlock.size()) {
							// Stops once every mapping fits.
							break;
						}
					}		
				}
			}

			supNewNormalBlock.addAll(maxSet);
			maxExplainBlock.addAll(maxSet);
			// Mappings left out of the best subset go to comp.noConfNormalBlock.
			if (!(conflictingSupNormalBlock.size() <= maxSet.size())) {		
				Vector<Mapping> newNoConf = new Vector<Mapping>();
				newNoConf.addAll(conflictingSupNormalBlock);
				newNoConf.removeAll(maxSet);
				comp.noConfNormalBlock.addAll(newNoConf);
			}

		}

		return supportedNormalDeletions;

	}

	private static Vector<Component> composeComponents(int minLenMix,
			int maxLenMix, Vector<Cluster> normalClusters,
			Vector<Cluster> consideredClusters, Mappings discordantsMix,
			Mappings concordantsMix, Vector<Mapping> supNormalTotal, 
			Vector<Mapping> confBlockNormalTotal,
			Vector<Mapping> noConfNormalBlockTotal) {

		// transform clusters into components
		Vector<Component> components = new Vector<Component>();
		for (Cluster c : consideredClusters) {
			components.add(new Component(c));
		}

		// assign concordant (direct support for normal)
		if (concordantsMix != null) {
			for (Mapping m : concordantsMix) {

				// collect the overlapping clusters
				Vector<Cluster> overlappingClusters = new Vector<Cluster>();
				for(Cluster c : consideredClusters){
					// m misses c only if it lies wholly right of the trapezoid (fst-readLen >= r
					// and fst >= rr) or wholly left of it (l >= snd+readLen and ll >= snd).
					if(c.isBiChr && (m.fst - m.readLen < c.trapezoid.r || m.fst < c.trapezoid.rr) && (c.trapezoid.l < m.snd+m.readLen || c.trapezoid.ll < m.snd)){
						// ^ checks overlapping clusters (make sure to allocate conc on exactly one bichromosomal cluster & all normal clusters)
						overlappingClusters.add(c);
					}
				}
				// Normal clusters are added only when m touches a bichromosomal one, so a
				// concordant touching only normal clusters is not assigned.
				if(!overlappingClusters.isEmpty()){
					//add overlapping normal clusters
					for(Cluster c : normalClusters){
						if(!((m.fst - m.readLen >= c.trapezoid.r && m.fst >= c.trapezoid.rr) || (c.trapezoid.l >= m.snd+m.readLen && c.trapezoid.ll >= m.snd)) && !overlappingClusters.contains(c)){
							overlappingClusters.add(c);
						}
					}	
				}
				if(!overlappingClusters.isEmpty()){
					// A mapping touching more than one cluster drops all of those components, and
					// they stay dropped for later mappings.
					if(overlappingClusters.size() > 1){
						// throw away component with overlapping clusters
						Vector<Component> toRemove = new Vector<Component>();
						for (Component comp : components) {
							if (overlappingClusters.contains(comp.cluster)) {
								toRemove.add(comp);
							}
						}
						components.removeAll(toRemove);
					}
					else{ //set concordant mapping to new component
						Component comp = null; 
						//find the component of the overlappingClusters
						for (Component comp2 : components) {
							if (overlappingClusters.contains(comp2.cluster)){
								comp = comp2;
								break; 
							}
						}
						// comp is null when the single cluster's component was already dropped;
						// the mapping is then ignored.
						if(comp != null){ 
							// assign concordant to exactly one component (prevents double counting)			
							if (comp.concordants == null) {
								comp.concordants = new Vector<Mapping>();
							}
							comp.concordants.add(m);
						}
					}//end single overlapp 
				}
			}

		}


		// assign discordants
		for (Mapping m : discordantsMix) {

			// get overlapping clusters
			Vector<Cluster> overlappingClusters = new Vector<Cluster>();
			for (Cluster c : consideredClusters) {
				if (!((m.fst-m.readLen >= c.trapezoid.r && m.fst >= c.trapezoid.rr) || (c.trapezoid.l >= m.snd+m.readLen && c.trapezoid.ll >= m.snd))) {
					overlappingClusters.add(c);
				}
			}

			// add overlapping normal clusters
			if (!overlappingClusters.isEmpty()) {
				for (Cluster c : normalClusters) {
					if (!((m.fst-m.readLen >= c.trapezoid.r && m.fst >= c.trapezoid.rr) || (c.trapezoid.l >= m.snd+m.readLen && c.trapezoid.ll >= m.snd)) && !overlappingClusters.contains(c)) {
						overlappingClusters.add(c);
					}								
				}	
			}

			if (!overlappingClusters.isEmpty()) {

				// throw away component with overlapping clusters if not a unique bichromosomal cluster
				if (overlappingClusters.size() > 1) {
					Vector<Component> toRemove = new Vector<Component>();
					for (Component comp : components) {
						if (overlappingClusters.contains(comp.cluster)) {
							toRemove.add(comp);
						}
					}
					components.removeAll(toRemove);	
				}
				else { // assign mapping m

					// find component
					Cluster cluster = overlappingClusters.firstElement(); 
					Component comp = null; 
					for (Component comp2 : components) {
						if (overlappingClusters.contains(comp2.cluster)) {
							comp = comp2; 
							break; 
						}
					}
					if (comp != null) {

						// assign mapping according to the type
						char mtype = SplitMixed.checkCompatibility(m, cluster, minLenMix, maxLenMix);
						// Scattered and block both conflict with a normal block, 'n' supports it,
						// and anything else goes to noConfNormalBlock. The Total vectors mirror
						// the per-component lists.
						switch (mtype) {
						case 'b':
							comp.confBlockNormal.add(m);
							confBlockNormalTotal.add(m);
							break;
						case 's':
							comp.confBlockNormal.add(m);
							confBlockNormalTotal.add(m);
							break;
						case 'n':
							comp.supNormal.add(m);
							supNormalTotal.add(m);
							break;
						default:
							comp.noConfNormalBlock.add(m);
							noConfNormalBlockTotal.add(m);
						}
					}
				}

			}
		}

		// final cluster check
		boolean again = false;
		while (again)	{
			for (Mapping m : discordantsMix) {
				again = false;

				Vector<Component> toRemove = new Vector<Component>();

				// collect components containing a mapping overlapping m
				for (Component comp : components) {
					Vector<Mapping> all = comp.getAllMappings();
					if (!all.contains(m)) {
						for (Mapping m2 : all) {
							if (!((m.snd+m.readLen <= m2.fst && m.snd <= m2.fst-m2.readLen) || (m.fst >= m2.snd+m2.readLen && m.fst-m.readLen>=m2.snd))) {
								comp.noConfNormalBlock.add(m); // might be conflicting
								noConfNormalBlockTotal.add(m);
								again = true;

								// throw away component if no unique bichromosomal overlap
								for (Cluster c : normalClusters) {
									if (!((m.fst-m.readLen >= c.trapezoid.r && m.fst >= c.trapezoid.rr) || (c.trapezoid.l >= m.snd+m.readLen && c.trapezoid.ll >= m.snd))) {
										toRemove.add(comp);
										break;														
									}
								}
								break;
							}
						}
					}										
				}
				components.removeAll(toRemove);
			}
		}

		System.out.println(">>> "+consideredClusters.size()+" unichromosomal non-overlapping clusters, "+components.size()+" proper components");
		return components;
	}
	

	// output debugging tables
	public static void output(BufferedWriter b, BufferedWriter bDetail, Cluster c, String prefix, String genesFile, String dupsFile, String varsFile) {
		if (b == null) {
			return;
		}

		// quality statistics
		double min = Integer.MAX_VALUE;
		// With no mappings, min stays Integer.MAX_VALUE and the average becomes NaN (0.0/0).
		double sum = 0;
		for (Mapping m : c.mappings) {
			min = Math.min(min, m.quality);
			sum += m.quality;
		}
		sum /= c.mappings.size();

		// overlapping genes
		String genes = "";
		if (genesFile != null) {
			try {
				String line = null;
				File file = new File(genesFile);
				BufferedReader br = new BufferedReader(new FileReader(file));
				while ((line = br.readLine()) != null) {
					// Empty lines and lines starting with '#' are skipped. Every exception here ends
					// the process with status 1.
					if (line.isEmpty() || line.charAt(0) == '#') {
						continue;
					}
					String[] cols = line.split("\t");
					Integer l = Integer.parseInt(cols[0]);
					Integer r = Integer.parseInt(cols[1]);
					// Genes are tab-separated, with start in column 0 and end in column 1, written
					// as column 3 with column 4 in parentheses. Overlap with l..r is strict.
					if (r > c.trapezoid.l && l < c.trapezoid.r) {
						genes += cols[3]+"("+cols[4]+"),";
					}
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
			if (genes.length() > 0) {
				// Drops the trailing comma.
				genes = genes.substring(0, genes.length()-1);
			}
		}

		// overlapping duplications
		String dups = "";
		if (dupsFile != null) {
			try {
				String line = null;
				File file = new File(dupsFile);
				BufferedReader br = new BufferedReader(new FileReader(file));
				while ((line = br.readLine()) != null) {
					if (line.isEmpty() || line.charAt(0) == '#') {
						continue;
					}
					String[] cols = line.split("\t");
					// Duplications take their bounds from columns 1 and 2 and their name from the
					// last column.
					Integer l = Integer.parseInt(cols[1]);
					Integer r = Integer.parseInt(cols[2]);
					if (r > c.trapezoid.l && l < c.trapezoid.r) {
						dups += cols[cols.length-1]+",";
					}
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
			if (dups.length() > 0) {
				dups = dups.substring(0, dups.length()-1);
			}
		}

		// known variants covering at least 90% of the cluster
		String vars = "";
		if (varsFile != null) {
			try {
				String line = null;
				File file = new File(varsFile);
				BufferedReader br = new BufferedReader(new FileReader(file));
				while ((line = br.readLine()) != null) {
					if (line.isEmpty() || line.charAt(0) == '#') {
						continue;
					}
					// Variants are comma-separated, with bounds in columns 13 and 14 and the name
					// in column 1.
					String[] cols = line.split(",");
					Integer l = Integer.parseInt(cols[13]);
					Integer r = Integer.parseInt(cols[14]);
					if (r > c.trapezoid.l && l < c.trapezoid.r) {
						double cSize = c.trapezoid.r-c.trapezoid.l;
						// With l=100 and r=200, a variant must overlap at least 90 positions.
						if (Math.min(r, c.trapezoid.r)-Math.max(l, c.trapezoid.l) >= 0.9*cSize) {
							vars += cols[1]+",";
						}
					}
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
			if (vars.length() > 0) {
				vars = vars.substring(0, vars.length()-1);
			}
		}

		try {
			// One row per cluster: id, prefix, ll, l, r, rr, ranMin, ranMax, mapping count, min
			// and mean quality, genes, duplications, variants.
			b.write(c.id+"\t"+prefix+"\t"+c.trapezoid.ll+"\t"+c.trapezoid.l+"\t"+c.trapezoid.r+"\t"+c.trapezoid.rr+"\t"
					+c.trapezoid.ranMin+"\t"+c.trapezoid.ranMax+"\t"+c.mappings.size()+"\t"+min+"\t"+sum+"\t"
					+genes+"\t"+dups+"\t"+vars+"\n");
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		outputDetails(bDetail, c);
	}

	
	/**
	 * Writes the cluster id and then each mapping, tab-separated; a null writer skips output.
	 */
	public static void outputDetails(BufferedWriter b, Cluster c) {
		if (b == null) {
			return;
		}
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

	// generates a subset of the mapping given by mappings v, with binary encoding of the subset
	public static Vector<Mapping> getSubset(Vector<Mapping> v, long index) {
		Vector<Mapping> subset = new Vector<Mapping>();
		String indexset = Long.toBinaryString(index);
		for (int i=0; i<indexset.length(); i+=1) {
			if (indexset.charAt(i)=='1') {
				// Bit k of index picks v[k], so elements come out in descending index order.
				// Index 5 ("101") yields v[2] then v[0], and index 1 yields v[0].
				subset.add(v.get(indexset.length()-i-1));
			}
		}
		return subset;
	}

	// checkCompatibility for a non-empty set of mapping (without a cluster)
	public static char checkCompatibility(Vector<Mapping> ms, int minLenMix, int maxLenMix) {

		// out of left and rightboundary
		int ll = Integer.MAX_VALUE; int rr = 0;
		// ms must be non-empty, otherwise rr-ll is negative and the array cannot be created.
		for (Mapping m : ms) { // determine range of mappings
			ll = Math.min(ll, m.fst-m.readLen);
			rr = Math.max(rr, m.snd+m.readLen);
		}

		// '?' is returned when no mapping comes out scattered or block.
		char result = '?';

		// coverage of gaps between two mappings
		boolean cov[] = new boolean[rr-ll];
		Arrays.fill(cov, false);
		for (Mapping mms : ms) {
			for (int i=0;i<mms.readLen;i++) { // for loop instead of memset for read length		
				// The left read ends at fst and the right read starts at snd, so marking covers
				// fst-readLen+1..fst and snd..snd+readLen-1.
				int p = mms.fst-i-ll;
				if (p >= 0 && p < cov.length) {
					cov[p] = true;
				}
				p = mms.snd+i-ll;						
				if (p >= 0 && p < cov.length) {
					cov[p] = true;
				}
			}
		}

		// check mappings
		for (Mapping m : ms) {

			// max gap: only next to left boundary
			// left: covered and not
			int mLeft = 0; int mMaxRun = 0; int currRun = 0;
			for (int i = m.fst-ll; i < m.snd-ll; i++) {
				if (cov[i]) {
					mMaxRun = Math.max(currRun, mMaxRun);
					currRun = 0;
				} else {
					mLeft += 1;
					currRun += 1;
				}
			}
			mMaxRun = Math.max(currRun, mMaxRun);

			// A mapping of length 500 with maxLenMix 400 needs at least 101 uncovered positions to
			// avoid 's', and an uncovered run of 101 to avoid 'b'.
			int mRanMin = (m.getLength()-maxLenMix)+1; // consider if no run!
			if (mLeft < mRanMin) {
				return 's'; // scattered
			} else if (mMaxRun < mRanMin) {
				result = 'b'; // block
			}
		}

		return result;

	}
	
	// check compatibility for the mapping and all fragments contained in cluster
	public static char checkCompatibility(Vector<Mapping> ms, Cluster c, int minLenMix, int maxLenMix) {
		if (c==null) { //TODO: check this case when c==null
			return checkCompatibility(ms, minLenMix, maxLenMix); // without a cluster
		}

		// determine run bounds
		int mRanMin = 0; int mRanMax = Integer.MAX_VALUE;
		int l = c.trapezoid.l; int r = c.trapezoid.r;
		int ll = c.trapezoid.ll; int rr = c.trapezoid.rr;
		for (Mapping m : ms) {
			// mRanMin becomes the largest and mRanMax the smallest bound over all mappings. l..r
			// shrinks to the common inner interval, and ll..rr grows to cover every read.
			mRanMin = Math.max(mRanMin, m.getLength()-maxLenMix);
			mRanMax = Math.min(mRanMax, m.getLength()-minLenMix);
			l = Math.max(l, m.fst);
			r = Math.min(r, m.snd);
			ll = Math.min(ll, m.fst-m.readLen+1);
			rr = Math.max(rr, m.snd+m.readLen-1);
		}

		// sufficient conditions
		if (maxLenMix >= 0 && mRanMin <= c.trapezoid.ranMax && mRanMax >= c.trapezoid.ranMin && r-l>mRanMin && r-l>c.trapezoid.ranMin) { // ranges overlap and common part is wide enough
			// Sufficient for support ('n'): the mappings' range overlaps the cluster's [ranMin,
			// ranMax], and the common inner interval is wider than both minima. A negative
			// maxLenMix turns off this test and the per-mapping checks below.
			return 'n';
		}

		char result = '?';

		// initialize coverage arrays
		boolean covR[] = new boolean[rr-ll]; // reads-deletion
		boolean covM[] = new boolean[rr-ll]; // mappings-deletion
		boolean covC[] = new boolean[rr-ll]; // cluster
		Arrays.fill(covR, false);
		Arrays.fill(covM, false);
		Arrays.fill(covC, false);

		// cluster itself (only once)
		for (Mapping mc : c.mappings) {
			for (int i = 0;i<mc.readLen;i++) {
				int p = mc.fst-i-ll;
				if (p >= 0 && p < covR.length) {
					covR[p] = true;
				}
				p = mc.snd+i-ll;
				if (p >= 0 && p < covR.length) {
					covR[p] = true;
				}
			}
		}

		// mappings
		for (Mapping mms : ms) {
			for (int i=0;i<mms.readLen;i++) { // for loop instead of memset for read length		
				int p = mms.fst-i-ll;
				if (p >= 0 && p < covR.length) {
					covR[p] = true;
				}
				p = mms.snd+i-ll;						
				if (p >= 0 && p < covR.length) {
					covR[p] = true;
				}
			}
			// covM marks each mapping's whole span, both reads included, from fst-readLen+1 to
			// snd+readLen-1.
			for (int i = mms.fst-mms.readLen+1; i < mms.snd+mms.readLen; i++) {
				int p = i-ll;
				if (p >= 0 && p < covR.length) {
					covM[p] = true;
				}
			}
		}

		// cluster
		for (int i = c.trapezoid.ll; i <= c.trapezoid.rr; i++) {
			int p = i-ll;
			if (p >= 0 && p < covR.length) {
				covC[p] = true;
			}
		}

		// check unexplained deletion
		// leftRange only íf making a run!		
		int cLeft = 0; int cMaxRun = 0; int currRun = 0;
		// Scans the cluster interior. cMaxRun is the longest stretch outside every mapping span;
		// cLeft counts positions covered by no read.
		for (int i = c.trapezoid.l-ll+1; i < c.trapezoid.r-ll; i++) {
			if (covM[i]) {
				cMaxRun = Math.max(cMaxRun, currRun);
				currRun = 0;
			} else {
				currRun += 1;
			}
			if (!(covR[i])) {
				cLeft += 1;
			}
		}
		cMaxRun = Math.max(cMaxRun, currRun);			
		// 's' returns at once. 'b' is only remembered, and a later 's' can still override it.
		if (cLeft < c.trapezoid.ranMin) {
			return 's'; // scattered
		} else if (cMaxRun < c.trapezoid.ranMin) {
			result = 'b'; // block
		}

		// check mappings
		if (maxLenMix >= 0) for (Mapping m : ms) {

			// max gap: only next to left boundary
			// left: covered and not
			int mLeft = 0; int mMaxRun = 0; currRun = 0;
			for (int i = m.fst-ll+1; i < m.snd-ll; i++) {
				if (covC[i]) {
					mMaxRun = Math.max(mMaxRun, currRun);
					currRun = 0;
				} else {
					currRun += 1;
				}
				if (!(covR[i])) {
					mLeft += 1;
				}
			}
			mMaxRun = Math.max(currRun, mMaxRun);

			mRanMin = m.getLength()-maxLenMix;
			if (mLeft < mRanMin) {
				return 's'; // scattered
			} else if (mMaxRun < mRanMin) {
				result = 'b'; // block
			}
		}

		return result;
	}

	// check compatibility for single mapping
	public static char checkCompatibility(Mapping m, Cluster c, int minLenMix, int maxLenMix) {
		Vector<Mapping> ms = new Vector<Mapping>();
		ms.add(m);
		return checkCompatibility(ms, c, minLenMix, maxLenMix);
	}

	/** 
	 * Checks conflict between two or more clusters
	 * 
	 * @param c single cluster
	 * @param cs vector of clusters
	 * @param concordants vector of concordants that need to cover each gap
	 * @param clusters further clusters whose trapezoids count as covered
	 * 
	 * @return compatible [true], conflict exists [false]
	 */
	public static boolean checkCompatibility(Cluster c, Vector<Cluster> cs, Vector<Mapping> concordants, Vector<Cluster> clusters) {

		for (Cluster c1 : cs) {
			int l = c1.trapezoid.l;
			int r = c1.trapezoid.r;

			// shrink the free range by the other clusters
			for (Cluster c2 : cs) {
				// Neither c1 nor the reference cluster c narrows c1's free range.
				if (c2 == c1 || c2 == c) {
					continue;
				}

				// A cluster spanning the whole free range leaves no room, which is a conflict.
				if (c2.trapezoid.ll <= l && c2.trapezoid.rr >= r) {
					return false;
				} else if (c2.trapezoid.ll <= l && c2.trapezoid.rr > l)	{
					// The range shrinks one cluster at a time, so the result depends on the order
					// of cs. With l=100 and r=200, a cluster with ll=90, rr=120 moves l to 120.
					l = c2.trapezoid.rr;
				} else if (c2.trapezoid.ll <= r && c2.trapezoid.rr > r) {
					r = c2.trapezoid.ll;
				}
			}

			// check overall fragments in cluster
			if (r-l-1 < c1.trapezoid.ranMin) {
				// The free width leaves out both ends: with l=120 and r=200 it is 79, and it must
				// reach ranMin.
				return false;
			}

			// check concordants (only for the given cluster)
			if (concordants != null && c1 == c && !concordants.isEmpty()) {
				// Only for the reference cluster: after marking concordant spans and the other
				// clusters' trapezoids, an unmarked run of at least ranMin must remain between l
				// and r. With c null this check never applies.
				int length = r-l-1;
				boolean[] a = new boolean[length];
				Arrays.fill(a, false);
				for (Mapping m : concordants) {

					for (int p = m.fst-m.readLen+1; p<= m.snd+m.readLen-1;p++) {
						int i = p-l-1;
						if (i >= 0 && i < length) {
							a[i] = true;
						}
					}
				}

				// the trapezoids of the other clusters count as covered as well
				if (clusters != null) {
					for(Cluster cl : clusters){
						if(cl == c) continue; 
						for(int p = cl.trapezoid.ll ;p<=cl.trapezoid.rr;p++){
							int i = p-l-1;
							if (i >= 0 && i < length) {
								a[i] = true;
							}
						}
					}
				}
				int maxRun = 0; int currRun = 0;
				for (int p = l+1; p<r; p++) {
					int i = p-l-1;
					if (a[i]) {
						maxRun = Math.max(maxRun, currRun);
						currRun = 0;
					} else {
						currRun +=1;
					}
				}
				maxRun = Math.max(maxRun, currRun);
				if (maxRun < c1.trapezoid.ranMin) {
					return false;
				}	
			}
		}				
		return true;
	}

	// read mappings in files and based on quality structure into concordant and discordant mappings
	public static int readMappings(String filename, int minLen, int maxLen, Mappings concordants, Mappings discordants) {
		// null clusters keep every concordant of quality at least 20.
		return readMappings(filename, minLen, maxLen, concordants, discordants, null);
	}

	// read mappings in files and based on quality structure into concordant and discordant mappings
	public static int readMappings(String filename, int minLen, int maxLen, Mappings concordants, Mappings discordants, Vector<Cluster> clusters) {
		HashMap<String, Integer> reads = new HashMap<String, Integer>();
		int genomeLength = 0;
		int ins = 0;
		int conc = 0;
		try {
			String line1 = null;
			File file = new File(filename);

			BufferedReader br1 = new BufferedReader(new FileReader(file));
			while ((line1 = br1.readLine()) != null) {
				// read columns from file
				Mapping mapping = null;
				String[] cols = line1.split("\t");
				Integer pos = Integer.parseInt(cols[2]);

				// check whether it is already matched to its corresponding other direction, else store
				String id = cols[0].substring(0, cols[0].indexOf('/'));
				// Mates are paired by the read name up to '/'. The first mate's position waits in
				// reads until the second one arrives. A name without '/' makes substring throw,
				// which ends the process.
				if (reads.containsKey(id)) {
					Double q = Double.parseDouble(cols[8]);
					int p1 = reads.get(id); int p2 = Integer.parseInt(cols[2]);
					int readlen =  Integer.parseInt(cols[13]);
					// Pairs with quality 0 or below are dropped, but they still leave reads, so
					// they are not reported as unpaired.
					if (q > 0) { // discard ambiguous mappings

						// pos1: start, pos2: end
						// TODO: for right-sided flags (in contrast to left-sided flags matches, e.g. 147 instead of 99)
						//            cols[2] might be negative
						if (p1<p2) {
							// fst is the end of the left read and snd the start of the right one.
							// Positions 1000 and 1600 with readLen 100 give fst 1099 and snd 1600.
							mapping = new Mapping(p1+readlen-1, p2, id, q, readlen);
						} else {
							mapping = new Mapping(p2+readlen-1, p1, id, q, readlen);
						}

						if (mapping.getLength()>=minLen && mapping.getLength() <= maxLen) { // concordant

							if (concordants != null) {
								if (clusters != null) {

									// keep the mapping only if it overlaps a bi-chromosomal cluster
									for (Cluster c : clusters) {
										// && binds tighter than ||, so this is the same overlap
										// test used in composeComponents.
										if (c.isBiChr && !(mapping.fst-mapping.readLen >= c.trapezoid.r && mapping.fst >= c.trapezoid.rr || c.trapezoid.l >= mapping.snd+mapping.readLen && c.trapezoid.ll >= mapping.snd)) {
											// Concordants are counted in conc whatever their
											// quality. They are stored only with quality of at
											// least 20, and, when clusters are given, only if they
											// overlap a bichromosomal cluster.
											if (mapping.quality >= 20) {
												concordants.add(mapping);
											}
											break;
										}
									}
								} else {
									if (mapping.quality >= 20) {
										concordants.add(mapping);
									}
								}
							}
							conc++;							
						} else if (mapping.getLength()>maxLen) {
							discordants.add(mapping);
						} else {
							// Pairs shorter than minLen are counted as insertions and not stored.
							ins++;
						}
						// The returned genome length is the largest right-read start among pairs
						// with positive quality.
						if (mapping.snd > genomeLength) {
							genomeLength = mapping.snd;
						}

					}
					// Removing the id lets a third line with the same name start a new pair.
					reads.remove(id);					
				} else { // first mapping of pair
					reads.put(id, pos);
				}

			}
			br1.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);		
		}
		System.err.println(">>> mappings read: "+ conc + " concordant, "+discordants.size()+" deletions, "+ins+" insertions (discarded); "+reads.size()+" unpaired reads");
		return genomeLength;
	}


	// recursive function to count confliciting substructures
	public static void countCi(Vector<Mapping> ms, Cluster c, int minLenMix, int maxLenMix, Map<String, Integer> ci,
			Vector<Mappings> conflSubs, int maxDepth, String s) {		
		// for all subsets, find substructures conflicting with the mixmode
		Vector<Mapping> ms2 = new Vector<Mapping>();
		boolean conf = false;
		// Grows a prefix of ms one mapping at a time and stops at the first prefix whose
		// compatibility code occurs in s.
		for (Mapping m : ms) {
			ms2.add(m);
			conf = (s.indexOf(checkCompatibility(ms2, c, minLenMix, maxLenMix))>=0);
			if (conf) break;
		}

		// return if not conflicting
		if (!conf) return;

		// found a small inclusion-bound
		Mappings ms3 = new Mappings();
		ms3.addAll(ms2);
		// Drops each mapping whose removal keeps the code inside s. What is left is a subset from
		// which no single remaining mapping can be dropped. Mappings that must stay are put back
		// at their old index to keep the order.
		for (Mapping m_skip : ms2) {
			int pos = ms3.indexOf(m_skip);
			ms3.remove(m_skip);
			if (s.indexOf(checkCompatibility(ms3, c, minLenMix, maxLenMix))<0) {
				ms3.add(pos, m_skip);
			}
		}
		// Sorting puts a set found in another order into the same element order, so Vector
		// equality in conflSubs.contains can recognise it.
		Collections.sort(ms3);

		// check list in order to not add the same set of mappings twice
		// this is crutial in terms of runtime and size of the map
		if (!conflSubs.contains(ms3)) {

			// associate rightside
			conflSubs.add(ms3);
			// ci counts, per mapping id, how many distinct conflicting subsets contain it.
			for (Mapping m : ms3) {
				Integer oldCi = ci.remove(m.id);
				if (oldCi == null) {
					oldCi = 0;
				}
				ci.put(m.id, oldCi+1);
			}
		}

		// stop at depth zero
		if (maxDepth <= 0 && maxDepth >= 0) return;

		// recursively find more
		for (Mapping m_skip : ms3) {
			Mappings ms4 = new Mappings();		
			for (Mapping m : ms) {
				if (m != m_skip) ms4.add(m);
			}				
			// Recursion stops only when maxDepth is exactly zero, so a negative depth goes on
			// until no conflicting prefix is found. Each child gets one less depth: with
			// maxDepth 3 every child gets 2.
			countCi(ms4, c, minLenMix, maxLenMix, ci, conflSubs, maxDepth-1, s);
		}
		return;		
	}

	public static boolean findMax2Chromosomes(Long time, Cluster c, int msOrigSize, 
			Vector<Mapping> ms12, Vector<Mapping> ms2, Vector<Mapping> currMappings, 
			Vector<Cluster> currClusters1, Vector<Cluster> currClusters2, 
			Vector<Mapping> maxMappings, Vector<Cluster> maxClusters1, Vector<Cluster> maxClusters2,
			int minLen, int maxLen) {
		// Passes no concordants, so concordant handling and the concordant tiebreak never apply.
		return findMax2Chromosomes(time, c, msOrigSize, ms12, ms2, null, currMappings, currClusters1, currClusters2, null,
				maxMappings, maxClusters1, maxClusters2, null, minLen, maxLen);
	}

	// wrapper for finding maximum subset of fragment mappings which is compatible with one
	// superstructure and compatible with a second one at the best.
	// decides over additional inclusion bounds
	public static boolean findMax2Chromosomes(Long time, Cluster c, int msOrigSize, 
			Vector<Mapping> ms12, Vector<Mapping> ms2, Vector<Mapping> concordants, 
			Vector<Mapping> currMappings, 
			Vector<Cluster> currClusters1, Vector<Cluster> currClusters2, Vector<Mapping> currConcordants, 
			Vector<Mapping> maxMappings, Vector<Cluster> maxClusters1, Vector<Cluster> maxClusters2, Vector<Mapping> maxConcordants,
			int minLen, int maxLen) {
		// leaf of the DFS: store a better solution
		// return true if the optimum has been reached
		if ((ms2.isEmpty() && ms12.isEmpty() && (concordants == null || concordants.isEmpty())) &&
				(currMappings.size() >= maxMappings.size()) && 
				(currMappings.size() > maxMappings.size() || (concordants != null && currConcordants.size() > maxConcordants.size()))) {

			// copy over
			maxMappings.removeAllElements();
			// Reached at a leaf: nothing is pending, and the current set keeps more mappings, or
			// as many with more concordants. The stored best is then replaced wholesale.
			maxMappings.addAll(currMappings);
			maxClusters1.removeAllElements();
			maxClusters1.addAll(currClusters1);
			maxClusters2.removeAllElements();
			maxClusters2.addAll(currClusters2);
			if (concordants != null) {
				maxConcordants.removeAllElements();
				maxConcordants.addAll(currConcordants);
			}

			// return whether optimal solution found
			if (msOrigSize == maxMappings.size() && (concordants == null || concordants.size() == maxConcordants.size())) {
				// true means every mapping and every concordant was kept. No other leaf can beat
				// that, so callers stop the DFS.
				return true;
			} else {
				return false;
			}
		}

		// early termination, if TimeOut
		Long currTime = System.currentTimeMillis();
		// After 10 minutes (600,000 ms since time) true is returned as if optimal, which unwinds
		// the whole search with the best found so far.
		if (currTime-time > (long)10*60*1000) {
			System.out.println("!!! Assignment not optimal!");
			return true;
		}

		// Counts the mappings already deleted on this path: all that are neither pending nor kept.
		// With 10 originals, 4 pending and 3 kept, 3 are deleted.
		int deleted = msOrigSize-ms12.size()-ms2.size()-(concordants == null ? 0 : concordants.size())-currMappings.size();
		int maxDel = msOrigSize-maxMappings.size();
		boolean done = false;

		// handle concordant map
		if (concordants != null && !concordants.isEmpty()) {
			// Concordants are decided first, one per call. Each is either kept as support for c,
			// checked against c alone with the concordants kept so far, or deleted.
			Mapping conc = concordants.firstElement();
			Vector<Mapping> concsClone = (Vector<Mapping>) concordants.clone();
			concsClone.remove(0);

			// set to support
			currMappings.add(conc);	
			currConcordants.add(conc);
			Vector<Cluster> temp = new Vector<Cluster>();
			temp.add(c);
			if (checkCompatibility(c, temp, currConcordants, null)) {
				done |= findMax2Chromosomes( time, c, msOrigSize, ms12, ms2, concsClone,
						currMappings, currClusters1, currClusters2, currConcordants,
						maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen );
			}
			currConcordants.remove(conc);

			// set to delete
			currMappings.remove(conc);
			// Deletion is tried only while this path has fewer deletions than the best so far.
			// With maxDel 3, a path already at 3 deletions gets no further deletion.
			if (deleted < maxDel) {
				done |= findMax2Chromosomes( time, c, msOrigSize, ms12, ms2, concsClone,
						currMappings, currClusters1, currClusters2, currConcordants,
						maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen );		
			}
			return done;
		}

		// handle bi-Chromosomal map
		if (!ms2.isEmpty()) {
			Mapping m = ms2.firstElement();
			Vector<Mapping> ms2Clone = (Vector<Mapping>) ms2.clone();
			ms2Clone.remove(0);

			// set to support with new Cluster
			Cluster cNew = new Cluster();
			// A bichromosomal mapping may open a new cluster in currClusters2 or join an existing
			// one. The check passes no reference cluster, so every cluster is shrunk by all the
			// others.
			cNew.add(m, minLen, maxLen);
			currClusters2.add(cNew);
			currMappings.add(m);
			if (checkCompatibility(null, currClusters2, null, null)) {
				done |= findMax2Chromosomes( time, c, msOrigSize, ms12, ms2Clone, concordants, 
						currMappings, currClusters1, currClusters2, currConcordants,
						maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen );
			}
			currClusters2.remove(cNew);
			currMappings.remove(m);
			if (done) {
				return true; // conclude from termination and break DFS
			}

			// set to support with already existing cluster
			for (Cluster c2 : currClusters2) { 
				if (c2 == c) {
					continue; // do not support the chromosomes
				}  

				// only extend the diagonally 'forward' and 'backward' mappings
				// for collision step fragments that coincidentally may have the same diagonal
				int newR = Math.min(m.snd, c2.trapezoid.r);
				int newL = Math.max(m.fst, c2.trapezoid.l);
				if (newR <= newL) {
					continue;
				}

				int newRanMin = Math.max((m.getLength()-maxLen), c2.trapezoid.ranMin);
				int newRanMax = Math.min((m.getLength()-minLen), c2.trapezoid.ranMax);

				// compatibility test
				if (newRanMax < newRanMin) continue;
				// The mapping's span intersected with c2's inner bounds must be at least newRanMin
				// wide, counted inclusively (newR-newL+1).
				if ((newR-newL+1) < newRanMin) continue;	

				// execute recursive call
				Cluster cCopy = c2.clone();
				// The mapping is added to a clone, which is swapped into a cloned list, so
				// currClusters2 and c2 stay unchanged for the sibling branches.
				cCopy.add(m, minLen, maxLen);								
				Vector<Cluster> currClustersCopy = (Vector<Cluster>) currClusters2.clone();
				currClustersCopy.remove(c2);
				currClustersCopy.add(cCopy);
				currMappings.add(m);							
				if (checkCompatibility(null, currClustersCopy, null, null)) {
					done |= findMax2Chromosomes( time, c, msOrigSize, ms12, ms2Clone, concordants, 
							currMappings, currClusters1, currClustersCopy, currConcordants,
							maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen );
				}
				currMappings.remove(m);
				if (done) {
					return true;
				}
			}

			// set to delete
			if (deleted < maxDel) {
				done |= findMax2Chromosomes( time, c, msOrigSize, ms12, ms2Clone, concordants, 
						currMappings, currClusters1, currClusters2, currConcordants,
						maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen );		
			}
			return done;
		}
		// handle normal map
		if (!ms12.isEmpty()) {
			Mapping m = ms12.firstElement();
			Vector<Mapping> ms12Clone = (Vector<Mapping>) ms12.clone();
			ms12Clone.remove(0);

			// set to support with new Cluster in currClusters1
			Cluster cNew = new Cluster();
			// A normal mapping has four support options before deletion: a new or existing cluster
			// in currClusters1, then in currClusters2. Each side is checked against c and the
			// concordants, with the other side's trapezoids counting as covered.
			cNew.add(m, minLen, maxLen);
			currClusters1.add(cNew);
			currMappings.add(m);
			if (checkCompatibility(c, currClusters1, currConcordants, currClusters2)) {
				done |= findMax2Chromosomes( time, c, msOrigSize, ms12Clone, ms2, concordants,
						currMappings, currClusters1, currClusters2, currConcordants,
						maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen );
			}
			currClusters1.remove(cNew);
			currMappings.remove(m);
			if (done) {
				return true; // conclude from termination and break DFS
			}

			// set to support with already existing cluster in currClusters1
			for (Cluster c2 : currClusters1) { 
				if (c2 == c) {
					continue; // do not support the chromosomes
				}  

				// only extend the diagonally 'forward' and 'backward' mappings
				// for collision step fragments that coincidentally may have the same diagonal
				int newR = Math.min(m.snd, c2.trapezoid.r);
				int newL = Math.max(m.fst, c2.trapezoid.l);
				if (newR <= newL) {
					continue;
				}

				int newRanMin = Math.max((m.getLength()-maxLen), c2.trapezoid.ranMin);
				int newRanMax = Math.min((m.getLength()-minLen), c2.trapezoid.ranMax);

				// compatibility test
				if (newRanMax < newRanMin) continue;
				// Here the free width leaves out both end points (newR-newL-1).
				if ((newR-newL-1) < newRanMin) continue;	

				// execute recursive call
				Cluster cCopy = c2.clone();
				cCopy.add(m, minLen, maxLen);								
				Vector<Cluster> currClustersCopy = (Vector<Cluster>) currClusters1.clone();
				currClustersCopy.remove(c2);
				currClustersCopy.add(cCopy);
				currMappings.add(m);							
				if (checkCompatibility(c, currClustersCopy, currConcordants, currClusters2)) {
					done |= findMax2Chromosomes( time, c, msOrigSize, ms12Clone, ms2, concordants, 
							currMappings, currClustersCopy, currClusters2, currConcordants,
							maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen );
				}
				currMappings.remove(m);
				if (done) {
					return true;
				}
			}

			// set to support with new Cluster in currClusters2
			Cluster cNew1 = new Cluster();
			cNew1.add(m, minLen, maxLen);
			currClusters2.add(cNew1);
			currMappings.add(m);
			if (checkCompatibility(c, currClusters2, currConcordants, currClusters1)) {
				done |= findMax2Chromosomes( time, c, msOrigSize, ms12Clone, ms2, concordants,
						currMappings, currClusters1, currClusters2, currConcordants,
						maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen );
			}
			currClusters2.remove(cNew1);
			currMappings.remove(m);
			if (done) {
				return true; // conclude from termination and break DFS
			}

			// set to support with already existing cluster in currClusters2
			for (Cluster c2 : currClusters2) { 
				if (c2 == c) {
					continue; // do not support the chromosomes
				}  

				// only extend the diagonally 'forward' and 'backward' mappings
				// for collision step fragments that coincidentally may have the same diagonal
				int newR = Math.min(m.snd, c2.trapezoid.r);
				int newL = Math.max(m.fst, c2.trapezoid.l);
				if (newR <= newL) {
					continue;
				}

				int newRanMin = Math.max((m.getLength()-maxLen), c2.trapezoid.ranMin);
				int newRanMax = Math.min((m.getLength()-minLen), c2.trapezoid.ranMax);

				// compatibility test
				if (newRanMax < newRanMin) continue;
				if ((newR-newL-1) < newRanMin) continue;	

				// execute recursive call
				Cluster cCopy = c2.clone();
				cCopy.add(m, minLen, maxLen);								
				Vector<Cluster> currClustersCopy = (Vector<Cluster>) currClusters2.clone();
				if (!currClustersCopy.remove(c2)) System.out.println("AAARGH!");
				currClustersCopy.add(cCopy);
				currMappings.add(m);							
				if (checkCompatibility(c, currClustersCopy, currConcordants, currClusters1)) {
					done |= findMax2Chromosomes( time, c, msOrigSize, ms12Clone, ms2, concordants, 
							currMappings, currClusters1, currClustersCopy, currConcordants,
							maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen );
				}
				if (!currMappings.remove(m)) System.out.println("AAARGH2!");
				if (done) {
					return true;
				}
			}

			// set to delete
			if (deleted < maxDel) {
				done |= findMax2Chromosomes( time, c, msOrigSize, ms12Clone, ms2, concordants, 
						currMappings, currClusters1, currClusters2, currConcordants,
						maxMappings, maxClusters1, maxClusters2, maxConcordants, minLen, maxLen );		
			}
			return done;
		}

		return done;
	}
}
