/*
 * For each quality threshold in a fixed list, measures what fraction of clusters have enough
 * uncovered positions between their trapezoid bounds, and prints the threshold with that fraction.
 * Each pass rereads the mappings file twice, first to find the genome length and then to mark
 * positions covered by reads at or above the threshold, and then rereads the clusters file.
 * Arguments are the clusters file, minLen, maxLen and the mappings file.
 */
package conflicts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

public class Splitting {

	public static void main (String[] args)
	{
		int minLen      = Integer.parseInt(args[1]);
		int maxLen      = Integer.parseInt(args[2]);
		
		
		// Thresholds run in increasing order and each gets independent good and bad counts.
		int[] qs = {5, 8, 12, 15, 18, 21, 24, 25, 27, 28, 29, 30, 31, 32, 33, 34, 36, 38, 41, 44, 47, 50};
		
		for (int j = 0; j < qs.length; j++)
		{
			int qual = qs[j];
		
			int good = 0;
			int bad  = 0;
			
			
			File file = new File(args[0]);
			File fileMappings = new File(args[3]);
			
			
			try
			{
				int   pos = 0;
				String line = null;
				BufferedReader br = new BufferedReader(new FileReader(file));
				BufferedReader brMappings = new BufferedReader(new FileReader(fileMappings));
				
				// first determine the length of the genome
				int genomeLength = 0;
				while (((line = brMappings.readLine()) != null)) {
					String[] cols = line.split("\t");
					Integer loc = Integer.parseInt(cols[2]);
					Double q = Double.parseDouble(cols[8]);
					int readlen = Integer.parseInt(cols[13]);
					// Only reads with positive quality set the length; since every threshold is at
					// least 5, each read marked below has positive quality and fits inside the
					// array.
					if(q>0 && (loc+readlen)>genomeLength)
						genomeLength = loc+readlen;
				}
				boolean[] genomeCoverage = new boolean[genomeLength];
				
				// initialize as uncovered
				for(int i=0;i<genomeCoverage.length;i++)
					genomeCoverage[i] = false;
				
				// now read into coverage array
				brMappings.close();
				brMappings = new BufferedReader(new FileReader(fileMappings));
				while ((((line = brMappings.readLine())) != null)) {
					String[] cols = line.split("\t");
					Integer loc = Integer.parseInt(cols[2]);
					Double q = Double.parseDouble(cols[8]);
					int readlen = Integer.parseInt(cols[13]);
					if(q>=qual)
						for(int i=0;i<readlen;i++)
							genomeCoverage[loc+i]=true;
				}
				brMappings.close();
				
				
				
				
				br.close();
				br = new BufferedReader(new FileReader(file));
				while ((((line = br.readLine())) != null))
				{
					pos++;
					Cluster cluster = new Cluster(line, pos, maxLen, minLen, qual);					
						
					
					// Clusters whose ranMin is -1 enter neither count.
					if(cluster.trapezoid.ranMin!=-1){
						
						
						// look at the space between 
						
						int free=0;
						int breaks = 0;
						
						int run = 0;
						
						Vector<Integer> runs = new Vector<Integer>();
						for(int i=cluster.trapezoid.l+1;i<cluster.trapezoid.r;i++){
							
							// Counts positions strictly between l and r that no qualifying read
							// covers.
							if(genomeCoverage[i]==false){
								free++;
								run++;
							}
							if(genomeCoverage[i]==true && genomeCoverage[i-1]==false){
								breaks++;
								runs.add(run);
								run=0;
							}
								
						}
						
						if(free>=cluster.trapezoid.ranMin)
							good++;
						else
							bad++;
						
						int l=0;
						int r=0;
						for(Mapping m1:cluster.mappings)
							for(Mapping m2:cluster.mappings){
								l=Math.max(l, Math.abs(m1.fst-m2.fst));
								r=Math.max(r, Math.abs(m1.snd-m2.snd));
							}
						
					}
					
				}
				br.close();
				
				// With no counted cluster, good+bad is 0 and the fraction prints as NaN.
				System.out.println(qual+" "+1.0*good/(good+bad));
			
			}
			catch(Exception e)
			{
				e.printStackTrace();
				System.exit(1);
			}

		}
	
		
		
	}
	
}
