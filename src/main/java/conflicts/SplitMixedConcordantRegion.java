/*
 * Writes out discordant mappings of a mixed sample that lie outside every normal cluster yet are
 * well covered by concordant mappings of the normal sample. Normal mappings are read first and
 * binned into coverage counts per ten positions. Normal clusters are then read and filtered by
 * size, and only after that are the mixed discordants read and tested. Any exception prints its
 * stack trace and exits with status 1.
 */
package conflicts;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

public class SplitMixedConcordantRegion {

	public static void main (String[] args){
		String clustersFileNormal = args[0];
		int minLenNormal = Integer.parseInt(args[1]);
		int maxLenNormal = Integer.parseInt(args[2]);
		int minClusterSize = Integer.parseInt(args[3]);
		String mappingsFileNormal = args[4];
		
		int minLenMix = Integer.parseInt(args[5]);
		int maxLenMix = Integer.parseInt(args[6]);
		String mappingsFileMix = args[7];
		
		String outfile = args[8];

		// Running index handed to each kept Cluster, so kept clusters are numbered 0, 1, 2 in file
		// order.
		int l=0;

		for(String s:args)System.out.println(s);

		int genomeLength=0;
		boolean[] unichrom=null;

		boolean[] overlapping=null;
		Vector<Cluster> normalClusters = new Vector<Cluster>();

		try{	
			Mappings concordantsNormal = new Mappings();
			Mappings discordantsNormal = new Mappings();

			genomeLength = SplitMixed.readMappings(mappingsFileNormal, minLenNormal, maxLenNormal, concordantsNormal, discordantsNormal, null);

			int compressionFactor=10;
			// A genomeLength of 95 gives 9+1 = 10 bins; without the +1, position 95 (bin 9) would
			// fall outside the array.
			int arrayLength = (genomeLength/compressionFactor)+1;
			int[] concCoverage = new int[arrayLength];
			int[] discCoverage = new int[arrayLength];
			
			for(int i=0;i<arrayLength;i++){
				concCoverage[i]=0;
				discCoverage[i]=0;				
			}
			
			
			
			for(Mapping mapping:concordantsNormal){
				for(int i=mapping.fst;i<=mapping.snd;i++)
					concCoverage[i/compressionFactor]++;

			}
			
			concordantsNormal.removeAllElements();			
			
			
			for(Mapping mapping:discordantsNormal){
				for(int i=mapping.fst;i<=mapping.snd;i++)
					discCoverage[i/compressionFactor]++;

			}
			

			double avgCovCon=0;
			
			// Each position reads its bin, which sums depth over up to ten positions, so this
			// average is about ten times the per-position depth; the test below reads the same
			// bins, so the scale cancels in its ratio.
			for(int i=1;i<=genomeLength;i++)
				avgCovCon+=concCoverage[i/compressionFactor];
			avgCovCon/=genomeLength;
			System.out.println(">>> average coverage by concordant mappings:\n" + avgCovCon);

			// read normal clusters
			{
				File file = new File(clustersFileNormal);
				BufferedReader br = new BufferedReader(new FileReader(
						file));

				String line = null;
				int pos=0;
				while ((line = br.readLine()) != null) {
					Cluster cluster = new Cluster(line,
							l, maxLenNormal, minLenNormal);
					if(cluster.size()>=minClusterSize){
						normalClusters.add(cluster);
						l++;
					}
					pos++;
				}

				br.close();
				System.out.println("normal clusters read: "+normalClusters.size());		
			}


			Mappings discordantsMix = new Mappings();
			System.out.println(">>> reading mixed set...");
			genomeLength = Math.max(genomeLength, SplitMixed.readMappings(mappingsFileMix, minLenMix, maxLenMix, null, discordantsMix, null));


			Vector<Mapping> ms = new Vector<Mapping>();

			for(Mapping m:discordantsMix){
				// does m overlap any normal cluster?
				boolean overlap=false;
				// Overlap means the start widened by one read length lies before the cluster's r
				// (or the raw start before rr), and the end widened likewise lies after l (or the
				// raw end after ll).
				for(Cluster c:normalClusters)
					if(((m.fst-m.readLen<c.trapezoid.r || m.fst<c.trapezoid.rr) &&
							(c.trapezoid.l<m.snd+m.readLen ||  c.trapezoid.ll<m.snd))){
						overlap=true;
						break;
					}
				if(!overlap){
					ms.add(m);
				}
			}
			
			System.out.println(">>> mappings not overlapping any cluster: "+ms.size());
			
			
			
			File outFile = new File(outfile);
			BufferedWriter outBuffer = new BufferedWriter(new FileWriter(outFile));
			int count = 0;
			for(Mapping m:ms){
				
				// the region must be sufficiently covered by concordant mappings
				// of the normal set
				double avgCovByConc=0;
				// Averages bin values over positions fst to snd-1, adding zero for bins past the
				// array. If snd equals fst the division gives NaN, the ratio test fails, and the
				// mapping is not written.
				for(int i=m.fst;i<m.snd;i++)
					if((i/compressionFactor)<arrayLength) avgCovByConc+=concCoverage[i/compressionFactor];
				avgCovByConc/=(m.snd-m.fst);
				// Keeps spans whose coverage exceeds a tenth of the genome average: with an
				// average of 30, a span average of 4 passes (0.13) and 2 fails (0.07).
				if(avgCovByConc/avgCovCon>0.1){ //possible explanation 
					String s="";
					s+=m.id + "\t";
					
					// write the flanking regions 
					// positive strand
				
					s+="21\t"+(m.fst-m.readLen) + "\t" +m.fst+ "\t+\t";
				
					
					// negative strand
			
					s+="21\t"+m.snd + "\t" +(m.snd-m.readLen)+ "\t-\t\n";
				
					outBuffer.write(s);
					
					count++;
				}
				
			}
			
			outBuffer.close();
			System.out.println(">>> mappings with high enough support by concordant mappings in normal set: "+count);

			


		}catch(Exception e){
			e.printStackTrace();
			System.exit(1);
		}


	}


}
