<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<h2>Services</h2>
<p><a href="editService.do?action=create">New service</a> | <a href="editService.do?action=refresh">Refresh</a></p>
<table border="1">
<tr><th><a href="listService.do?action=view&amp;sortNeeded=yes&amp;sortKey=serviceName">Service</a></th>
<th><a href="listService.do?action=view&amp;sortNeeded=yes&amp;sortKey=hostName">Host</a></th>
<th><a href="listService.do?action=view&amp;sortNeeded=yes&amp;sortKey=ipAddress">IP address</a></th>
<th>Registration</th>
<th><a href="listService.do?action=view&amp;sortNeeded=yes&amp;sortKey=restricted">Status</a></th>
<th><a href="listService.do?action=view&amp;sortNeeded=yes&amp;sortKey=replication">Replication</a></th><th></th></tr>
<logic:iterate id="s" name="serviceForm" property="serviceList" scope="session">
<tr><td><a href="editService.do?action=update&amp;serviceName=<bean:write name="s" property="name"/>"><bean:write name="s" property="name"/></a></td>
<td><bean:write name="s" property="hostName" ignore="true"/></td>
<td><bean:write name="s" property="ipAddress" ignore="true"/></td>
<td><logic:equal name="s" property="registrationRequired" value="true">required</logic:equal><logic:notEqual name="s" property="registrationRequired" value="true">not required</logic:notEqual></td>
<td><logic:equal name="s" property="restricted" value="true">restricted</logic:equal><logic:notEqual name="s" property="restricted" value="true">unrestricted</logic:notEqual></td>
<td><a href="viewReplication.do?nameField=<bean:write name="s" property="name"/>"><bean:write name="s" property="replStatus" ignore="true"/></a></td>
<td><a href="editService.do?action=delete&amp;serviceName=<bean:write name="s" property="name"/>">Delete</a>
<logic:equal name="s" property="restricted" value="true">| <a href="selectRestricted.do?itemType=service&amp;itemName=<bean:write name="s" property="name"/>">Affected accounts</a></logic:equal></td></tr>
</logic:iterate>
</table>
<p>Services <bean:write name="serviceForm" property="first" scope="session"/>-<bean:write name="serviceForm" property="last" scope="session"/> of <bean:write name="serviceForm" property="total" scope="session"/>
<logic:equal name="serviceForm" property="startOfList" scope="session" value="false"><a href="listService.do?action=view&amp;pageDirection=reverse">Previous</a></logic:equal>
<logic:equal name="serviceForm" property="endOfList" scope="session" value="false"><a href="listService.do?action=view&amp;pageDirection=forward">Next</a></logic:equal>
</p>
</body>
</html>
