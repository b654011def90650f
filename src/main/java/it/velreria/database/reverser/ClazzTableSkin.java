/*
 * Generates the Java source of an abstract "Skin" class for one table or view described by a
 * ClazzTable. The constructor collects the metadata, the imports and two flags, autoincrement and
 * cancellable, that later decide which code is emitted. write prints the header, fields,
 * constructors, accessors, clone method and the updateRecord/readRow pair in that fixed order to
 * the writer opened by the base class. The generated updateRecord builds INSERT, UPDATE and DELETE
 * statements with SqlWriter and stamps timestamp columns with the DBMS current time; for views it
 * only returns 0.
 */
package it.velreria.database.reverser;

import it.velreria.database.dbconnect.ConnectionManager;
import it.velreria.database.dbconnect.DatabaseStatement;
import it.velreria.database.dbconnect.NoRecordFoundException;
import it.velreria.database.dbconnect.Query;
import it.velreria.database.dbconnect.UpdatableRow;
import it.velreria.database.dbconnect.Version;
import it.velreria.database.reverser.util.ColumnInfo;
import it.velreria.kahuna.lang.XString;
import it.velreria.kahuna.sql.SqlWriter;
import it.velreria.kahuna.util.calendar.EnterpriseCalendar;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ClazzTableSkin extends Clazz {


	/**
	 * Table description the skin is generated from; it also supplies the criteria class used by
	 * the generated key constructor and by getMaxId.
	 */
	private ClazzTable source;
	/**
	 * True only when the table has exactly one key and that key is autoincrement; a two-column key
	 * gives false even if one column is autoincrement.
	 */
	private boolean autoincrement;
	/**
	 * Set when any column passes checkDCancel; soft delete is generated only when this and the
	 * isDeleteWithCancel argument are both true.
	 */
	private boolean cancellable;
	
	public ClazzTableSkin(ClazzTable source) {
		
		this.arguments	= source.getArguments();
		this.metadata	= source.getMetadata();
		this.source		= source;
		// Example: a source in package "x.tables" named "Clienti" gives package "x.tables.skins"
		// and class "ClientiSkin".
		this.packageName	= source.getPackageName()+".skins";
		this.className		= source.getSimpleName()+"Skin";

		//
		// Setup import
		//
		this.fieldsImport = new ArrayList<String>();
		for (ColumnInfo column : this.metadata.getColumns()) {
			
			checkFieldsImport(column.getJavaType());
			if (checkDCancel(column.getName()))
			{
				this.cancellable = true;
			}
		}
		this.othersImport.add(Logger.class.getName());
		this.othersImport.add(ResultSet.class.getName());
		this.othersImport.add(SQLException.class.getName());
		this.othersImport.add(UpdatableRow.class.getName());
		// Views get no key constructor and no write statements, so the imports only those need are
		// skipped.
		if (!this.metadata.isView())
		{
			// The timestamp expressions written into updateRecord call Query, so Query is imported
			// whenever calendar fields are present.
			if (fieldsImport.contains(EnterpriseCalendar.class.getName()))
			{
				this.othersImport.add(Query.class.getName());
			}
			this.othersImport.add(ConnectionManager.class.getName());
			this.othersImport.add(NoRecordFoundException.class.getName());
		}
		this.othersImport.add(DatabaseStatement.class.getName());
		this.othersImport.add(SqlWriter.class.getName());
		// A keyless table has no key constructor, so its criteria class is not imported.
		if (this.metadata.getKeys().size()>0) this.othersImport.add(this.source.getCriteria().getName());
		
		this.autoincrement = this.metadata.getKeys().size()==1 && this.metadata.getKeys().get(0).isAutoincrement();
	}
	
	public void write(String root) throws ReverseException {
		try {
			
			// Sections are printed in sequence to one writer, so the order of the calls below is
			// the order of members in the generated class.
			this.openPrintWriter(root, true);
			
			/* HEADER */
			printHeader();
			out.print("\r\n");
			
			/* FIELDS */
			printFields();
			out.print("\r\n");
			
			
			/* COSTRUCTORS */
			printCostructors();
			out.print("\r\n");
			
			/* GETTER-SETTER */
			printGetterSetter();
			out.print("\r\n");
			
			/* METHODS */
			printMethods();
			out.print("\r\n");
			
			
			/* UPDATE */
			printUpdate();
			out.print("\r\n");

			
			// Closes the generated class body opened by printHeader.
			out.print("}\r\n");

			if (log.isDebugEnabled()) log.debug("Finished");
		} catch (Exception e) {
			// Any failure while writing is reported as a ReverseException with the original
			// exception as its cause.
			throw new ReverseException("Errore", e);
		} finally {
			// The writer is closed even when generation fails part way.
			if(out!=null) out.close();
		}
		
	}
	
	
	/**
	 * When tablePrefix is positive, the alias keeps only that many leading characters, or the whole
	 * name when it is not longer than the prefix. Example: "ANA_CLIENTI" with
	 * prefix 4 gives "ANA_", then "ana"; with prefix 0 it gives "anaclienti".
	 */
	private String createAlias(String alias) {
		
		if (this.arguments.getTablePrefix()>0) {
			int l = this.arguments.getTablePrefix();
			alias = alias.substring(0,Math.min(l, alias.length()));
		}
		
		// Truncation happens before the separators are stripped, so the prefix length also counts
		// underscores, hyphens and dots.
		alias = XString.replaceAll(alias, "_", "");
		alias = XString.replaceAll(alias, "-", "");
		alias = XString.replaceAll(alias, ".", "");
		alias = alias.trim();
				
		alias = alias.toLowerCase();
		
		if (log.isDebugEnabled()) log.debug("Table alias is '"+alias+"'");
		
		return alias;
	}


	
	/**
	 * Write fields for table class
	 */
	@Override
	void printFields() {

		// NAME keeps the table name exactly as given; only the comment line is upper-cased.
		out.print("\t// "+(this.metadata.isView()?"View":"Table")+" name: "+this.source.getTable().toUpperCase()+"\r\n");
		out.print("\tpublic static final String NAME = \""+ this.source.getTable()+"\";"+ "\r\n");
		
		out.print("\r\n");
		out.print("\tpublic static final String ALIAS = \""+ this.createAlias(this.source.getTable())+"\";"+ "\r\n");
		
		
		out.print("\r\n");
		out.print("\r\n");
		out.print("\tprotected Logger log = Logger.getLogger("+this.className+".class);"+"\r\n");
		if (this.autoincrement) {
			// Emitted only for autoincrement tables; when true, the generated INSERT skips the
			// getMaxId lookup and returns the row count.
			out.print("\tprotected boolean lockAutoincrementRetrieves;\r\n");
		}
		
		out.print("\r\n");
		for(ColumnInfo column : this.metadata.getColumns())	{
			// Example: a nullable NUMERIC column with precision 10 and scale 2 gives "(10,2)
			// nullable"; scale 0 gives "(10)"; precision 0 prints no parentheses.
			out.print("\t// "+column.getName().toUpperCase()+" - "
					+column.getTypeName()
					+(column.getPrecision()>0?
					"("+column.getPrecision()+((column.getScale()>0)?","+column.getScale():"")+")"
					:"")
					+" "+((column.isNullable())?"nullable":"NOT NULL")
					+(column.isPrimary()?" PK":"")
					+(column.isAutoincrement()?" autoincrement":"")
					+"\r\n");
			out.print("\tprotected "+column.getJavaType().getSimpleName()+" "+column.getJavaFieldName()+";"+"\r\n");
			if (checkDRecord(column.getName()))
			{
				// old_d_record keeps the value loaded by readRow so updateRecord can tell whether
				// the caller changed the column.
				out.print("\tprotected "+column.getJavaType().getSimpleName()+" old_d_record;\r\n");
			}
			
			out.print("\r\n");
		}

	}

	
	// *********************************************************************************************************************************
	// GETTER-SETTER
	// *********************************************************************************************************************************
	@Override
	void printGetterSetter() {

		for(ColumnInfo column : this.metadata.getColumns())	{
			// Example: field "codCliente" produces getCodCliente() and setCodCliente(value).
			String methodName = XString.toUpperCaseFirst(column.getJavaFieldName());
			String type = column.getJavaType().getSimpleName();
			
			/* GETTER */			
			out.print("\tpublic "+type+" get"+methodName+"() {"+"\r\n");
			out.print("\t\treturn this."+column.getJavaFieldName()+";"+"\r\n");
			out.print("\t}"+"\r\n");
			out.print("\r\n");
			
			/* SETTER */
			out.print("\tpublic void set"+methodName+"("+type+" value) {"+"\r\n");
			out.print("\t\tthis."+column.getJavaFieldName()+" = value;"+"\r\n");
			out.print("\t}"+"\r\n");
			out.print("\r\n");
		}
		
		
	}
		
	
	private void printUpdate() {
		
		 // This is source text, not a value: the generated code asks dbs for its DBMS at run time
		 // to get the current-time function.
		 String DBMS_TIMESTAMP 			= "Query.toSQL(Query.getFunCurrentDateTime(dbs.getDBMS()))";
		
		if (!this.metadata.isView())
		{
			String columnType;
			String autoincrement_name = null;
			
			out.print("\t/**"+"\r\n");
			out.print("\t * Standard implementation of update method"+"\r\n");
			out.print("\t * @param updateType operation to execute"+"\r\n");
			out.print("\t * @param dbs DatabaseStatement that perform operation"+"\r\n");
			out.print("\t * @return number of update rows or new autoincrement id"+"\r\n");
			out.print("\t * @throws SQLException if there is an error in your query"+"\r\n");
			out.print("\t */"+"\r\n");
			out.print("\tpublic int updateRecord(UpdateType updateType, DatabaseStatement dbs) throws SQLException {"+"\r\n");
			out.print("\t\tSqlWriter sql = new SqlWriter();"+"\r\n");
			out.print("\t\tsql.setTables(NAME);"+"\r\n");
			/* INSERT */
			out.print("\t\tif (updateType == INSERT) {"+"\r\n");
			for(ColumnInfo column : this.metadata.getColumns())	
			{
				columnType = this.sqlTypeCast("", column.getJavaType(), column.getJavaFieldName(), true);
				
				// The key value is still inserted; its field name is kept so the generated code
				// can assign the new id after the insert.
				if (column.isPrimary() && this.autoincrement)
				{
					out.print("\t\t\tsql.addValue(\""+ column.getName() 
							+ "\"\t\t\t, " + columnType + ");"+"\r\n");
					
					autoincrement_name = column.getJavaFieldName();
					
				} else {
					
					if (checkDRecord(column.getName()))
					{
						// In the generated INSERT, a null d_record field is replaced by the
						// database current time.
						out.print("\t\t\tsql.addValue(\""+ column.getName() 
								+ "\"\t\t\t, (this."+column.getJavaFieldName()+"==null?" 
								+ DBMS_TIMESTAMP + ":" + columnType + "));" +"\r\n");
						
					} else {
						
						if (column.getName().equalsIgnoreCase("f_deleted"))
						{
							// A null f_deleted is left out of the INSERT entirely, so the column
							// gets whatever the database supplies.
							out.print("\t\t\tif (this."+column.getJavaFieldName()+"!=null) " +
									"sql.addValue(\""+ column.getName() 
									+ "\"\t\t\t, " + columnType + ");" +"\r\n");							
						} else {
						
							out.print("\t\t\tsql.addValue(\""+ column.getName() 
									+ "\"\t\t\t, " + columnType + ");" +"\r\n");
						}
					}
					
				}
				
			}
			out.print("\t\t\tint _retval = dbs.execute(sql.costruisciInsert());"+"\r\n");
			
			if (this.autoincrement) {
				out.print("\t\t\tif (lockAutoincrementRetrieves) return _retval;"+"\r\n");
				out.print("\r\n");
				out.print("\t\t\t// Calcolo del massimo progressivo e lo assegno alla chiave"+"\r\n");
				// The new key is read back as the criteria class's getMaxId and returned as the
				// method result instead of the row count.
				out.print("\t\t\tthis."+autoincrement_name+" = " + this.source.getCriteria().getSimpleName() + ".getMaxId(dbs);"+"\r\n");
				out.print("\t\t\treturn this."+autoincrement_name+".intValue();"+"\r\n");
			} else {
				out.print("\t\t\treturn _retval;"+"\r\n");
			}
			
			out.print("\r\n");
			
			/* UPDATE */
			out.print("\t\t} else if (updateType == UPDATE) {"+"\r\n");
			
			for(ColumnInfo column : this.metadata.getColumns())	{
				if (!column.isPrimary())
				{
					// The timestamp is renewed when the field is null or still equals the value
					// read by readRow; a different value set by the caller is written as is.
					if (checkDRecord(column.getName()))
					{
						out.print("\t\t\tsql.addColumnSET(\""+ column.getName() 
								+ "\"\t\t\t, (this."+column.getJavaFieldName()+"==null || this."+column.getJavaFieldName()+".equals(this.old_d_record)?" 
								+ DBMS_TIMESTAMP + ":" + this.sqlTypeCast("", column.getJavaType(), column.getJavaFieldName(), true)
								+ "));"
								+"\r\n");
						
					} else {
						out.print("\t\t\tsql.addColumnSET(\""+column.getName() 
								+"\"\t\t\t, "+this.sqlTypeCast("", column.getJavaType(), column.getJavaFieldName(), true)+");"
								+"\r\n");
					}
				}
			}
			
			for(ColumnInfo column : this.metadata.getKeys()) {
				// The " +" prefix makes sqlTypeCast output join the literal, so the generated call
				// reads addWhere("COL = " + value).
				out.print("\t\t\tsql.addWhere(\""+column.getName()+" = \""+this.sqlTypeCast(" +", column.getJavaType(), column.getJavaFieldName(), true)+");" +"\r\n");
			}
			
			out.print("\t\t\treturn dbs.execute(sql.costruisciUpdate());"+"\r\n");
			out.print("\r\n");
		    
		    /* DELETE */
			out.print("\t\t} else if (updateType == DELETE) {"+"\r\n");
			
			// Soft delete: instead of removing the row, an UPDATE sets f_deleted to 1, stamps
			// d_cancel and refreshes the first d_record column.
			if (this.arguments.isDeleteWithCancel() && this.cancellable) 
			{
				//
				// DELETE CON ANNULLAMENTO
				//
				for(ColumnInfo column : this.metadata.getColumns())	
				{
					if (column.getName().equalsIgnoreCase("f_deleted"))
					{
						out.print("\t\t\tsql.addColumnSET(\""
								+"f_deleted"
								+"\"\t\t\t, \"1\");"
								+"\r\n");
						// Only the first f_deleted column is set; break stops the search.
						break;
					}

				}

				out.print("\t\t\tsql.addColumnSET(\"d_cancel\"\t\t\t, " + DBMS_TIMESTAMP + ");"+"\r\n");
				
				for(ColumnInfo column : this.metadata.getColumns())	
				{
					if (checkDRecord(column.getName()))
					{
						out.print("\t\t\tsql.addColumnSET(\""
								+ column.getName() 
								+ "\"\t\t\t, (this."+column.getJavaFieldName()+"==null || this."+column.getJavaFieldName()+".equals(this.old_d_record)?" 
								+ DBMS_TIMESTAMP + ":" + this.sqlTypeCast("", column.getJavaType(), column.getJavaFieldName(), true)
								+ "));"
								+"\r\n");
						break;
					}

				}
				
				for(ColumnInfo column : this.metadata.getKeys()) {
					out.print("\t\t\tsql.addWhere(\""+column.getName()+" = \""+this.sqlTypeCast(" +", column.getJavaType(), column.getJavaFieldName(), true)+");" +"\r\n");
				}
				out.print("\t\t\treturn dbs.execute(sql.costruisciUpdate());"+"\r\n");
			
			} else {
				//
				// DELETE -- SENZA ANNULLAMENTO
				// 
				for(ColumnInfo column : this.metadata.getKeys()) {
					out.print("\t\t\tsql.addWhere(\""+column.getName()+" = \""+this.sqlTypeCast(" +", column.getJavaType(), column.getJavaFieldName(), true)+");" +"\r\n");
				}
				
				// Without soft delete the generated code issues a physical DELETE filtered on
				// every key column.
				out.print("\t\t\treturn dbs.execute(sql.costruisciDelete());"+"\r\n");
			}
			
			out.print("\t\t}"+"\r\n");
		} else {
			out.print("\t/**"+"\r\n");
			out.print("\t * Empty implementation of update method, this is a VIEW"+"\r\n");
			out.print("\t */"+"\r\n");
			out.print("\tpublic int updateRecord(UpdateType updateType, DatabaseStatement dbs) throws SQLException {"+"\r\n");
		}

		// For tables this ends the method after the INSERT/UPDATE/DELETE chain, so any other
		// update type returns 0; for views it is the whole body.
		out.print("\t\treturn 0;"+"\r\n");
		out.print("\t}"+"\r\n");
		out.print("\t"+"\r\n");

		/* READ ROW */

		boolean separator = true;
		out.print("\tprotected void readRow(ResultSet rs) throws SQLException {"+"\r\n");
		for (ColumnInfo column : this.metadata.getColumns()) {
			
			// A separator comment is written once, before the first non-primary column, splitting
			// key columns from the rest in the generated readRow.
			if (separator && !column.isPrimary())
			{
				separator = false;
				out.print("\t\t// -------"+"\r\n");
			}
			String methodName = XString.toUpperCaseFirst(column.getJavaFieldName());
			out.print("\t\tset"+methodName+"("+this.resultsetGetCast("rs", column.getJavaType(), column.getName())+");" +"\r\n");
			if (checkDRecord(column.getName()))
			{
				// Caches the loaded d_record value for the UPDATE and soft-delete timestamp check.
				out.print("\t\tthis.old_d_record = get"+methodName+"(); // Cache della colonna D_RECORD" +"\r\n");
			}
		}
		out.print("\t}"+"\r\n");
	}

	
	@Override
	void printCostructors() {
		
		// The no-argument constructor is always generated; the key constructor below chains to it
		// with this().
		out.print("\tprotected "+this.className+"() {"+"\r\n");
		out.print("\t\tsuper();"+"\r\n");
		out.print("\t}"+"\r\n");
		out.print("\r\n");
		
		if (this.metadata.getKeys().size()>0) {
			
			String param = "";
			// Builds the parameter list from the keys in order, for example "Integer id, String
			// code".
			for(ColumnInfo column : this.metadata.getKeys()) {
				if (!"".equals(param)) param+=", ";
				param += column.getJavaType().getSimpleName() + " " + column.getJavaFieldName();
			}
		
			out.print("\t/**"+"\r\n");
			out.print("\t * Extract bean using key"+"\r\n");
			out.print("\t */"+"\r\n");
			out.print("\tprotected "+ this.className +"(ConnectionManager cm, "+param+") throws NoRecordFoundException, SQLException {"+"\r\n");
			out.print("\t\tthis();"+"\r\n");
			out.print("\t\t// Setup key filter values"+"\r\n");
			out.print("\t\t" + this.source.getCriteria().getSimpleName() 
					+ " filter = new " +this.source.getCriteria().getSimpleName()
					+"(cm);"+"\r\n");

			for(ColumnInfo column : this.metadata.getKeys()) {
				String methodName = XString.toUpperCaseFirst(column.getJavaFieldName());
				// For a calendar key that is not primary, the generated setter call is written
				// behind a line comment, so it does not filter.
				if (column.isJavaTypeCalendar() && !column.isPrimary()) out.print("// ");
				out.print("\t\tfilter.set"+methodName + "(" + column.getJavaFieldName() + ");"+"\r\n");
			}
			
			// The generated constructor loads the row through readRow with the select built from
			// the key filter.
			out.print("\t\treadRow(cm, filter.getSelect().costruisciSelect());"+"\r\n");
			out.print("\t}"+"\r\n");
			out.print("\r\n");
		}
		
		
	}

	
	@Override
	void printHeader() {
		
		out.print("package "+this.packageName+";"+"\r\n");
		this.printCommonHeader();
		this.printImport();
		out.print("/**"+"\r\n"
			+" * Abstract manager for "+(this.metadata.isView()?"view":"table")+" "+this.source.getTable().toUpperCase()+"\r\n" 
			+" * Class auto generated by REVERSER, version "+new Version().toString()+"\r\n"
			+" * "+"\r\n"
			+" * Warning: this class will be rewrited from REVERSER"+"\r\n"
			+" * "+"\r\n"
			+" * @author Luca Neri"+"\r\n"
			+" */"+"\r\n");
		// The generated class is abstract and extends UpdatableRow; Cloneable is added only when
		// the arguments ask for it.
		out.print("public abstract class "+this.className+" extends UpdatableRow "+(this.arguments.isCloneable()?"implements Cloneable ":"")+"{"+"\r\n");
		out.print("\r\n");
	}

	@Override
	void printMethods() {
		
		String columnName;
		
		if (this.arguments.isCloneable()) 
		{
			
			out.print("	@Override"+"\r\n");
			out.print("	public "+this.className+" clone() throws CloneNotSupportedException {"+"\r\n");
			out.print("		"+className+" c = ("+className+") super.clone();"+"\r\n");
		
			out.print("		//"+"\r\n");
			out.print("		// Not primitive or not immutable objects"+"\r\n");
			
			for(ColumnInfo column : this.metadata.getColumns())	
			{
				// super.clone copies fields by reference, so the EnterpriseCalendar fields, and
				// their old_d_record cache, are cloned one by one in the generated method.
				if (column.getJavaType()==EnterpriseCalendar.class)
				{
					out.print("		if (this."+column.getJavaFieldName()+"!=null) c."+column.getJavaFieldName()+" = (" + column.getJavaType().getSimpleName() +") this."+column.getJavaFieldName()+".clone();"+"\r\n");

					if (checkDRecord(column.getName()))
					{
						columnName = "old_d_record";
						out.print("		if (this."+columnName+"!=null) c."+columnName+" = (" + column.getJavaType().getSimpleName() +") this."+columnName+".clone();"+"\r\n");
					} 
				}
			}
			
			out.print("		//"+"\r\n");
			out.print("		return c;"+"\r\n");
			out.print("	}"+"\r\n");	
			out.print("\r\n");
	
		}

		
	}
	

}
