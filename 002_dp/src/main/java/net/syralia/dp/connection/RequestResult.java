package net.syralia.dp.connection;

import net.syralia.appproto.Result;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;

/**
 * Implementation of the Result interface.  This object
 * keeps track of the result of a request that was 
 * rendered.
 */
public class RequestResult implements Result {
    private Document results;

    /**
     * default constructor
     */
    public RequestResult(){
        // A new result starts as an empty document holding a single "result" root element.
        this(new DocumentImpl());
        results.appendChild(results.createElement("result"));
    }
    
    /**
     * document object is provided
     * @param results
     */
    public RequestResult(Document results){
        // The given document is kept as passed; no root element is added.
        this.results = results;
    }

    /**
     * Get the results document object
     */

    public Document getDocument() {
        return results;
    }

}
