/*
 * Pairs two Integer positions, fst and snd, with an id, a quality and a read length that is -1
 * unless given.
 */
package conflicts;

public class Mapping 
	extends Pair<Integer,Integer>
	implements Comparable<Object>{
	public String id;
	public Double quality;
	public int readLen = -1;
	public Mapping(Integer l, Integer r){
		this(l,r,null);
	}
	public Mapping(Integer l, Integer r, String id){
		this(l,r,id,null);
	}
	public Mapping(Integer l, Integer r, String id, Double quality){
		this(l,r,id,quality,-1);
	}
	public Mapping(Integer l, Integer r, String id, Double quality, int readLen){
		super(l,r);
		this.id = id;
		this.quality = quality;
		this.readLen = readLen;
	}
	public String toString(){
		return id+","+fst+","+snd+","+quality;
	}
	public int getLength(){
		// Example: fst=100, snd=300, readLen=50 gives 300-100-1+100 = 299.
		return snd-fst-1+2*readLen;
	}
	
	@Override
	public int compareTo(Object o) {
		return id.compareTo(((Mapping)o).id);
	}
	public boolean equals(Object o){
		return id.equals(((Mapping)o).id);
	}
}
