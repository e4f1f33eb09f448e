<%@ include file="top.jspf" %>
<h2>The server has restarted.</h2>
<p><a href="home.do">Log on again</a></p>
</body>
</html>
