/*
 * Runs Main on a small pairs file and checks chosen output rows: each is a position stepping by 5
 * from 5 with a count, mean and standard deviation, then a closing # row covers all kept pairs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import conflicts.TestIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void slidingWindowStatisticsSkipLowQualityPairs() throws Exception {
		// Tab- and space-separated lines; the pair of quality 10 is left out.
		final String f = TestIO.write(dir.getRoot(), "pairs", "100\t200\t0\t0\t0\t30", "102\t210\t0\t0\t0\t10",
				"104 150 0 0 0 25", "111\t190\t0\t0\t0\t40");
		String[] rows = TestIO.out(() -> Main.main(new String[] {f})).split("\n");
		assertEquals("5\t0\t0.0\t0.0", rows[0]);
		// Second minus first column gives 100, 46 and 79 for the kept pairs; 73.0 and 38.18 are
		// the mean and sample deviation of 100 and 46.
		assertEquals("100\t2\t73.0\t38.18376618407357", rows[19]);
		assertEquals("150\t3\t75.0\t27.2213151776324", rows[29]);
		assertEquals("155\t2\t89.5\t14.849242404917497", rows[30]);
		assertEquals("205\t0\t0.0\t0.0", rows[40]);
		assertEquals("# 3\t75.0\t27.2213151776324", rows[41]);
		assertTrue(rows.length == 42);
	}
}
