<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<%@ page import="net.syralia.rm.webadmin.RestrictionReportForm" %>
<% RestrictionReportForm f = (RestrictionReportForm) session.getAttribute("restrictionReportForm");
   String type = f == null || f.getItemType() == null ? "service" : f.getItemType(); %>
<h2>Accounts affected by a restricted <%= ResponseUtils.filter(type) %></h2>
<p><a href="selectRestricted.do?itemType=service&amp;action=list">Services</a> | <a href="selectRestricted.do?itemType=offering&amp;action=list">Offerings</a></p>
<form method="get" action="selectRestricted.do">
<input type="hidden" name="itemType" value="<%= ResponseUtils.filter(type) %>"/>
<input type="hidden" name="action" value="view"/>
<p><select name="itemName">
<logic:present name="restrictionReportForm" property="itemList" scope="session">
<logic:iterate id="name" name="restrictionReportForm" property="itemList" scope="session"><option><bean:write name="name"/></option>
</logic:iterate>
</logic:present>
</select> <input type="submit" value="Show"/></p>
</form>
<% if (f != null && "view".equalsIgnoreCase(f.getAction()) && f.getAffectedList() != null) { %>
<h3><bean:write name="restrictionReportForm" property="itemName" scope="session"/></h3>
<table border="1">
<tr><th>Device</th><th>Account</th><th>Service</th><th>Login</th></tr>
<logic:iterate id="a" name="restrictionReportForm" property="affectedList" scope="session">
<tr><td><bean:write name="a" property="deviceID"/></td><td><bean:write name="a" property="name"/></td><td><bean:write name="a" property="service"/></td><td><bean:write name="a" property="userName"/></td></tr>
</logic:iterate>
</table>
<p><a href="<%= "offering".equals(type) ? "editOffering.do?action=download&amp;offeringName=" : "editService.do?action=download&amp;serviceName=" %><bean:write name="restrictionReportForm" property="itemName" scope="session"/>">Download as XML</a></p>
<% } %>
</body>
</html>
