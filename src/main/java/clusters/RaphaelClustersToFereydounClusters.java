/*
 * Translates clusters from args[1] into lines of read pairs in three passes, and the order of the
 * passes matters. The first pass collects the read ids from column 8 of every cluster line,
 * skipping lines that start with "#" or have "-1" in column 6. The second pass reads alignments
 * from args[0], keeps only those collected ids and builds each pair's description string. The
 * third pass rereads the clusters and prints each id with its description, then "END" and a range
 * value.
 */
package clusters;

import conflicts.Mapping;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public class RaphaelClustersToFereydounClusters {
	public static void main(String[] args) {
		HashMap<String, String> mappings = new HashMap<String, String>();
		HashMap<String, Integer> mappingCounter = new HashMap<String, Integer>();
		
		File file = new File(args[1]);
		try {
			String line = null;
			BufferedReader br;
			br = new BufferedReader(new FileReader(file));
			
			while ((line = br.readLine()) != null) {
				if (line.startsWith("#")) {
					continue;
				}
				String[] cols = line.split("\t");
				if (cols[6].equals("-1")) continue;
				// Column 8 holds comma-separated read ids; each gets an empty description until
				// the next pass finds both of its reads.
				String[] ms = cols[8].split(",");
				for (String m : ms) {
					mappings.put(m, "");
					if (mappingCounter.containsKey(m))
					{
						Integer count = mappingCounter.get(m);
						count = count + 1;
						mappingCounter.remove(m);
						mappingCounter.put(m, count);
					} else {
						mappingCounter.put(m, 1);
					}
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.err.println("finished reading clusters");

		file = new File(args[0]);
		try {
			String line = null;
			BufferedReader br;
			br = new BufferedReader(new FileReader(file));
			HashMap<String, Integer> reads;
			reads = new HashMap<String, Integer>();
			while ((line = br.readLine()) != null) {
				Integer pos;
				Mapping mapping = null;
				try {
					String[] cols = line.split ("\t");
					pos = Integer.parseInt(cols[2]);
					// Ids are the part of column 0 before '/', so both reads of a pair map to the
					// same key. A missing '/' throws, which the outer catch turns into an exit.
					String id = cols[0].substring (0, cols[0].indexOf ('/'));
					if (!mappings.containsKey(id))
						continue;
					// The first line of an id stores its position. A later line builds the mapping
					// from the smaller position plus readlen - 1 and the larger position. For
					// positions 1000 and 1200 with readlen 36, this gives fst 1035 and snd 1200.
					if (reads.containsKey(id)) {
						Double q = Double.parseDouble (cols[8]);
						int pos1 = reads.get (id);
						int pos2 = Integer.parseInt (cols[2]);
						int readlen = Integer.parseInt (cols[13]);
						if (pos1 < pos2) {
							mapping = new Mapping (pos1 + readlen - 1, pos2, id, q, readlen);
						} else {
							mapping = new Mapping (pos2 + readlen - 1, pos1, id, q, readlen);
						}
						mappings.put(mapping.id, "chr21 F " + mapping.fst + " chr21 R " + mapping.snd + " " + readlen + " " + mapping.quality);
					} else {
						reads.put (id, pos);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					System.exit(1);
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.err.println("finished reading mappings");

		file = new File(args[1]);
		try {
			String line = null;
			BufferedReader br;
			br = new BufferedReader(new FileReader(file));
			while ((line = br.readLine()) != null) {
				if (line.startsWith("#")) {
					continue;
				}
				String[] cols = line.split("\t");
				if (cols[6].equals("-1")) continue;
				String[] ms = cols[8].split(",");
				// ranMin is the number before the first comma in column 4 minus that in column 2,
				// so both columns must contain a comma.
				int ranMin = Integer.parseInt(cols[4].substring(0,cols[4].indexOf(','))) - Integer.parseInt(cols[2].substring(0,cols[2].indexOf(',')));
				for (String m : ms) {
					// An id whose pair was never completed prints with its empty description.
					System.out.print(m + " " + mappings.get(m) + " ");
				}
				System.out.println("END " + ranMin);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.err.println("finished translating clusters");
	}
}
