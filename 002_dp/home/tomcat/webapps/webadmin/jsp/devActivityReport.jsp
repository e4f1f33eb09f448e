<%@ include file="top.jspf" %>
<h2>Device activity report</h2>
<bean:define id="filtered" name="devReport" scope="session"/>
<%@ include file="serverFilter.jspf" %>
<a href="devActivityReport.do?action=clear_filter">Clear filter</a></p>
<p><bean:write name="devReport" property="currentTime"/></p>
<p>Connections: <bean:write name="devReport" property="allSessions"/>, time on line: <bean:write name="devReport" property="allOnlineTimeDisp"/></p>
<%-- From and To go to the action in milliseconds --%>
<form method="get" action="devActivityReport.do" onsubmit="this.From.value = Date.parse(this.fromDate.value) || 0; this.To.value = Date.parse(this.toDate.value) || 0;">
<p>Devices with <select name="req"><option value="Dev">connections</option><option value="New">first connection</option></select>
between <input type="text" name="fromDate"/> and <input type="text" name="toDate"/> (MM/dd/yyyy hh:mm:ss)
<input type="hidden" name="From" value="0"/><input type="hidden" name="To" value="0"/>
<input type="submit" value="Show"/> <a href="devActivityReport.do?req=Reset">Reset</a></p>
</form>
<h3><bean:write name="devReport" property="subTitle"/></h3>
<table border="1">
<tr><th>Device ID</th><th>Type</th><th>Status</th><th>Last used</th><th>Connections</th><th>Time on line</th></tr>
<logic:iterate id="device" name="devReport" property="devicesList">
<tr><td><a href="devDetailReport.do?req=Dev&amp;id=<bean:write name="device" property="deviceID"/>"><bean:write name="device" property="deviceID"/></a></td>
<td><bean:write name="device" property="deviceType"/></td><td><bean:write name="device" property="statusDisp"/></td>
<td><bean:write name="device" property="lastUsedDisp"/></td><td><bean:write name="device" property="connections"/></td>
<td><bean:write name="device" property="onlineTimeDisp"/></td></tr>
</logic:iterate>
</table>
<p>Devices <bean:write name="devReport" property="firstDeviceOrd"/>-<bean:write name="devReport" property="lastDeviceOrd"/> of <bean:write name="devReport" property="allDevices"/>
<logic:equal name="devReport" property="prevLink" value="y"><a href="devActivityReport.do?req=Prev">Prev</a></logic:equal>
<logic:equal name="devReport" property="nextLink" value="y"><a href="devActivityReport.do?req=Next">Next</a></logic:equal>
</p>
</body>
</html>
