<%@ include file="top.jspf" %>
<h2>Licence</h2>
<p>Device licences: <bean:write name="licenseUpgradeForm" property="totalLicenses"/></p>
<p>In use: <bean:write name="licenseUpgradeForm" property="inuseLicenses"/></p>
<h3>Install a licence file</h3>
<html:form action="/upgradeLicense" enctype="multipart/form-data">
<input type="hidden" name="action" value="create"/>
<p><html:file property="fileData"/> <html:submit value="Upload"/></p>
</html:form>
</body>
</html>
