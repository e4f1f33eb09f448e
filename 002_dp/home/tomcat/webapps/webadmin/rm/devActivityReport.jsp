<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<h2>Device activity</h2>
<p><bean:write name="devReport" property="currentTime"/></p>
<p>Connections: <bean:write name="devReport" property="allSessions"/>, time on line: <bean:write name="devReport" property="allOnlineTimeDisp"/></p>
<h3><bean:write name="devReport" property="subTitle"/></h3>
<table border="1">
<tr><th>Device ID</th><th>Offering</th><th>Type</th><th>Status</th><th>Last used</th><th>Connections</th><th>Time on line</th></tr>
<logic:iterate id="device" name="devReport" property="devicesList">
<tr><td><a href="rmDevDetailReport.do?req=Dev&amp;id=<bean:write name="device" property="deviceID"/>"><bean:write name="device" property="deviceID"/></a></td>
<td><bean:write name="device" property="offering" ignore="true"/></td>
<td><bean:write name="device" property="deviceType"/></td><td><bean:write name="device" property="statusDisp"/></td>
<td><bean:write name="device" property="lastUsedDisp"/></td><td><bean:write name="device" property="connections"/></td>
<td><bean:write name="device" property="onlineTimeDisp"/></td></tr>
</logic:iterate>
</table>
<p>Devices <bean:write name="devReport" property="firstDeviceOrd"/>-<bean:write name="devReport" property="lastDeviceOrd"/> of <bean:write name="devReport" property="allDevices"/>
<logic:equal name="devReport" property="prevLink" value="y"><a href="rmDevActivityReport.do?req=Prev">Prev</a></logic:equal>
<logic:equal name="devReport" property="nextLink" value="y"><a href="rmDevActivityReport.do?req=Next">Next</a></logic:equal>
</p>
</body>
</html>
