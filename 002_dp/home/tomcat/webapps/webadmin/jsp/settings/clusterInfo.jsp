<%@ include file="/jsp/top.jspf" %>
<h2>Cluster</h2>
<% String formName = "clusterInfoForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveClusterInfo">
<html:hidden property="targetServer"/>
<p>Cluster ID: <html:text property="clusterId"/></p>
<p>Cluster host name: <html:text property="clusterHostname"/></p>
<p><html:submit value="Save"/></p>
</html:form>
</body>
</html>
