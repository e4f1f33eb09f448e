<%@ include file="/jsp/top.jspf" %>
<h2>SMTP server</h2>
<% String formName = "smtpServerForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveSmtpServer">
<html:hidden property="targetServer"/>
<p>Host of the SMTP server for e-mail notification: <html:text property="smtpServerName"/></p>
<p><html:submit value="Save"/></p>
</html:form>
</body>
</html>
