<%@ include file="top.jspf" %>
<h2>Log on</h2>
<logic:present name="logonForm" property="signoutMessage">
<p class="signoutMessage"><bean:write name="logonForm" property="signoutMessage"/></p>
</logic:present>
<html:form action="/logon" focus="username">
<p>User name: <html:text property="username"/></p>
<p>Password: <input type="password" name="password"/></p>
<p><html:submit value="Log on"/></p>
</html:form>
</body>
</html>
