<%@ include file="top.jspf" %>
<h2>Delete device type <bean:write name="deviceTypeForm" property="selectedDeviceTypeName"/>?</h2>
<html:form action="/saveDeviceType">
<html:hidden property="selectedDeviceTypeName"/>
<input type="hidden" name="action" value="delete"/>
<p><html:submit value="Delete"/> <a href="editDeviceType.do">Cancel</a></p>
</html:form>
</body>
</html>
