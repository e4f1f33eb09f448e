/*
 * Holds one interval's ServerStats, keyed by stat id, plus an optional id string. merge folds in
 * another interval's entries through GenServerStats.mergeSummary, and getStats walks the stored
 * values in HashMap order, which is not fixed.
 */
package net.syralia.dp.db;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is a list of stats for an interval of stats.
 */
public class IntStatsList {

  private HashMap map = new HashMap();
  private String id = null;
  
  public IntStatsList() {
  }
  
  public void addServerStats(int statid,ServerStats ss) {
	map.put(new Integer(statid),ss);
  }

  public ServerStats getServerStats(int statid) {
	return (ServerStats)map.get(new Integer(statid));
  }

  /**
   * Throws NullPointerException when statid has no entry, and so does getStatfloat.
   */
  public int getStat(int statid) {
	return (((ServerStats)map.get(new Integer(statid))).getStatvalue()); 
  }
  
  public double getStatfloat(int statid) {
		return (((ServerStats)map.get(new Integer(statid))).getStatvaluefloat()); 
  }
  
  /**
   * Only the keys of other are visited. Entries found only here stay unchanged, and a key missing
   * here reaches mergeSummary with a null first argument.
   */
  public void merge(IntStatsList other) {
    Iterator itr = other.map.keySet().iterator();
    while(itr.hasNext()) {
        Integer key = (Integer)itr.next();
        ServerStats thisStats = (ServerStats)map.get(key);
        ServerStats otherStats = (ServerStats)other.map.get(key);
        ServerStats newStats= GenServerStats.mergeSummary(thisStats, otherStats);
        map.put(key, newStats);
    }
  }
  
  public Iterator getStats() {
	return map.values().iterator();
  }

public String getId() {
	return id;
}

public void setId(String id) {
	this.id = id;
}

}
