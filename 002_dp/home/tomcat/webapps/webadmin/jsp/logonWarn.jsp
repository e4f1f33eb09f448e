<%@ include file="top.jspf" %>
<h2>Another user is logged on</h2>
<p>Logging on ends the sessions below unless multiple log-ons are enabled.</p>
<table border="1">
<tr>
<th><a href="logonWarn.do?sortNeeded=yes&amp;sortKey=name">User</a></th>
<th><a href="logonWarn.do?sortNeeded=yes&amp;sortKey=serverhost">Server</a></th>
<th><a href="logonWarn.do?sortNeeded=yes&amp;sortKey=browserhost">Browser host</a></th>
<th><a href="logonWarn.do?sortNeeded=yes&amp;sortKey=logintime">Logged on at</a></th>
</tr>
<logic:present name="logonForm" property="userList">
<logic:iterate id="loggedOn" name="logonForm" property="userList">
<tr>
<td><bean:write name="loggedOn" property="username"/></td>
<td><bean:write name="loggedOn" property="serverHostname"/></td>
<td><bean:write name="loggedOn" property="browserHostname"/></td>
<td><bean:write name="loggedOn" property="loginTime"/></td>
</tr>
</logic:iterate>
</logic:present>
</table>
<p>
<logic:equal name="logonForm" property="startOfList" value="false"><a href="logonWarn.do?pageDirection=reverse">Previous</a></logic:equal>
<logic:equal name="logonForm" property="endOfList" value="false"><a href="logonWarn.do?pageDirection=forward">Next</a></logic:equal>
</p>
<html:form action="/logonOverride">
<p><html:submit value="Log on anyway"/></p>
</html:form>
<p><a href="logoff.do">Cancel</a></p>
</body>
</html>
