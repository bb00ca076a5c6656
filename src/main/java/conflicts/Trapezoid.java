package conflicts;

public class Trapezoid {

	public int l;
	public int r;
	public int ll;
	public int rr;
	
	public int ranMin;
	public int ranMax;

	
	public Trapezoid(){
		this.l=0;
		this.ll=Integer.MAX_VALUE;
		this.r=Integer.MAX_VALUE;
		this.rr=0;
		this.ranMin=-1;
		this.ranMax=Integer.MAX_VALUE;
		return;
	}
	
	public Trapezoid(int l,int r,int ranMin,int ranMax){
		this.l=l;
		this.r=r;
		this.ranMin=ranMin;
		this.ranMax=ranMax;
		return;
	}
	
	public void XTrapezoid(String str){
		this.l=0;
		this.ll=Integer.MAX_VALUE;
		this.r=Integer.MAX_VALUE;
		this.rr=0;
		this.ranMin=-1;
		this.ranMax=Integer.MAX_VALUE;
		
		try{
			String[] cols=str.split(" ");
			int buf;
			// Each record is 9 space-separated fields ending before an "END" token; without "END"
			// the index runs past the array and that exception is not caught.
			for(int i=0;!cols[i].equals("END");i+=9){
				int readLen;
				//read (ir) len
				readLen=Integer.parseInt(cols[i+7]);
				//l set
				buf=Integer.parseInt(cols[i+3]);
				if(buf>l)
					l=buf;
				if(buf-readLen<ll)
					ll=buf-readLen;
				//r set
				buf=Integer.parseInt(cols[i+6]);
				if(buf<r)
					r=buf;
				if(buf+readLen>rr)
					rr=buf+readLen;
			}
			//ranMin ranMax set
			ranMin=Integer.parseInt(cols[cols.length-1]);
			
			// Caps ranMax below the gap between l and r, e.g. l=100, r=150 gives at most 49.
			ranMax=Math.min(ranMax, r-l-1);

		}catch(NumberFormatException e){
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	public Trapezoid(String str,int maxLen,int minLen){
		this.l=0;
		this.ll=Integer.MAX_VALUE;
		this.r=Integer.MAX_VALUE;
		this.rr=0;
		this.ranMin=-1;
		this.ranMax=Integer.MAX_VALUE;
		
		try{
			String[] cols=str.split(" ");
			int buf,bufL,buf2;
			for(int i=0;!cols[i].equals("END");i+=9){
				int readLen;
				//read (ir) len
				readLen=Integer.parseInt(cols[i+7]);
				//l set
				bufL=Integer.parseInt(cols[i+3]);
				if(bufL>l)
					l=bufL;
				// + 1 means "not touched"
				if(bufL-readLen+1<ll)
					ll=bufL-readLen+1;
				//r set
				buf=Integer.parseInt(cols[i+6]);
				if(buf<r)
					r=buf;
				// - 1 means "not touched"
				if(buf+readLen-1>rr)
					rr=buf+readLen-1;
				
				//ranMin ranMax set
				//IN THE NEXT TWO LINES, -1 MEANS not touched

				// -1 : even in the best case, buf===0 touch.... not enter. - 2 ... -1 prevents ranMin = 0. and +1 is for truncated mode.
				buf2=(buf-bufL+2*readLen-1-maxLen);
				// "even in the best case :(buf===0: truncated.... not enter.) ... if(buf===maxLen)... " : not impossible by original clustering. for safety....
				if(buf2<0){
					System.out.println("Trapezoid: ranMin<0:"+cols[i]+" "+bufL+" "+buf);
					System.exit(1);
				}
				// ranMin keeps the largest bound over all records, e.g. buf=300, bufL=100,
				// readLen=100, maxLen=350 gives 300-100+199-350=49.
				if(buf2>ranMin)
					ranMin=buf2;
				
				// -1 : even in the best case, buf===minLen touch.... enter. - 1 ... -1 prevents ranMax = minLen. and +1 is for truncated mode.
				buf2=(buf-bufL+2*readLen-1-minLen);
				// "even in the best case :(buf===minLen: truncated.... enter.) ... if(buf===maxLen-1)... " : not impossible by original clustering. for safety....
				if(buf2<ranMax)
					ranMax=buf2;
			}
			//minMax set
			ranMax=Math.min(ranMax, r-l-1);
			// An empty range ends the program rather than yielding an unusable trapezoid.
			if(ranMin>ranMax){
				System.out.println("Trapezoid: ranMin>ranMax:"+str+" "+l+" "+r);
				System.exit(1);
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
			System.exit(1);
		}
	}

	
	/**
	 * ll and rr are left at 0, and records below quality are skipped. If none pass, ranMax
	 * becomes Integer.MAX_VALUE-1 and ranMin stays -1.
	 */
	public Trapezoid(String str,int maxLen,int minLen,double quality){
		this.l=0;
		this.r=Integer.MAX_VALUE;
		this.ranMin=-1;
		this.ranMax=Integer.MAX_VALUE;
		
		try{
			String[] cols=str.split(" ");
			for(int i=0;!cols[i].equals("END");i+=9){
				Double q=Double.parseDouble(cols[i+8]);
				if(q>=quality){
					int readLen;
					//read (ir) len
					readLen=Integer.parseInt(cols[i+7]);
					//l set
					int bufL=Integer.parseInt(cols[i+3]);
					if(bufL>l)
						l=bufL;
					//r set
					int buf=Integer.parseInt(cols[i+6]);
					if(buf<r)
						r=buf;
					//ranMin ranMax set
					int buf2=(buf-bufL+2*readLen-1-maxLen);
					// Unlike the three-argument constructor, a negative bound here is only
					// reported and still taken.
					if(buf2<0){
						System.out.println("Trapezoid: ranMin<0:"+cols[i]+" "+bufL+" "+buf);
					}
					if(buf2>ranMin)
						ranMin=buf2;
					buf2=(buf-bufL+2*readLen-1-minLen);
					if(buf2<ranMax)
						ranMax=buf2;
				}
			}
			//minMax set
			ranMax=Math.min(ranMax, r-l-1);
		}catch(NumberFormatException e){
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	//This is just for int.. No ptr inside
	@Override
	public Trapezoid clone(){
		// The four-argument constructor leaves ll and rr at 0, so they must be copied separately
		// below.
		Trapezoid t=new Trapezoid(this.l,this.r,this.ranMin,this.ranMax);
		t.ll=this.ll;
		t.rr=this.rr;
		return t;
	}
			
}
