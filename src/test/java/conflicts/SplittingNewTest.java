package conflicts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SplittingNewTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	// Two disjoint triples: the reads of B and C fill more of A's gap than maxLen allows. J's
	// reads are adjacent, so J alone is shorter than minLen. L is below quality 20.
	private String reads() throws Exception {
		return TestIO.write(dir.getRoot(), "reads", TestIO.pair("A1", 1000, 1300, 30, 36),
				TestIO.pair("B1", 1040, 1110, 30, 36), TestIO.pair("C1", 1150, 1220, 30, 36),
				TestIO.pair("A2", 1400, 1700, 30, 36), TestIO.pair("B2", 1440, 1510, 30, 36),
				TestIO.pair("C2", 1550, 1620, 30, 36), TestIO.pair("J", 6000, 6036, 30, 36),
				TestIO.pair("L", 6500, 6550, 10, 36));
	}

	@Test
	public void mainFindsEveryMinimalConflictingSet() throws Exception {
		final String f = reads();
		String out = TestIO.out(() -> SplittingNew.main(new String[] {f, "100", "200"}));
		assertTrue(out.startsWith("7 mappings with quality>=20 read\nfirst position: 1036\nlast position: 6035\n"));
		assertTrue(out.endsWith("---\nminimal conflicting sets in total: 3\n"
				+ "A1\t1\nB1\t1\nC1\t1\nA2\t1\nB2\t1\nC2\t1\nJ\t1\n"));
	}

	@Test
	public void computeCIFindsBothTriplesAtOnce() throws Exception {
		Vector<Mapping> ms = new Vector<Mapping>();
		// The triples above, as mappings from the first base after the left read to the last
		// base before the right read.
		int[][] pairs = {{1000, 1300}, {1040, 1110}, {1150, 1220}, {1400, 1700}, {1440, 1510}, {1550, 1620}, {3000, 3100}};
		for (int i = 0; i < pairs.length; i++)
			ms.add(new Mapping(pairs[i][0]+36, pairs[i][1]-1, "m"+i, 30.0, 36));
		String[] rows = TestIO.out(() -> SplittingNew.computeCI(ms, 100, 200, -1)).split("\n");
		assertEquals("minimal conflicting sets: 2", rows[0]);
		assertEquals(7, rows.length);
		for (int i = 1; i < rows.length; i++)
			assertTrue(rows[i].matches("m[0-5]\t1"));
	}

	@Test
	public void isValidGraphBoundsEachPositionToOne() {
		// [0,2] holding exactly 1 leaves [0,3] at most 2, never 3.
		Vector<Interval> setI = new Vector<Interval>();
		setI.add(new Interval(0, 2, 1, 1));
		setI.add(new Interval(0, 3, 3, 3));
		assertFalse(SplittingNew.isValidGraph(setI));
		assertFalse(SplittingNew.isValidNaiv(setI, 3));
		setI.set(1, new Interval(0, 3, 2, 2));
		assertTrue(SplittingNew.isValidGraph(setI));
	}

	@Test
	public void testRandFindsNoCounterexample() {
		// A counterexample ends the JVM, which fails the build.
		String out = TestIO.out(() -> {
			SplittingNew.testRand(4, 2999, 4);
			SplittingNew.testRand(8, 999, 6);
		});
		assertEquals("....", out);
	}
}
