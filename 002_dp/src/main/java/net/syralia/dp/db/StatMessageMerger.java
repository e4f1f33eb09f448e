/*
 * Merges stat messages from the local database servers and from each remote target into one
 * ordered page of at most rows entries. An SmBuffers holds one SmSource per origin, with the local
 * source at index 0. It is rebuilt only when the query has no last item, so later pages reuse the
 * same sources. getData fetches from every source and gathers remote errors. genResults then calls
 * getNext repeatedly, picking one message from among the sources each time.
 */
package net.syralia.dp.db;

import java.util.ArrayList;
import java.util.HashMap;

import net.syralia.util.db.DisplayListSource;
import net.syralia.util.db.SQLObj;
import net.syralia.util.log.StatMessage;
import net.syralia.util.log.db.StatMessageSQLObj;

/**
 * Generates an ordered list of StatMessages from
 * the StatMessageDB tables on various servers
 */
public class StatMessageMerger implements DisplayListSource
{
	protected ServersListManager slm = null;
	protected SmBuffers smBuffers = null;
	/**
	 * Stays null until a remote source reports errors; once created it is only added to, never
	 * reset, so errors from earlier pages remain.
	 */
	protected HashMap errors = null;

	public StatMessageMerger(ServersListManager slm)
	{
		this.slm = slm;
	}

	public ArrayList getList(SQLObj obj, int rows)
	{
		ArrayList result = null;
		StatMessageSQLObj smsql = (StatMessageSQLObj) obj;
		StatMessage lastItem = (StatMessage) smsql.getLastItem();

		// A null last item marks a first page, so fresh buffers are built; with a last item the
		// existing buffers and their merge positions carry over.
		if (lastItem == null)
			smBuffers = new SmBuffers(slm);
		smBuffers.getData(smsql, rows);
		smBuffers.genResults(smsql, rows);
		return smBuffers.results;
	}

	public int getCount(SQLObj obj)
	{
		int result = 0;

		return result;
	}

	public HashMap getErrors()
	{
		return errors;
	}

	class SmBuffers
	{
		/**
		 * Index 0 is always the local source; indexes from 1 follow the order of
		 * slm.remoteTargets().
		 */
		public ArrayList smSources;		// stores SmSources lists
		public ArrayList results;		// the final result array to be returned
		/**
		 * Runs parallel to results: entry k holds the index into smSources of the source that
		 * supplied results entry k.
		 */
		public ArrayList resSources;	// sources of the results (indexes in smSources)

		private StatMessage nextSm;
		private int nextSource;

		public SmBuffers(ServersListManager slm)
		{
			smSources = new ArrayList();
			results = new ArrayList();
			resSources = new ArrayList();
			nextSm = null;
			nextSource = 0;

			// add local source first
			ArrayList targets = slm.localDbServers();
			SmSource ss = new SmSource(targets);
			smSources.add(ss);

			// now add targets in ServersListManager
			ArrayList remotes= slm.remoteTargets();
			for (int i = 0; i < remotes.size(); i++)
			{
				Server s = (Server) remotes.get(i);
				targets = (ArrayList) slm.getTargetServers(s);
				ss = new SmSource(s, targets);
				smSources.add(ss);
			}
		}

		public void getData(StatMessageSQLObj smsql, int rows)
		{
			// the first (local) source is handled separately
			SmSource src = (SmSource) smSources.get(0);
			src.getSms(smsql, rows, results, true);

			for (int i = 1; i < smSources.size(); i++)
			{
				src = (SmSource) smSources.get(i);
				src.getSms(smsql, rows, results, false);
				// Only remote sources are asked for errors; the local source at index 0 is
				// skipped.
				HashMap errorMap = src.getErrors();
				if (errorMap != null)
				{
					if (errors == null)
						errors = new HashMap();
					errors.putAll(errorMap);
				}
			}
		}

		public void genResults(StatMessageSQLObj smsql, int rows)
		{
			// Both lists are rebuilt from scratch, so results and resSources describe only this
			// page.
			results = new ArrayList();
			resSources = new ArrayList();
			StatMessage lastItem = (StatMessage) smsql.getLastItem();

			for (int i = 0; i < rows; i++)
			{
				getNext(smsql.isAscending());
				// A null means no source offered a message, so the page can end with fewer than
				// rows entries.
				if (nextSm == null)
					break;
				results.add(nextSm);
				resSources.add(new Integer(nextSource));
			}
		}

		// sets nextSm and nextSource
		private void getNext(boolean ascending)
		{
			nextSm = null;
			nextSource = 0;

			// The first source with any pending message gives the starting candidate; exhausted
			// sources before it are skipped.
			for (nextSource = 0; nextSource < smSources.size(); nextSource++)
			{
				SmSource ss = (SmSource) smSources.get(nextSource);
				nextSm = ss.getNext();
				if (nextSm != null)
					break;
			}

			// Each later source is asked against the current candidate and, if it returns a
			// message, that message and its index replace the candidate. For example, with source
			// 0 exhausted, source 1 offering A and source 2 returning B for getNext(ascending, A),
			// B wins with nextSource 2.
			for (int i = nextSource + 1; i < smSources.size(); i++)
			{
				SmSource ss = (SmSource) smSources.get(i);
				StatMessage sm = ss.getNext(ascending, nextSm);
				if (sm != null)
				{
					nextSm = sm;
					nextSource = i;
				}
			}

			// lastMerged advances only on the source whose message was taken; the other sources
			// keep their counters.
			if (nextSm != null)
			{
				SmSource ss = (SmSource) smSources.get(nextSource);
				ss.lastMerged++;
			}
		}
	}

}
