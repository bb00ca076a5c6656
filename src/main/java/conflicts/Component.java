/*
 * Bundles a Cluster with mapping lists sorted by category and orders components by how many
 * mappings they hold. The two split lists are left out of getAllMappings, size and compareTo.
 */
package conflicts;

import java.util.Vector;

public class Component implements Comparable<Object>{
    Cluster cluster;
    Vector<Mapping> supNormal = new Vector<Mapping>();
    Vector<Mapping> confBlockNormal = new Vector<Mapping>();
    Vector<Mapping> confSplitNormal = new Vector<Mapping>();	
    Vector<Mapping> noConfNormalSplit = new Vector<Mapping>();
    Vector<Mapping> noConfNormalBlock = new Vector<Mapping>();
    Vector<Mapping> concordants = null;
    public Component(Cluster _c){
        cluster = _c;
    }
    public Component(){}
    public Vector<Mapping> getAllMappings(){
            // The clone is shallow, so the Mapping objects are shared with this component.
            Vector<Mapping> all = (Vector<Mapping>) supNormal.clone();
            all.addAll(confBlockNormal);
            all.addAll(noConfNormalBlock);
            if (concordants != null)all.addAll(concordants);
            return all;
    }
    public Integer size(){
        return noConfNormalBlock.size()+confBlockNormal.size()+supNormal.size()
            +(concordants==null?0:concordants.size());
    }
     /**
      * Uses the same count as size(). The cast means o must be a Component.
      */
     public int compareTo(Object o) {
        Integer a = noConfNormalBlock.size()+confBlockNormal.size()+supNormal.size()
            +(concordants==null?0:concordants.size());
         Component b = (Component)o;
        Integer c = b.noConfNormalBlock.size()+b.confBlockNormal.size()+b.supNormal.size()
            +(b.concordants==null?0:b.concordants.size());
        return a.compareTo(c);
    }

}
