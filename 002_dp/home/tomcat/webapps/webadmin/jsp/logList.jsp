<%@ include file="top.jspf" %>
<h2>Log</h2>
<logic:present name="LogListError" scope="request"><p class="message"><bean:write name="LogListError" scope="request"/></p></logic:present>
<p><bean:write name="logList" property="currentTime"/></p>
<p>Covers: <logic:iterate id="servers" name="logList" property="serverList"><bean:write name="servers" property="value"/>; </logic:iterate></p>
<p>Filter: <logic:iterate id="item" name="logList" property="filterSet"><bean:write name="item" property="label"/>: <bean:write name="item" property="value"/>; </logic:iterate></p>
<p>
<a href="viewLog.do?action=refresh">Refresh</a> |
<a href="viewLog.do?action=setup_filter">Filter</a> |
<a href="viewLog.do?action=clear_filter">Clear filter</a> |
<a href="viewLog.do?action=download">Download page</a> |
<a href="viewLog.do?action=downloadFilter">Download all</a> |
<a href="viewLog.do?action=clear_log">Clear log</a>
</p>
<table border="1">
<tr><th>Severity</th><th>Time</th><th>Message</th><th>Tag</th><th>Class</th><th>Thread</th><th>Keywords</th><th>Server</th></tr>
<logic:iterate id="entry" name="logList" property="logItems">
<tr><td><bean:write name="entry" property="severityDisp"/></td><td><bean:write name="entry" property="timeDispShort"/></td>
<td><a href="viewLogEntry.do?idField=<bean:write name="entry" property="id"/>&amp;clusterId=<bean:write name="entry" property="clusterId"/>&amp;serverId=<bean:write name="entry" property="serverId"/>"><bean:write name="entry" property="msgTrunc"/></a></td>
<td><bean:write name="entry" property="tagTrunc"/></td><td><bean:write name="entry" property="callerNameTrunc"/></td><td><bean:write name="entry" property="threadTrunc"/></td>
<td><bean:write name="entry" property="keywordsTrunc"/></td><td><bean:write name="entry" property="clusterId"/>/<bean:write name="entry" property="serverId"/></td></tr>
</logic:iterate>
</table>
<p><bean:write name="logList" property="nbItems"/> of <bean:write name="logList" property="total"/> entries
<logic:equal name="logList" property="prevLink" value="y"><a href="viewLog.do?action=previous">Previous</a></logic:equal>
<logic:equal name="logList" property="nextLink" value="y"><a href="viewLog.do?action=next">Next</a></logic:equal>
</p>
</body>
</html>
