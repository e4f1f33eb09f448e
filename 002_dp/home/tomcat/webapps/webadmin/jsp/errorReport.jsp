<%@ include file="top.jspf" %>
<h2>Error report</h2>
<bean:define id="filtered" name="errorReport" scope="session"/>
<%@ include file="serverFilter.jspf" %>
<a href="errorReport.do?action=clear_filter">Clear filter</a></p>
<logic:equal name="errorReport" property="available" value="no"><p>No statistics are available.</p></logic:equal>
<table border="1">
<tr><th></th><th>Today</th><th>Yesterday</th><th>Last 7 days</th><th>Last 30 days</th><th>All</th><th></th></tr>
<tr><td>Major</td><td><bean:write name="errorReport" property="majorToday"/></td><td><bean:write name="errorReport" property="majorYesterday"/></td><td><bean:write name="errorReport" property="majorDays7"/></td><td><bean:write name="errorReport" property="majorDays30"/></td><td><bean:write name="errorReport" property="majorYear"/></td>
<td><a href="viewLog.do?action=error_report&amp;Severity=<bean:write name="errorReport" property="majSeverity"/>&amp;timeStart=0&amp;timeEnd=0">Log</a></td></tr>
<tr><td>Minor</td><td><bean:write name="errorReport" property="minorToday"/></td><td><bean:write name="errorReport" property="minorYesterday"/></td><td><bean:write name="errorReport" property="minorDays7"/></td><td><bean:write name="errorReport" property="minorDays30"/></td><td><bean:write name="errorReport" property="minorYear"/></td>
<td><a href="viewLog.do?action=error_report&amp;Severity=<bean:write name="errorReport" property="minSeverity"/>&amp;timeStart=0&amp;timeEnd=0">Log</a></td></tr>
<tr><td>All</td><td><bean:write name="errorReport" property="allToday"/></td><td><bean:write name="errorReport" property="allYesterday"/></td><td><bean:write name="errorReport" property="allDays7"/></td><td><bean:write name="errorReport" property="allDays30"/></td><td><bean:write name="errorReport" property="allYear"/></td>
<td><a href="viewLog.do?action=error_report&amp;Severity=<bean:write name="errorReport" property="allSeverity"/>&amp;timeStart=0&amp;timeEnd=0">Log</a></td></tr>
</table>
</body>
</html>
