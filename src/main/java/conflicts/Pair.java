package conflicts;

/**
 * Two values, fst and snd; a Mapping is the pair of its left and right position.
 */
public class Pair<A,B> {
	public A fst;
	public B snd;
	public Pair(A fst, B snd){
		this.fst = fst;
		this.snd = snd;
	}
}
