/*
 * Finds small sets of read pairs whose gaps cannot all agree with the allowed insert-size range,
 * and counts how often each pair id falls in such a set. Mates with quality at least 20 are paired
 * by id into Mapping gaps. Windows of windowSize, stepping by half a window, are cut from these
 * gaps, and each window goes through a randomized search for minimal conflicting sets. Feasibility
 * turns mappings into Interval constraints and tests them as difference constraints through
 * FloydWarshall. The conflSubs tree and the ci counts are shared by every window and every
 * recursive call.
 */
package conflicts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class SplittingNew {

    public static void   main (String[] args)
    {
        String file  = (args.length > 0)? args[0] : "/prj/cancersv/bcca/allChromosomes/HS0771_12_lanes.out.chr21.flag18.minqual20.head";
        int minLen   = (args.length > 1)? Integer.parseInt(args[1]) : 126;
        int maxLen   = (args.length > 2)? Integer.parseInt(args[2]) : 263;
        // Positional arguments have defaults; the default maxDepth of -1 never reaches the
        // stopping value 0.
        int maxDepth = (args.length > 3)? Integer.parseInt(args[3]) : -1;
        int windowSize = (args.length > 4)? Integer.parseInt(args[4]) : 1000;

        Vector<Mapping> ms = readMappings(file, minLen, maxLen);
        System.out.println(ms.size() + " mappings with quality>=20 read");
    
        computeCIwindowWise (ms, minLen, maxLen, maxDepth, windowSize);
    }

    
    private static Vector<Mapping> readMappings(String filename, int minLen, int maxLen) {
        // Holds the position of a first mate until its partner with the same id appears; the id is
        // the text of column 0 before its first '/'.
        HashMap<String, Integer>   reads = new HashMap<String, Integer>();
        Vector<Mapping> ms = new Vector<Mapping>();

        try {
            File      file = new File(filename);
            BufferedReader  br = new BufferedReader(new FileReader(file));
            String  line = null;

            while(((line = br.readLine()) != null))
            {
                Mapping mapping = null;
                String[] cols    = line.split("\t");
                Integer   pos    = Integer.parseInt(cols[2]);
                String     id    = cols[0].substring(0, cols[0].indexOf('/'));
                Double      q    = Double.parseDouble(cols[8]);
                if (q>=20) {
                        
                    if(reads.containsKey(id))
                    {
                        int p1 = reads.get(id);
                        int p2 = Integer.parseInt(cols[2]);
                        int readlen = Integer.parseInt(cols[13]);

                        // The gap runs from the end of the left read to just before the right one:
                        // mates at 100 and 400 with readlen 36 give fst 136 and snd 399. The
                        // second mate's readlen serves for both.
                        if (p1 < p2)
                            mapping = new Mapping(p1+readlen, p2-1, id, q, readlen);
                        else
                            mapping = new Mapping(p2+readlen, p1-1, id, q, readlen);
                            
                        // Keeps only pairs whose reads do not overlap: mates at 100 and 120 with
                        // readlen 36 give fst 136 and snd 119, a length of -16, and are dropped.
                        if (mapping.snd - mapping.fst + 1 >= 0)
                            ms.add(mapping);
                            
                        // Removing the id lets a later line with the same id start a new pair.
                        reads.remove(id);
                    }
                    else
                    {
                        reads.put(id, pos);
                    }
                }
            }
            br.close();
            
            return ms;
        }
        catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        
        return ms;
    }
    
    

    public static void computeCI (Vector<Mapping> ms, int minLen, int maxLen, int maxDepth)
    {
        ListTree<Mapping>  conflSubs = new ListTree<Mapping>(new Mapping(0, 0, ""));
        HashMap<String, Integer> ci = new HashMap<String, Integer>();
        
        getMinimalConflictingSets(ms, conflSubs, ci, minLen, maxLen, maxDepth, new Random(1)) ;
        System.out.println("minimal conflicting sets: " + conflSubs.size());
        
        for (Mapping i:ms) {
                Integer c = ci.get(i.id);
                if (c != null)
                        System.out.println(i.id + "\t" + c);
        }
    }
    
    
    
    public static void computeCIwindowWise (Vector<Mapping> ms, int minLen, int maxLen, int maxDepth, int windowSize) {
        // One seeded generator serves every window, so shuffles differ between windows but repeat
        // from run to run.
        Random random = new Random(1); // fixed seed
        
        ListTree<Mapping>  conflSubs = new ListTree<Mapping>(new Mapping(0, 0, ""));
        HashMap<String, Integer>   ci = new HashMap<String, Integer>();
        
        
        Integer min = Integer.MAX_VALUE;
        Integer max = 0;
        for (Mapping m : ms) {
            min = Math.min(min, m.fst);
            max = Math.max(max, m.snd);
        } 
        
        System.out.println("first position: " + min);
        System.out.println("last position: " + max);
        
        int oldConflsubSize = 0;
        
        // With min 0 and windowSize 1000 the windows are [0,1000], [500,1500] and so on. A mapping
        // enters a window only when it lies wholly inside, so a gap longer than windowSize is
        // never examined, and a gap inside two windows is searched in both.
        for (int i = min; (i + windowSize/2) <= max; i = i + (windowSize/2)) {
            Vector<Mapping> mWindow = new Vector<Mapping>();
                    
            for(Mapping m : ms) {
                if(m.fst >= i && m.snd <= (i+windowSize)) {
                    mWindow.add(m);
                }
            }
                
            getMinimalConflictingSets(mWindow, conflSubs, ci, minLen, maxLen, maxDepth, random);
            
            oldConflsubSize = conflSubs.size();
        }
        
        System.out.println("---");
        
        System.out.println("minimal conflicting sets in total: " + conflSubs.size());
        
        
        
        for (Mapping i:ms) {
                Integer c = ci.get(i.id);
                if (c != null)
                    System.out.println(i.id + "\t" + c);
        }
        
    }
    
    
    
    
    

    /**
     * Rewrites each mapping as an Interval over compressed coordinates that leave out every
     * position of any flanking read. Take mapping fst 10, snd 19, readLen 3 alone. Then min is 7
     * and positions 7-9 and 20-22 are marked, l and r land on the free positions 10 and 19, and
     * none of the gap is marked. With minLen 20 and maxLen 30 this gives minVal 14 and maxVal 24
     * over compressed positions 0..9.
     */
    private static Vector<Interval> getIntervalsFromMappings (List<Mapping> ms, int minLen, int maxLen)
    {
        Vector<Interval> intervals = new Vector<Interval>();
        
        if (ms.isEmpty()) {
            System.out.println("*** getIntervalsFromMappings EMPTY LIST!");
            return intervals;
        }
        
        Integer min = Integer.MAX_VALUE;
        Integer max = 0;
        
        for(Mapping m:ms)
        {
                min = Math.min(min, m.fst-m.readLen);
                max = Math.max(max, m.snd+m.readLen);
        }
        
        int[] u     = new int[max-min+1];
        for(Mapping m:ms)
        {
                for (int i=1;i<=m.readLen;i++)
                {
                        u[m.fst-i-min]=1;
                        u[m.snd+i-min]=1;
                }
        }
        
        int[] left   = new int[max-min+1];
        int[] right  = new int[max-min+1];

        int sum = 0;
        int leftfree = -1;
        int rightfree = -1;
        for(int i=0;i<u.length;i++)
        {
                if(u[i]==0)
                        leftfree=i;
                // left[i] is the nearest unmarked index at or before i and right[i] the nearest at
                // or after it, -1 when there is none; both are filled in one pass from both ends.
                left[i]=leftfree;
                if(u[u.length-1-i]==0)
                        rightfree=u.length-1-i;
                right[u.length-1-i]=rightfree;
        }

        for(int i=0;i<u.length;i++)
        {
                if(u[i]!=0) sum++;
                // After this, u[i] counts marked indices up to i. So u[snd]-u[fst-1] counts read
                // positions inside a gap, and subtracting u[x] from a free index x gives its
                // compressed position.
                u[i]=sum;  // now u is my uprime
        }

        for(Mapping m:ms)
        {
            int l=right[m.fst-min];
            int r=left[m.snd-min];
                
            // A gap with no free position on one side, or one whose allowed count falls below
            // zero, makes the whole set infeasible.
            if(l==-1 || r==-1)
                return null;

            // Subtracts both read lengths and the read positions inside the gap from the insert
            // limits.
            int minVal = (minLen-2*m.readLen) - (u[m.snd-min] - u[m.fst-min-1]);
            int maxVal = (maxLen-2*m.readLen) - (u[m.snd-min] - u[m.fst-min-1]);
            minVal = Math.max(minVal, 0);
            
            if(maxVal<0) 
                return null;
            
            l-=u[l];
            r-=u[r];

            Interval i = new Interval(m.id, l, r, minVal, maxVal);
            intervals.add(i);
        }

        return intervals;
    }
    
    
    /**
     * An empty list has no constraint and is feasible. A null interval list counts as infeasible.
     */
    private static boolean isValidGraph(List<Mapping> ms, int minLen, int maxLen) {
        if (ms.isEmpty())
            return true;
        Vector<Interval> intervals = getIntervalsFromMappings(ms, minLen, maxLen);

        if (intervals == null) {
            return false;
        }

        return isValidGraph(intervals);
    }
    
    

    /**
     * Shuffles ms in place and takes the shortest infeasible prefix m1, then shrinks it to m2 and
     * records m2. It then recurses on ms minus each member of m2. Each level drops one mapping, so
     * depth never exceeds the size of ms even with negative maxDepth.
     */
    public static void getMinimalConflictingSets (Vector<Mapping> ms, ListTree<Mapping> conflSubs, HashMap<String, Integer> ci, int minLen, int maxLen, int maxDepth, Random random)
    {
        Collections.shuffle(ms, random);
        Vector<Mapping> m1 = new Vector<Mapping>();
        boolean conf = false;
        for(Mapping m:ms)
        {
            m1.add(m);
            conf = !isValidGraph(m1, minLen, maxLen);
            if(conf)
                break;
        }

        if(!conf)
            return;
        
        // Printed as a diagnostic; a lone mapping can be infeasible, as with minLen 20 in the
        // example above, where 14 ones are needed from 10 positions.
        if (m1.size() == 1) {
            System.out.println("*** minimal conflicing set of size ONE?!");
            System.out.println( m1.firstElement().toString());
            System.out.println( minLen + "," + maxLen);
        }
        
        Vector<Mapping> m2 = new Vector<Mapping>();
        m2.addAll(m1);
        // Deletion filter: each member is removed in turn and put back at its old index only when
        // the rest turns feasible, so m2 stays infeasible and every kept member was needed when it
        // was tested.
        for(Mapping i:m1)
        {
                int pos = m2.indexOf(i);
                m2.remove(i);
                if(isValidGraph(m2, minLen, maxLen))
                    m2.add(pos,i);
        }

        // Adding mapping names to HashMap with counts of how many times it has been in a rejected set
        SortedList<Mapping> m2sorted = new SortedList<Mapping>();
        m2sorted.addAll(m2);
        if(conflSubs.haveToAdd(m2sorted))
        {
            for(Mapping i:m2)
            {
                // An id missing from ci starts at 0, so its first recorded set gives it 1.
                Integer oldCi = ci.remove(i.id);

                if(oldCi == null)
                    oldCi=0;
                ci.put(i.id, oldCi+1);
            }
        }
        if (maxDepth != 0)
        {
            for(Mapping i:m2)
            {
                Vector<Mapping> m3 = new Vector<Mapping>();
                for(Mapping j:ms)
                {
                        // The identity comparison drops exactly that object, and recursing on the
                        // fresh copy m3 lets deeper shuffles run without reordering the ms still
                        // being iterated here.
                        if(j != i)
                            m3.add(j);
                }
                getMinimalConflictingSets(m3, conflSubs, ci, minLen, maxLen, maxDepth-1, random);
            }
        }
    }


    
    
    private static void resetCIs(Vector<Interval> m) {
        
        for(Interval i : m) {
                i.resetCI();
        }
        
    }
    
    public static String printSetI(Vector<Interval> setI) {
        String s = "";

        for(Interval i : setI) {
            s = s + "i=new Interval(" + i.toString() + ");\tsetI.add(i);" + "\n";
        }
        
        return s;
    }

    /**
     * Inclusive at both ends: getRand(3, 5) scales Math.random() to [0, 3) and truncates, giving
     * 3, 4 or 5.
     */
    public static int getRand(int min, int max) {
        return min + (int)(Math.random() * ((max - min) + 1));
    }
    
    /**
     * Each run grows a random set of intervals over positions 0..n until it exceeds maxSize or
     * turns infeasible, comparing the graph check with the brute-force one after every addition. A
     * negative maxRuns never stops, and a disagreement prints the set and exits with status 0.
     */
    public static void testRand(int n, int maxRuns, int maxSize){
        int runs = 0;
        
        while(maxRuns<0 || runs<=maxRuns){
                Vector<Interval> setI = new Vector<Interval>();
                runs++;
                
                if(runs%1000 == 0)
                    System.out.print(".");
            
            
                while(setI.size()<=maxSize){

                int l = getRand(0, n-1);
                int r = getRand(l+1, n);
                int min = getRand(1, r-l+1);
                int max = getRand(min, r-l+1);
                
                Interval i = new Interval(l, r, min, max);
                
                if(r-l+1>min){
                    i = new Interval(l, r, min, max);
                        setI.add(i);
                        
                        // compare the graph check against the naive check
                        boolean validN = isValidNaiv(setI, n);
                        boolean valid = isValidGraph((Vector)setI.clone());
                        
                        if(validN!=valid){
                            // Invalid result, found a counterexample
                            System.out.println("counterexample:");
                            System.out.println(printSetI(setI));
                            System.exit(0);
                        }
                        
                        // Adding constraints to an infeasible set keeps it infeasible, so the run
                        // ends here.
                        if(!valid)
                            break;
                        }
                }
        }
    }
    

    /**
     * Builds difference constraints on the prefix counts x at each boundary. Chain edges keep x
     * nondecreasing and let it grow between two boundaries by at most their distance, since each
     * position holds at most one. Each interval requires min <= x_r - x_(l-1) <= max. A solution
     * exists exactly when there is no negative cycle, which shows as a negative distance from a
     * node to itself.
     */
    public static boolean isValidGraph (Vector<Interval> setI){
        SortedList<Integer> partitionBoundaries = new SortedList<Integer>();
        
        
        for (Interval i : setI) {
            if (!partitionBoundaries.contains(i.l-1))
                partitionBoundaries.add(i.l-1);
            if (!partitionBoundaries.contains(i.r))
                partitionBoundaries.add(i.r);
        }
        
        Node[] nodes = new Node[partitionBoundaries.size()];
        HashMap<Integer, Node> intPartMap = new HashMap<Integer, Node>();
        
        for (int i=0; i<partitionBoundaries.size(); i++) {
            Integer b = partitionBoundaries.get(i);
            nodes[i] = new Node(b,i);
            intPartMap.put(b, nodes[i]);
        }
        
        
        // setI must be non-empty: with no intervals, nodes is empty and this size is -2, which
        // throws.
        Edge[] edges = new Edge[2*(nodes.length-1)+2*setI.size()];
        
        Node prev = nodes[0];
        for (int n=1; n<nodes.length; n++) {
            Node next = nodes[n];
            // An edge u to v of weight w encodes x_u - x_v <= w, so this 0 edge gives x_prev <=
            // x_next, and the reverse edge caps the rise at the boundary distance.
            edges[n-1] = new Edge(prev, next, 0);
            edges[nodes.length-1 + n-1] = new Edge(next, prev, next.name - prev.name);
            prev = next;
        }
        
        for (int i=0; i<setI.size(); i++) {
            Node from = intPartMap.get(setI.get(i).l-1);
            Node to = intPartMap.get(setI.get(i).r);
            
            // The first 2*(nodes.length-1) slots hold the chain in both directions, followed by one
            // min edge per interval and then one max edge per interval.
            edges[2*(nodes.length-1) + i] = new Edge(from, to, -setI.get(i).min);
            // For the interval 0..9 with min 14 from the mapping example, the chain edge from 9 to
            // -1 weighs 10 and the min edge weighs -14, a cycle of -4, so the set is infeasible.
            edges[2*(nodes.length-1) + setI.size() + i] = new Edge(to, from, setI.get(i).max);
        }
        
        FloydWarshall graph = new FloydWarshall(nodes, edges);
        boolean feasible = true;
        for (int i=0; i<nodes.length && feasible; i++) {
            if (graph.getShortestDistance(nodes[i], nodes[i]) < 0) {
                feasible = false;
            }
        }
        
        return feasible;
        
        
    }
    

    public static boolean isValidD(Vector<Interval> setI, String d, int n){
        for(Interval interval : setI){
            int count = 0;
            for(int i=interval.l;i<=interval.r;i++){
                // Counts '1' characters at positions l through r inclusive, so d must be longer
                // than every r.
                if(d.charAt(i)=='1') count++;
            }

            if(!(count>=interval.min && count<=interval.max)) return false;
        }

        return true;
    }

    /**
     * The all-zero string is never tried, so a set satisfiable only by it counts as infeasible;
     * testRand draws every min from 1 up, so none of its sets is like that.
     */
    public static boolean isValidNaiv(Vector<Interval> setI, int n){
        // The loop runs 2^(n+1)-1 times, so only small n are practical.
        long max = (long)Math.pow(2,n+1)-1;
        // all bit strings of length n+1 except the all-zero one
        for(Long i = 1l; i<=max; i++){
            String d = Long.toBinaryString(i);
            while(d.length()<=n) d = "0" + d;
            if(isValidD(setI, d, n)) return true;
        }
        return false;
    }
    
}
