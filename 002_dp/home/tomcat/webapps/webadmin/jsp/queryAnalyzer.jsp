<%@ include file="top.jspf" %>
<h2>Query analyzer</h2>
<html:form action="/queryAnalyzer">
<p><html:textarea property="queryRequest" rows="5" cols="80"/></p>
<p>Column width: <html:text property="columnLimit"/> Rows: <html:text property="responseLimit"/></p>
<p><html:submit value="Run"/></p>
</html:form>
<%-- the action builds the reply as an HTML table --%>
<bean:write name="queryAnalyzerForm" property="queryResponse" filter="false" ignore="true"/>
</body>
</html>
