<%@ include file="/jsp/top.jspf" %>
<%@ include file="nav.jspf" %>
<h2>Connection of <bean:write name="deviceForm" property="deviceId" scope="session"/></h2>
<bean:define id="c" name="deviceForm" property="connectionInfoForm" scope="session"/>
<table border="1">
<tr><th>Device type</th><td><bean:write name="c" property="deviceType" ignore="true"/></td></tr>
<tr><th>Connected</th><td><bean:write name="c" property="connected" ignore="true"/></td></tr>
<logic:present name="c" property="application">
<tr><th>Application</th><td><bean:write name="c" property="application"/></td></tr>
<tr><th>Server</th><td><bean:write name="c" property="server"/></td></tr>
<tr><th>Session</th><td><bean:write name="c" property="sessionId"/></td></tr>
<tr><th>Connected since</th><td><bean:write name="c" property="connectionTime"/></td></tr>
<tr><th>Method</th><td><bean:write name="c" property="connectionMethod"/></td></tr>
<tr><th>Address</th><td><bean:write name="c" property="netAddress"/> (<bean:write name="c" property="netType"/>)</td></tr>
<tr><th>Source</th><td><bean:write name="c" property="source"/></td></tr>
<tr><th>Protocol</th><td><bean:write name="c" property="protocolName"/> <bean:write name="c" property="protocolVersion"/></td></tr>
<tr><th>Connection layer</th><td><bean:write name="c" property="connectionLayerName"/> <bean:write name="c" property="connectionLayerVersion"/> (rx <bean:write name="c" property="connectionLayerRx"/>, tx <bean:write name="c" property="connectionLayerTx"/>, wait <bean:write name="c" property="connectionLayerWait"/>)</td></tr>
<tr><th>Bytes in / out</th><td><bean:write name="c" property="uploadBytes"/> / <bean:write name="c" property="downloadBytes"/></td></tr>
<tr><th>Last received</th><td><bean:write name="c" property="lastRxTime"/> (<bean:write name="c" property="lastRxType"/>)</td></tr>
<tr><th>Last sent</th><td><bean:write name="c" property="lastTxTime"/> (<bean:write name="c" property="lastTxType"/>)</td></tr>
<tr><th>Speed</th><td><bean:write name="c" property="speed"/></td></tr>
<tr><th>Persistent MDH</th><td><bean:write name="c" property="persistentMDH"/></td></tr>
<tr><th>Via</th><td><bean:write name="c" property="viaHeaders"/></td></tr>
</logic:present>
</table>
<p><a href="listDevice.do?action=view">Devices</a></p>
</body>
</html>
