/*
 * Carries the query analyzer page's state between the browser and QueryAnalyzerAction: statement
 * text, rendered HTML result, row limit and column width, all as strings the action parses itself.
 */
package net.syralia.dp.webadmin;

import org.apache.struts.action.ActionForm;

public class QueryAnalyzerForm extends ActionForm {

    private String queryRequest;
    
    private String queryResponse;
    
    private String responseLimit;
    
    // set default
    private String columnLimit = "128";
    
    public QueryAnalyzerForm()
    {
        
    }
    
    public void setQueryRequest(String queryRequest)
    {
        this.queryRequest = queryRequest;
    }
    
    public String getQueryRequest()
    {
        return queryRequest;
    }
    
    public void setQueryResponse(String queryResponse)
    {
        this.queryResponse = queryResponse;
    }
    
    public String getQueryResponse()
    {
        return queryResponse;
    }
    
    public void setResponseLimit(String responseLimit)
    {
        this.responseLimit = responseLimit;
    }
    
    public String getResponseLimit()
    {
        return responseLimit;
    }
    
    public void setColumnLimit(String columnLimit)
    {
        this.columnLimit = columnLimit;
    }
    
    public String getColumnLimit()
    {
        return columnLimit;
    }
    
    /**
     * Restores defaults between requests; responseLimit "-1" parses to -1 in the action, meaning
     * no row limit, and columnLimit returns to 128.
     */
    public void reset() {
        queryRequest = "";
        queryResponse = "";
        responseLimit = "-1";
        columnLimit = "128";
    }
}
