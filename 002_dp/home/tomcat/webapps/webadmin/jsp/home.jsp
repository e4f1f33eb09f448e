<%@ include file="top.jspf" %>
<jsp:useBean id="tabs" class="net.syralia.dp.webadmin.custom.DbNavigationTabs" scope="page"/>
<h2><bean:write name="tabs" property="home"/></h2>
<h3><bean:write name="tabs" property="servers"/></h3>
<ul>
<li><a href="listServer.do?action=viewcluster">Clusters and servers</a></li>
<li><a href="editServer.do?action=create">Add a server record</a></li>
<li><a href="listProperty.do">Server properties</a></li>
</ul>
<h3><bean:write name="tabs" property="reports"/></h3>
<ul>
<li><a href="reports.do">Activity, device activity and error reports; log</a></li>
</ul>
<h3><bean:write name="tabs" property="deviceTypes"/></h3>
<ul>
<li><a href="editDeviceType.do">Device types</a></li>
</ul>
<h3>Administration</h3>
<ul>
<li><a href="configAdmin.do?action=list">Administrators</a></li>
<li><a href="editPreference.do">My preferences and password</a></li>
<li><a href="editUser.do">Change my password</a></li>
<li><a href="selectLicense.do">Licence</a></li>
<li><a href="uploadFile.do">Master key</a></li>
<li><a href="fileMgmt.do">File management</a></li>
<li><a href="queryAnalyzer.do">Query analyzer</a></li>
<li><a href="viewAbout.do">About</a></li>
</ul>
</body>
</html>
