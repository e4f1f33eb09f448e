<%@ include file="/jsp/top.jspf" %>
<h2>Server statistics</h2>
<% String formName = "serverStatisticsForm"; %><%@ include file="target.jspf" %>
<html:form action="/saveServerStatistics">
<html:hidden property="targetServer"/>
<p><html:checkbox property="connectionStatisticsEnabled"/> Connection statistics every <html:text property="connectionStatisticsInterval" size="6"/> s</p>
<p><html:checkbox property="deviceStatisticsReportingEnabled"/> Device statistics report at <html:text property="deviceStatisticsReportingTime" size="5"/> (HH:mm)</p>
<p><html:checkbox property="serverStatisticsReportingEnabled"/> Server statistics report at <html:text property="serverStatisticsReportingTime" size="5"/> (HH:mm)</p>
<p><html:checkbox property="connectionRecordsDeletionEnabled"/> Delete connection records after <html:text property="connectionRecordsRetentionDays" size="4"/> days</p>
<p><html:submit value="Save"/></p>
</html:form>
</body>
</html>
