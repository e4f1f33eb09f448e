<%@ include file="/jsp/top.jspf" %>
<%
	// the page the save came from (the forward names it), with the log destination if there is one
	String again = request.getParameter("page");
	if (request.getParameter("action") != null && again.startsWith("editLog"))
		again += "?action=" + java.net.URLEncoder.encode(request.getParameter("action"), "UTF-8");
%>
<p><a href="<%= ResponseUtils.filter(again) %>">Show the settings again</a> |
<a href="listServer.do?action=viewcluster">Servers</a></p>
</body>
</html>
