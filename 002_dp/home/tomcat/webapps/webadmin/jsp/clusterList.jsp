<%@ include file="top.jspf" %>
<h2>Clusters and servers</h2>
<table border="1">
<tr>
<th><a href="listServer.do?action=viewcluster&amp;sortKey=name">Name</a></th>
<th><a href="listServer.do?action=viewcluster&amp;sortKey=type">Type</a></th>
<th><a href="listServer.do?action=viewcluster&amp;sortKey=status">Status</a></th>
<th>Restart needed</th><th>Operation</th>
</tr>
<logic:present name="serverForm" property="clusterList">
<logic:iterate id="entry" name="serverForm" property="clusterList">
<tr>
<logic:equal name="entry" property="isCluster" value="true">
<td><html:link page="/listServer.do?action=viewserver" paramId="cluster" paramName="entry" paramProperty="name"><bean:write name="entry" property="name"/></html:link> (cluster)</td>
</logic:equal>
<logic:equal name="entry" property="isCluster" value="false">
<td><bean:write name="entry" property="name"/></td>
</logic:equal>
<td><bean:write name="entry" property="type"/></td>
<td><bean:write name="entry" property="status"/></td>
<td><bean:write name="entry" property="needsRestart"/></td>
<td><form method="post" action="editServer.do">
<logic:equal name="entry" property="isCluster" value="true">
<input type="hidden" name="targetCluster" value="<bean:write name="entry" property="name"/>"/><input type="hidden" name="targetServer" value=""/>
</logic:equal>
<logic:equal name="entry" property="isCluster" value="false">
<input type="hidden" name="targetServer" value="<bean:write name="entry" property="fullName"/>"/><input type="hidden" name="targetCluster" value=""/>
</logic:equal>
<%@ include file="operations.jspf" %>
<input type="submit" value="Go"/></form></td>
</tr>
</logic:iterate>
</logic:present>
</table>
<p>Entries <bean:write name="serverForm" property="first"/>-<bean:write name="serverForm" property="last"/> of <bean:write name="serverForm" property="total"/>
<logic:equal name="serverForm" property="startOfList" value="false"><a href="listServer.do?action=viewcluster&amp;pageDirection=reverse">Previous</a></logic:equal>
<logic:equal name="serverForm" property="endOfList" value="false"><a href="listServer.do?action=viewcluster&amp;pageDirection=forward">Next</a></logic:equal>
</p>
<p><a href="editServer.do?action=create">Add a server record</a></p>
</body>
</html>
