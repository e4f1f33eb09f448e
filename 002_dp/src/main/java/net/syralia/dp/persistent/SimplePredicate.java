package net.syralia.dp.persistent;

import net.syralia.util.db.IQueryCondition;
import net.syralia.util.db.SimplePredicateInt;

/**
 * Compares a persistent element with a value. Operators: 0 equal, 1 not equal, 2 greater,
 * 3 greater or equal, 4 less, 5 less or equal. Eq, Ne, Gt, Ge, Lt and Le are its named forms.
 */
public class SimplePredicate extends QueryCondition
{
	private String fieldName;
	/**
	 * One of the codes 0 to 5 above. It is not checked here.
	 */
	private int op;
	private Object value;

	/**
	 * @param fieldName name of the element
	 * @param op operator code
	 * @param value value to compare with (String, Date, Long or Double)
	 */
	public SimplePredicate(String fieldName, int op, Object value)
	{
		this.fieldName = fieldName;
		this.op = op;
		this.value = value;
	}

	protected IQueryCondition getInternal()
	{
		// A new internal condition is built on every call from the stored field, operator and
		// value.
		return new SimplePredicateInt(fieldName, op, value);
	}
}
