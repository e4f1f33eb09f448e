<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<h2>Delete offering</h2>
<form method="post" action="saveOffering.do">
<input type="hidden" name="action" value="delete"/>
<input type="hidden" name="offeringName" value="<bean:write name="offeringForm" property="offeringName" scope="session"/>"/>
<p>Delete offering <bean:write name="offeringForm" property="offeringName" scope="session"/>?</p>
<p><input type="submit" value="Delete"/> <a href="listOffering.do?action=view">Cancel</a></p>
</form>
</body>
</html>
