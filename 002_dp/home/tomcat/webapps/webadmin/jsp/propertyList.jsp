<%@ include file="top.jspf" %>
<h2>Server properties</h2>
<table border="1">
<tr>
<th><a href="listProperty.do?sortNeeded=yes&amp;sortKey=name&amp;sortAscending=true">Name</a></th>
<th><a href="listProperty.do?sortNeeded=yes&amp;sortKey=group&amp;sortAscending=true">Group</a></th>
<th>Key</th><th>Value</th><th>Default</th><th>Type</th><th>Access</th><th>Restart needed</th><th>Description</th>
</tr>
<logic:present name="propertyForm" property="propertyList">
<logic:iterate id="prop" name="propertyForm" property="propertyList">
<tr>
<td><bean:write name="prop" property="displayName"/></td>
<td><bean:write name="prop" property="displayGroup"/></td>
<td><logic:equal name="prop" property="propertyType" value="read-write"><html:link page="/editProperty.do?action=update" paramId="name" paramName="prop" paramProperty="name"><bean:write name="prop" property="name"/></html:link></logic:equal>
<logic:notEqual name="prop" property="propertyType" value="read-write"><bean:write name="prop" property="name"/></logic:notEqual></td>
<td><bean:write name="prop" property="propValue"/></td>
<td><bean:write name="prop" property="defValue"/></td>
<td><bean:write name="prop" property="valueType"/></td>
<td><bean:write name="prop" property="propertyType"/></td>
<td><bean:write name="prop" property="restart"/></td>
<td><bean:write name="prop" property="description"/></td>
</tr>
</logic:iterate>
</logic:present>
</table>
<p>Entries <bean:write name="propertyForm" property="first"/>-<bean:write name="propertyForm" property="last"/> of <bean:write name="propertyForm" property="total"/>
<logic:equal name="propertyForm" property="startOfList" value="false"><a href="listProperty.do?pageDirection=reverse">Previous</a></logic:equal>
<logic:equal name="propertyForm" property="endOfList" value="false"><a href="listProperty.do?pageDirection=forward">Next</a></logic:equal>
</p>
</body>
</html>
