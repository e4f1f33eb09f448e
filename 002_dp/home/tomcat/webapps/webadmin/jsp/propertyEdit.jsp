<%@ include file="top.jspf" %>
<h2>Property <bean:write name="propertyForm" property="name"/></h2>
<p><bean:write name="propertyForm" property="uiGroup"/>: <bean:write name="propertyForm" property="uiName"/></p>
<p><bean:write name="propertyForm" property="description"/></p>
<p>Type: <bean:write name="propertyForm" property="valType"/>, default: <bean:write name="propertyForm" property="defValue"/>,
restart needed: <bean:write name="propertyForm" property="restartRequired"/></p>
<html:form action="/saveProperty">
<html:hidden property="name"/>
<html:hidden property="restartRequired"/>
<p>Value: <html:text property="propValue"/></p>
<p><html:submit value="Save"/> <a href="listProperty.do">Cancel</a></p>
</html:form>
</body>
</html>
