<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<h2>Device <bean:write name="devDetReport" property="id"/></h2>
<p><bean:write name="devDetReport" property="currentTime"/></p>
<table border="1">
<tr><td>Offering</td><td><bean:write name="devDetReport" property="offering"/></td></tr>
<tr><td>Type</td><td><bean:write name="devDetReport" property="deviceType"/></td></tr>
<tr><td>Status</td><td><bean:write name="devDetReport" property="statusDisp"/></td></tr>
<tr><td>Connections</td><td><bean:write name="devDetReport" property="total"/></td></tr>
<tr><td>Time on line</td><td><bean:write name="devDetReport" property="totalTime"/></td></tr>
<tr><td>First and last used</td><td><bean:write name="devDetReport" property="firstUsed"/> - <bean:write name="devDetReport" property="lastUsed"/></td></tr>
</table>
<h3>Connections</h3>
<table border="1">
<tr><th>Start</th><th>End</th><th>Duration</th><th>Method</th><th>Source</th><th>Upload</th><th>Download</th><th>Protocol</th></tr>
<logic:iterate id="conn" name="devDetReport" property="connectionsList">
<tr><td><bean:write name="conn" property="time"/></td><td><bean:write name="conn" property="endTime"/></td><td><bean:write name="conn" property="duration"/></td>
<td><bean:write name="conn" property="method"/></td><td><bean:write name="conn" property="source"/></td>
<td><bean:write name="conn" property="upload"/></td><td><bean:write name="conn" property="download"/></td>
<td><bean:write name="conn" property="protName"/> <bean:write name="conn" property="protVers"/></td></tr>
</logic:iterate>
</table>
<p><a href="rmDevActivityReport.do?req=Display">All devices</a></p>
</body>
</html>
