<%@ include file="top.jspf" %>
<h2>Log filter</h2>
<html:form action="/setLogFilter">
<input type="hidden" name="action" value="view"/>
<p>Severity: <html:select property="severityDisp" multiple="true"><html:options name="logFilter" property="severityValues" labelName="logFilter" labelProperty="severityLabels"/></html:select></p>
<p>Keywords: <html:select property="keywordsDisp" multiple="true"><html:options name="logFilter" property="keywordsValues" labelName="logFilter" labelProperty="keywordsLabels"/></html:select>
match <html:select property="matchKeywords"><html:option value="Any">any</html:option><html:option value="All">all</html:option></html:select></p>
<p>Class: <html:select property="classNameDisp"><html:option value="-">-</html:option><html:options name="logArchive" property="classNames"/></html:select></p>
<p>Thread: <html:text property="thread"/> Tag: <html:text property="tag"/> Message includes: <html:text property="msg"/></p>
<p>From: date <html:text property="timeStartDate" size="10"/> (M/d/yyyy) time <html:text property="timeStartHr" size="2"/>:<html:text property="timeStartMin" size="2"/>:<html:text property="timeStartSec" size="2"/>
<html:select property="timeStartAm"><html:option value="am">am</html:option><html:option value="pm">pm</html:option></html:select></p>
<p>To: date <html:text property="timeEndDate" size="10"/> (M/d/yyyy) time <html:text property="timeEndHr" size="2"/>:<html:text property="timeEndMin" size="2"/>:<html:text property="timeEndSec" size="2"/>
<html:select property="timeEndAm"><html:option value="am">am</html:option><html:option value="pm">pm</html:option></html:select></p>
<p>Clusters: <html:select property="clusterDisp" multiple="true"><html:option value="-">all</html:option><html:options name="logFilter" property="clusterNames"/></html:select>
Servers: <html:select property="serverDisp" multiple="true"><html:option value="-">all</html:option><html:options name="logFilter" property="serverValues" labelName="logFilter" labelProperty="serverNames"/></html:select></p>
<p>Entries on a page: <html:text property="maxNb" size="4"/> Page order: <html:select property="showReversedDisp"><html:option value="Desc">newest first</html:option><html:option value="Asc">oldest first</html:option></html:select></p>
<p><html:submit value="Apply"/> <a href="viewLog.do?action=view">Cancel</a></p>
</html:form>
</body>
</html>
