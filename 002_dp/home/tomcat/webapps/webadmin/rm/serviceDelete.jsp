<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<h2>Delete service</h2>
<form method="post" action="saveService.do">
<input type="hidden" name="action" value="delete"/>
<input type="hidden" name="serviceName" value="<bean:write name="serviceForm" property="serviceName" scope="session"/>"/>
<p>Delete service <bean:write name="serviceForm" property="serviceName" scope="session"/>?</p>
<p><input type="submit" value="Delete"/> <a href="listService.do?action=view">Cancel</a></p>
</form>
</body>
</html>
