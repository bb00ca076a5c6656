/*
 * Parses a space-separated record into Mapping objects, nine tokens per mapping, until a token
 * equals END. Token 0 is the id, tokens 3 and 6 are the left and right positions, token 7 is the
 * read length and token 8 is the quality. A left position greater than the right one, a parse
 * error, or a record without END at a group boundary ends the process with exit code 1.
 */
package conflicts;

import java.util.Vector;

public class Mappings extends Vector<Mapping> implements Comparable{
	private static final long serialVersionUID = 1L;
	public Mappings(){
		super();
	}
	public Mappings(String str){
		super();
		try{
			String[] cols = str.split(" ");
			int i=0;
			while (!cols[i].equals("END")){
				Integer l = Integer.parseInt(cols[i+3]);
				Integer r = Integer.parseInt(cols[i+6]);
				String id = cols[i];
				int readLen = Integer.parseInt(cols[i+7]);
				Double q = Double.parseDouble(cols[i+8]);
				Mapping m = new Mapping(l,r,id,q,readLen);
				add(m);
				
				i+=9;
				// The mapping has already been added, but the process exits anyway.
				if (l>r){
					System.err.println("*** Unexpected input! l>r in line:");
					System.err.println(str);
					System.exit(1);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			System.exit(1);
		}
	}
       
        public Mappings(String str,double quality){
		super();
		try{
			String[] cols = str.split(" ");
			int i=0;
			while (!cols[i].equals("END")){
                                
				Double q = Double.parseDouble(cols[i+8]);
                                // Mappings below the quality threshold are skipped, but i still
                                // advances by nine so the next group stays aligned.
                                if (q>=quality){
				Integer l = Integer.parseInt(cols[i+3]);
				Integer r = Integer.parseInt(cols[i+6]);
				String id = cols[i];
				int readLen = Integer.parseInt(cols[i+7]);
				Mapping m = new Mapping(l,r,id,q,readLen);
				add(m);
				
				if (l>r){
					System.err.println("*** Unexpected input! l>r in line:");
					System.err.println(str);
					System.exit(1);
				}
                                }
                                i+=9;
			}
		}catch(Exception e){
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	@Override
	public int compareTo(Object o) {
		// Compares by string form, so the order depends on how Vector prints its elements.
		return this.toString().compareTo(o.toString());
	}
	
	@Override
	public Mappings clone() {
		// Vector.clone is shallow, so the clone shares its Mapping objects.
		return (Mappings) super.clone();
	}

}
