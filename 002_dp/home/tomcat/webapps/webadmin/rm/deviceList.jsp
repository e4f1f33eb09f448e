<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<%@ page import="java.util.Iterator, net.syralia.util.web.*, net.syralia.rm.webadmin.DeviceForm, net.syralia.dp.webadmin.component.MenuItem" %>
<% DeviceForm f = (DeviceForm) session.getAttribute("deviceForm");
   Table t = f == null ? null : f.getDeviceTable(); %>
<script type="text/javascript">
function openWindowConn(id) { window.open('editDevice.do?action=connectioninfo&deviceId1=' + id, 'connectionInfo'); }
</script>
<h2>Devices</h2>
<form method="post" action="editDevice.do">
<p>
<% if (f != null && f.getFunctionMenu() != null)
	for (Iterator i = f.getFunctionMenu().getItems().iterator(); i.hasNext();) {
		MenuItem m = (MenuItem) i.next(); %>
<button type="submit" name="action" value="<%= m.getAction() %>"><%= m.getLabel() %></button>
<% } %>
</p>
<% if (t != null) { %>
<table border="1">
<tr><th></th>
<% for (Iterator i = t.getHeader().iterator(); i.hasNext();) {
	TableHeaderEntry h = (TableHeaderEntry) i.next(); %>
<th><% if (h.isSortable()) { %><a href="listDevice.do?action=view&amp;pageDirection=refresh&amp;sortKey=<%= h.getInternalName() %>&amp;sortAscending=<%= !(h.isSort() && h.isSortAscending()) %>"><%= h.getName() %></a><% } else { %><%= h.getName() %><% } %></th>
<% } %>
</tr>
<% int n = 0;
   for (Iterator i = t.getBody().iterator(); i.hasNext();) {
	TableMember r = (TableMember) i.next();
	n++; %>
<tr><td><input type="checkbox" name="deviceId<%= n %>" value="<%= r.getIdentifier() %>"/></td>
<% for (Iterator c = r.iterator(); c.hasNext();) {
	TableEntry e = (TableEntry) c.next(); %><td><%= e.getValueSpecial() != null ? e.getValueSpecial() : e.getValueString() == null ? "" : ResponseUtils.filter(e.getValueString()) %></td><% } %>
</tr>
<% } %>
</table>
<p>Devices <%= f.getFirst() %>-<%= f.getLast() %> of <%= f.getTotal() %>
<% if (!f.isStartOfList()) { %><a href="listDevice.do?action=view&amp;pageDirection=reverse">Previous</a><% } %>
<% if (!f.isEndOfList()) { %><a href="listDevice.do?action=view&amp;pageDirection=forward">Next</a><% } %>
</p>
<% } %>
</form>
</body>
</html>
