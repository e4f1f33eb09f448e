<%@ include file="/jsp/top.jspf" %>
<h2>Replication</h2>
<% String formName = "replicationForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveReplication">
<html:hidden property="targetServer"/>
<p>Publisher: <bean:write name="replicationForm" property="publisher"/></p>
<p>Request queue size: <html:text property="requestMaximum" size="6"/></p>
<p>Scan intervals (s): targets <html:text property="targetScanInterval" size="4"/> queue <html:text property="queueScanInterval" size="4"/>
error queue <html:text property="errorQueueInterval" size="4"/></p>
<p><html:submit value="Save"/></p>
</html:form>
</body>
</html>
