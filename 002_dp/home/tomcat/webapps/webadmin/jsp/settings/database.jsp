<%@ include file="/jsp/top.jspf" %>
<h2>Database</h2>
<% String formName = "databaseForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveDatabase">
<html:hidden property="targetServer"/>
<p>Database manager: <html:select property="dbmsType">
<html:option value="1">MS SQL Server</html:option><html:option value="2">PostgreSQL</html:option><html:option value="3">Oracle</html:option>
</html:select> JDBC driver type: <html:text property="jdbcDriverType" size="2"/></p>
<p>Host: <html:text property="dbServerHostname"/> Port: <html:text property="port" size="6"/></p>
<p>Database: <html:text property="dbName"/></p>
<p>User: <html:text property="userName"/></p>
<p>New password: <html:password property="newPassword"/> again: <html:password property="confirmPassword"/> (leave as shown to keep the password)</p>
<p>Connection pool size: <html:text property="connectionPoolSize" size="4"/> Maximum connections (0 = no limit): <html:text property="maxConnections" size="4"/></p>
<p><html:submit value="Save"/> The server must be restarted for these settings to take effect.</p>
</html:form>
</body>
</html>
