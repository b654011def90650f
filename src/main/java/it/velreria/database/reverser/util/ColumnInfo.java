package it.velreria.database.reverser.util;

import it.velreria.kahuna.lang.XString;
import it.velreria.kahuna.util.calendar.EnterpriseCalendar;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * 
 * Questa classe contiene le informazioni relative ad un campo del database
 *
 */
public class ColumnInfo {
	
	private String name;
	private int dataType;
	private Class<?> javaType;
	private String javaFieldName;
	private String typeName;
	private int precision;
	private int scale;
	private boolean nullable;
	private int ordinal;
	private boolean autoincrement;
	private boolean primary;
	private String primaryKeyName;
	/**
	 * 
	 * @param res il recordSet restituito da DatabaseMetaData.getColumns
	 * @throws SQLException
	 */
    public ColumnInfo( ResultSet res ) throws SQLException
    {
        name = res.getString("COLUMN_NAME");
        // Only columnNullable (1) counts as nullable; columnNullableUnknown (2) and columnNoNulls
        // (0) both become false.
        nullable = 1 == res.getInt("NULLABLE");
        dataType = res.getInt("DATA_TYPE");
        typeName = res.getString("TYPE_NAME");
        precision = res.getInt("COLUMN_SIZE");
        // getInt returns 0 for SQL NULL, so types without a DECIMAL_DIGITS value end up with scale
        // 0.
        scale = res.getInt("DECIMAL_DIGITS");
        ordinal = res.getInt("ORDINAL_POSITION");
        
        // IS_AUTOINCREMENT may be "YES", "NO" or an empty string when unknown, so anything but
        // "YES" means false. The literal on the left also keeps a null value from throwing.
        autoincrement = "YES".equalsIgnoreCase( res.getString("IS_AUTOINCREMENT") );
    }

	
    // --------------- Getter and Setter ---------------------------------//
    
    /**
	 * 
	 * @return COLUMN_NAME from DatabaseMetaData.getColumns()
	 */
	public String getName() {
		return name;
	}
	/**
	 * 
	 * @return DATA_TYPE from DatabaseMetaData.getColumns()
	 */
	public int getDataType() {
		return dataType;
	}
	/**
	 * 
	 * @return TYPE_NAME from DatabaseMetaData.getColumns()
	 */
	public String getTypeName() {
		return typeName;
	}
	/**
	 * 
	 * @return the Java class to be used to represent data from this type
	 */
	public Class<?> getJavaType() {
		// decode JDBC data type to Java type
        // collapse all text types to String
        // collapse all decimal types to BigDecimal
        if ( null != javaType )
            return javaType;

        // The result is cached in javaType, so a type set earlier through setJavaType always wins.
        // Types not listed leave javaType null, so this returns null for them and repeats the
        // switch on every call.
        switch ( dataType )
        {
            case Types.BIT:
            case Types.BOOLEAN:
                javaType = Boolean.class; break;

            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                javaType = String.class; break;

            case Types.TINYINT:
                javaType = Byte.class; break;

            case Types.SMALLINT:
                javaType = Short.class; break;

            case Types.INTEGER:
                javaType = Integer.class; break;

            case Types.BIGINT:
                javaType = Long.class; break;

            case Types.FLOAT:
            case Types.DOUBLE:
                javaType = Double.class; break;

            case Types.REAL:
                javaType = Float.class; break;

            case Types.DECIMAL:
            case Types.NUMERIC:
                javaType = BigDecimal.class; break;

            case Types.DATE:
                javaType = Date.class; break;
            case Types.TIME:
                javaType = Time.class; break;
            case Types.TIMESTAMP:
                javaType = Timestamp.class; break;

            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                javaType = byte[].class; break;

            case Types.BLOB:
                javaType = Blob.class; break;
            case Types.CLOB:
                javaType = Clob.class; break;

            case Types.ARRAY:
                javaType = Array.class; break;
            case Types.STRUCT:
                javaType = Struct.class; break;
            case Types.REF:
                javaType = Ref.class; break;
            case Types.DATALINK:
                javaType = URL.class; break;

            case Types.OTHER:
                javaType = Object.class; break;

            default:
                break;
        }

        return javaType;
	}
	/**
	 * @return whether this is a numeric (numeric, integer) type
	 */
	public boolean isJavaTypeNumeric()
	{
	    // decode JDBC data type to Java type
	    switch ( dataType )
	    {
	        // This reads the JDBC dataType only and ignores any type given to setJavaType. BIT and
	        // BOOLEAN count as numeric here even though getJavaType maps them to Boolean.
	        case Types.TINYINT:
	        case Types.SMALLINT:
	        case Types.INTEGER:
	        case Types.BIGINT:
	        case Types.FLOAT:
	        case Types.DOUBLE:
	        case Types.REAL:
	        case Types.DECIMAL:
	        case Types.NUMERIC:
	        case Types.BIT:
	        case Types.BOOLEAN:
	            return true;
	       default:
	           return false;
	    }
	}
	
	public boolean isJavaTypeCalendar()
	{
	    // Once javaType is set, only EnterpriseCalendar counts. The JDBC DATE, TIME and TIMESTAMP
	    // codes are checked only while javaType is still null.
	    if ( null != javaType )
	    {
	        if ( javaType == EnterpriseCalendar.class )
	            return true;
	        else
	            return false;
	    }
	    else
	    {
	        // decode JDBC data type to Java type
	        switch ( dataType )
	        {
	            case Types.DATE:
	            case Types.TIME:
	            case Types.TIMESTAMP:
	                return true;
	            default:
	                return false;
	        }
	    }
	}
	
    /**
     * Override the default Java type
     */
    public void setJavaType( Class<?> classType )
    {
        javaType = classType;
    }
	
	/**
	 * 
	 * @return COLUMN_SIZE from DatabaseMetaData.getColumns()
	 */
	public int getPrecision() {
		return precision;
	}
	/**
	 * 
	 * @return DECIMAL_DIGITS from DatabaseMetaData.getColumns()
	 */
	public int getScale() {
		return scale;
	}

	/**
	 * 
	 * @return NULLABLE from DatabaseMetaData.getColumns()==1
	 */
	public boolean isNullable() {
		return nullable;
	}
	
	/**
	 * 
	 * @return ORDINAL_POSITION from DatabaseMetaData.getColumns()
	 */
	public int getOrdinal() {
		return ordinal;
	}
	
	public boolean isPrimary() {
		return primary;
	}
	
	void setPrimary( boolean primary ) {
		this.primary = primary;
	}
	
	/**
	 * 
	 * @return name of the primary key, if this columns is one part of a primary key,
	 *     null if not set
	 */
	public String getPrimaryKeyName() {
		return primaryKeyName;
	}
	void setPrimaryKeyName( String pkName ) {
		primaryKeyName = pkName;
	}

	/**
	 * 
	 * @return rappresentazione del nome del campo nel database in modo standard
	 * in java, quindi primo char minuscolo, ed il resto capitoli
	 */
	 public String getJavaFieldName()
	    {
	    	// The value is cached, so a name given to setJavaFieldName is returned unchanged. name
	    	// must not be null.
	    	if (javaFieldName!= null)
	    		return javaFieldName;
	    	
	    	javaFieldName = this.name;
	    	int i=0;
	    	//sostituisco i separatori _ - . con spazi
	    	javaFieldName = XString.replaceAll(javaFieldName, "_", " ");
	    	javaFieldName = XString.replaceAll(javaFieldName, "-", " ");
	    	javaFieldName = XString.replaceAll(javaFieldName, ".", " ");
	    	javaFieldName = javaFieldName.trim();
	    	//si pone la prima lettera maiuscola, resto minuscolo
	    	javaFieldName = XString.toUpperCaseFirst(javaFieldName.toLowerCase());
	    	
	    	StringBuffer appoggio = new StringBuffer();
	    	// Each word after a space gets its first letter raised. For example, "MY_COLUMN_NAME"
	    	// becomes "My column name", then "MyColumnName".
	    	while ((i = javaFieldName.indexOf(" ")) >= 0)
	    	{
	    		appoggio.append(javaFieldName.substring(0,i));
	    		javaFieldName = XString.toUpperCaseFirst(javaFieldName.substring(i+1));
	    	}
	    	appoggio.append(javaFieldName); 
	    	// The first letter is lowered last, so "MyColumnName" becomes "myColumnName".
	    	javaFieldName = XString.toLowerCaseFirst(appoggio.toString());
	    	return javaFieldName;
	    		
	    }
	    
	    
	 /**
	  * override del campo java da utilizzare .. 
	  * ad esempio
	  * MY_COLUMN dovrebbe diventare myColumn ma si vuole un nome diverso
	  *
	  * @param javaFieldName the javaFieldName to set
	  */
	 public void setJavaFieldName(String javaFieldName) {
	 	this.javaFieldName = javaFieldName;
	 }
	 
	 
	 
	 public boolean isAutoincrement() {
	 	return autoincrement;
	 }
}
