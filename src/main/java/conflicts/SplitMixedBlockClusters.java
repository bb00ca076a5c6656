package conflicts;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Vector;

public class SplitMixedBlockClusters {
	
public static void main(String[] args)
{

throw new Error("Unresolved compilation problems: \n" +
		"	The method readMappings(String, int, int, Mappings, Mappings, BufferedWriter) in the type SplitMixed is not applicable for the arguments (String, int, int, Mappings, Mappings)\n" +
		"	The method readMappings(String, int, int, Mappings, Mappings, BufferedWriter) in the type SplitMixed is not applicable for the arguments (String, int, int, null, Mappings)\n");
	}
	
	/**
	 * Writes one tab-separated line: prefix, ll, l, r, rr, ranMin, ranMax, mapping count, minimum
	 * quality, mean quality, genes, dups, variants. A null writer returns before any file is read.
	 */
	public static void output(BufferedWriter writer, Cluster c, String prefix, String genesFile, String dupsFile, String varsFile)
	{
		if (writer==null) return;
		// With no mappings the minimum stays Integer.MAX_VALUE and the mean is 0.0/0, which is
		// NaN.
		double min=Integer.MAX_VALUE;
		double sum=0;
		for (Mapping m : c.mappings)
		{
			min=Math.min(min, m.quality);
			sum+=m.quality;
		}	
		sum/=c.mappings.size();
		String s="";
		if (genesFile!=null) 
		try
		{						
			String line=null;			
			File file=new File(genesFile);
			BufferedReader br=new BufferedReader(new FileReader(file)); 
			while ((line=br.readLine())!=null)
			{
				// Empty lines and lines starting with # are skipped. Any read or parse failure
				// prints the trace and exits with status 1.
				if (!line.isEmpty() && line.charAt(0)!='#')
				{
					String[] x=line.split("\t");
					Integer l=Integer.parseInt(x[0]);
					Integer r=Integer.parseInt(x[1]);
					// Strict comparisons, so a gene that only touches l or r is not listed.
					if ((r>c.trapezoid.l) && (l<c.trapezoid.r)) s+=x[3]+"("+x[4]+"),";
				}	
			}	
			br.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}	
		// Drops the trailing comma.
		if (s.length()>0) s=s.substring(0,s.length()-1);
		String s2="";
		if (dupsFile!=null) 
		try
		{						
			String line=null;			
			File file=new File(dupsFile);
			BufferedReader br=new BufferedReader(new FileReader(file)); 
			while ((line=br.readLine())!=null)
			{
				if (!line.isEmpty() && line.charAt(0)!='#')
				{
					String[] x=line.split("\t");
					Integer l=Integer.parseInt(x[1]);
					Integer r=Integer.parseInt(x[2]);
					if ((r>c.trapezoid.l) && (l<c.trapezoid.r)) s2+=x[x.length-1]+",";
				}	
			}	
			br.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}	
		if (s2.length()>0) s2=s2.substring(0,s2.length()-1);
		String s3="";
		if (varsFile!=null) 
		try
		{						
			String line=null;			
			File file=new File(varsFile);
			BufferedReader br=new BufferedReader(new FileReader(file)); 
			while ((line=br.readLine())!=null)
			{
				if (!line.isEmpty() && line.charAt(0)!='#')
				{
					String[] x=line.split(",");
					Integer l=Integer.parseInt(x[13]);
					Integer r=Integer.parseInt(x[14]);
					if ((r>c.trapezoid.l) && (l<c.trapezoid.r))
					{
						double cSize=c.trapezoid.r-c.trapezoid.l;
						// A variant is listed only if its overlap with [l,r] is at least 90% of
						// the cluster's width. Example: l=1000, r=2000, variant 1050..2100 gives
						// 950 ≥ 900, so it is listed.
						if (Math.min(r, c.trapezoid.r)-Math.max(l, c.trapezoid.l)>=0.9*cSize) s3+=x[1]+",";
					}
				}	
			}	
			br.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}	
		if (s3.length()>0) s3=s3.substring(0,s3.length()-1);
		try
		{
			writer.write(prefix+"\t"+c.trapezoid.ll+"\t"+c.trapezoid.l+"\t"+c.trapezoid.r+"\t"+c.trapezoid.rr+"\t"+c.trapezoid.ranMin+"\t"+c.trapezoid.ranMax+"\t"+c.mappings.size()+"\t"+min+"\t"+sum+"\t"+s+"\t"+s2+"\t"+s3+"\n");
		}	catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}					
	}
	
	/**
	 * Exhaustive search: each mapping becomes a new cluster, is merged into a compatible existing
	 * cluster, or is skipped. The largest kept set is recorded once ms is empty.
	 */
	public static void findMax(Cluster c, Vector<Mapping> ms, Vector<Mapping> currMappings, Vector<Cluster> currClusters, Vector<Mapping> maxMappings, Vector<Cluster> maxClusters, int minLen, int maxLen)
	{
		if (ms.isEmpty() && (currMappings.size()>maxMappings.size()))
		{
			maxMappings.removeAllElements();
			maxMappings.addAll(currMappings);
			maxClusters.removeAllElements();
			maxClusters.addAll(currClusters);
		}
		
		@SuppressWarnings("unchecked")
		Vector<Mapping> msCopy=(Vector<Mapping>) ms.clone();		
		
		for (Mapping m : ms)
		{
			// Removing m before recursing means deeper calls only see mappings that come after m
			// in ms, so each subset is reached once.
			msCopy.remove(m);
			Cluster cNew=new Cluster();
			cNew.add(m, minLen, maxLen);
			currClusters.add(cNew);				
			currMappings.add(m);
			if (checkCompatibility(currClusters))
			{//add as new cluster
				findMax(c, msCopy, currMappings, currClusters, maxMappings, maxClusters,minLen,maxLen);
			}
			currClusters.remove(cNew);
			currMappings.remove(m);
			
			for (Cluster c2 : currClusters)
			{
				int newR=Math.min(m.snd, c2.trapezoid.r);
				int newL=Math.max(m.fst, c2.trapezoid.l);
				if (newR>newL)
				{//there is still a clipped overlap
					int newRanMin=Math.max(m.getLength()-maxLen+1, c2.trapezoid.ranMin);
					int newRanMax=Math.min(m.getLength()-minLen+1, c2.trapezoid.ranMax);
					if ((newRanMax>=newRanMin)&&(newR-newL+1>=newRanMin))
					{//full mapping is at least of length newRanMin that fits into our new region/overlap of both clusters
						Cluster cCopy=c2.clone();
						cCopy.add(m, minLen, maxLen);						
						@SuppressWarnings("unchecked")
						Vector<Cluster> currClustersCopy=(Vector<Cluster>) currClusters.clone();
						currClustersCopy.remove(c2);
						currClustersCopy.add(cCopy);
						currMappings.add(m);
						if (checkCompatibility(currClustersCopy))
						{//add to the existing cluster
							findMax(c, msCopy, currMappings, currClustersCopy, maxMappings, maxClusters, minLen, maxLen);
						}
						currMappings.remove(m);
					}
				}	
			}
			
			// Branch where m is left out.
			findMax(c, msCopy, currMappings, currClusters, maxMappings, maxClusters,minLen,maxLen);	
		}
	}
	
	public static boolean findMax2Chromosomes(Cluster c, int msOrigSize, Vector<Mapping> ms12, Vector<Mapping> ms2, Vector<Mapping> currMappings, Vector<Cluster> currClusters1, Vector<Cluster> currClusters2, Vector<Mapping> maxMappings, Vector<Cluster> maxClusters1, Vector<Cluster> maxClusters2, int minLen, int maxLen)
	{
		return findMax2Chromosomes(c, msOrigSize, ms12,ms2,null,currMappings,currClusters1,currClusters2,null, maxMappings,maxClusters1,maxClusters2,null,minLen,maxLen);
	}
	
	public static boolean findMax2Chromosomes(Cluster c, int msOrigSize, Vector<Mapping> ms12, Vector<Mapping> ms2, Vector<Mapping> concordants, Vector<Mapping> currMappings, Vector<Cluster> currClusters1, Vector<Cluster> currClusters2, Vector<Mapping> currConcordants, Vector<Mapping> maxMappings, Vector<Cluster> maxClusters1, Vector<Cluster> maxClusters2, Vector<Mapping> maxConcordants, int minLen, int maxLen)
	{//recursive assignment of concordant reads and conflicting viral reads to two clusters c1 and c2 (currClusters1 and currClusters2), and removing whatever has to be removed
		// A new optimum needs every pending list empty and either more kept mappings, or as many
		// kept mappings with more kept concordant reads. When concordants is null the test stops
		// before touching currConcordants or maxConcordants, so the short overload may pass null
		// for them.
		if ((ms2.isEmpty())&&(ms12.isEmpty())&&((concordants==null) || (concordants.isEmpty()))&&((currMappings.size()>=maxMappings.size())&&((currMappings.size()>maxMappings.size())||((concordants!=null)&&(currConcordants.size()>maxConcordants.size())))))
		{//if we are done and found a new optimum!
			maxMappings.removeAllElements();
			maxMappings.addAll(currMappings);
			maxClusters1.removeAllElements();
			maxClusters1.addAll(currClusters1);
			maxClusters2.removeAllElements();
			maxClusters2.addAll(currClusters2);
			if (concordants!=null)
			{
				maxConcordants.removeAllElements();
				maxConcordants.addAll(currConcordants);
			}	
			// True only when nothing was dropped, so no other branch can do better. Every caller
			// ORs this into done and returns at once.
			if ((msOrigSize==maxMappings.size())&&((concordants==null)||(concordants.size()==maxConcordants.size()))) return true;//we are done even forever
			return false;//do not cancel search, return for recursion
		}
	
		// Mappings that are neither pending nor kept have been deleted. Example: 10 original,
		// 3+2+1 pending, 3 kept gives 1 deleted. With a best of 7 kept, maxDel is 3.
		int deleted=(msOrigSize-ms12.size()-ms2.size()-(concordants==null?0:concordants.size())-currMappings.size());
		int maxDel=msOrigSize-maxMappings.size();
		boolean done=false;//true as soon as we have to cancel the whole search for an optimum
		
		// Lists are consumed in a fixed order: concordants, then ms2, then ms12. Each call takes
		// the first element from a clone, so the caller's lists stay intact for sibling branches.
		if ((concordants!=null)&&(!concordants.isEmpty()))
		{//first remove all concordant reads
			Mapping m=concordants.firstElement();
			@SuppressWarnings("unchecked")
			Vector<Mapping> concsClone=(Vector<Mapping>) concordants.clone();
			concsClone.remove(0);			
			currMappings.add(m); currConcordants.add(m);
			Vector<Cluster> temp=new Vector<Cluster>();
			temp.add(c);
			if (checkCompatibility(c,temp,currConcordants,null))
			{//keep the concordant read
				done|=findMax2Chromosomes(c, msOrigSize, ms12, ms2,concsClone,currMappings,currClusters1,currClusters2,currConcordants,maxMappings,maxClusters1,maxClusters2,maxConcordants,minLen,maxLen);
			}
			// Undoes the additions so the shared curr vectors are back to their state on entry for
			// the next branch.
			currConcordants.remove(m); currMappings.remove(m);
			// Deleting is tried only while deleted<maxDel. One more deletion can then at most tie
			// the best, and a tie can still win through more concordant reads.
			if (deleted<maxDel)
			{//otherwise remove
				done|=findMax2Chromosomes(c, msOrigSize, ms12, ms2,concsClone,currMappings,currClusters1,currClusters2,currConcordants,maxMappings,maxClusters1,maxClusters2,maxConcordants,minLen,maxLen);
			}
			return done;
		}	else	if (!ms2.isEmpty())
		{//then handle all mappings in single cluster on other chromosome
			Mapping m=ms2.firstElement();
			@SuppressWarnings("unchecked")
			Vector<Mapping> ms2Clone=(Vector<Mapping>) ms2.clone();
			ms2Clone.remove(0);
			Cluster cNew=new Cluster();
			cNew.add(m, minLen, maxLen);
			currClusters2.add(cNew);				
			currMappings.add(m);
			if (checkCompatibility(null,currClusters2,null,null)) 
			{
				done|=findMax2Chromosomes(c, msOrigSize, ms12, ms2Clone,concordants,currMappings,currClusters1,currClusters2,currConcordants,maxMappings,maxClusters1,maxClusters2,maxConcordants,minLen,maxLen);//add as new cluster
			}
			currClusters2.remove(cNew);
			currMappings.remove(m);
		
			if (done) return true;//we already found the overall optimum, stop search
			
			for (Cluster c2 : currClusters2)
			{
				// Mappings are never merged into the fixed cluster c.
				if (c2==c) continue;
				int newR=Math.min(m.snd, c2.trapezoid.r);
				int newL=Math.max(m.fst, c2.trapezoid.l);
				// Merging needs the mapping span [fst,snd] and the cluster's inner [l,r] to
				// overlap. The intersection of the two allowed ranges must be nonempty and must
				// fit in that overlap. Example: fst=100, snd=400, l=150, r=350 gives an overlap of
				// 150..350.
				if (newR>newL)
				{//there is still a clipped overlap
					int newRanMin=Math.max(m.getLength()-maxLen, c2.trapezoid.ranMin);
					int newRanMax=Math.min(m.getLength()-minLen, c2.trapezoid.ranMax);
					if ((newRanMax>=newRanMin)&&(newR-newL+1>=newRanMin))
					{//full mapping is at least of length newRanMin that fits into our new region/overlap of both clusters
						Cluster cCopy=c2.clone();
						cCopy.add(m, minLen, maxLen);						
						@SuppressWarnings("unchecked")
						Vector<Cluster> currClustersCopy=(Vector<Cluster>) currClusters2.clone();
						currClustersCopy.remove(c2);
						currClustersCopy.add(cCopy);
						currMappings.add(m);
						if (checkCompatibility(null,currClustersCopy,null,null))
						{//add to the existing cluster
							done|=findMax2Chromosomes(c, msOrigSize, ms12, ms2Clone,concordants,currMappings,currClusters1,currClustersCopy,currConcordants,maxMappings,maxClusters1,maxClusters2,maxConcordants,minLen,maxLen);						
						}
						currMappings.remove(m);
				
						if (done) return true;//we already found the overall optimum, stop search
					}
				}
			}
			
			if (deleted<maxDel)
			{//otherwise remove
				findMax2Chromosomes(c, msOrigSize, ms12, ms2Clone,concordants,currMappings,currClusters1,currClusters2,currConcordants,maxMappings,maxClusters1,maxClusters2,maxConcordants,minLen,maxLen);
			}
					
			return done;//there might still be a removal solution that is optimal
		}	else	if (!ms12.isEmpty())
		{//next handle all mappings in other cluster on our chromosome
			// Each ms12 mapping is tried as a new cluster or merged into one in currClusters1,
			// then the same in currClusters2, then deleted. The other list is passed as fixed
			// clusters, so its extent counts as coverage.
			Mapping m=ms12.firstElement();
			@SuppressWarnings("unchecked")
			Vector<Mapping> ms12Clone=(Vector<Mapping>) ms12.clone();
			ms12Clone.remove(0);
			Cluster cNew=new Cluster();
			cNew.add(m, minLen, maxLen);
			currClusters1.add(cNew);				
			currMappings.add(m);
			if (checkCompatibility(c,currClusters1,currConcordants,currClusters2)) 
			{
				done|=findMax2Chromosomes(c, msOrigSize, ms12Clone, ms2,concordants,currMappings,currClusters1,currClusters2,currConcordants,maxMappings,maxClusters1,maxClusters2,maxConcordants,minLen,maxLen);//add as new cluster
			}
			currClusters1.remove(cNew);
			currMappings.remove(m);
		
			if (done) return true;
			
			for (Cluster c2 : currClusters1)
			{
				if (c2==c) continue;
				int newR=Math.min(m.snd, c2.trapezoid.r);
				int newL=Math.max(m.fst, c2.trapezoid.l);
				if (newR>newL)
				{//there is still a clipped overlap
					int newRanMin=Math.max(m.getLength()-maxLen, c2.trapezoid.ranMin);
					int newRanMax=Math.min(m.getLength()-minLen, c2.trapezoid.ranMax);
					if ((newRanMax>=newRanMin)&&(newR-newL-1>=newRanMin))
					{//full mapping is at least of length newRanMin that fits into our new region/overlap of both clusters
						Cluster cCopy=c2.clone();
						cCopy.add(m, minLen, maxLen);						
						@SuppressWarnings("unchecked")
						Vector<Cluster> currClustersCopy=(Vector<Cluster>) currClusters1.clone();
						currClustersCopy.remove(c2);
						currClustersCopy.add(cCopy);
						currMappings.add(m);
						if (checkCompatibility(c,currClustersCopy,currConcordants,currClusters2)) 
						{//add to the existing cluster
							done|=findMax2Chromosomes(c, msOrigSize, ms12Clone, ms2,concordants,currMappings,currClustersCopy,currClusters2,currConcordants,maxMappings,maxClusters1,maxClusters2,maxConcordants,minLen,maxLen);
						}
						currMappings.remove(m);
				
						if (done) return true;//we already found the overall optimum
					}
				}	
			}
			
			cNew=new Cluster();
			cNew.add(m, minLen, maxLen);
			currClusters2.add(cNew);				
			currMappings.add(m);
			if (checkCompatibility(c,currClusters2,currConcordants,currClusters1)) 
			{
				done|=findMax2Chromosomes(c, msOrigSize, ms12Clone, ms2,concordants,currMappings,currClusters1,currClusters2,currConcordants,maxMappings,maxClusters1,maxClusters2,maxConcordants,minLen,maxLen);//add as new cluster
			}
			currClusters2.remove(cNew);
			currMappings.remove(m);
		
			if (done) return true;
			
			for (Cluster c2 : currClusters2)
			{
				if (c2==c) continue;
				int newR=Math.min(m.snd, c2.trapezoid.r);
				int newL=Math.max(m.fst, c2.trapezoid.l);
				if (newR>newL)
				{//there is still a clipped overlap
					int newRanMin=Math.max(m.getLength()-maxLen, c2.trapezoid.ranMin);
					int newRanMax=Math.min(m.getLength()-minLen, c2.trapezoid.ranMax);
					if ((newRanMax>=newRanMin)&&(newR-newL-1>=newRanMin))
					{//full mapping is at least of length newRanMin that fits into our new region/overlap of both clusters
						Cluster cCopy=c2.clone();
						cCopy.add(m, minLen, maxLen);						
						@SuppressWarnings("unchecked")
						Vector<Cluster> currClustersCopy=(Vector<Cluster>) currClusters2.clone();
						if (!currClustersCopy.remove(c2)) System.out.println("AAARGH!");
					 currClustersCopy.add(cCopy);
						currMappings.add(m);
						if (checkCompatibility(c,currClustersCopy,currConcordants,currClusters1)) 
						{//add to the existing cluster
							done|=findMax2Chromosomes(c, msOrigSize, ms12Clone, ms2,concordants,currMappings,currClusters1,currClustersCopy,currConcordants,maxMappings,maxClusters1,maxClusters2,maxConcordants,minLen,maxLen);						
						}
						if (!currMappings.remove(m)) System.out.println("AAARGH2!");
				
						if (done) return true;//we already found the overall optimum
					}
				}	
			}
			
			if (deleted<maxDel)
			{//otherwise remove
				findMax2Chromosomes(c, msOrigSize, ms12Clone, ms2,concordants,currMappings,currClusters1,currClusters2,currConcordants,maxMappings,maxClusters1,maxClusters2,maxConcordants,minLen,maxLen);
			}
		}
		return done;
	}
	
	public static boolean checkCompatibility(Vector<Cluster> cs)
	{
		return checkCompatibility(null,cs,null,null);
	}
	
	public static boolean DEPRECATEDcheckCompatibility(Cluster c, Vector<Mapping> concordants1, Vector<Mapping> concordants2)
	{
		@SuppressWarnings("unchecked")
		Vector<Mapping> ms=(Vector<Mapping>)concordants1.clone();
		ms.addAll(concordants2);
		Vector<Cluster> cs=new Vector<Cluster>();
		cs.add(c);
		return checkCompatibility(null,cs,ms,null);
	}
	
	public static boolean checkCompatibilityTEMP(Cluster c, Vector<Cluster> cs, Vector<Mapping> concordants, Vector<Cluster> clusters)
	{//checks if all clusters are compatible with the concordant reads and the fixed clusters
		for (Cluster c1 : cs)
		{
			int l=c1.trapezoid.l;
			int r=c1.trapezoid.r;
			for (Cluster c2 : cs)
			{
				if ((c2==c1)||(c2==c)) continue;//dont compare to itself nor the curly cluster
				if ((c2.trapezoid.ll<=l)&&(c2.trapezoid.rr>=r))
				{
					return false;
				} else if ((c2.trapezoid.ll<=l)&&(c2.trapezoid.rr>l))
				{
					l=c2.trapezoid.rr;
				} else if ((c2.trapezoid.ll<=r)&&(c2.trapezoid.rr>r))
				{
					r=c2.trapezoid.ll;
				}
			}
			
			if (r-l-1<c1.trapezoid.ranMin) return false;//not even a single read would fit
			System.out.println(""+l+" "+r);
			
			if ((concordants!=null)&&(c1==c)&&(!concordants.isEmpty()))
			{//check if there is a genomic position between l and r that is not covered by any concordant read or curly cluster
				int length=r-l-1;
				System.out.println(length);
				boolean[] covered=new boolean[length];
				Arrays.fill(covered, false);
				for (Mapping m : concordants)
				{
					System.out.println("von "+(m.fst-m.readLen+1)+" bis "+(m.snd+m.readLen-1));
					for (int p=m.fst-m.readLen+1; p<=m.snd+m.readLen-1; ++p)
					{
						int i=p-l-1;
						if ((i>=0)&&(i<length)) covered[i]=true;
					}		
				}
				if (clusters!=null)
				{
					for (Cluster cl : clusters)
					{
						for (int p=cl.trapezoid.ll; p<=cl.trapezoid.rr; ++p)
						{
							int i=p-l-1;
							if ((i>=0)&&(i<length)) covered[i]=true;
						}		
					}	
				}
				int maxRun=0;
				int currRun=0;
				for (int p=l+1; p<r; ++p)
				{
					int i=p-l-1;
					if (covered[i])
					{
						maxRun=Math.max(maxRun, currRun);
						currRun=0;
					}	else ++currRun;
				}
				maxRun=Math.max(maxRun, currRun);
				System.out.println("maxRun: "+maxRun);
				System.out.println("ranMin: "+c1.trapezoid.ranMin);
				if (maxRun<c1.trapezoid.ranMin) return false;
			}
		}	
		return true;//only available if no previous condition has been satisfied
	}
	
	
	/**
	 * Each cluster's inner [l,r] is shrunk by the outer [ll,rr] of every other cluster in cs that
	 * overlaps one of its edges. It fails if one cluster covers it entirely or if fewer than
	 * ranMin open positions remain. Example: l=100, r=200, other ll=50, rr=130 gives l=130 and 69
	 * positions from 131 to 199. A cluster lying strictly inside leaves the bounds unchanged, and
	 * results depend on the order of cs.
	 */
	public static boolean checkCompatibility(Cluster c, Vector<Cluster> cs, Vector<Mapping> concordants, Vector<Cluster> clusters)
	{//checks if all clusters are compatible with the concordant reads and the fixed clusters
		for (Cluster c1 : cs)
		{
			int l=c1.trapezoid.l;
			int r=c1.trapezoid.r;
			for (Cluster c2 : cs)
			{
				if ((c2==c1)||(c2==c)) continue;//dont compare to itself nor the curly cluster
				if ((c2.trapezoid.ll<=l)&&(c2.trapezoid.rr>=r))
				{
					return false;
				} else if ((c2.trapezoid.ll<=l)&&(c2.trapezoid.rr>l))
				{
					l=c2.trapezoid.rr;
				} else if ((c2.trapezoid.ll<=r)&&(c2.trapezoid.rr>r))
				{
					r=c2.trapezoid.ll;
				}
			}
			
			if (r-l-1<c1.trapezoid.ranMin) return false;//not even a single read would fit
			
			// Only for the fixed cluster c, and only with concordant reads. Some uncovered run
			// inside (l,r) must be at least ranMin long. A concordant read covers
			// fst-readLen+1..snd+readLen-1, e.g. fst=150, snd=160, readLen=10 covers 141..169.
			if ((concordants!=null)&&(c1==c)&&(!concordants.isEmpty()))
			{//check if there is a genomic position between l and r that is not covered by any concordant read or curly cluster
				int length=r-l-1;
				boolean[] covered=new boolean[length];
				Arrays.fill(covered, false);
				for (Mapping m : concordants)
				{
					for (int p=m.fst-m.readLen+1; p<=m.snd+m.readLen-1; ++p)
					{
						// Index 0 is position l+1; positions outside (l,r) are ignored.
						int i=p-l-1;
						if ((i>=0)&&(i<length)) covered[i]=true;
					}		
				}
				if (clusters!=null)
				{
					for (Cluster cl : clusters)
					{
						if (cl==c) continue;
						for (int p=cl.trapezoid.ll; p<=cl.trapezoid.rr; ++p)
						{
							int i=p-l-1;
							if ((i>=0)&&(i<length)) covered[i]=true;
						}		
					}	
				}
				int maxRun=0;
				int currRun=0;
				for (int p=l+1; p<r; ++p)
				{
					int i=p-l-1;
					if (covered[i])
					{
						maxRun=Math.max(maxRun, currRun);
						currRun=0;
					}	else ++currRun;
				}
				maxRun=Math.max(maxRun, currRun);
				if (maxRun<c1.trapezoid.ranMin) return false;
			}
		}	
		return true;//only available if no previous condition has been satisfied
	}
}
