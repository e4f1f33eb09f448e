<%@ include file="top.jspf" %>
<h2>Log entry</h2>
<logic:present name="LogEntry" scope="request">
<table border="1">
<tr><td>ID</td><td><bean:write name="LogEntry" property="id"/></td></tr>
<tr><td>Time</td><td><bean:write name="LogEntry" property="timeDisp"/></td></tr>
<tr><td>Severity</td><td><bean:write name="LogEntry" property="severityDisp"/></td></tr>
<tr><td>Keywords</td><td><bean:write name="LogEntry" property="keywordsDisp"/></td></tr>
<tr><td>Class</td><td><bean:write name="LogEntry" property="callerName"/></td></tr>
<tr><td>Thread</td><td><bean:write name="LogEntry" property="thread"/></td></tr>
<tr><td>Tag</td><td><bean:write name="LogEntry" property="tag"/></td></tr>
<tr><td>Server</td><td><bean:write name="LogEntry" property="clusterId"/>/<bean:write name="LogEntry" property="serverId"/></td></tr>
<tr><td>Message</td><td><bean:write name="LogEntry" property="msgHtml" filter="false"/></td></tr>
</table>
</logic:present>
<p><a href="viewLog.do?action=refresh">Back to the log</a></p>
</body>
</html>
