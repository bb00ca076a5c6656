/*
 * Groups a set of read-pair mappings with a Trapezoid that bounds where they can be placed
 * together. Each added mapping narrows the bounds: l and r are the innermost ends seen, ll and rr
 * the outermost read ends, and ranMin..ranMax is an allowed range. add, refine and the refineBy
 * methods all change the shared trapezoid in place, so calls made later see the bounds that
 * earlier calls tightened.
 */
package conflicts;

import java.util.Iterator;
import java.util.Vector;

public class Cluster {
	public Mappings mappings;
	public Trapezoid trapezoid;
	public int id;
	
	public boolean isBiChr;
	
	public Cluster(){
		isBiChr = false;
		mappings = new Mappings();
		trapezoid = new Trapezoid();
	}
	/**
	 * This is an ordinary method, not a constructor: it replaces mappings and id and leaves
	 * trapezoid and isBiChr as they were.
	 */
	public void XCluster(String str,int id){
		mappings = new Mappings(str);
		this.id = id;
	}
	public Cluster(Mappings mappings, Trapezoid trapezoid){
		isBiChr = false;
		this.mappings = mappings;
		this.trapezoid = trapezoid;
	}
	
	public Cluster(String str, int id,int maxInsLen ,int minInsLen){
		isBiChr = false;
		mappings = new Mappings(str);
		trapezoid = new Trapezoid(str,maxInsLen,minInsLen);
		this.id = id;
	}
	
	
	public Cluster(String str, int id,int maxInsLen ,int minInsLen,double Threshold){
		isBiChr = false;
		mappings = new Mappings(str,Threshold);
		trapezoid = new Trapezoid(str,maxInsLen,minInsLen,Threshold);
		this.id = id;
	}
	
	public int size(){
		return mappings.size();
	}
	
	public Cluster clone(){
		Cluster c= new Cluster(mappings.clone(),trapezoid.clone());
		c.id = id;
		c.isBiChr = isBiChr;
		return c;
	}
	
	/**
	 * The mapping is stored before any check, so it stays in the cluster even when false is
	 * returned. Example: fst=100, snd=300, readLen=50 gives getLength 299; with minInsLen=200 and
	 * maxInsLen=400, ranMax drops to at most 99 and ranMin rises to at least -101.
	 */
	public boolean add(Mapping m,int minInsLen,int maxInsLen){
		mappings.add(m);
		trapezoid.l = Math.max(trapezoid.l, m.fst);
		trapezoid.r = Math.min(trapezoid.r, m.snd);
		trapezoid.ll = Math.min(trapezoid.ll, m.fst - m.readLen + 1);
		trapezoid.rr = Math.max(trapezoid.rr, m.snd + m.readLen - 1);
		trapezoid.ranMax = Math.min(trapezoid.ranMax, m.getLength() - minInsLen);
		trapezoid.ranMin = Math.max(trapezoid.ranMin, m.getLength() - maxInsLen);
		// ranMax also cannot exceed the gap between l and r, so it shrinks each time a mapping
		// narrows that gap.
		trapezoid.ranMax = Math.min(trapezoid.ranMax,trapezoid.r-trapezoid.l-1);
		if (trapezoid.ranMin>trapezoid.ranMax){
			return false;
		}
		if (trapezoid.r-trapezoid.l-1<trapezoid.ranMin)
			return false;
		return true;
	}
	/**
	 * The result of add is ignored, so every mapping is added even after the range becomes empty.
	 */
	public void addAll(Vector<Mapping> ms,int minInsLen,int maxInsLen){
		for (Mapping m:ms)
			add(m,minInsLen,maxInsLen);
	}
	/**
	 * Stops at the first mapping that fails, but c has already taken that mapping and all earlier
	 * ones, so c is changed even when the result is false.
	 */
	public static boolean refine(Cluster c, Vector<Mapping> ms,int minInsLen,int maxInsLen){
		for (Mapping m: ms){
			if (!c.add(m,minInsLen,maxInsLen))
				return false;
		}
		return true;
	}
	public void refineByOuterClusters(Vector<Cluster> cs){
		for (Cluster c: cs)
		{
			// A cluster reaching further left pushes l up to its right edge, and otherwise one
			// reaching further right pulls r down to its left edge. A cluster that does neither
			// leaves the bounds unchanged.
			if (c.trapezoid.ll<trapezoid.ll)
			{
				trapezoid.l = Math.max(trapezoid.l, c.trapezoid.rr);
			}
			else if (c.trapezoid.rr>trapezoid.rr)
			{
				trapezoid.r = Math.min(trapezoid.r, c.trapezoid.ll);
			}
		}
		trapezoid.ranMax = Math.min(trapezoid.ranMax, trapezoid.r-trapezoid.l-1);
		// An empty range here ends the whole process with exit code 1 after both trapezoids are
		// printed.
		if (trapezoid.ranMax<trapezoid.ranMin){
			System.err.println("ERROR!!! cluster.refineByOuterClusters!");
			System.out.println("this: "+trapezoid.ll+" "+trapezoid.l+" "+trapezoid.r+" "+trapezoid.rr+" "+trapezoid.ranMin+" "+trapezoid.ranMax);
			for (Cluster c: cs)
				System.out.println("c: "+c.trapezoid.ll+" "+c.trapezoid.l+" "+c.trapezoid.r+" "+c.trapezoid.rr+" "+c.trapezoid.ranMin+" "+c.trapezoid.ranMax);
			System.exit(1);
		}
	}
	public void refineByOuterMappings(Vector<Mapping> ms){
		for (Mapping m: ms)
		{
			// Works like refineByOuterClusters, with each mapping's outer read ends taking the
			// place of a cluster's ll and rr.
			if (m.fst-m.readLen+1<trapezoid.ll)
			{
				trapezoid.l = Math.max(trapezoid.l, m.snd + m.readLen - 1);
			}
			else if (m.snd+m.readLen-1>trapezoid.rr)
			{
				trapezoid.r = Math.min(trapezoid.r, m.fst - m.readLen + 1);
			}
		}
		trapezoid.ranMax = Math.min(trapezoid.ranMax, trapezoid.r-trapezoid.l-1);
		if (trapezoid.ranMax<trapezoid.ranMin){
			System.out.println("ERROR!!! cluster.refineByOuterMappings!");
			for (Mapping m:ms)
				System.out.println(m.fst-m.readLen+1+" "+m.fst+" "+m.snd+" "+(m.snd+m.readLen-1));
			System.exit(1);
		}
	}
	public String toString(){
		return id+": "+trapezoid.ll+" "+trapezoid.l+" "+trapezoid.r+" "+trapezoid.rr+" "+trapezoid.ranMin+" "+trapezoid.ranMax;
	}
}
