<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<%@ page import="java.util.Iterator, java.util.List, net.syralia.rm.webadmin.OfferingForm" %>
<% OfferingForm f = (OfferingForm) session.getAttribute("offeringForm");
   boolean update = f != null && "update".equalsIgnoreCase(f.getAction()); %>
<h2><%= update ? "Offering " + ResponseUtils.filter(f.getOfferingName()) : "New offering" %></h2>
<form method="post" action="saveOffering.do">
<input type="hidden" name="action" value="<%= update ? "update" : "create" %>"/>
<% if (update) { %><input type="hidden" name="offeringName" value="<%= ResponseUtils.filter(f.getOfferingName()) %>"/>
<% } else { %><p>Name: <input type="text" name="offeringName"/></p><% } %>
<p>Services:<br/><select name="allowedServicesSelected" multiple="multiple" size="6">
<% if (f != null) {
	List[] lists = {f.getAllowedServices(), f.getAvailableServices()};
	for (int l = 0; l < 2; l++) if (lists[l] != null) for (Iterator i = lists[l].iterator(); i.hasNext();) {
		String s = (String) i.next(); %><option<%= l == 0 ? " selected=\"selected\"" : "" %>><%= ResponseUtils.filter(s) %></option>
<% } } %>
</select></p>
<p>First-time message: <input type="text" name="firstTimeMsg" size="40" value="<bean:write name="offeringForm" property="firstTimeMsg" scope="session" ignore="true"/>"/></p>
<p>Unregistered message: <input type="text" name="unregisteredMsg" size="40" value="<bean:write name="offeringForm" property="unregisteredMsg" scope="session" ignore="true"/>"/></p>
<% if (update) { %>
<p><input type="checkbox" name="restricted" value="true"<%= f.isRestricted() ? " checked=\"checked\"" : "" %>/> Restricted; devices move to
<select name="replacementOffering"><option value=""></option>
<% if (f.getOfferingList() != null) for (Iterator i = f.getOfferingList().iterator(); i.hasNext();) { String s = (String) i.next(); %><option<%= s.equals(f.getReplacementOffering()) ? " selected=\"selected\"" : "" %>><%= ResponseUtils.filter(s) %></option><% } %>
</select></p>
<p><a href="editOffering.do?action=download&amp;offeringName=<%= ResponseUtils.filter(f.getOfferingName()) %>">Restriction report (XML)</a></p>
<% } %>
<p><input type="submit" value="Save"/> <a href="listOffering.do?action=view">Cancel</a></p>
</form>
</body>
</html>
