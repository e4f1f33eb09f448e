<%@ include file="top.jspf" %>
<h2>Preferences</h2>
<html:form action="/savePreference">
<html:hidden property="selection" value="pref_list"/>
<html:hidden property="action" value="update"/>
<p>List length: <html:text property="listSize.length"/></p>
<p>Device ID digits: <html:select property="deviceIdFormat.length">
<html:option value="8">8</html:option><html:option value="16">16</html:option>
<html:option value="24">24</html:option><html:option value="32">32</html:option>
</html:select></p>
<p>Multiple log-ons: <html:select property="multiUserSignIn.multiUser">
<html:option value="false">disabled</html:option><html:option value="true">enabled</html:option>
</html:select></p>
<p>Session time-out (minutes): <html:text property="sessionTimeout.timeout"/></p>
<p><html:submit value="Save preferences"/></p>
</html:form>
<h2>Password</h2>
<html:form action="/savePreference">
<html:hidden property="selection" value="password"/>
<html:hidden property="action" value="update"/>
<p>Current password: <input type="password" name="oldPassword"/></p>
<p>New password: <input type="password" name="newPassword"/></p>
<p>New password again: <input type="password" name="retypedPassword"/></p>
<p><html:submit value="Change password"/></p>
</html:form>
</body>
</html>
