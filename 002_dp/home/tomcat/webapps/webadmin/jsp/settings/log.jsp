<%@ include file="/jsp/top.jspf" %>
<h2>Log destination <bean:write name="logForm" property="action"/></h2>
<% String formName = "logForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveLog">
<html:hidden property="targetServer"/>
<html:hidden property="action"/>
<p><html:checkbox property="enabled"/> Enabled, for the severities
<html:checkbox property="severityMajor"/> major <html:checkbox property="severityMinor"/> minor
<html:checkbox property="severityInfo"/> info <html:checkbox property="severityDebug"/> debug</p>
<logic:notEqual name="logForm" property="action" value="core">
<p>Keywords: <html:select property="selectedKeywords" multiple="true" size="6">
<html:options property="keywordsValues" labelProperty="keywordsLabels"/>
</html:select></p>
</logic:notEqual>
<logic:equal name="logForm" property="action" value="db">
<p>Keep the newest <html:text property="trimRecordNumber" size="8"/> entries, trimming every
<html:select property="selectTrimInterval">
<html:option value="0">never</html:option><html:option value="3600">hour</html:option><html:option value="86400">day</html:option>
</html:select></p>
</logic:equal>
<logic:equal name="logForm" property="action" value="core">
<p>Entries kept in memory per thread: <html:text property="logCoreSize" size="6"/></p>
</logic:equal>
<logic:equal name="logForm" property="action" value="email">
<p>SMTP host: <html:text property="emailSmtpHost"/></p>
<p>Sender address: <html:text property="emailSenderAddr"/> name: <html:text property="emailSenderName"/></p>
<p>Subject: <html:text property="emailSubjectLine" size="40"/></p>
<p>Recipients (one a line):<br/><html:textarea property="emailAddresses" rows="4" cols="40"/></p>
</logic:equal>
<p><html:submit value="Save"/></p>
</html:form>
</body>
</html>
