/*
 * Reads one cluster per line from args[0], each parsed into a Mappings, and turns every distinct
 * mapping into one tab-separated line describing both reads. Mappings repeated across clusters are
 * printed once. Distinct mappings that share an id are all kept. All lines are collected first and
 * printed only after the whole file has been read.
 */
package clusters;

import conflicts.Mapping;
import conflicts.Mappings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Vector;

public class FereydounClustersToRaphaelReads {

	final static int readLen = 36;
	final static int maxLen = 184;
	final static int minLen = 84;
	
	public static void main(String[] args) {
		Vector<String> lines = new Vector<String>();
		HashMap<String, String> seen = new HashMap<String, String>();
		
		int maxLen = Integer.MAX_VALUE;
		int minLen = 0;
		
		File file = new File(args[0]);
		try {
			String line = null;
			BufferedReader br;
			br = new BufferedReader(new FileReader(file));
			while ((line = br.readLine()) != null) {
				Mappings cluster = new Mappings(line);
				nextMapping: for (Mapping mapping : cluster) {
					// occ counts up from 1 through the keys id$1, id$2 and so on. If any stored
					// string equals this mapping, it is skipped. Otherwise the loop stops at the
					// first free key. For example, with X already under a$1, a different mapping Y
					// with id a is stored under a$2.
					int occ = 0;
					do {
						++occ;
						if (!seen.containsKey(mapping.id + "$" + occ))
							break;
						if (seen.get(mapping.id+"$"+occ).equals(mapping.toString())) {
							continue nextMapping;
						}
					} while (true);
					seen.put(mapping.id + "$" + occ, mapping.toString());
					
					// The left read spans fst-readLen+1 to fst on "+", and the right read spans
					// snd to snd+readLen-1 on "-". With readLen 36 and fst 100, the left span is
					// 65 to 100.
					lines.add(new StringBuilder().
							append(mapping.id).append("\t").
							append("21").append("\t").append(mapping.fst-readLen+1).append("\t").
							append(mapping.fst).append("\t").append("+").append("\t").
							append("21").append("\t").append(mapping.snd).append("\t").
							append(mapping.snd+readLen-1).append("\t").append("-").
							toString());
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		for (String m : lines) {
			System.out.println(m);
		}
	}
}
