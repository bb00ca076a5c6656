/*
 * Holds an interval l..r with min and max values, a string id that defaults to empty, and a
 * counter ci that starts at zero.
 */
package conflicts;

public class Interval {
	public int l,r;
	public int min,max;
	public int ci;
	public String id;
	public Interval(String id, int l, int r, int min, int max){
		this.id = id;
		this.l = l;
		this.r = r;
		this.min = min;
		this.max = max;
		this.ci = 0;
	}
	public Interval(int l, int r, int min, int max){
		this("",l,r,min,max);
	}
	public String toString(){
		return l+","+r+","+min+","+max+","+ci;
	}
	public void incCI(){
		ci ++;
	}
	public void resetCI(){
		ci = 0;
	}
}
