<%@ include file="/jsp/top.jspf" %>
<h2>Server information</h2>
<logic:present name="serverInfoForm" property="items">
<logic:iterate id="item" name="serverInfoForm" property="items">
<h3><bean:write name="item" property="name"/></h3>
<p>Version: <bean:write name="item" property="version"/></p>
<table border="1">
<tr><th>Plug-in</th><th>Type</th></tr>
<logic:iterate id="plugin" name="item" property="plugins">
<tr><td><bean:write name="plugin" property="name"/></td>
<td><logic:equal name="plugin" property="type" value="1">application</logic:equal><logic:equal name="plugin" property="type" value="0">extension</logic:equal></td></tr>
</logic:iterate>
</table>
</logic:iterate>
</logic:present>
</body>
</html>
