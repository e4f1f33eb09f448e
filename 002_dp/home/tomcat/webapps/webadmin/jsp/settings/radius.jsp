<%@ include file="/jsp/top.jspf" %>
<h2>RADIUS client</h2>
<% String formName = "radiusForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveRadius">
<html:hidden property="targetServer"/>
<p>RADIUS server: <html:text property="hostName"/> Authentication port: <html:text property="authPort" size="6"/>
Accounting port: <html:text property="acctPort" size="6"/></p>
<p>Protocol: <html:select property="authProtocol"><html:option value="CHAP">CHAP</html:option><html:option value="PAP">PAP</html:option></html:select>
Shared secret: <html:password property="globalSharedSecret"/></p>
<p>Time-out (s): <html:text property="authTimeout" size="4"/> Retries: <html:text property="authRetries" size="4"/></p>
<p>Administrators are authenticated: <html:select property="authStrategy">
<html:option value="Local Only">locally only</html:option><html:option value="Radius Only">by RADIUS only</html:option>
<html:option value="Local then Radius">locally, then by RADIUS</html:option><html:option value="Radius then Local">by RADIUS, then locally</html:option>
</html:select></p>
<p><html:checkbox property="authAutoUserCreate"/> Create administrators RADIUS accepts, in the space
<html:text property="authAutoUserSpace"/><logic:present name="radiusForm" property="spaceSelection"> (spaces:
<logic:iterate id="space" name="radiusForm" property="spaceSelection"><bean:write name="space"/> </logic:iterate>)</logic:present></p>
<p><html:submit value="Save"/></p>
</html:form>
</body>
</html>
