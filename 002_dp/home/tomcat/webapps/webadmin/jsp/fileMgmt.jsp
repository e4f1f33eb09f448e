<%@ include file="top.jspf" %>
<h2>File management</h2>
<ul>
<li><a href="selectLicense.do">Licence file</a></li>
<li><a href="uploadFile.do">Master key file</a></li>
</ul>
<p>Device IDs are shown with <bean:write name="fileMgmtForm" property="deviceFormat"/> digits.</p>
</body>
</html>
