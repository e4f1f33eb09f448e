<%@ include file="top.jspf" %>
<h2>Change password</h2>
<html:form action="/saveUser">
<html:hidden property="action" value="update"/>
<p>Current password: <input type="password" name="oldPassword"/></p>
<p>New password: <input type="password" name="password"/></p>
<p>New password again: <input type="password" name="password2"/></p>
<p><html:submit value="Change password"/></p>
</html:form>
</body>
</html>
