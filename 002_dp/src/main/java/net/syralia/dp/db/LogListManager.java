package net.syralia.dp.db;

import net.syralia.util.db.DisplayListManager;
import net.syralia.util.db.DisplayListSource;
import net.syralia.util.log.LogArchive;
import net.syralia.util.log.LogArchiveFilter;

/**
 * List manager for log entries; its sql object comes either from the constructor or from
 * setFilter().
 */
public class LogListManager extends DisplayListManager
{
	/*
	 * empty constructors doesn't set sql object.
	 * must be separately set using setFilter().
	 */
	public LogListManager ()
	{
	}

	public LogListManager (DisplayListSource source, LogFilterDB filter)
	{
		super (source, filter.getSql());
	}

	public void setFilter(LogFilterDB filter)
	{
		sqlObj = filter.getSql();
	}

	/**
	 * Asks the archive for one entry beyond the page size so the extra one shows that a further
	 * page exists.
	 */
	public void getItems(LogArchive archive, LogArchiveFilter filter)
	{
		int		real = filter.getMaxNb();

		/*
		 * asking for one more item then real number of items needed,
		 * the filter is restored to the real number afterwards
		 */
		filter.setMaxNb(real + 1);
		items = archive.getEntries(filter);
		// The caller's filter is put back to its own page size before processing, so it is left as
		// it was passed in.
		filter.setMaxNb(real);
		processItems();
	}

}
