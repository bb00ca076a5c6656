import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Stack;

public class Main {
	public static void main(String[] args) {
		int leftRead = 0;
		int rightRead = 1;
		int mapQualColumn = 5;
		int minMapQual = 20;
		int windowWidth = 10;
		int windowStep = 5;
		// Running mean and squared-deviation sum (Welford's method) for pairs in the window, plus
		// totals over every added pair that are never removed.
		final class Statistic {
			private double totNum, totMean, totS, num, mean, s;
			public Statistic() {totNum = totMean= totS = num = mean = s = 0.0;}
			/**
			 * Example: adding 10 then 20 gives num 2, mean 15, s 50, so the printed deviation is
			 * sqrt(50/1), about 7.07.
			 */
			public void add(int dist) {
				num++;
				// s is updated before mean because it needs the mean of the earlier values.
				s += (num-1.0)/num * Math.pow(dist-mean,2.0);
				mean = (num-1.0)/num * mean + dist/num;
				
				totNum++;
				totS += (totNum-1.0)/totNum * Math.pow(dist-totMean,2.0);
				totMean = (totNum - 1.0)/totNum * totMean + dist/totNum;
			}
			public void rem(int dist) {
				// Reverses add: mean is first taken back to its value without dist, then s uses
				// that mean, and num is lowered last.
				mean = num <= 1.0 ? 0.0 : (mean - dist/num) * (num / (num - 1.0));
				s = num <= 2.0 ? 0.0 : s - (num-1.0)/num * Math.pow(dist-mean,2.0);
				// Clears small negative rounding remainders so sqrt does not return NaN.
				if (s < 0.0 && s > -0.001) s = 0.0;
				num--;
				// totMean ändert sich nicht, da nur der Mittelwert über ALLE entfernt von ALLEN bisherigen!
				// Also globales gleitendes Mittel
				// s wird aber geändert
			}
			public String toString() {
				return new StringBuilder().append(Math.round(num)).append("\t").append(mean).
						append("\t").append(num <= 1.0 ? 0.0 : Math.sqrt(s/(num-1.0))).toString();
			}
			/**
			 * With exactly one pair in total, the deviation printed here is NaN.
			 */
			public String totString() {
				return new StringBuilder().append(Math.round(totNum)).append("\t").append(totMean).
						append("\t").append(Math.sqrt(totS/(totNum-1.0))).toString();
			}
		};

	    Statistic stat = new Statistic();
	    File file = new File(args[0]);
	     
		try {
			int pos = 0; // current final position of the sweep line
			String line;
			BufferedReader br = new BufferedReader(new FileReader(file));
			line = null;
			HashMap<Integer,Stack<Integer> > toRemove = new HashMap<Integer,Stack<Integer> >();
			int remCount = 0;
			int l=-1,r=-1,mapQual=0;
			int windowEnd = pos + windowWidth;
			for(;;) {
				if (line == null) { // read new line to be processed?
					line = br.readLine(); // read new line
					if (line != null) { // at end of input only the window is moved on
						// Tab-separated columns are tried first, and a line that fails to parse
						// that way is split on single spaces. Too few columns end in the outer
						// handler.
						try {
							String [] cols = line.split("\t");
							l = Integer.parseInt(cols[leftRead]); // position of left read
							r = Integer.parseInt(cols[rightRead]); // position of right read
							mapQual = Integer.parseInt(cols[mapQualColumn]);
						} catch (NumberFormatException e) {
							String [] cols = line.split(" ");
							l = Integer.parseInt(cols[leftRead]); // position of left read
							r = Integer.parseInt(cols[rightRead]); // position of right read
							mapQual = Integer.parseInt(cols[mapQualColumn]);
						}
					}
				}
				// A line whose left read lies at or beyond windowEnd stays in line and is examined
				// again after the window has moved.
				if (line != null && l < windowEnd) { // left read is left of window?
					// position window endes at pos + size_of_window
					// => window must contain position!
					// => read right of window's end?
					if (r-l < 0) {
						// left read right of right read?
						System.err.println("right read left of left read!?");
						System.err.println(line);
						System.exit(1);
					}
					// ignore bad mapping qualities?
					if (mapQual >= minMapQual) {
						stat.add(r-l); // r - l is pair distance
						// compute next position where its mate is left of the window
						// and thus we have to remove it from our statistic:
						int remPos = windowStep * (1 + (r-1)/windowStep);
						Stack<Integer> list = toRemove.get(remPos);
						if (list == null) {
							list = new Stack<Integer>();
							toRemove.put(remPos, list);
							// remCount is the number of keys in toRemove, and the loop can only
							// end once it is zero.
							remCount++;
						}
						list.push(r-l);
					}
					line = null; // read new line
					continue; // don't remove any pair
				}
				Stack<Integer> list = toRemove.remove(pos);
				if (list != null) {
					while (!list.isEmpty())
						stat.rem(list.pop());
					if (--remCount == 0)
						toRemove = new HashMap<Integer,Stack<Integer> >();
				}
				pos += windowStep;
				windowEnd += windowStep;
				// Each output row gives the window position after the step, the pair count, the
				// mean distance and the standard deviation.
				System.out.println(new StringBuilder().append(pos).append("\t").
						append(stat.toString()).toString());
				// The loop ends only when input is exhausted and every pending removal has been
				// applied.
				if (line == null && remCount == 0) {
					System.out.println(new StringBuilder().append("# ").append(stat.totString()).toString());
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
