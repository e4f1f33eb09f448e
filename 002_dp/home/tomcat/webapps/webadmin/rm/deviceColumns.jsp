<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<%@ page import="java.util.Iterator, net.syralia.rm.webadmin.DeviceForm, net.syralia.rm.webadmin.AttributePickList" %>
<% DeviceForm f = (DeviceForm) request.getAttribute("deviceAttributeForm");
   int n = 0; %>
<h2>Device list columns</h2>
<form method="post" action="saveDeviceAttribute.do">
<input type="hidden" name="action" value="update"/>
<% if (f != null && f.getDeviceAttributePickList() != null)
	for (Iterator s = f.getDeviceAttributePickList().iterator(); s.hasNext();) {
		AttributePickList.AttributePickListSubset sub = (AttributePickList.AttributePickListSubset) s.next(); %>
<h3><%= ResponseUtils.filter(String.valueOf(sub.getDescription() != null ? sub.getDescription() : sub.getOwnerName())) %></h3>
<p>
<% for (Iterator i = sub.getAttributes().iterator(); i.hasNext();) {
	AttributePickList.AttributePickListItem item = (AttributePickList.AttributePickListItem) i.next();
	if ("core:deviceId".equals(item.getFieldId())) continue;
	n++; %>
<input type="checkbox" name="attr<%= n %>" value="<%= ResponseUtils.filter(item.getFieldId()) %>"<%= item.getDisplayed() ? " checked=\"checked\"" : "" %>/> <%= ResponseUtils.filter(String.valueOf(item.getDisplayName())) %><br/>
<% } %>
</p>
<% } %>
<input type="hidden" name="totalAttributes" value="<%= n %>"/>
<p><input type="submit" value="Save"/> <a href="listDevice.do?action=view">Cancel</a></p>
</form>
</body>
</html>
