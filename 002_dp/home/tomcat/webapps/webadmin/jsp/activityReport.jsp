<%@ include file="top.jspf" %>
<h2>Activity report</h2>
<bean:define id="filtered" name="activityReport" scope="session"/>
<%@ include file="serverFilter.jspf" %>
<a href="activityReport.do?action=clear_filter">Clear filter</a></p>
<p>Current connections: <bean:write name="activityReport" property="currentConnections"/></p>
<logic:equal name="activityReport" property="available" value="no"><p>No statistics are available.</p></logic:equal>
<logic:equal name="activityReport" property="available" value="yes">
<table border="1">
<tr><th></th><th>Today</th><th>Yesterday</th><th>Last 7 days</th><th>Last 30 days</th><th>All</th></tr>
<tr><td>New devices</td><td><bean:write name="activityReport" property="todayNew"/></td><td><bean:write name="activityReport" property="yesterdayNew"/></td><td><bean:write name="activityReport" property="days7New"/></td><td><bean:write name="activityReport" property="days30New"/></td><td><bean:write name="activityReport" property="allNew"/></td></tr>
<tr><td>Devices connected</td><td><bean:write name="activityReport" property="todayDev"/></td><td><bean:write name="activityReport" property="yesterdayDev"/></td><td><bean:write name="activityReport" property="days7Dev"/></td><td><bean:write name="activityReport" property="days30Dev"/></td><td><bean:write name="activityReport" property="allDev"/></td></tr>
<tr><td>Connections</td><td><bean:write name="activityReport" property="todayConn"/></td><td><bean:write name="activityReport" property="yesterdayConn"/></td><td><bean:write name="activityReport" property="days7Conn"/></td><td><bean:write name="activityReport" property="days30Conn"/></td><td><bean:write name="activityReport" property="allConn"/></td></tr>
<tr><td>Time on line (h:mm:ss)</td><td><bean:write name="activityReport" property="todayOnLine"/></td><td><bean:write name="activityReport" property="yesterdayOnLine"/></td><td><bean:write name="activityReport" property="days7OnLine"/></td><td><bean:write name="activityReport" property="days30OnLine"/></td><td><bean:write name="activityReport" property="allOnLine"/></td></tr>
<tr><td>Average connection (s)</td><td><bean:write name="activityReport" property="todayAvg"/></td><td><bean:write name="activityReport" property="yesterdayAvg"/></td><td><bean:write name="activityReport" property="days7Avg"/></td><td><bean:write name="activityReport" property="days30Avg"/></td><td><bean:write name="activityReport" property="allAvg"/></td></tr>
<tr><td>Connections per hour</td><td><bean:write name="activityReport" property="todayAvgC"/></td><td><bean:write name="activityReport" property="yesterdayAvgC"/></td><td><bean:write name="activityReport" property="days7AvgC"/></td><td><bean:write name="activityReport" property="days30AvgC"/></td><td><bean:write name="activityReport" property="allAvgC"/></td></tr>
<tr><td>Most simultaneous connections</td><td><bean:write name="activityReport" property="todayMaxCC"/></td><td><bean:write name="activityReport" property="yesterdayMaxCC"/></td><td><bean:write name="activityReport" property="days7MaxCC"/></td><td><bean:write name="activityReport" property="days30MaxCC"/></td><td><bean:write name="activityReport" property="allMaxCC"/></td></tr>
<tr><td>Average simultaneous connections</td><td><bean:write name="activityReport" property="todayAvgCC"/></td><td><bean:write name="activityReport" property="yesterdayAvgCC"/></td><td><bean:write name="activityReport" property="days7AvgCC"/></td><td><bean:write name="activityReport" property="days30AvgCC"/></td><td><bean:write name="activityReport" property="allAvgCC"/></td></tr>
</table>
</logic:equal>
</body>
</html>
