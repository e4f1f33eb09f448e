<%@ include file="top.jspf" %>
<h2>About</h2>
<p>Product: <bean:write name="aboutForm" property="productName"/></p>
<p>Code: <bean:write name="aboutForm" property="productCode"/></p>
<p>Version: <bean:write name="aboutForm" property="productVersion"/></p>
</body>
</html>
