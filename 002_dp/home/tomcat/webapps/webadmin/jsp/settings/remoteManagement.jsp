<%@ include file="/jsp/top.jspf" %>
<h2>Remote management</h2>
<% String formName = "remoteManagementForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveRemoteManagement">
<html:hidden property="targetServer"/>
<p><html:checkbox property="managedRemotely"/> Managed by a management console</p>
<p>Management console host: <html:text property="managementConsoleHostname"/></p>
<p>Heartbeat interval (s, 0 = none): <html:text property="managementConsoleHeartbeatInterval" size="6"/></p>
<p><html:submit value="Save"/></p>
</html:form>
</body>
</html>
