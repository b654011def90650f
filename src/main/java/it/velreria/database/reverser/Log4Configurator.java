/*
 * Configures log4j from an XML string, by default the one embedded in the class. The string is
 * parsed into a DOM document with external entities disabled, and the root element is handed to
 * DOMConfigurator. Parse failures print a stack trace and are rethrown as ReverseException.
 */
package it.velreria.database.reverser;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Log4Configurator {


	/**
	 * Console output with the pattern "[%-5p] - %m%n"; the dbconnect category logs at INFO without
	 * passing events to root; the two TRACE categories are inside XML comments and have no effect.
	 */
	static final String xml = 
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<log4j:configuration debug=\"false\" xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"+
		"<!-- CONSOLE -->"+
		"<appender name=\"console\" class=\"org.apache.log4j.ConsoleAppender\">"+
		"<layout class=\"org.apache.log4j.PatternLayout\">"+ 
			"<param name=\"ConversionPattern\" value=\"[%-5p] - %m%n\" />"+ 
		"</layout>"+ 
		"</appender>"+ 
		"<!-- CATEGORY -->"+ 
		"<category name=\"it.velreria.database.dbconnect\" additivity=\"false\">"+ 
			"<priority value=\"INFO\" />"+ 
			"<appender-ref ref=\"console\" />"+
		"</category>"+
		"<!-- <category name=\"it.velreria.database.dbconnect.SQL\" additivity=\"false\">"+
			"<priority value=\"TRACE\" />"+ 
			"<appender-ref ref=\"console\" />"+ 
		"</category> -->"+
		"<!-- <category name=\"it.velreria.kahuna.SQL\" additivity=\"false\">" +
			"<priority value=\"TRACE\" />" +
			"<appender-ref ref=\"console\" />" +
		"</category> -->"+
		
		"<!-- ROOT -->"+
		"<root>"+
		  	"<priority value=\"INFO\"/>"+
		  	"<appender-ref ref=\"console\"/>"+
		"</root>"+
	"</log4j:configuration>";

	public static void configure() throws ReverseException {
	
		configure(xml);

	}


	public static void configure(String xml) throws ReverseException {

		Document document = null;
		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// No external entities in the configuration
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Parameter entities are turned off as well as general ones, and references are not
			// expanded.
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			document = db.parse(is);

		} catch (IOException e) {
			e.printStackTrace();
			throw new ReverseException("Error reading log4j.xml",e );
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new ReverseException("Error reading log4j.xml",e );

		} catch (SAXException e) {
			e.printStackTrace();
			throw new ReverseException("Error reading log4j.xml",e );
		}

		// document is set here because every catch above rethrows instead of continuing.
		DOMConfigurator.configure(document.getDocumentElement());
	}


}
