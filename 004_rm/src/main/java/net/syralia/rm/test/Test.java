/*
 * Runs a list of request handlers against XML test files and builds a text report.
 * getTestCaseIterator reads request and file pairs from a fixed list file, and testHandlers runs
 * each pair through execute. execute looks up the handler on the shared RemoteApplicationProtocol
 * instance, parses the file, runs it and appends request and result documents to the single
 * TestProcessor buffer. Call results() after testHandlers to print that report.
 */
package net.syralia.rm.test;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.Handler;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.RemoteApplicationProtocol;
import net.syralia.appproto.Result;
import net.syralia.util.xml.Formatter;
import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;

public class Test {
 	/**
 	 * PATH and TEST are joined with "TestCases.txt" to give the location of the list of test
 	 * cases.
 	 */
 	private static final String PATH = "f:\\src\\pluto\\relmanager\\";
 	private static final String TEST = "java\\net\\embr\\rm\\test\\";
 	
	/**
	 * One buffer collects output for every case and is never cleared, so results() shows the whole
	 * run.
	 */
	private TestProcessor test = new TestProcessor();
	
	public void results() {
		System.out.println(test);
	}

	public void testHandlers() {
		Iterator it = getTestCaseIterator();
		while (it.hasNext()) {
			TestCase itc = (TestCase) it.next();
			try {
				// A BadParameterException is written to the report and the loop moves on to the
				// next case.
				execute(itc.getRequest(), itc.getTestFile());
			} catch (BadParameterException e) {
				test.append(e.toString());
			}
		}
	}
	
	private void execute(String request, String testFile) throws BadParameterException {
		// A null handler means no handler matched under "RelationshipManager", and that is
		// reported instead.
		Handler h = getRM().getHandler("RelationshipManager", request);
		
		if (h != null) {
			// A parse or missing-file error is printed to the console and leaves the document
			// null.
			DocumentSource doc = new DocumentSource(testFile);
			// initialize and done each write a dash line, so every executed case is framed by
			// separators.
			test.initialize();
			test.append("Request: '"+h.getAppName()+"-"+h.getName()+"'");
			test.append(" from XML file: "+fileName(testFile));
			printDocument("Request: \n", doc.getDocument());
			results(h.execute(doc));
			test.done();
		} else {
			test.append("Handler not found: "+request);
		}
	}

	/**
	 * Tells a null Result apart from a Result that has no document.
	 */
	private void results(Result results) {
		if (results == null) {
			test.append("Null results");
		} else {
			Document rdoc = results.getDocument();
			if (rdoc != null) {
				printDocument("Results: \n", rdoc);
			} else {
				test.append("No results");
			}
		}
	}

	private void printDocument(String label, Document doc) {
		try {
			Formatter f = new Formatter();
			test.append(label+f.format(doc));
		} catch (Exception ee) {
			test.append("print results: "+ee);
		}
	}

	private RemoteApplicationProtocol getRM() {
		return RemoteApplicationProtocol.getInstance();
	}

	class TestCase {
		private String request;
		private String testFile;
		public TestCase(String request, String testFile) {
			this.request = request;
			this.testFile = testFile;
		}
		public String getRequest() {
			return request;
		}
		public String getTestFile() {
			return testFile;
		}
	}
	
	class DocumentSource implements ParameterSource {
	
		private Document document;
	
		public DocumentSource(String file) {
			try {
				document = (new Parser()).parse(new FileInputStream(file));
			} catch (Parser.ParserException e) {
				System.out.println(e);
			} catch (FileNotFoundException e) {
				System.out.println(e);
			}
		}
	
		public Document getDocument() {
			return document;
		}
	}	
		
	private String fileName(String path) {
		// "a\\b\\c.xml" gives "c.xml"; with no backslash, lastIndexOf returns -1 and the whole
		// path is kept.
		return path.substring(path.lastIndexOf("\\")+1);
	}

	private Iterator getTestCaseIterator() {
		ArrayList testcases = new ArrayList();
		TestCase testCase;

		try {
			BufferedReader br = new BufferedReader(new FileReader(PATH+TEST+"TestCases.txt"));
			String line, delimeter = "";
			while ((line = br.readLine()) != null) {
				int cpos = line.indexOf(",");
				int hpos = line.indexOf("#");
				// Only lines with a comma and no '#' anywhere are used, split at the first comma,
				// so " getX , t.xml" becomes "getX" and "t.xml".
				if (cpos > -1 && hpos == -1) {
					// strip off leading and trailing tabs and spaces
					String request = line.substring(0,cpos).trim();
					String testFile = line.substring(cpos+1).trim();
					testCase =  new TestCase(request, testFile);
					testcases.add(testCase);
				}
			}
		} catch(Exception e) {
			// Any read error is noted in the report, and the cases read so far are still returned.
			test.append("Exception: "+e);
		}
		return testcases.iterator();
	}

	class TestProcessor {
		private StringBuffer sb;

		public TestProcessor() {
			super();
			sb = new StringBuffer();
		}
		
		public void initialize() {
			dashes();
		}
		
		public void append(String line) {
			sb.append(line);
			sb.append("\n");
		}
		
		public void dashes() {
			// append adds another newline, so each separator is followed by a blank line.
			append("--------------------------------\n");
		}

		public void done() {
			dashes();
		}
		
		public String toString() {
			return sb.toString();
		}
	}

}
