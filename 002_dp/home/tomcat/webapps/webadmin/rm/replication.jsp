<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<h2>Replication of <bean:write name="replicationForm" property="serviceName" ignore="true"/></h2>
<table border="1">
<tr><th>Target</th><td><bean:write name="replicationForm" property="replicationTarget" ignore="true"/></td></tr>
<tr><th>Status</th><td><bean:write name="replicationForm" property="replStatus" ignore="true"/></td></tr>
<tr><th>Activity</th><td><bean:write name="replicationForm" property="replActivity" ignore="true"/></td></tr>
<tr><th>Last replication</th><td><bean:write name="replicationForm" property="lastReplicationDate" ignore="true"/> by <bean:write name="replicationForm" property="lastReplicationServer" ignore="true"/></td></tr>
<tr><th>Requests completed</th><td><bean:write name="replicationForm" property="noCompletedReplRequests" ignore="true"/> (last run <bean:write name="replicationForm" property="noLastCompletedReplRequests" ignore="true"/>)</td></tr>
<tr><th>Last error</th><td><bean:write name="replicationForm" property="replErrorTime" ignore="true"/> <bean:write name="replicationForm" property="replErrorServer" ignore="true"/>
<bean:write name="replicationForm" property="replErrorHttpCode" ignore="true"/> <bean:write name="replicationForm" property="replErrorReason" ignore="true"/>
<bean:write name="replicationForm" property="replErrorMessage" ignore="true"/> <bean:write name="replicationForm" property="replErrorDetails" ignore="true"/></td></tr>
</table>
<form method="post" action="performReplication.do">
<input type="hidden" name="serviceName" value="<bean:write name="replicationForm" property="serviceName" ignore="true"/>"/>
<p><button type="submit" name="action" value="start">Start</button> <button type="submit" name="action" value="stop">Stop</button>
<button type="submit" name="action" value="resume">Resume</button> <button type="submit" name="action" value="sync">Synchronize</button></p>
</form>
</body>
</html>
