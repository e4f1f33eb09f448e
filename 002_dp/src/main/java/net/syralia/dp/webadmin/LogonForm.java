package net.syralia.dp.webadmin;

import java.util.List;

import org.apache.struts.action.ActionForm;

/**
 * Form of the log-on page and of the multiple-log-on warning page: the credentials, the
 * sign-out or time-out message, and one page of the logged-on users (User) with its paging
 * and sort state.
 */
public class LogonForm extends ActionForm
{
	private String username;
	private String password;
	private String signoutMessage;
	/**
	 * Holds User objects and is null until the action sets it.
	 */
	private List userList;
	/**
	 * The list starts sorted ascending by "name" until the page asks for another order.
	 */
	private boolean sortAscending = true;
	private String sortKey = "name";
	/**
	 * Both flags are false until set, and they are not derived from first, last or total.
	 */
	private boolean startOfList;
	private boolean endOfList;
	/**
	 * All three stay 0 until the action fills them, which is also what an empty list shows.
	 */
	private int first;
	private int last;
	private int total;

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getSignoutMessage()
	{
		return signoutMessage;
	}

	public void setSignoutMessage(String signoutMessage)
	{
		this.signoutMessage = signoutMessage;
	}

	public List getUserList()
	{
		return userList;
	}

	public void setUserList(List userList)
	{
		this.userList = userList;
	}

	public boolean isSortAscending()
	{
		return sortAscending;
	}

	public void setSortAscending(boolean sortAscending)
	{
		this.sortAscending = sortAscending;
	}

	public String getSortKey()
	{
		return sortKey;
	}

	public void setSortKey(String sortKey)
	{
		this.sortKey = sortKey;
	}

	public boolean isStartOfList()
	{
		return startOfList;
	}

	public void setStartOfList(boolean startOfList)
	{
		this.startOfList = startOfList;
	}

	public boolean isEndOfList()
	{
		return endOfList;
	}

	public void setEndOfList(boolean endOfList)
	{
		this.endOfList = endOfList;
	}

	public int getFirst()
	{
		return first;
	}

	public void setFirst(int first)
	{
		this.first = first;
	}

	public int getLast()
	{
		return last;
	}

	public void setLast(int last)
	{
		this.last = last;
	}

	public int getTotal()
	{
		return total;
	}

	public void setTotal(int total)
	{
		this.total = total;
	}
}
