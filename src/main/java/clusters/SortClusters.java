/*
 * Reads one cluster per line from args[0], sorts each cluster's mappings by id, then sorts the
 * clusters by Mappings' natural order. Each cluster is printed as its mappings separated by
 * spaces, followed by "END".
 */
package clusters;

import conflicts.Mapping;
import conflicts.Mappings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.Vector;

public class SortClusters {
	public static void main(String[] args) {
		Vector<Mappings> clusters1 = new Vector<Mappings>();
		
		File file = new File(args[0]);
		try {
			String line = null;
			BufferedReader br;

			br = new BufferedReader(new FileReader(file));
			while ((line = br.readLine()) != null) {
				Mappings cluster = new Mappings(line);
				// Sorting members first makes clusters with the same members print as identical
				// lines.
				Collections.sort(cluster, new CompareMappingsID<Object>());
				clusters1.add(cluster);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		Collections.sort(clusters1);
		
		for (Mappings ms : clusters1) {
			for (Mapping m : ms)
				System.out.print(m.toString() + " ");
			System.out.println("END");
		}
	}
}
