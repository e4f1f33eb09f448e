<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<%@ page import="java.util.Iterator, java.util.List, net.syralia.rm.webadmin.DeviceForm" %>
<% DeviceForm f = (DeviceForm) session.getAttribute("deviceForm");
   boolean create = f == null || !"update".equalsIgnoreCase(f.getAction());
   List types = f == null ? null : f.getDeviceTypeList();
   List offerings = f == null ? null : f.getOfferingList(); %>
<h2><%= create ? "Add devices" : "Edit devices" %></h2>
<form method="post" action="saveDevice.do">
<input type="hidden" name="action" value="<%= create ? "create" : "update" %>"/>
<% if (create) { %>
<p>Device IDs, one a line:<br/><textarea name="deviceId" rows="4" cols="40"><bean:write name="deviceForm" property="deviceId" scope="session" ignore="true"/></textarea></p>
<p>Add a range: the first ID and <input type="text" name="deviceCount" size="5"/> devices after it</p>
<p><input type="checkbox" name="skipExistingDevices" value="true"/> Skip devices that exist</p>
<% } else { %>
<p>Devices: <bean:write name="deviceForm" property="selectionList" scope="session" ignore="true"/></p>
<% } %>
<p>Device type: <select name="deviceTypeName">
<% if (types != null) for (Iterator i = types.iterator(); i.hasNext();) { String v = (String) i.next(); %><option><%= ResponseUtils.filter(v) %></option><% } %>
</select></p>
<p>Offering: <% if (offerings != null && offerings.size() > 0) { %><select name="offeringName">
<% for (Iterator i = offerings.iterator(); i.hasNext();) { String v = (String) i.next(); %><option<%= v.equals(f.getOfferingName()) ? " selected=\"selected\"" : "" %>><%= ResponseUtils.filter(v) %></option><% } %>
</select><% } else { %><input type="text" name="offeringName" value="<bean:write name="deviceForm" property="offeringName" scope="session" ignore="true"/>"/><% } %></p>
<p>Status: <select name="restricted">
<% if (!create) { %><option value="dont_care">no change</option><% } %>
<option value="unrestricted">unrestricted</option><option value="restricted">restricted</option>
</select></p>
<p>Last known address: <input type="text" name="lastKnownAddress" value="<bean:write name="deviceForm" property="lastKnownAddress" scope="session" ignore="true"/>"/></p>
<p>Host name: <input type="text" name="hostName" value="<bean:write name="deviceForm" property="hostName" scope="session" ignore="true"/>"/></p>
<p><input type="submit" value="Save"/> <a href="listDevice.do?action=view">Cancel</a></p>
</form>
</body>
</html>
