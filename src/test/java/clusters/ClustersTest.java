/*
 * Checks the clusters converters end to end: each test writes inputs with TestIO into a temporary
 * folder, runs a program's main on the paths and compares captured standard output with exact
 * text. The shared clusters() file holds two clusters that both contain a.
 */
package clusters;

import static org.junit.Assert.assertEquals;

import conflicts.TestIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClustersTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private String clusters() throws Exception {
		return TestIO.write(dir.getRoot(), "clusters",
				"b 21 F 1040 21 R 1310 36 10 a 21 F 1035 21 R 1300 36 30 END 50",
				"a 21 F 1035 21 R 1300 36 30 c 21 F 1100 21 R 1330 36 20 END 40");
	}

	@Test
	public void readsToMappingsPairsReadsByKey() throws Exception {
		final String reads = TestIO.write(dir.getRoot(), "reads", TestIO.pair("a", 1000, 1200, 30, 36),
				TestIO.pair("b", 1300, 1010, 25, 36));
		// Each line runs from the smaller read position plus the read length to the larger
		// position, so b's reads at 1300 and 1010 give 1046 and 1300 regardless of their order.
		assertEquals("1036\t1200\ta\n1046\t1300\tb\n", TestIO.out(() -> ReadsToMappings.main(new String[] {reads})));
	}

	@Test
	public void raphaelClustersEndWithRanMin() throws Exception {
		final String reads = TestIO.write(dir.getRoot(), "reads", TestIO.pair("a", 1000, 1300, 30, 36),
				TestIO.pair("b", 1005, 1310, 10, 36), TestIO.pair("c", 2000, 2300, 40, 36));
		final String table = TestIO.write(dir.getRoot(), "table", "#header",
				"1\tx\t1035,1060\tx\t1264,1320\tx\t5\tx\ta,b",
				"2\tx\t995,1000\tx\t1264,1320\tx\t-1\tx\ta",
				"3\tx\t995,1040\tx\t2290,2300\tx\t3\tx\tc");
		// END 229 is 1264 minus 1035 and END 1295 is 2290 minus 995, both taken from the table
		// rows; the second table row yields no line.
		assertEquals("a chr21 F 1035 chr21 R 1300 36 30.0 b chr21 F 1040 chr21 R 1310 36 10.0 END 229\n"
				+ "c chr21 F 2035 chr21 R 2300 36 40.0 END 1295\n",
				TestIO.out(() -> RaphaelClustersToFereydounClusters.main(new String[] {reads, table})));
	}

	@Test
	public void fereydounClustersGiveEachMappingOnce() throws Exception {
		final String f = clusters();
		// a is printed once though it sits in both clusters; each read spans 36 bases ending at
		// the F position and starting at the R position, as 1005..1040 and 1310..1345 for b.
		assertEquals("b\t21\t1005\t1040\t+\t21\t1310\t1345\t-\n"
				+ "a\t21\t1000\t1035\t+\t21\t1300\t1335\t-\n"
				+ "c\t21\t1065\t1100\t+\t21\t1330\t1365\t-\n",
				TestIO.out(() -> FereydounClustersToRaphaelReads.main(new String[] {f})));
	}

	@Test
	public void sortClustersSortsMembersThenClusters() throws Exception {
		final String f = clusters();
		// b then a in the first input line come out as a then b.
		assertEquals("a,1035,1300,30.0 b,1040,1310,10.0 END\na,1035,1300,30.0 c,1100,1330,20.0 END\n",
				TestIO.out(() -> SortClusters.main(new String[] {f})));
	}

	@Test
	public void findClustersComparesMaximalClusters() throws Exception {
		// a, b and c overlap in position and length range, so they make one maximal cluster that
		// holds both given clusters; d lies apart and is a cluster of its own.
		final String f = TestIO.write(dir.getRoot(), "clusters",
				"b 21 F 1040 21 R 1310 36 10 a 21 F 1035 21 R 1300 36 30 END 50",
				"a 21 F 1035 21 R 1300 36 30 c 21 F 1100 21 R 1330 36 20 END 40",
				"d 21 F 3000 21 R 3300 36 20 END 40");
		assertEquals("our clusters that are subsets of their clusters\n"
				+ "their clusters that intersect our clusters\n"
				+ "their clusters that intersect our clusters but are no subsets of any of our clusters\n"
				+ "their clusters that are subsets of our clusters\n"
				+ "(2)\n1 1\n2 1\n"
				+ "their clusters that do not overlap with any of ours\n",
				TestIO.out(() -> FindClusters.main(new String[] {f})));
	}
}
