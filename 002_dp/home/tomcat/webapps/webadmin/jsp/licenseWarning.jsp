<%@ include file="top.jspf" %>
<%@ page import="net.syralia.util.License" %>
<h2>The new licence has fewer device licences</h2>
<%
	License newLicense = (License) session.getAttribute("license");
%>
<p>New licence: <%= newLicense == null ? "" : String.valueOf(newLicense.getNumOfSubscribersProperty()) %> devices.</p>
<form method="post" action="upgradeLicense.do">
<input type="hidden" name="action" value="update"/>
<p><input type="submit" value="Install it anyway"/> <a href="selectLicense.do">Cancel</a></p>
</form>
</body>
</html>
