/*
 * Runs a list of device checks against one DeviceAction in the order they were added.
 */
package net.syralia.rm.facade.device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Verifies input data
 */
public class InputVerifier {
  private List verifyList;

  public InputVerifier() {
    verifyList = new ArrayList();
  }
  
  public void add(Verifier verifier){
    verifyList.add(verifier);
  }
  
  /**
   * The first check that throws stops the loop and its exception propagates; an empty list passes
   * everything. The cast holds because add accepts only Verifier.
   */
  public void verify(DeviceAction action) throws Exception {
    for (Iterator it=verifyList.iterator(); it.hasNext();){
      ((Verifier)it.next()).verify(action);
    }
  }
}
