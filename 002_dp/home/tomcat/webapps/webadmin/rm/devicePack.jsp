<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<h2>Device pack</h2>
<p>A device pack file (CSV) names a device type, an offering and a list or range of devices:</p>
<pre>Pack,DeviceList,Version 1.0        Pack,DeviceRange,Version 1.0
DeviceType,&lt;type&gt;                 DeviceType,&lt;type&gt;
offeringName,&lt;offering&gt;           offeringName,&lt;offering&gt;
DeviceListBegin                    RangeStart,&lt;first id&gt;
&lt;id&gt;                               RangeEnd,&lt;last id&gt;
DeviceListEnd</pre>
<form method="post" action="loadDevicePack.do" enctype="multipart/form-data">
<input type="hidden" name="action" value="create"/>
<p><input type="file" name="fileData"/> <input type="submit" value="Load"/></p>
</form>
</body>
</html>
