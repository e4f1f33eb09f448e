<%@ page contentType="text/html; charset=ISO-8859-1" import="java.util.Iterator, net.syralia.util.web.*, org.apache.struts.util.ResponseUtils" %>
<html>
<head><title>Devices</title></head>
<body>
<% Table t = (Table) session.getAttribute("DevicesTable"); %>
<h2>Devices</h2>
<p><%= session.getAttribute("DevicesTime") %></p>
<% if (t != null) { %>
<table border="1">
<tr><% for (Iterator i = t.getHeader().iterator(); i.hasNext();) { %><th><%= ((TableHeaderEntry) i.next()).getName() %></th><% } %></tr>
<% for (Iterator i = t.getBody().iterator(); i.hasNext();) { %><tr><%
	for (Iterator c = ((TableMember) i.next()).iterator(); c.hasNext();) {
		String v = ((TableEntry) c.next()).getValueString(); %><td><%= v == null ? "" : ResponseUtils.filter(v) %></td><% } %></tr>
<% } %>
</table>
<p>Devices <%= session.getAttribute("DevicesFirst") %>-<%= session.getAttribute("DevicesLast") %> of <%= session.getAttribute("DevicesTotal") %></p>
<% } %>
</body>
</html>
