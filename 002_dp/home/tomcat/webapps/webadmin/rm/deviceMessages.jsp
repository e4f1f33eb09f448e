<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<h2>Device messages</h2>
<form method="post" action="saveDeviceMsg.do">
<input type="hidden" name="action" value="update"/>
<p>Connected: <input type="text" name="connectMsg" size="40" value="<bean:write name="deviceMsgForm" property="connectMsg" ignore="true"/>"/></p>
<p>Updating configuration: <input type="text" name="updateConfigMsg" size="40" value="<bean:write name="deviceMsgForm" property="updateConfigMsg" ignore="true"/>"/></p>
<p>No dialing profiles: <input type="text" name="noDialProfileMsg" size="40" value="<bean:write name="deviceMsgForm" property="noDialProfileMsg" ignore="true"/>"/></p>
<p><input type="submit" value="Save"/></p>
</form>
</body>
</html>
