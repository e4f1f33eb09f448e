<%@ include file="top.jspf" %>
<h2>Servers<logic:present name="serverForm" property="selectedCluster"> of cluster <bean:write name="serverForm" property="selectedCluster.name"/></logic:present></h2>
<form method="post" action="editServer.do">
<input type="hidden" name="targetCluster" value=""/><input type="hidden" name="targetServer" value=""/>
<table border="1">
<tr><th></th><th>Name</th><th>Server ID</th><th>Type</th><th>Status</th><th>Restart needed</th></tr>
<logic:present name="serverForm" property="serverList">
<logic:iterate id="entry" name="serverForm" property="serverList" indexId="row">
<tr>
<td><input type="checkbox" name="ID<%= row.intValue() + 1 %>" value="<bean:write name="entry" property="ID"/>"/></td>
<td><bean:write name="entry" property="fullName"/></td>
<td><bean:write name="entry" property="serverID"/></td>
<td><bean:write name="entry" property="type"/></td>
<td><bean:write name="entry" property="status"/></td>
<td><bean:write name="entry" property="needsRestart"/></td>
</tr>
</logic:iterate>
</logic:present>
</table>
<p>Selected servers: <%@ include file="operations.jspf" %> <input type="submit" value="Go"/></p>
</form>
<p><a href="listServer.do?action=viewcluster">All clusters</a></p>
<p>For the servers chosen last: <a href="editRadius.do">RADIUS client</a> | <a href="editSnmpTarget.do">SNMP target</a></p>
</body>
</html>
