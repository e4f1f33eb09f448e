<%@ include file="top.jspf" %>
<%@ page import="java.util.List, net.syralia.dp.db.Server" %>
<h2>Confirm the operation</h2>
<p>Servers:</p>
<ul>
<%
	List targets = (List) session.getAttribute("target_servers");
	for (int i = 0; targets != null && i < targets.size(); i++) {
		Server target = (Server) targets.get(i);
%><li><%= target == null ? "(unknown)" : ResponseUtils.filter(target.getFullName()) %></li>
<%
	}
%>
</ul>
<form method="post" action="shutdown.do">
<p><input type="hidden" name="action" value="<%= ResponseUtils.filter(request.getParameter("action")) %>"/>
<%= ResponseUtils.filter(request.getParameter("action")) %>:
<input type="submit" value="Confirm"/> <a href="listServer.do?action=viewcluster">Cancel</a></p>
</form>
</body>
</html>
