<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<%@ page import="net.syralia.rm.webadmin.ServiceForm" %>
<% ServiceForm f = (ServiceForm) session.getAttribute("serviceForm");
   boolean update = f != null && "update".equalsIgnoreCase(f.getAction()); %>
<h2><%= update ? "Service " + ResponseUtils.filter(f.getServiceName()) : "New service" %></h2>
<form method="post" action="saveService.do">
<input type="hidden" name="action" value="<%= update ? "update" : "create" %>"/>
<% if (update) { %><input type="hidden" name="serviceName" value="<%= ResponseUtils.filter(f.getServiceName()) %>"/>
<% } else { %><p>Name: <input type="text" name="serviceName"/></p><% } %>
<p>Host (URL): <input type="text" name="hostName" size="40" value="<bean:write name="serviceForm" property="hostName" scope="session" ignore="true"/>"/></p>
<p>IP address (URL): <input type="text" name="ipAddress" size="40" value="<bean:write name="serviceForm" property="ipAddress" scope="session" ignore="true"/>"/></p>
<p>Replication target (URL): <input type="text" name="replicationTarget" size="40" value="<bean:write name="serviceForm" property="replicationTarget" scope="session" ignore="true"/>"/></p>
<p>Registration: <select name="registrationRequired"><option value="false">not required</option><option value="true"<%= update && f.isRegistrationRequired() ? " selected=\"selected\"" : "" %>>required</option></select></p>
<% if (update) { %>
<p>Status: <select name="restricted"><option value="false">unrestricted</option><option value="true"<%= f.isRestricted() ? " selected=\"selected\"" : "" %>>restricted</option></select></p>
<p><a href="editService.do?action=download&amp;serviceName=<%= ResponseUtils.filter(f.getServiceName()) %>">Restriction report (XML)</a></p>
<% } %>
<p><input type="submit" value="Save"/> <a href="listService.do?action=view">Cancel</a></p>
</form>
</body>
</html>
