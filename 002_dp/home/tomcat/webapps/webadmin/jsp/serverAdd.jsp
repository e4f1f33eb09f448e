<%@ include file="top.jspf" %>
<h2>Add a server record</h2>
<form method="post" action="saveServer.do">
<input type="hidden" name="action" value="create"/>
<p>Cluster ID: <input type="text" name="clusterID"/></p>
<p>Server ID: <input type="text" name="serverID"/></p>
<p>Host name: <input type="text" name="name"/></p>
<p>Type: <select name="type"><option value="DMS">DMS</option><option value="DAS">DAS</option></select></p>
<p><input type="submit" value="Add"/></p>
</form>
</body>
</html>
