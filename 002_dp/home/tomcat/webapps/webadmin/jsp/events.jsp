<%@ include file="top.jspf" %>
<h2>Events of a session of device <bean:write name="eventsReport" property="deviceId"/></h2>
<table border="1">
<tr><th>Time</th><th>Event</th></tr>
<logic:iterate id="event" name="eventsReport" property="eventsList">
<tr><td><bean:write name="event" property="date"/></td><td><bean:write name="event" property="text"/></td></tr>
</logic:iterate>
</table>
<p>
<logic:equal name="eventsReport" property="prevLink" value="y"><a href="viewEvt.do?action=Prev">Prev</a></logic:equal>
<logic:equal name="eventsReport" property="nextLink" value="y"><a href="viewEvt.do?action=Next">Next</a></logic:equal>
<a href="viewEvt.do?action=Get+Latest">Get latest</a>
</p>
</body>
</html>
