package net.syralia.dp.persistent;

import net.syralia.util.db.IQueryCondition;
import net.syralia.util.db.OrConditionInt;

/**
 * Represents a query condition construct to OR two query conditions.
 * 
 * @see net.syralia.dp.persistent.PersistencyManager
 * @see net.syralia.dp.persistent.QueryCondition
 * @see net.syralia.util.db.IQueryCondition
 *      Creates a query condition with the OR function. Such a condition is true
 *      if at least one of the query conditions being ORed is true. If one of
 *      the query conditions being ORed is true, this query condition is true.
 *      If both sub conditions are false, this query condition is false.
 * @param condition1
 *            left query condition
 * @param condition2
 *            right query condition
 */
public class Or extends QueryCondition {
	private QueryCondition condition1, condition2;

	/**
	 * Constructor. Creates a query condition with the OR function. Such a
	 * condition is true if at least one of the query conditions being ORed is
	 * true. If one of the query conditions being ORed is true, this query
	 * condition is true. If both sub conditions are false, this query condition
	 * is false.
	 * 
	 * @param condition1
	 *            left query condition
	 * @param condition2
	 *            right query condition
	 */
	public Or(QueryCondition condition1, QueryCondition condition2) {
		// Operands are held by reference and are never copied, so sharing one sub-condition
		// between trees is visible in both.
		super();
		this.condition1 = condition1;
		this.condition2 = condition2;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.syralia.dp.persistent.QueryCondition#getInternal
	 */
	protected IQueryCondition getInternal() {
		// Both operands are converted on every call, so a null operand only fails here, with a
		// NullPointerException. The left operand is always converted first.
		return new OrConditionInt(this.condition1.getInternal(), this.condition2.getInternal());
	}
}
