<%@ include file="top.jspf" %>
<logic:equal name="configAdministratorForm" property="edit" value="true">
<h2>Administrator <bean:write name="configAdministratorForm" property="adminId"/></h2>
<p>Last log-on: <bean:write name="configAdministratorForm" property="lastLogin"/></p>
<html:form action="/configAdmin">
<p>Space: <html:select property="adminSpace"><html:options name="configAdministratorForm" property="spaceSelection"/></html:select>
<input type="submit" name="action" value="save"/></p>
<p>New password: <input type="password" name="adminPassword"/>
<input type="submit" name="action" value="savepassword"/></p>
<p><input type="submit" name="action" value="cancel"/></p>
</html:form>
</logic:equal>
<logic:equal name="configAdministratorForm" property="edit" value="false">
<h2>New administrator</h2>
<html:form action="/configAdmin">
<p>ID: <html:text property="adminId"/></p>
<p>Password: <input type="password" name="adminPassword"/></p>
<p>Space: <html:select property="adminSpace"><html:options name="configAdministratorForm" property="spaceSelection"/></html:select></p>
<p><input type="submit" name="action" value="save"/> <input type="submit" name="action" value="cancel"/></p>
</html:form>
</logic:equal>
</body>
</html>
