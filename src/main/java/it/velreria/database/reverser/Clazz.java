package it.velreria.database.reverser;

import it.velreria.database.dbconnect.Version;
import it.velreria.database.reverser.util.TableInfo;
import it.velreria.kahuna.io.File;
import it.velreria.kahuna.lang.XString;
import it.velreria.kahuna.util.calendar.EnterpriseCalendar;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Superclass for generation of POJO/DAO files
 */

public abstract class Clazz {

	/**
	 * Column names are matched against these case-insensitively, so "D_RECORD" and "d_record" are
	 * treated alike.
	 */
	final String D_RECORD = "d_record";
	final String D_CANCEL = "d_cancel";
	final String F_DELETED = "f_deleted";

	/**
	 * The Logger reference. Use this log to all log message inside it.velreria.database.reverser only
	 */
	Logger log = Logger.getLogger(this.getClass());

	Arguments arguments;

	
	final String TB = "\t";
	/**
	 * Generated files always use CRLF line endings, whatever platform runs the generator.
	 */
	final String CR = "\r\n";
	
	// good name is packageName.className
	String packageName;
	String className;

	TableInfo metadata;
	String path;
	PrintWriter out;

	/**
	 * Not initialised here, so a subclass must assign it before checkFieldsImport or printImport
	 * runs.
	 */
	List<String> fieldsImport;
	List<String> othersImport = new ArrayList<String>();

	// costruttore di default
	Clazz() {
	}

	abstract void printGetterSetter();

	void printCommonHeader() {
		out.print("/*"+CR);
		// The header embeds the generator version and the current UTC time, so a regenerated file
		// differs from the previous one even when nothing else changed.
		out.print(" * @(#)" + className + ".java" + TB + new Version().toString() + TB + EnterpriseCalendar.today().formatISO8601zulu()+" UTC"+CR);
		out.print(" * Built automatically by REVERSER"+CR);
		out.print(" */"+CR);
	}

	// metodo astratto per l'implementazione degli header di classe
	abstract void printHeader();

	// implementa gli importi necessari
	void printImport() {
		// controllo che gli importi perticolari siano presenti
		for (String value: fieldsImport) {
			// Merges field-driven imports into othersImport without adding an entry twice.
			if(!othersImport.contains(value))
				othersImport.add(value);
		}
		// genero l'ordinamento e creo la lista con i package gia' ordinati
		String[] orderImport = new String[othersImport.size()];
		othersImport.toArray(orderImport);
		// Sorting keeps imports that share leading package segments next to each other, which the
		// blank-line grouping below relies on.
		Arrays.sort(orderImport);

		// Starts as null so the first import is always preceded by a blank line.
		String buffer = null;
		// iterazione sull'array
		for (String value: orderImport) {
			// controllo se e' il caso di scrivere un rigo vuoto
			// grezzaccio ma per il momento va benone!
			String pack = "";
			int c = 0;
			// The group key joins at most the first two segments other than the class name, e.g.
			// "java.math.BigDecimal" gives "javamath" and "it.velreria.kahuna.sql.SqlWriter"
			// gives "itvelreria".
			for (String frame: value.split("\\.")) {
				// salvo l'estremita' del pacchetto
				if((!value.endsWith(frame)) && (c<2)){
					pack = pack+frame;
					c++;
				}
			}
			if (!pack.equals(buffer)){
				buffer = pack;
				out.print(CR);
			}
			// scrivo l'importazione del package
			out.print("import " + value + ";" + CR);			
		}
		out.print(CR);
	}

	// implementazione dei costruttori
	abstract void printCostructors();


	// implementazione dei metodi pubblici di utility
	abstract void printMethods();

	// implementa la dichiarazione dei compiti della classe
	abstract void printFields();

	
	/**
	 * Only these three field types need an import in generated code; the other supported types are
	 * in java.lang or are arrays.
	 */
	void checkFieldsImport(Class<?> javaType){
		if (javaType.equals(BigDecimal.class)){
			if(!fieldsImport.contains(BigDecimal.class.getName())){
				fieldsImport.add(BigDecimal.class.getName());
			}
		}else if (javaType.equals(BigInteger.class)){
			if(!fieldsImport.contains(BigInteger.class.getName())){
				fieldsImport.add(BigInteger.class.getName());
			}
		}else if (javaType.equals(EnterpriseCalendar.class)){
			if(!fieldsImport.contains(EnterpriseCalendar.class.getName())){
				fieldsImport.add(EnterpriseCalendar.class.getName());
			}
		}
	}
	
	/**
	 * True only when the column is d_record and record timestamps are enabled in the arguments.
	 */
	boolean checkDRecord (String name){
		if (name.equalsIgnoreCase(D_RECORD) && arguments.isUpdateRecordTimestamp())
			return true;
		return false;
	}
	boolean checkDCancel (String name){
		if (name.equalsIgnoreCase(D_CANCEL) && arguments.isDeleteWithCancel())
			return true;
		return false;
	}
	
	
	
	/**
	 * Returns Java source text for a value expression, not a value; prefisso is prepended
	 * verbatim, and use_dbs selects the DBMS-aware date conversion.
	 */
	String sqlTypeCast(final String prefisso, Class<?> javaType, String javaFieldName, final boolean use_dbs) {
		// selezione del tipo java
		String base = "";
		if (javaType.equals(String.class)){
			base = base + prefisso+"sql.fStr(this."+javaFieldName+")";
		}else if (javaType.equals(Integer.class)){
			base = base + prefisso+"sql.fNum(this."+javaFieldName+")";
		}else if (javaType.equals(Long.class)){
			base = base + prefisso+"sql.fNum(this."+javaFieldName+")";
		}else if (javaType.equals(Double.class)){
			base = base + prefisso+"sql.fNum(this."+javaFieldName+")";
		}else if (javaType.equals(Float.class)){
			base = base + prefisso+"sql.fNum(this."+javaFieldName+")";
		}else if (javaType.equals(BigDecimal.class)){
			base = base + prefisso+"sql.fNum(this."+javaFieldName+")";
		}else if (javaType.equals(BigInteger.class)){
			base = base + prefisso+"sql.fNum(this."+javaFieldName+")";
		}else if (javaType.equals(Byte.class)){
			base = base + prefisso+"sql.fNum(this."+javaFieldName+")";
		}else if (javaType.equals(Short.class)){
			base = base + prefisso+"sql.fNum(this."+javaFieldName+")";
		}else if (javaType.equals(EnterpriseCalendar.class)){
			if (use_dbs) base = base + prefisso+"Query.toSQLDateTime(dbs.getDBMS(), this."+javaFieldName+")";
			else base = base + prefisso+"Query.toSQLDateTime(this."+javaFieldName+")";
		}else if (javaType.equals(Boolean.class)){
			// A Boolean becomes 1 for true, 0 for false, and null stays null.
			base = base + prefisso+"sql.fNum(this."+javaFieldName+"!=null?(this."+javaFieldName+".booleanValue()?1:0):null)";
		}else if (javaType.equals(byte[].class)){
			base = "/* FIXME correggere for type "+javaType.getName()+" */";
		}else{
			// Unmapped types yield a comment marker in the generated source instead of an
			// expression.
			base = "/* FIXME correggere for type "+javaType.getName()+" */";
		} 
		return base;
	}
	
	
	/**
	 * Returns Java source text that reads the column; boxed numeric and Boolean types go through
	 * SqlWriter helpers on the result set named by rsName.
	 */
	String resultsetGetCast(String rsName, Class<?> javaType, String columnName) {
		// selezione del tipo java
		String base = "";
		if (javaType.equals(String.class)){
			base = base + "rs.getString(\"" + columnName + "\")";
		}else if (javaType.equals(Integer.class)){
			base = base + "SqlWriter.getInteger("+rsName+", \"" + columnName + "\")";
		}else if (javaType.equals(Long.class)){
			base = base + "SqlWriter.getLong("+rsName+", \"" + columnName + "\")";
		}else if (javaType.equals(Double.class)){
			base = base + "SqlWriter.getDouble("+rsName+", \"" + columnName + "\")";
		}else if (javaType.equals(Float.class)){
			base = base + "SqlWriter.getFloat("+rsName+", \"" + columnName + "\")";
		}else if (javaType.equals(BigDecimal.class)){
			base = base + "rs.getBigDecimal(\"" + columnName + "\")";
		}else if (javaType.equals(BigInteger.class)){
			base = base + "rs.getObject(\"" + columnName + "\", BigInteger.class)";
		}else if (javaType.equals(Byte.class)){
			base = base + "SqlWriter.getByte("+rsName+", \"" + columnName + "\")";
		}else if (javaType.equals(Short.class)){
			base = base + "SqlWriter.getShort("+rsName+", \"" + columnName + "\")";
		}else if (javaType.equals(EnterpriseCalendar.class)){
			base = base + "EnterpriseCalendar.newInstance(rs.getTimestamp(\"" + columnName + "\"))";
		}else if (javaType.equals(Boolean.class)){
			base = base + "SqlWriter.getBoolean("+rsName+", \"" + columnName + "\")";
		}else if (javaType.equals(byte[].class)){
			base = "/* FIXME correggere for type "+javaType.getName()+" */";
		}else{
			base = "/* FIXME correggere for type "+javaType.getName()+" */";
		} 
		return base;
	}
	

	// restituisce il package
	public String getName() {
		return packageName + "." + className;
	}

	
	// restituisce il solo nome della classe
	public String getSimpleName() {
		return className;
	}

	
	public String getPackageName(){
		return packageName;
	}


	// restituisce i metadati della classe
	public TableInfo getMetadata() {
		return metadata;
	}
	
	
	/**
	 * If the file exists and rewrite is false, out is not assigned, and callers skip writing when
	 * out is null. An IOException is rethrown as ReverseException.
	 */
	void openPrintWriter(String root, boolean rewrite) throws ReverseException{
		// creazione del path
		path = root+"/"+XString.replaceAll(packageName, ".", "/");
		if(log.isDebugEnabled()) log.debug("Check path: "+path);
		File.checkMkdirs(path);
		// creo il file
		File file = new File(path+"/"+className+".java");
		if(file.exists() && !rewrite)
			log.info("File "+ file.getName()+" just exist; do not rewrite");
		else{
			log.info("Writing class "+file.getName());
			try {
				out = new PrintWriter(file);
			} catch (IOException e) {
				throw new ReverseException("File not found", e);
			}
		}	
	}

	
	public Arguments getArguments(){
		return arguments;
	}
	
	
	// creazione del nome della classe secondo le convenzioni
	String createClassName (String name){
		// creo il nome della classe secondo le convenzioni 
		if (arguments.getTablePrefix()>0 && name.length()>arguments.getTablePrefix()) name = name.substring(arguments.getTablePrefix());
		// eseguo le sostituzioni dei caratteri speciali con spaziature
		name = XString.replaceAll(name, "_", " ");
		name = XString.replaceAll(name, "-", " ");
		name = XString.replaceAll(name, ".", " ");
		name = name.trim();
		name = XString.toUpperCaseFirst(name.toLowerCase());
		StringBuffer appoggio = new StringBuffer();
		int i = 0;
		// Each pass drops one space and capitalises the word after it.
		while ((i=name.indexOf(" "))>=0){
			appoggio.append(name.substring(0, i));
			name = XString.toUpperCaseFirst(name.substring(i+1));
		}
		appoggio.append(name);
		name = appoggio.toString();
		// aggiungo eventualmente il prefisso View
		if (metadata.isView() && !name.startsWith("View"))
			name = "View"+name;
		if(log.isDebugEnabled()) log.debug("Class name is '"+name+"'");
		return name;
	}
	
	
	

}
