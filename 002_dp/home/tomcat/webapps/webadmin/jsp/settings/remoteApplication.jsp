<%@ include file="/jsp/top.jspf" %>
<h2>Remote applications</h2>
<% String formName = "remoteApplicationForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveRemoteApplication">
<html:hidden property="targetServer"/>
<p>Port: <html:text property="portNumber" size="6"/> <html:checkbox property="useSsl"/> HTTPS</p>
<p>Keystore: <html:text property="sslKeystoreFilePath"/> Truststore: <html:text property="sslTruststoreFilePath"/></p>
<p>New keystore password: <html:password property="sslKeystoreNewPassword"/> again: <html:password property="sslKeystoreConfirmPassword"/></p>
<p><html:submit value="Save"/> A new port or protocol takes effect when the server restarts.</p>
</html:form>
</body>
</html>
