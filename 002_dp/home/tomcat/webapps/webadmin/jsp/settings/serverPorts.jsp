<%@ include file="/jsp/top.jspf" %>
<h2>Server ports</h2>
<% String formName = "serverPortsForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveServerPorts">
<html:hidden property="targetServer"/>
<p>Console: port <html:text property="managementConsolePort" size="6"/> <html:checkbox property="managementConsoleUseSsl"/> HTTPS,
bind address <html:text property="managementConsoleBindIPAddress"/></p>
<p>Device HTTP (MDH): port <html:text property="mdhPort" size="6"/> bind address <html:text property="mdhBindIPAddress"/></p>
<p>Device protocol: port <bean:write name="serverPortsForm" property="mtPort"/> bind address <html:text property="mtBindIPAddress"/></p>
<p>Remote applications: port <html:text property="remoteAppPort" size="6"/> <html:checkbox property="remoteAppUseSsl"/> HTTPS,
bind address <html:text property="remoteAppBindIPAddress"/></p>
<logic:present name="serverPortsForm" property="availableIPAddr">
<p>Addresses of this host: <logic:iterate id="addr" name="serverPortsForm" property="availableIPAddr"><bean:write name="addr"/> </logic:iterate></p>
</logic:present>
<p><html:submit value="Save"/></p>
</html:form>
</body>
</html>
