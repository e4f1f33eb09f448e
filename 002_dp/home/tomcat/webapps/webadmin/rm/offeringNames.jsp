<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<h2>Unrestricted offerings</h2>
<ul>
<logic:iterate id="o" name="offeringForm" property="offeringList" scope="session"><li><bean:write name="o" property="name"/></li>
</logic:iterate>
</ul>
</body>
</html>
