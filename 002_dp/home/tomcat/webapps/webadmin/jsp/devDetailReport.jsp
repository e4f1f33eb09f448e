<%@ include file="top.jspf" %>
<h2>Device <bean:write name="devDetReport" property="id"/></h2>
<bean:define id="filtered" name="devDetReport" scope="session"/>
<%@ include file="serverFilter.jspf" %></p>
<p><bean:write name="devDetReport" property="currentTime"/></p>
<table border="1">
<tr><td>Type</td><td><bean:write name="devDetReport" property="deviceType"/></td></tr>
<tr><td>Status</td><td><bean:write name="devDetReport" property="statusDisp"/></td></tr>
<tr><td>Connections</td><td><bean:write name="devDetReport" property="total"/> (modem <bean:write name="devDetReport" property="modem"/>,
Ethernet <bean:write name="devDetReport" property="ethernet"/>, wireless <bean:write name="devDetReport" property="wireless"/>,
other <bean:write name="devDetReport" property="other"/>)</td></tr>
<tr><td>Time on line</td><td><bean:write name="devDetReport" property="totalTime"/></td></tr>
<tr><td>First and last used</td><td><bean:write name="devDetReport" property="firstUsed"/> - <bean:write name="devDetReport" property="lastUsed"/></td></tr>
<tr><td>Uploaded / downloaded (MB)</td><td><bean:write name="devDetReport" property="upload"/> / <bean:write name="devDetReport" property="download"/></td></tr>
<tr><td>Dial-up speed (min-max)</td><td><bean:write name="devDetReport" property="minSpeed"/>-<bean:write name="devDetReport" property="maxSpeed"/></td></tr>
<tr><td>Dial-up rate (min-max)</td><td><bean:write name="devDetReport" property="minRateDialup"/>-<bean:write name="devDetReport" property="maxRateDialup"/></td></tr>
<tr><td>Ethernet rate (min-max)</td><td><bean:write name="devDetReport" property="minRateEthernet"/>-<bean:write name="devDetReport" property="maxRateEthernet"/></td></tr>
</table>
<h3>Connections</h3>
<table border="1">
<tr><th>Start</th><th>End</th><th>Duration</th><th>Method</th><th>Speed</th><th>Source</th><th>Upload</th><th>Download</th><th>Rate</th><th>Errors</th><th>Protocol</th><th>Server</th><th></th></tr>
<logic:iterate id="conn" name="devDetReport" property="connectionsList">
<tr><td><bean:write name="conn" property="time"/></td><td><bean:write name="conn" property="endTime"/></td><td><bean:write name="conn" property="duration"/></td>
<td><bean:write name="conn" property="method"/></td><td><bean:write name="conn" property="speed"/></td><td><bean:write name="conn" property="source"/></td>
<td><bean:write name="conn" property="upload"/></td><td><bean:write name="conn" property="download"/></td><td><bean:write name="conn" property="rate"/></td>
<td><bean:write name="conn" property="errCount"/></td><td><bean:write name="conn" property="protName"/> <bean:write name="conn" property="protVers"/></td>
<td><bean:write name="conn" property="clusterId"/>/<bean:write name="conn" property="serverId"/></td>
<td><a href="viewEvt.do?action=session_report&amp;clusterId=<bean:write name="conn" property="clusterId"/>&amp;serverId=<bean:write name="conn" property="serverId"/>&amp;sessId=<bean:write name="conn" property="evtId"/>">Events</a></td></tr>
</logic:iterate>
</table>
<p>
<logic:equal name="devDetReport" property="prevLink" value="y"><a href="devDetailReport.do?req=Prev">Prev</a></logic:equal>
<logic:equal name="devDetReport" property="nextLink" value="y"><a href="devDetailReport.do?req=Next">Next</a></logic:equal>
<a href="devActivityReport.do?req=Display">All devices</a>
</p>
</body>
</html>
