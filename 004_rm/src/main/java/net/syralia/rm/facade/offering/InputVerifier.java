/*
 * Holds offering checks and runs each against a Verifiable in insertion order, so the caller
 * controls which failure is reported first.
 */
package net.syralia.rm.facade.offering;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InputVerifier {
  private List verifyList;
  
  public InputVerifier(){
    verifyList = new ArrayList();
  }
  
  public void add(Verifier v){
    verifyList.add(v);
  }
  
  /**
   * Stops at the first check that throws; with no checks added, verify returns without doing
   * anything.
   */
  public void verify(Verifiable verifiable) throws Exception {
    for (Iterator iter = verifyList.iterator(); iter.hasNext(); ) {
      Verifier verifier = (Verifier) iter.next();
      verifier.verify(verifiable);
    }
  }
}
