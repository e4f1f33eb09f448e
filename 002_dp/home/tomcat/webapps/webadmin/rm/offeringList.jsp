<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<h2>Offerings</h2>
<p><a href="editOffering.do?action=create">New offering</a> | <a href="listOffering.do?action=namelist">Unrestricted offerings</a></p>
<table border="1">
<tr><th><a href="listOffering.do?action=view&amp;sortNeeded=yes&amp;sortKey=name">Offering</a></th><th><a href="listOffering.do?action=view&amp;sortNeeded=yes&amp;sortKey=restricted">Status</a></th><th>Services</th><th></th></tr>
<logic:iterate id="o" name="offeringForm" property="offeringList" scope="session">
<tr><td><a href="editOffering.do?action=update&amp;offeringName=<bean:write name="o" property="name"/>"><bean:write name="o" property="name"/></a></td>
<td><logic:equal name="o" property="restricted" value="true">restricted</logic:equal><logic:notEqual name="o" property="restricted" value="true">unrestricted</logic:notEqual></td>
<td><bean:write name="o" property="services"/></td>
<td><a href="editOffering.do?action=delete&amp;offeringName=<bean:write name="o" property="name"/>">Delete</a>
<logic:equal name="o" property="restricted" value="true">| <a href="selectRestricted.do?itemType=offering&amp;itemName=<bean:write name="o" property="name"/>">Affected accounts</a></logic:equal></td></tr>
</logic:iterate>
</table>
<p>Offerings <bean:write name="offeringForm" property="first" scope="session"/>-<bean:write name="offeringForm" property="last" scope="session"/> of <bean:write name="offeringForm" property="total" scope="session"/>
<logic:equal name="offeringForm" property="startOfList" scope="session" value="false"><a href="listOffering.do?action=view&amp;pageDirection=reverse">Previous</a></logic:equal>
<logic:equal name="offeringForm" property="endOfList" scope="session" value="false"><a href="listOffering.do?action=view&amp;pageDirection=forward">Next</a></logic:equal>
</p>
</body>
</html>
