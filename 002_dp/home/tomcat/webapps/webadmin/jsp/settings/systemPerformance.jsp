<%@ include file="/jsp/top.jspf" %>
<h2>System performance</h2>
<% String formName = "systemPerformanceForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveSystemPerformance">
<html:hidden property="targetServer"/>
<p>Overload threshold (connections, 0 = none): <html:text property="overloadThreshold" size="6"/>
Maximum devices (0 = no limit): <html:text property="maximumDevices" size="6"/></p>
<p>Performance report: <html:checkbox property="dbReportType"/> database <html:checkbox property="devicesReportType"/> devices,
every <html:text property="reportFrequency" size="6"/> s (0 = never), to
<html:select property="reportDestinationType"><html:option value="log">the log</html:option><html:option value="console">the console</html:option><html:option value="file">the file</html:option></html:select>
<html:text property="reportDestinationFile"/></p>
<p><html:submit value="Save"/></p>
</html:form>
</body>
</html>
