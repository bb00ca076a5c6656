/*
 * Adds to each line of a tab-separated input file the genes whose span overlaps the interval in
 * its columns 4 and 5. The genes file is opened and read again in full for each input line. An
 * optional fourth argument widens each gene by that many positions on both sides. Any exception
 * prints a stack trace and exits with code 1.
 */
package conflicts;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class FindGenes {
	public static void main(String[] args) {
		File inFile = new File(args[0]);
		File gensFile = new File(args[1]);
		File outFile = new File(args[2]);
		try{
			BufferedReader inBuffer = new BufferedReader(new FileReader(inFile));
			BufferedWriter outBuffer = new BufferedWriter(new FileWriter(outFile));
			String inLine = null;
			while((inLine = inBuffer.readLine())!=null){
				String[] inCols = inLine.split("\t");
				Integer inL = Integer.parseInt(inCols[4]);
				Integer inR = Integer.parseInt(inCols[5]);
				String genes = "";
				String genesLine = null;
				BufferedReader genesBuffer=new BufferedReader(new FileReader(gensFile));
				while((genesLine = genesBuffer.readLine())!=null){
					// Empty and comment lines are skipped.
					if (!genesLine.isEmpty() && genesLine.charAt(0)!='#'){
						String[] cols = genesLine.split("\t");
						// Example: padding 1000 turns gene 5000-6000 into 4000-7000. This overlaps
						// input 6500-8000, since 7000>6500 and 4000<8000.
						Integer l = Integer.parseInt(cols[0])-(args.length>3?Integer.parseInt(args[3]):0);
						Integer r = Integer.parseInt(cols[1])+(args.length>3?Integer.parseInt(args[3]):0);
						// The strict comparisons mean a gene that only touches an end of the
						// interval does not count.
						if (r>inL&&l<inR){
							genes+=cols[3]+"("+cols[4]+"),";
						}
					}
				}
				genesBuffer.close();
				// Drops the comma left after the last gene.
				if (genes.length()>0)genes = genes.substring(0, genes.length()-1);
				// Input column 12 is replaced by the gene list. Columns 13 and 14 are copied only
				// when present, and an empty field is written otherwise.
				outBuffer.write(inCols[0]+"\t"
								+inCols[1]+"\t"
								+inCols[2]+"\t"
								+inCols[3]+"\t"
								+inCols[4]+"\t"
								+inCols[5]+"\t"
								+inCols[6]+"\t"
								+inCols[7]+"\t"
								+inCols[8]+"\t"
								+inCols[9]+"\t"
								+inCols[10]+"\t"
								+inCols[11]+"\t"
								+genes+"\t"
								+(inCols.length>=14?inCols[13]:"")+"\t"
								+(inCols.length>=15?inCols[14]:"")+"\n"
								);
			}
			inBuffer.close();
			outBuffer.close();
			}
		catch(Exception e){
			e.printStackTrace();
			System.exit(1);
		}
	}
}
