<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<h2>Device filter</h2>
<form method="post" action="saveDeviceFilter.do">
<input type="hidden" name="action" value="setup_filter"/>
<p>Device ID <input type="text" name="deviceIdentifierBegin" value="<bean:write name="deviceFilterForm" property="deviceIdentifierBegin" scope="session" ignore="true"/>"/>
to <input type="text" name="deviceIdentifierEnd" value="<bean:write name="deviceFilterForm" property="deviceIdentifierEnd" scope="session" ignore="true"/>"/> (one ID, or the first and last of a range)</p>
<p>Offering <input type="text" name="offeringName" value="<bean:write name="deviceFilterForm" property="offeringName" scope="session" ignore="true"/>"/>
Device type <input type="text" name="deviceTypeName" value="<bean:write name="deviceFilterForm" property="deviceTypeName" scope="session" ignore="true"/>"/></p>
<p>Last used from <input type="text" name="lastUseDateBegin" size="10" value="<bean:write name="deviceFilterForm" property="lastUseDateBegin" scope="session" ignore="true"/>"/>
<input type="text" name="timeStHr" size="2"/>:<input type="text" name="timeStMin" size="2"/>:<input type="text" name="timeStSec" size="2"/>
<select name="timeStAm"><option>am</option><option>pm</option></select>
to <input type="text" name="lastUseDateEnd" size="10" value="<bean:write name="deviceFilterForm" property="lastUseDateEnd" scope="session" ignore="true"/>"/>
<input type="text" name="timeEHr" size="2"/>:<input type="text" name="timeEMin" size="2"/>:<input type="text" name="timeESec" size="2"/>
<select name="timeEAm"><option>am</option><option>pm</option></select> (MM/dd/yyyy)</p>
<p>Or <select name="connected"><option value="y">connected</option><option value="n">not connected</option></select> in the last
<input type="text" name="lastcount" size="4" value="<bean:write name="deviceFilterForm" property="lastcount" scope="session" ignore="true"/>"/>
<select name="lasttype"><option value="m">minutes</option><option value="h">hours</option><option value="d">days</option></select></p>
<p>Status <select name="status"><option value="all">all</option><option value="restricted">restricted</option><option value="unrestricted">unrestricted</option></select></p>
<p><input type="submit" value="Filter"/> <a href="listDevice.do?action=view">Cancel</a></p>
</form>
</body>
</html>
