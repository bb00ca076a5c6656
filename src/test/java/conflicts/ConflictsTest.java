/*
 * Drives the conflicts programs on small hand-made inputs: five tests write read pairs, cluster
 * lines and tables with TestIO, run a main method and compare printed or written text, and the
 * last three call static helpers or a Cluster directly. Read pairs use read length 36, so many
 * expected positions are a read position shifted by 35 or 36.
 */
package conflicts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConflictsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void findGenesReplacesColumnTwelve() throws Exception {
		String in = TestIO.write(dir.getRoot(), "in", "0\t1\t2\t3\t1000\t1300\t6\t7\t8\t9\t10\t11\told\t13\t14",
				"0\t1\t2\t3\t5000\t5100\t6\t7\t8\t9\t10\t11");
		String genes = TestIO.write(dir.getRoot(), "genes", "#start\tend", "900\t1010\tx\tG1\tgene one",
				"1290\t1400\tx\tG2\tgene two", "5150\t5200\tx\tG3\tdesc3", "");
		String out = dir.getRoot() + "/out";
		FindGenes.main(new String[] {in, genes, out});
		// Column 12 becomes the genes whose range overlaps columns 4..5, written as
		// ID(description) and joined by commas; the header and blank gene lines add nothing, and
		// the twelve-column row comes out padded to fifteen columns.
		assertEquals("0\t1\t2\t3\t1000\t1300\t6\t7\t8\t9\t10\t11\tG1(gene one),G2(gene two)\t13\t14\n"
				+ "0\t1\t2\t3\t5000\t5100\t6\t7\t8\t9\t10\t11\t\t\t\n", TestIO.read(out));
		// A margin of 60 widens G3 to 5090..5260.
		FindGenes.main(new String[] {in, genes, out, "60"});
		assertTrue(TestIO.read(out).endsWith("\t11\tG3(desc3)\t\t\n"));
	}

	@Test
	public void searchConflictsFindsCliqueAndConcordantConflicts() throws Exception {
		// Clusters 0, 1 and 2 nest inside each other's gaps; 3 lies apart. The concordant pair p
		// blocks 0, 1 and 2, q only 3, and s none.
		final String clusters = TestIO.write(dir.getRoot(), "clusters",
				"a 21 F 1000 21 R 2000 36 30 a2 21 F 1005 21 R 2003 36 25 END 800",
				"b 21 F 1400 21 R 1700 36 20 END 150",
				"c 21 F 1300 21 R 1800 36 40 END 350",
				"d 21 F 5000 21 R 5300 36 40 END 100");
		final String reads = TestIO.write(dir.getRoot(), "reads", TestIO.pair("p", 1500, 1600, 30, 36),
				TestIO.pair("q", 5100, 5150, 30, 36), TestIO.pair("s", 3000, 3100, 30, 36));
		String out = TestIO.out(() -> SearchConflicts.main(new String[] {clusters, "100", "200", "1", reads}));
		// Clusters 0, 1 and 2 are reported together as a clique of three.
		assertTrue(out.contains("*** cliques of three\nclique: 0 1 2\n\n*** confl. cliques: 1\n"));
		// Each @1 line holds a cluster number, its END value plus 71 (800 gives 871) and its
		// member count, 2 for cluster 0 with a and a2.
		assertTrue(out.contains("@1 0 871 2\n@1 1 171 1\n@1 2 371 1\n*** conflicting mappings: 4\n"));
		assertTrue(out.contains("*** conflicting cliques of conc + disc + disc: 3\n*** conflicting concordant mappings: 1\n"));
		assertTrue(out.endsWith("*** conflicting disc. mappings in total: 4\n"));
	}

	@Test
	public void splitMixedConcordantRegionKeepsCoveredMappingsAwayFromClusters() throws Exception {
		// The normal concordant pairs cover 1000..3100. Of the mixed deletions, m1 lies in that
		// region, m2 outside it, m3 on the normal cluster; m4 is an insertion.
		String[] normal = new String[22];
		// i runs to 20, so the last normal pair n20 sits at 3000 and 3100, the top of the covered
		// region.
		for (int i = 0; i <= 20; i++)
			normal[i] = TestIO.pair("n"+i, 1000+i*100, 1100+i*100, 30, 36);
		normal[21] = TestIO.pair("d1", 8000, 8500, 30, 36);
		final String normalReads = TestIO.write(dir.getRoot(), "normal", normal);
		final String mixedReads = TestIO.write(dir.getRoot(), "mixed", TestIO.pair("m1", 1500, 1900, 30, 36),
				TestIO.pair("m2", 5000, 5600, 30, 36), TestIO.pair("m3", 8010, 8490, 30, 36),
				TestIO.pair("m4", 1200, 1250, 30, 36));
		final String clusters = TestIO.write(dir.getRoot(), "clusters", "d1 21 F 8035 21 R 8500 36 30 END 300");
		final String out = dir.getRoot() + "/out";
		String printed = TestIO.out(() -> SplitMixedConcordantRegion.main(
				new String[] {clusters, "100", "200", "1", normalReads, "100", "200", mixedReads, out}));
		assertTrue(printed.contains(">>> mappings not overlapping any cluster: 2\n"));
		// Only m1 reaches the output file, each read written as its 36 bases: the left from 1499
		// to 1535, the right from 1900 back to 1864, with an empty last column.
		assertEquals("m1\t21\t1499\t1535\t+\t21\t1900\t1864\t-\t\n", TestIO.read(out));
	}

	@Test
	public void splitMixedWritesNormalRefinedAndSomaticClusters() throws Exception {
		// s supports the normal cluster; m overlaps its right read and becomes a somatic cluster.
		final String clusters = TestIO.write(dir.getRoot(), "clusters",
				"c1 21 F 1035 21 R 1500 36 30 c2 21 F 1030 21 R 1505 36 25 END 300");
		final String normal = TestIO.write(dir.getRoot(), "normal", TestIO.pair("c1", 1000, 1500, 30, 36),
				TestIO.pair("c2", 995, 1505, 25, 36), TestIO.pair("n1", 200, 300, 30, 36), TestIO.pair("n2", 2500, 2600, 30, 36));
		final String mixed = TestIO.write(dir.getRoot(), "mixed", TestIO.pair("s", 1005, 1495, 30, 36),
				TestIO.pair("m", 1485, 2000, 20, 36));
		final String genes = TestIO.write(dir.getRoot(), "genes", "#genes", "100\t900\tx\tGL\tleft gene",
				"2100\t2500\tx\tGR\tright gene", "");
		final String dups = TestIO.write(dir.getRoot(), "dups", "#dups", "chr21\t1200\t1300\tDUP1", "chr21\t5000\t6000\tDUP2", "");
		final String vars = TestIO.write(dir.getRoot(), "vars", "#vars", "0,VAR1,2,3,4,5,6,7,8,9,10,11,12,1030,1510",
				"0,VAR2,2,3,4,5,6,7,8,9,10,11,12,1400,1450", "");
		final String prefix = dir.getRoot() + "/out";
		// The arguments are the clusters, 100, 200, 1, the normal reads, 100, 200, the mixed
		// reads, an output prefix, then the genes, dups and vars tables; the prefix gets
		// .clusters, .clusters.mappings, .mappings and .info appended.
		TestIO.out(() -> SplitMixed.main(new String[] {clusters, "100", "200", "1", normal, "100", "200", mixed,
				prefix, genes, dups, vars}));
		// NORMAL averages qualities 30 and 25 to 27.5; REFINED adds s for CSIZE 3 and 28.33 and
		// moves L to s's 1040. LL 995 is c2's left read and RR 1540 is 1505 plus 35. DISTL is L
		// minus GL's end plus one (1035-900+1=136), DISTR is GR's start minus R plus one
		// (2100-1500+1=601).
		assertEquals("#ID\tTYPE\tHET\tLL\tL\tR\tRR\tRANMIN\tRANMAX\tCSIZE\tMINQUAL\tAVGQUAL\tGENEL\tDISTL\tGENER\tDISTR\tDUPS\tVARS\n"
				+ "0\tNORMAL\thom\t995\t1035\t1500\t1540\t346\t436\t2\t25.0\t27.5\tGL(left gene)\t136\tGR(right gene)\t601\tDUP1\tVAR1\n"
				+ "0\tREFINED\t---\t995\t1040\t1485\t1540\t346\t426\t3\t25.0\t28.333333333333332\tGL(left gene)\t141\tGR(right gene)\t616\tDUP1\tVAR1\n"
				+ "2\tSOMATIC\t---\t1485\t1520\t2000\t2035\t351\t451\t1\t20.0\t20.0\tGL(left gene)\t621\tGR(right gene)\t101\t-\t-\n",
				TestIO.read(prefix + ".clusters"));
		// Each line gives a cluster number and then its members as id,F,R,quality; the REFINED
		// line also lists s.
		assertEquals("0\tc1,1035,1500,30.0\tc2,1030,1505,25.0\t\n"
				+ "0\tc1,1035,1500,30.0\tc2,1030,1505,25.0\ts,1040,1495,30.0\t\n"
				+ "2\tm,1520,2000,20.0\t\n", TestIO.read(prefix + ".clusters.mappings"));
		// The mixed pairs s and m are written with each left read running from its position minus
		// one to plus 35 and each right read from its position down by 36.
		assertEquals("s\t21\t1004\t1040\t+\t21\t1495\t1459\t-\t\nm\t21\t1484\t1520\t+\t21\t2000\t1964\t-\t\n",
				TestIO.read(prefix + ".mappings"));
		assertTrue(TestIO.read(prefix + ".info").contains(">>> somatic clusters: 1\n"));
	}

	@Test
	public void splittingCountsClustersWithEnoughUncoveredPositions() throws Exception {
		// Each cluster's gap holds a read pair (x, y) whose quality decides whether it covers;
		// the cluster members' own qualities decide which of them make the trapezoid.
		final String clusters = TestIO.write(dir.getRoot(), "clusters",
				"a 21 F 1035 21 R 1300 36 30 b 21 F 1040 21 R 1310 36 10 END 50",
				"c 21 F 2035 21 R 2300 36 40 d 21 F 2045 21 R 2290 36 20 END 60");
		final String reads = TestIO.write(dir.getRoot(), "reads", TestIO.pair("a", 1000, 1300, 30, 36),
				TestIO.pair("b", 1005, 1310, 10, 36), TestIO.pair("c", 2000, 2300, 40, 36),
				TestIO.pair("d", 2010, 2290, 20, 36), TestIO.pair("x", 1100, 1150, 15, 36),
				TestIO.pair("y", 2100, 2200, 35, 36));
		// Only some rows are pinned: the second value goes 0.0, 0.5, 1.0 as the first grows and is
		// NaN at row 18.
		String[] rows = TestIO.out(() -> Splitting.main(new String[] {clusters, "100", "150", reads})).split("\n");
		assertEquals(22, rows.length);
		assertEquals("5 0.0", rows[0]);
		assertEquals("8 0.0", rows[1]);
		assertEquals("12 0.5", rows[2]);
		assertEquals("18 0.5", rows[4]);
		assertEquals("21 1.0", rows[5]);
		assertEquals("38 1.0", rows[17]);
		assertEquals("41 NaN", rows[18]);
	}

	@Test
	public void getSubsetPicksElementKForBitK() {
		Vector<Mapping> v = new Vector<Mapping>();
		for (String id : new String[] {"a", "b", "c"})
			v.add(new Mapping(1, 2, id));
		// Bit k of the mask picks element k: 2 picks only b, and 3 picks b and a, which
		// SplitMixed_old lists from the higher bit down.
		assertEquals(Arrays.asList(v.get(1)), SplitMixed_new.getSubset(v, 2));
		assertEquals(Arrays.asList(v.get(1), v.get(0)), SplitMixed_old.getSubset(v, 3));
	}

	@Test
	public void countCiGivesEveryChildOneLessDepth() {
		// Positions 1..5 lie between l and r; five one-base mappings cover one each. A set
		// conflicts when it leaves no free run of ranMin 2: the root finds {2,4}, its children
		// {1,3,4} and {2,3,5}, and only a grandchild would find {1,3,5}.
		Cluster c = new Cluster(new Mappings(), new Trapezoid(0, 6, 2, 100));
		// Only rr is set by hand, to 6, the same as r; the constructor takes l, r and the two
		// range bounds, as the toString check below shows.
		c.trapezoid.rr = 6;
		Mappings ms = new Mappings();
		for (int p = 1; p <= 5; p++)
			ms.add(new Mapping(p, p, "p"+p, 30.0, 1));
		Vector<Mappings> conflSubs = new Vector<Mappings>();
		// Each countCi variant gets the same inputs and must find the same three sets; conflSubs
		// is cleared between calls so each count starts empty.
		SplitMixed.countCi(ms, c, 0, -1, new HashMap<String, Integer>(), conflSubs, 1, "sb");
		assertEquals(3, conflSubs.size());
		conflSubs.clear();
		SplitMixed_new.countCi(ms, c, 0, -1, new HashMap<String, Integer>(), conflSubs, 1, "sb");
		assertEquals(3, conflSubs.size());
		conflSubs.clear();
		SplitMixed_old.countCi(ms, c, 0, -1, new HashMap<String, Integer>(), conflSubs, 1, "sb");
		assertEquals(3, conflSubs.size());
	}

	@Test
	public void refineByOuterMappingsComparesReadExtendedEnds() {
		// The mapping starts at ll itself and ends inside rr, so it reaches out on neither side.
		Cluster c = new Cluster(new Mappings(), new Trapezoid(1100, 1500, 100, 300));
		c.trapezoid.ll = 1000;
		c.trapezoid.rr = 1600;
		Vector<Mapping> ms = new Vector<Mapping>();
		ms.add(new Mapping(1035, 1300, "m", 30.0, 36));
		c.refineByOuterMappings(ms);
		// toString lists ll, l, r, rr and the two range bounds after the leading 0; none changes,
		// since the left read starts at 1035-35=1000 and the right read ends at 1300+35=1335,
		// inside rr.
		assertEquals("0: 1000 1100 1500 1600 100 300", c.toString());
	}
}
