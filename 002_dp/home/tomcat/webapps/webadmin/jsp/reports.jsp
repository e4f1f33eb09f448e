<%@ include file="top.jspf" %>
<h2>Reports</h2>
<ul>
<li><a href="activityReport.do">Activity report</a></li>
<li><a href="devActivityReport.do?req=Display">Device activity report</a></li>
<li><a href="errorReport.do">Error report</a></li>
<li><a href="viewLog.do?action=view">Log</a></li>
</ul>
<p>To report on some servers only, select them in the <a href="listServer.do?action=viewcluster">server list</a> and choose a report there.</p>
</body>
</html>
