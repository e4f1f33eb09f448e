<%@ include file="top.jspf" %>
<h2>Master key</h2>
<h3>Load a master key file</h3>
<html:form action="/loadMasterKey" enctype="multipart/form-data">
<input type="hidden" name="action" value="create"/>
<p><html:file property="fileData"/> <html:submit value="Load"/></p>
</html:form>
<h3>Save the master key</h3>
<form method="post" action="loadMasterKey.do">
<input type="hidden" name="action" value="download"/>
<p><input type="submit" value="Download"/></p>
</form>
</body>
</html>
