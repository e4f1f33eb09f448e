<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<h2>Delete devices</h2>
<form method="post" action="saveDevice.do">
<input type="hidden" name="action" value="delete"/>
<p>Delete <bean:write name="deviceForm" property="selectionList" scope="session"/>?</p>
<p><input type="submit" value="Delete"/> <a href="listDevice.do?action=view">Cancel</a></p>
</form>
</body>
</html>
