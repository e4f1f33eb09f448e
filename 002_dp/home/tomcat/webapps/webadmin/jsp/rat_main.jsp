<%@ include file="top.jspf" %>
<%@ include file="/rm/nav.jspf" %>
<h2>Remote application API test</h2>
<p>Posts an XML request file to this server's remote-application endpoint and shows the reply.</p>
<form method="post" action="apiTest.do" enctype="multipart/form-data">
<input type="hidden" name="action" value="executecommand"/>
<p><input type="file" name="xmlFile"/> <input type="submit" value="Send"/></p>
</form>
</body>
</html>
