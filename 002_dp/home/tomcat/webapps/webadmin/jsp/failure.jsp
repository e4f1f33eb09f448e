<%@ include file="top.jspf" %>
<h2>Not allowed</h2>
<p class="errorMessage">Your access level does not allow this operation.</p>
</body>
</html>
