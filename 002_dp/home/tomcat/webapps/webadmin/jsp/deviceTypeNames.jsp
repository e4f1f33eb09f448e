<%@ include file="top.jspf" %>
<h2>Device type names</h2>
<ul>
<logic:present name="deviceTypeForm" property="deviceTypeList">
<logic:iterate id="type" name="deviceTypeForm" property="deviceTypeList">
<li><bean:write name="type" property="deviceType"/></li>
</logic:iterate>
</logic:present>
</ul>
</body>
</html>
