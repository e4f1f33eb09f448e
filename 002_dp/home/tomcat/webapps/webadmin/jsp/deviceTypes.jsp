<%@ include file="top.jspf" %>
<h2>Device types</h2>
<table border="1">
<tr><th>Device type</th><th>Devices using it</th><th></th></tr>
<logic:present name="deviceTypeForm" property="deviceTypeList">
<logic:iterate id="type" name="deviceTypeForm" property="deviceTypeList">
<tr>
<td><bean:write name="type" property="deviceType"/></td>
<td><bean:write name="type" property="deviceNum"/></td>
<td><html:link page="/editDeviceType.do?action=delete" paramId="selectedDeviceTypeName" paramName="type" paramProperty="deviceType">Delete</html:link></td>
</tr>
</logic:iterate>
</logic:present>
</table>
<h3>New device type</h3>
<form method="post" action="saveDeviceType.do">
<input type="hidden" name="action" value="create"/>
<p>Name: <input type="text" name="selectedDeviceTypeName"/> <input type="submit" value="Create"/></p>
</form>
<h3>Update a device type</h3>
<form method="post" action="saveDeviceType.do">
<input type="hidden" name="action" value="update"/>
<p>Name: <input type="text" name="selectedDeviceTypeName"/> <input type="submit" value="Update"/></p>
</form>
<p><a href="editDeviceType.do?action=namelist">Names only</a></p>
</body>
</html>
