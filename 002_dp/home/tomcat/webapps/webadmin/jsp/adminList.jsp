<%@ include file="top.jspf" %>
<%@ page import="net.syralia.dp.webadmin.ConfigAdministratorForm, net.syralia.util.web.Table, net.syralia.util.web.TableEntry, net.syralia.util.web.TableHeaderEntry" %>
<h2>Administrators</h2>
<html:form action="/configAdmin">
<table border="1">
<%
	ConfigAdministratorForm adminForm = (ConfigAdministratorForm) session.getAttribute("configAdministratorForm");
	Table table = adminForm == null ? null : adminForm.getAdminTable();
	if (table != null) {
		int columns = table.getHeader().size();
%><tr><th></th><%
		for (int i = 0; i < columns; i++) {
%><th><%= ResponseUtils.filter(((TableHeaderEntry) table.getHeader().get(i)).getName()) %></th><%
		}
%></tr>
<%
		// the body holds the cells row after row, one per column
		for (int i = 0; i < table.getBody().size(); i++) {
			String cell = ResponseUtils.filter(((TableEntry) table.getBody().get(i)).getValueString());
			if (i % columns == 0) {
%><tr><td><input type="radio" name="selectedAdminId" value="<%= cell %>"/></td><%
			}
%><td><%= cell %></td><%
			if (i % columns == columns - 1) {
%></tr>
<%
			}
		}
	}
%>
</table>
<p>
<input type="submit" name="action" value="edit"/>
<input type="submit" name="action" value="delete"/>
<a href="configAdmin.do?action=add">Add an administrator</a>
</p>
</html:form>
</body>
</html>
