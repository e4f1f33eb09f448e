<%@ include file="/jsp/top.jspf" %>
<h2>Mini web server (MDH)</h2>
<% String formName = "mdhServerForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveMdhServer">
<html:hidden property="targetServer"/>
<p>Port: <bean:write name="mdhServerForm" property="port"/> (set on the server ports page)</p>
<p><html:checkbox property="enabled"/> Serve device HTTP traffic with the mini web server instead of Tomcat</p>
<p>Bind address: <html:text property="bindIpAddress"/></p>
<p>Connection handlers: <html:text property="connectionPoolSize" size="4"/> Redirection port: <html:text property="redirectionPort" size="6"/>
Read time-out (s): <html:text property="readTimeout" size="4"/></p>
<p><html:submit value="Save"/></p>
</html:form>
</body>
</html>
