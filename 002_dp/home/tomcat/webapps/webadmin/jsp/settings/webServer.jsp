<%@ include file="/jsp/top.jspf" %>
<h2>Web server</h2>
<% String formName = "webServerForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveWebServer">
<html:hidden property="targetServer"/>
<p>Shutdown port: <html:text property="shutdownPort" size="6"/> command: <html:text property="shutdownCommand"/></p>
<p>Request processors: minimum <html:text property="minimumRequestProcessors" size="4"/> maximum <html:text property="maximumRequestProcessors" size="4"/>
Accept count: <html:text property="requestAcceptCount" size="6"/></p>
<p>Connection time-out (ms): <html:text property="connectionTimeout" size="8"/> Buffer size: <html:text property="bufferSize" size="6"/>
Redirect port: <html:text property="redirectPort" size="6"/></p>
<p><html:checkbox property="dnsLookupsEnabled"/> DNS look-ups Debug level: <html:text property="debugDetailLevel" size="2"/></p>
<p><html:submit value="Save"/> Changes take effect when the server restarts.</p>
</html:form>
</body>
</html>
