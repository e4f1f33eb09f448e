<%@ include file="/jsp/top.jspf" %>
<h2>Dynamic DNS</h2>
<% String formName = "dynamicDnsForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveDynamicDns">
<html:hidden property="targetServer"/>
<p>DNS server address: <html:text property="hostIpAddr"/> Port: <html:text property="hostPort" size="6"/></p>
<p>Protocol: <html:text property="protocol" size="2"/> Transport: <html:text property="transport" size="2"/></p>
<p>Domain suffix: <html:text property="suffix"/></p>
<p><html:checkbox property="removeOnDisconnect"/> Remove the device's name when it disconnects</p>
<p>Time to live (s): <html:text property="timeToLive" size="6"/> Operation time-out (s): <html:text property="operationTimeout" size="4"/></p>
<p><html:submit value="Save"/></p>
</html:form>
<p><a href="refreshDns.do">Refresh the DNS entries of all devices</a></p>
</body>
</html>
