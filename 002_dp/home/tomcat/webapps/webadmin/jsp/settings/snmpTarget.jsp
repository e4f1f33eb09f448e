<%@ include file="/jsp/top.jspf" %>
<h2>SNMP target</h2>
<% String formName = "snmpTargetForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveSnmpTarget">
<html:hidden property="targetServer"/>
<p>Host address: <html:text property="hostIpAddr"/> Port: <html:text property="hostPort" size="6"/></p>
<p>SNMP version: <html:select property="protocol"><html:option value="1">v1</html:option><html:option value="2">v2c</html:option></html:select>
Transport: <html:select property="transport"><html:option value="udp">UDP</html:option><html:option value="tcp">TCP</html:option></html:select></p>
<p>Community: <html:text property="community"/></p>
<p><html:submit value="Save"/></p>
</html:form>
</body>
</html>
