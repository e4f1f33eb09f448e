<%@ include file="top.jspf" %>
<%@ page import="java.util.List, net.syralia.dp.db.Server" %>
<h2>Delete these server records?</h2>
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
<form method="post" action="saveServer.do">
<input type="hidden" name="action" value="delete"/>
<p><input type="submit" value="Delete"/> <a href="listServer.do?action=viewcluster">Cancel</a></p>
</form>
</body>
</html>
