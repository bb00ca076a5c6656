/*
 * Pairs the two alignment lines from args[0] that share the id before '/' and prints the pair's
 * fst, snd and id, tab-separated. Ids seen only once are never printed.
 */
package clusters;

import conflicts.Mapping;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public class ReadsToMappings {
	public static void main(String[] args) {
		int l = 0;
		
		try {
			String line;
			BufferedReader br;
			File file;

			// Open the file for Reading
			file = new File(args[0]);
			br = new BufferedReader(new FileReader(file));
			HashMap<String, Integer> reads;
			reads = new HashMap<String, Integer>();
			while ((line = br.readLine()) != null) {
				Integer pos;
				Mapping mapping = null;
				String[] cols = line.split ("\t");
				pos = Integer.parseInt (cols[2]);
				String id = cols[0].substring (0, cols[0].indexOf ('/'));
				// fst is the smaller position plus readlen and snd the larger position. For
				// positions 1000 and 1200 with readlen 36, the output is 1036, 1200.
				if (reads.containsKey (id)) {
					Double q = Double.parseDouble (cols[8]);
					int p1 = reads.get (id);
					int p2 = Integer.parseInt (cols[2]);
					int readlen = Integer.parseInt (cols[13]);
					if (p1 < p2) {
						mapping = new Mapping (p1 + readlen, p2, id, q, readlen);
					} else {
						mapping = new Mapping (p2 + readlen, p1, id, q, readlen);
					}
					System.out.println (mapping.fst + "\t" + mapping.snd + "\t" + mapping.id);
					// Removing the id lets a third and fourth line with the same id form a new
					// pair.
					reads.remove (id);
				} else {
					reads.put (id, pos);
				}
			}
			br.close();

		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
