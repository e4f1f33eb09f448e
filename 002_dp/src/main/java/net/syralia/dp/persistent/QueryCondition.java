package net.syralia.dp.persistent;

import net.syralia.util.db.IQueryCondition;

/**
 * Base class for different condition implementations
 */
public abstract class QueryCondition {

  protected QueryCondition() {
  }

  /**
   * Each subclass supplies the internal condition that a query actually runs.
   */
  protected abstract IQueryCondition getInternal();

}
