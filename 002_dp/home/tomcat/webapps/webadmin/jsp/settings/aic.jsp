<%@ include file="/jsp/top.jspf" %>
<h2>Application-initiated connections</h2>
<% String formName = "aicForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveAic">
<html:hidden property="targetServer"/>
<p><html:checkbox property="enabled"/> Applications may ask the server to connect to a device</p>
<p><html:submit value="Save"/></p>
</html:form>
</body>
</html>
