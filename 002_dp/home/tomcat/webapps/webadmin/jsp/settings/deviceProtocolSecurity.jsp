<%@ include file="/jsp/top.jspf" %>
<h2>Device protocol security</h2>
<% String formName = "deviceProtocolSecurityForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveDeviceProtocolSecurity">
<html:hidden property="targetServer"/>
<p>Device ID verification: <html:select property="idVerificationType">
<html:option value="0">simple</html:option><html:option value="1">cryptographic</html:option>
</html:select></p>
<p>Discovery and facility coding: <html:select property="discoveryAndFacilityCodingScheme">
<html:option value="0">none</html:option><html:option value="1">AES and MD5</html:option><html:option value="2">MD5</html:option>
</html:select></p>
<p>Message passing coding: <html:select property="messagePassingCodingScheme">
<html:option value="0">none</html:option><html:option value="1">AES and MD5</html:option><html:option value="2">MD5</html:option>
</html:select></p>
<p><html:submit value="Save"/> The server refuses changes while devices are connected.</p>
</html:form>
</body>
</html>
