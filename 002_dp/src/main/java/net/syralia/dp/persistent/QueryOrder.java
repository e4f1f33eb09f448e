package net.syralia.dp.persistent;

import net.syralia.util.db.QueryOrderInt;

/**
 * Class to specify the order of the result set
 */
public class QueryOrder extends Object {

  /**
   * All order items live in this internal object; the first one comes from the constructor.
   */
  private QueryOrderInt qint;

  /**
  * Create a new order object, and define the first order item.
  * @param property String, which will be used for the order by
  * @param ascending boolean if true, the order is ascending, else descending
  */
  public QueryOrder(String property, boolean ascending) {
    qint = new QueryOrderInt(property, ascending);
  }

  /**
  * Add additional order items. The order is based on the order items in the order list.
  * @param property
  */
  public void addOrderItem(String property, boolean ascending){
    // Later items only break ties left by earlier ones, in the order they were added.
    qint.addOrderItem(property, ascending);
  }

  protected QueryOrderInt getInternal() {
    return qint;
  }

}
